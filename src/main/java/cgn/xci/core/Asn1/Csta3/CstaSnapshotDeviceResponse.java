/*
 * Holds a snapshot-device response, in which resultChoice tells whether it carries a service
 * cross-reference id or device snapshot entries. The constructor takes the element count
 * separately and copies that many references from the input array. getActiveCallId returns the
 * CallId of the first entry whose first connection state is connected, or null.
 */
package cgn.xci.core.Asn1.Csta3;

import cgn.xci.core.HttpReceiver.CallId;

public class CstaSnapshotDeviceResponse extends CstaMessage {

	private final int servCrossRefId;
	private final int resultChoice; // servCrossRefId xor numSnapshotDeviceDevInfos pieces of CstaSnapshotDeviceOneDeviceInfo
	private final int numSnapshotDeviceDevInfos;
	private final CstaSnapshotDeviceOneDeviceInfo[] snapshotDeviceDevInfos;
	
	public CstaSnapshotDeviceResponse(int invokeID, int servCrfId, int resultChoice, 
			int numElements, CstaSnapshotDeviceOneDeviceInfo[] snapInfos) {
		super(CstaType.RESPONSE, invokeID, CSTA3_OPCODE_SNAPSHOT_DEVICE);
		servCrossRefId = servCrfId;
		this.resultChoice = resultChoice;
		// numElements, not snapInfos.length, sizes the array: extra input entries are ignored, and
		// fewer than numElements throws ArrayIndexOutOfBoundsException.
		this.numSnapshotDeviceDevInfos = numElements;
		this.snapshotDeviceDevInfos = new CstaSnapshotDeviceOneDeviceInfo[numElements];
		for (int i = 0; i < numElements; i++) 
			this.snapshotDeviceDevInfos[i] = snapInfos[i];				
	}
	
	public int getServiceCrossRefId() {
		return(servCrossRefId);
	}
	
	public int getResultChoice() {
		return(resultChoice);
	}
	
	public int getNumSnapshotDeviceDevInfos() {
		return(numSnapshotDeviceDevInfos);
	}

	public CstaSnapshotDeviceOneDeviceInfo[] getSnapshotDeviceInfos() {
		return(snapshotDeviceDevInfos);
	}

	/**
	 * Same first-match scan as the data request; zero entries, or no connected entry, give null.
	 */
	public CallId getActiveCallId() {
		if (numSnapshotDeviceDevInfos > 0) {
			int i = 0;
			while (i < numSnapshotDeviceDevInfos && !snapshotDeviceDevInfos[i].isActiveCall()) {
				i++;
			}
			if (i == numSnapshotDeviceDevInfos) return(null);
			CallId callId = new CallId(snapshotDeviceDevInfos[i].getCallIdCall(),
					snapshotDeviceDevInfos[i].getCallIdDevice());
			return(callId);
		}
		return(null);
	}

	 
	/**
	 * Values for resultChoice.
	 */
	public static final int RESULT_CHOICE_SERVICE_CROSSREF_ID = 1;
	public static final int RESULT_CHOICE_SNAPSHOT_DATA = 2;
	
	@Override
	public String toString()   {
		String resp = "CstaSnapshotDeviceResponse (" + super.toString() + ")" + 
			"[servCrossRefId: " + servCrossRefId + ", resultChoice: " + resultChoice +
			", numSnapshotDeviceDevInfos; items listed: ";

		for (int i = 0; i < numSnapshotDeviceDevInfos; i++) {
			resp = resp + "  " + snapshotDeviceDevInfos[i].toString();
		}
		resp = resp + "]";
		return(resp);
	}
}

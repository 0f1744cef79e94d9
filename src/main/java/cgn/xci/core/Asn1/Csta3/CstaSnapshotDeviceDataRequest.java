/*
 * Holds a snapshot-device-data request: a service cross-reference id, a segment id, a last-segment
 * flag and device entries copied into an array of the input's length. getActiveCallId scans the
 * entries in order and builds a CallId from the first entry whose first connection state is
 * connected. isLastSegment turns the integer flag into a boolean.
 */
package cgn.xci.core.Asn1.Csta3;

import cgn.xci.core.HttpReceiver.CallId;

public class CstaSnapshotDeviceDataRequest extends CstaMessage {

	private final int servCrossRefID;
	private final int segmentID;
	private final int lastSegment;
	private final int numSnapshotDeviceDevInfos;
	private final CstaSnapshotDeviceOneDeviceInfo snapshotDeviceDevInfos[];
	
	public CstaSnapshotDeviceDataRequest(int invokeID, int servCrossRefID, int segmentID, 
			int lastSegment,
			CstaSnapshotDeviceOneDeviceInfo[] inCallDevs) {
		super(CstaType.REQUEST, invokeID, CSTA3_OPCODE_SNAPSHOT_DEVICE_DATA);
		this.servCrossRefID = servCrossRefID;
		this.segmentID = segmentID;
		this.lastSegment = lastSegment;
		this.numSnapshotDeviceDevInfos = inCallDevs.length;
		this.snapshotDeviceDevInfos = new CstaSnapshotDeviceOneDeviceInfo[this.numSnapshotDeviceDevInfos];
		for (int i = 0; i < this.numSnapshotDeviceDevInfos; i++) {
			this.snapshotDeviceDevInfos[i] = inCallDevs[i];
		}
	}
	
	public CstaSnapshotDeviceOneDeviceInfo[] getDeviceInfos() {
		return(snapshotDeviceDevInfos);
	}
	
	public int getServiceCrossRefId() {
		return(servCrossRefID);
	}
	
	/**
	 * Returns null when there are no entries or none is connected; entries in states [alerting,
	 * connected] give the CallId of index 1. The i == count check catches a scan that ran past the
	 * last entry.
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
		} else
			return(null);
	}
	
	public boolean isLastSegment() {
		// Only the exact value 1 counts as the last segment; 0 or any other value gives false.
		if (lastSegment == 1) return(true);
		else return(false);
	}

	@Override 
	public String toString() {
		String retString = "CstaSnapshotDeviceDataRequest(" + super.toString() + ")[servCrossRefID: "
				+ servCrossRefID + ", segmentID: " + segmentID + ", lastSegment: "
				+ lastSegment + ", numSnapshotDeviceDevInfos " + numSnapshotDeviceDevInfos 
				+ " pieces: {";
		// Uses the label "snapshotCallDevInfos" for these entries in the output.
		for (int i = 0; i < numSnapshotDeviceDevInfos; i++) {
			retString = retString + "snapshotCallDevInfos " + i + ". elem.: " + snapshotDeviceDevInfos[i].toString();
		}
		
		retString = retString + "}]";
		
		return(retString);
	}

}

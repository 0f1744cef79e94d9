/*
 * Holds a decoded snapshot-call response: the calling and called numbers with their types,
 * correlator data, global call linkage and thread identifiers, a result choice, a cross-reference
 * id, and the per-device snapshot entries. The constructor copies the entry references into a new
 * array sized from the input, so the stored count always matches the array length. getAllParties
 * and getNumOfAllParties each call findExtraParties first, which rebuilds the extraParties flags
 * and numExtraParties from the current numbers. The party list is the calling and called numbers
 * followed by each device number that contains neither of them.
 */
package cgn.xci.core.Asn1.Csta3;

import org.apache.log4j.Logger;

public class CstaSnapshotCallResponse extends CstaMessage {
	/**
	 * Used only by getAllParties, to log the entry count and the computed flags.
	 */
	private static Logger logger = Logger.getLogger(CstaSnapshotCallResponse.class);
	private final int dialNumTypCalling;
	private final String dialNumCalling;
	private final int dialNumTypCalled;
	private final String dialNumCalled;
	private final String corrData;
	private final String globCallSwitchingSubDomainName;
	private final long globCallLinkageID;
	private final long subDomainThreadID;
	private final String threadSwitchingSubDomainName;
	private final int numSnapshotCallDevInfos; 
	private final int callResultChoice;
	private final int servCrossRefID;
	private final CstaSnapshotCallOneDeviceInfo snapshotCallDevInfos[];
	/**
	 * Scratch state that every findExtraParties call rebuilds; it is not final, and it only
	 * matches the entries right after that call.
	 */
	boolean extraParties[]; 
	int numExtraParties;
	public CstaSnapshotCallResponse(int invokeID, int dialNumTypCalling, String dialNumCalling, int dialNumTypCalled,
			String dialNumCalled, String corrData, String globCallSWDName, long globalCallLinkageID, long thrID,
			String thrSSDName, int callResultChoice, int servCrossRefID, CstaSnapshotCallOneDeviceInfo[] inCallDevs) {
		super(CstaType.RESPONSE, invokeID, CSTA3_OPCODE_SNAPSHOT_CALL);
		this.dialNumTypCalling = dialNumTypCalling;
		this.dialNumCalling = dialNumCalling;
		this.dialNumTypCalled = dialNumTypCalled;
		this.dialNumCalled = dialNumCalled;
		this.corrData = corrData;
		this.globCallSwitchingSubDomainName = globCallSWDName;
		this.globCallLinkageID = globalCallLinkageID;
		this.subDomainThreadID = thrID;
		this.threadSwitchingSubDomainName = thrSSDName;
		this.callResultChoice = callResultChoice;
		this.servCrossRefID = servCrossRefID;
		// inCallDevs must be non-null; an empty array gives a count of 0 and an empty entry array.
		this.numSnapshotCallDevInfos = inCallDevs.length;
		this.snapshotCallDevInfos = new CstaSnapshotCallOneDeviceInfo[this.numSnapshotCallDevInfos];
		for (int i = 0; i < this.numSnapshotCallDevInfos; i++)
			this.snapshotCallDevInfos[i] = inCallDevs[i];
	}

	public int getDialNumTypCalling() {
		return(dialNumTypCalling);
	}

	public int getDialNumTypCalled() {
		return(dialNumTypCalled);
	}

	public String getDialingNumberCalling() {
		return (dialNumCalling);
	}

	public String getDialingNumberCalled() {
		return (dialNumCalled);
	}

	public String getCorrelatorData() {
		return (corrData);
	}

	public String getGlobCallSwitchingSubDomainName() {
		return (globCallSwitchingSubDomainName);
	}

	public long getSubDomainThreadID() {
		return (subDomainThreadID);
	}

	public int getCallResultChoice() {
		return(callResultChoice);
	}
	
	public String getThreadSwitchingSubDomainName() {
		return (threadSwitchingSubDomainName);
	}
	public long getGlobCallLinkageID() {
		return (globCallLinkageID);
	}

	/**
	 * These length getters call length() on the stored string, so the matching field must be
	 * non-null.
	 */
	public int getDialingNumberCallingLength() {
		return(dialNumCalling.length());
	}

	public int getDialingNumberCalledLength() {
		return(dialNumCalled.length());
	}

	public int getCorrelatorDataLength() {
		return(corrData.length());
	}

	public  int getGlobCallSwitchingSubDomainNameLength() {
		return(globCallSwitchingSubDomainName.length());
	}

	public int getThreadSwitchingSubDomainNameLength() {
		return(threadSwitchingSubDomainName.length());
	}
	
	public CstaSnapshotCallOneDeviceInfo[] getCstaSnapshotCallOneDeviceInfo() {
		return (snapshotCallDevInfos);
	}

	/**
	 * An index outside 0..count-1, negative ones included, gives null instead of an exception;
	 * with 3 entries, at == 3 returns null.
	 */
	public CstaSnapshotCallOneDeviceInfo getCstaSnapshotCallOneDeviceInfoEntry(int at) {
		if (at >= 0 && at < numSnapshotCallDevInfos)
			return (snapshotCallDevInfos[at]);
		else
			return(null);
	}

	public int getNumSnapshotCallDevInfos() {
		return(numSnapshotCallDevInfos);
	}
	
	public int getServiceCrossRefID() {
		return(servCrossRefID);
	}
	
	// return the dialing numbers of all snapshot devices, or null if there are none
	public String[] getAdditionalParties() { 
		// With zero entries the result stays null, not an empty array.
		String[] parties = null;
		if (numSnapshotCallDevInfos > 0) {
			parties = new String[numSnapshotCallDevInfos];
			for (int i = 0; i < numSnapshotCallDevInfos; i++) {
				parties[i] = snapshotCallDevInfos[i].getDialingNumber();
			}
		}
		return(parties);
	}
	
	/**
	 * One flag per entry, at the same index as snapshotCallDevInfos; the counter is reset so that
	 * repeated calls do not add up.
	 */
	private void findExtraParties() {
		extraParties = new boolean[numSnapshotCallDevInfos];
		numExtraParties = 0;
		for (int i = 0; i < numSnapshotCallDevInfos; i++) {
			// A device counts as extra only if its dialing number contains neither the called nor
			// the calling number as a substring; for example "4711" and "+494711" both match a
			// calling number "4711". An empty number (e.g. a withheld caller) matches nothing.
			if (!((!dialNumCalled.isEmpty() && snapshotCallDevInfos[i].getDialingNumber().indexOf(dialNumCalled) > -1) ||
					(!dialNumCalling.isEmpty() && snapshotCallDevInfos[i].getDialingNumber().indexOf(dialNumCalling) > -1))) {
				numExtraParties++;
				extraParties[i] = true;
			} else 
				extraParties[i] = false;
		}
	}
	
	// return all parties including dial numbers that might be users of subconferenes
	public String[] getAllParties() {
		logger.info("getAllParties1: numSnapshotCallDevInfos: " + numSnapshotCallDevInfos);
		findExtraParties();
		// Sized as two fixed slots plus the extra count; e.g. calling "4711", called "4712" and
		// devices "4711", "4712", "4713" flag only "4713", giving {"4711", "4712", "4713"} of
		// length 3.
		String parties[] = new String[2 + numExtraParties];
		// Not sure whether the two dial numbers are always part of the snapshowCallDevInfos
		parties[0] = dialNumCalling;
		parties[1] = dialNumCalled;
		// Builds a space-separated list of the flags for the following log line.
		String toStr = "";
		for (int j = 0; j < numSnapshotCallDevInfos; j++) 
			toStr = toStr + " " + extraParties[j];
		logger.info("extraparties: " + toStr);
		// Starts at 2 because slots 0 and 1 already hold the calling and called numbers; extras
		// keep their entry order.
		int at = 2;
		for (int i = 0; i < numSnapshotCallDevInfos; i++) {
			if (extraParties[i]) {
				parties[at++] = snapshotCallDevInfos[i].getDialingNumber();

			}
		}
		return(parties);
	}
	
	public int getNumOfAllParties() {
		findExtraParties();
		// Gives the same value as the length of the getAllParties array, since both use a fresh
		// findExtraParties result.
		return(2 + numExtraParties);
	}

	@Override 
	public String toString() {
		String retString = "CstaSnapshotCallResponse(" + super.toString() + ")[dialNumTypCalling: "
				+ dialNumTypCalling + ", dialNumCalling: " + dialNumCalling + ", dialNumTypCalled: " + dialNumTypCalled
				+ ", dialNumCalled " + dialNumCalled + ", corrData: " + corrData
				+ ", globCallSwitchingSubDomainName " + globCallSwitchingSubDomainName
				+ ", globCallLinkageID: " + globCallLinkageID + ", subDomainThreadID "
				+ subDomainThreadID + ", threadSwitchingSubDomainName: " + threadSwitchingSubDomainName 
				+ ", numSnapshotCallDevInfos " + numSnapshotCallDevInfos 
				+ ", callResultChoice: " + callResultChoice
				+ ", servCrossRefID " + servCrossRefID
				+ ", CstaSnapshotCallOneDeviceInfos " + numSnapshotCallDevInfos + " pieces: {";
		// Appends each entry's own text, so every entry must be non-null.
		for (int i = 0; i < numSnapshotCallDevInfos; i++) {
			retString = retString + "snapshotCallDevInfos " + i + ". elem.: " + snapshotCallDevInfos[i].toString();
		}
		
		retString = retString + "}]";
		
		return(retString);
	}

	/**
	 * Values for callResultChoice: 1 means only a service cross-reference id was returned, 2 means
	 * snapshot data was returned.
	 */
	public static final int CallResult_serviceCrossRefID_chosen = 1;
	public static final int CallResult_snapshotData_chosen = 2;

}

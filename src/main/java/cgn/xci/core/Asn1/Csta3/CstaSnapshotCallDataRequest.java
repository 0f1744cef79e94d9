/*
 * Request carrying one segment of call-snapshot data: a service cross-reference id, a segment id,
 * a last-segment flag and an array of per-device entries. The constructor copies the entry array.
 * The getters give access to the whole array, to single entries with a bounds check, and to the
 * list of dialing numbers.
 */
package cgn.xci.core.Asn1.Csta3;

public class CstaSnapshotCallDataRequest extends CstaMessage {

	private final int servCrossRefID;
	private final int segmentID;
	private final int lastSegment;
	/**
	 * Always equals the length of the array passed to the constructor, and bounds every loop and
	 * check below.
	 */
	private final int numSnapshotCallDevInfos;
	private final CstaSnapshotCallOneDeviceInfo snapshotCallDevInfos[];
	
	public CstaSnapshotCallDataRequest(int invokeID, int servCrossRefID,
			int segmentID, int lastSegment,
			CstaSnapshotCallOneDeviceInfo[] inCallDevs){

		super(CstaType.REQUEST, invokeID, CSTA3_OPCODE_SNAPSHOT_CALL_DATA);
		this.servCrossRefID = servCrossRefID;
		this.segmentID = segmentID;
		this.lastSegment = lastSegment;
		// A null inCallDevs throws NullPointerException here; an empty array gives a count of 0.
		this.numSnapshotCallDevInfos= inCallDevs.length;
		
		// The copy is a new array, so later changes to the caller's slots do not reach this
		// message; the entry objects themselves are shared.
		this.snapshotCallDevInfos = new CstaSnapshotCallOneDeviceInfo[this.numSnapshotCallDevInfos];
		
		for (int j = 0; j < numSnapshotCallDevInfos; j++) {
			this.snapshotCallDevInfos[j] = inCallDevs[j];
		}
	}

	public int getServCrossRefID() {
		return servCrossRefID;
	}

	public int getSegmentID(){
		return segmentID;
	}
	
	public int getLastSegment(){
		return lastSegment;
	}
	
	/**
	 * Only exactly 1 counts as last; 0, 2 or -1 all return false.
	 */
	public boolean isLastSegment(){
		if(lastSegment == 1){
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the internal array itself, so a caller who replaces slots changes this message.
	 */
	public CstaSnapshotCallOneDeviceInfo[] getCstaSnapshotCallOneDeviceInfo(){
		return snapshotCallDevInfos;
	}
	
	/**
	 * Out-of-range indexes return null instead of throwing: with 3 entries, at = 3 or at = -1 both
	 * give null.
	 */
	public CstaSnapshotCallOneDeviceInfo getCstaSnapshotCallOneDeviceInfoEntry(int at){
		if((at >= 0) && (at < numSnapshotCallDevInfos)){
			return snapshotCallDevInfos[at];
		}
		
		return null;
	}
	
	public int getNumSnapshotCallDevInfos(){
		return numSnapshotCallDevInfos;
	}
    /**
     * Returns null, not an empty array, when there are no entries. A null slot in the array throws
     * NullPointerException here.
     */
    public  String[] getAdditionalParties() {
     String[] parties=null;
    	
    	if(this.numSnapshotCallDevInfos >0){
    		parties= new String[numSnapshotCallDevInfos];
    		
    		for (int i = 0; i < numSnapshotCallDevInfos; i++) {
    		
    	     parties[i]=this.snapshotCallDevInfos[i].getDialingNumber();
	
    		}
    		
    	}
    	return parties;  
    }
    
    public int getNumOfAdditionalParties() {
    	return this.numSnapshotCallDevInfos;
    }
    
	@Override
	public String toString(){
		String retString = "CstaSnapshotCallDataRequest(" + super.toString() + ")" +
				"[servCrossRefID: "+servCrossRefID+
				", segmentID: "+segmentID +
				", lastSegment: "+lastSegment +
				", CstaSnapshotCallOneDeviceInfos "+numSnapshotCallDevInfos+" pieces: {";
			
		for(int i = 0; i < numSnapshotCallDevInfos; i++){
			retString += "snapshotCallDevInfos "+i+". elem.: "+snapshotCallDevInfos[i].toString();
		}
		retString = retString+ "}]";
		
		return retString;
	}
}

/*
 * Describes one device entry in a snapshot-device result: a call identifier (type, call number,
 * device string) and four local connection states, built on the snapshot-call entry. The base
 * constructor receives the dialing-number type constant, an empty dialing number, the first
 * connection state and the service values. This class keeps all four states in its own array.
 * isActiveCall, which the snapshot-device messages use to pick the active call, compares only the
 * first state with the connected constant.
 */
package cgn.xci.core.Asn1.Csta3;

public class CstaSnapshotDeviceOneDeviceInfo extends CstaSnapshotCallOneDeviceInfo {

	/**
	 * Always length 4 and filled in the constructor; getConnectionState returns this array itself.
	 */
	int[] locConnState;
	int callIdTyp; 
	long callIdCall;
	String callIdDevice; 


	public CstaSnapshotDeviceOneDeviceInfo(int callIdTyp, 
			long callIdCall, String callIdDevice, int locConnState1,
			int locConnState2, int locConnState3, int locConnState4, int callCodeService,
			int callAssociatedService, int mediaAttachService,
			int routeService, 
			int voiceUnitService) {
		// Only the first connection state reaches the base constructor; states two to four exist
		// only in locConnState.
		super(CstaMessage.DIALING_NUMBER_TYPE_DIALING, 
				"", locConnState1, callCodeService, callAssociatedService, 
				mediaAttachService, routeService, voiceUnitService);
		locConnState = new int[4];
		locConnState[0] = locConnState1;
		locConnState[1] = locConnState2;
		locConnState[2] = locConnState3;
		locConnState[3] = locConnState4;
		this.callIdTyp = callIdTyp;
		this.callIdCall = callIdCall;
		this.callIdDevice = callIdDevice;
		
	}

	public int[] getConnectionState() {
		return(locConnState);
		
	}
	public int getCallIdTyp() {
		return(callIdTyp);
	}
	
	public long getCallIdCall() {
		return(callIdCall);
	}

	public String getCallIdDevice() {
		return(callIdDevice);
	}
	
	/**
	 * Only the first of the four connection states is checked.
	 */
	public boolean isActiveCall() {
		if (locConnState[0] == LocalConnectionState_connected) return(true);
		else return(false);
	}

	
	 /**
	  * Values held in locConnState; isActiveCall tests for 3, connected.
	  */
	 public static final int LocalConnectionState_null = 0;
	 public static final int LocalConnectionState_initiated = 1;
	 public static final int LocalConnectionState_alerting = 2;
	 public static final int LocalConnectionState_connected = 3;
	 public static final int LocalConnectionState_hold = 4;
	 public static final int LocalConnectionState_queued = 5;
	 public static final int LocalConnectionState_fail = 6;

	 
	 // yet another list of "local" call states
	 public static final int callNull = 0;
	 public static final int callPending = 1;
	 public static final int callOriginated = 3;
	 public static final int SimpleCallState_callDelivered = 35; 
	 public static final int callDeliveredHeld = 36; 
	 public static final int callReceived = 50; 
	 public static final int SimpleCallState_callEstablished = 51;
	 public static final int callEstablishedHeld = 52; 
	 public static final int callReceivedOnHold = 66; 
	 public static final int callEstablishedOnHold = 67;
	 public static final int callQueued = 83; 
	 public static final int callQueuedHeld = 84; 
	 public static final int callFailed = 99; 
	 public static final int callFailedHeld = 100; 
	 public static final int callBlocked = 96; 
	 
	 
	@Override
	public String toString() {
		String resp = "CstaSnapshotDeviceOneDeviceInfo (" + super.toString() + ")" + ": [callIdTyp: " 
				+ callIdTyp + ", callIdCall:" 
				+ callIdCall + ", callIdDevice: " + callIdDevice;
		
		// The fixed bound of 4 matches the array created in the constructor.
		for (int i = 0; i < 4; i++) {
			resp = resp + ", locConnState[" + i + "]: " +locConnState[i];
		}
		resp = resp + "]";
		return(resp);
	
	}
}

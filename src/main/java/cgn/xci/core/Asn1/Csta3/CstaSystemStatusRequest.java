/*
 * Carries a CSTA system-status request: the superclass is tagged REQUEST with the system-status
 * opcode, and the status code and registration ID are stored once and read only through getters
 * and toString.
 */
package cgn.xci.core.Asn1.Csta3;

public class CstaSystemStatusRequest extends CstaMessage {

	private final int   systemStatus;
	private final int   sysStatRegID;

	/**
	 * Status codes span 0 to 8; the constructor does not check systemStatus against them, so any
	 * int is kept as given.
	 */
	public static final int SYSTEM_STATUS_DISABLED = 4;
	public static final int SYSTEM_STATUS_PARTIALLY_DISABLED = 8;
	public static final int SYSTEM_STATUS_ENABLED = 1;
	public static final int SYSTEM_STATUS_INITIALIZING = 0;
	public static final int SYSTEM_STATUS_MESSAGES_LOST = 3;
	public static final int SYSTEM_STATUS_NORMAL = 2;
	public static final int SYSTEM_STATUS_OVERLOAD_IMMINENT = 5;
	public static final int SYSTEM_STATUS_OVERLOAD_REACHED = 6;
	public static final int SYSTEM_STATUS_OVERLOAD_RELIVED = 7;

	/**
	 * The registration ID comes before the status in the argument list, the reverse of the field
	 * order.
	 */
	public CstaSystemStatusRequest(int invokeID, int sysStatRegID, int systemStatus){
		super(CstaMessage.CstaType.REQUEST, invokeID, CSTA3_OPCODE_SYSTEM_STATUS);
		this.systemStatus = systemStatus;
		this.sysStatRegID = sysStatRegID;
	}


	public int getSystemStatus() {
		return systemStatus;
	}

	public int getSysStatRegID() {
		return sysStatRegID;
	}

	@Override
	public String toString() {
		return "CstaSystemStatusRequest(" + super.toString() + ")[status:" + systemStatus + ", regid:" + sysStatRegID + "]";
	}
}

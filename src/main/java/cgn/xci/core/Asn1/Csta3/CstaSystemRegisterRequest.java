/*
 * Carries a system-register request: a status filter and a set of request types. Both are ints
 * built from the bit-flag constants below and returned unchanged by the getters.
 */
package cgn.xci.core.Asn1.Csta3;

public class CstaSystemRegisterRequest extends CstaMessage {
	private final int statusFilter;
	private final int requestTypes;
	public CstaSystemRegisterRequest(int invokeId, int statusFilter, int requestTypes) {
		super(CstaType.REQUEST, invokeId, CSTA3_OPCODE_SYSTEM_REGISTER);
		this.statusFilter = statusFilter;
		this.requestTypes = requestTypes;
	}
	
	 /**
	  * Request type flags, each one bit in the low byte, combined with bitwise OR; systemStatus |
	  * requestSystemStatus gives 0xC0.
	  */
	 public static final int RequestTypes_systemStatus = 0x80; 
	 public static final int RequestTypes_requestSystemStatus = 0x40;
	 public static final int RequestTypes_switchingFunctionCapsChanged = 0x20;
	 public static final int RequestTypes_switchingFunctionDevicesChanged = 0x10;
	 
	 /**
	  * Bit flags for statusFilter, one bit each.
	  */
	 public static final int StatusFilter_initializing = 0x8000;
	 public static final int StatusFilter_enabled = 0x4000;
	 public static final int StatusFilter_normal = 0x2000;
	 public static final int StatusFilter_messageLost = 0x1000;
	 public static final int StatusFilter_disabled = 0x800;
	 public static final int StatusFilter_partiallyDisabled = 0x400;
	 public static final int StatusFilter_overloadImminent = 0x200;
	 public static final int StatusFilter_overloadReached = 0x100;
	 public static final int StatusFilter_overloadRelieved = 0x080;

	 
	public int getStatusFilter() {
		return(statusFilter);
	}
	
	public int getRequestTypes() {
		return(requestTypes);
	}
	
	@Override
	public String toString() {
    // Both values print as decimal, so a filter of initializing | enabled (0xC000) shows as 49152.
    return("CstaSystemRegisterRequest(" + super.toString() +
    		")[statusFilter: " + statusFilter + 
    		", requestTypes: " + requestTypes + "]");
}

}

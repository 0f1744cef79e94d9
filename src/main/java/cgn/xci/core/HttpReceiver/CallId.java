package cgn.xci.core.HttpReceiver;

/**
 * Immutable pair of a call number and a device string; both are fixed at construction and only
 * read afterwards.
 */
public class CallId {
  private final long          callIdCall;

  private final String        callIdDevice;

  /**
   * The call id is chosen.
   */
  public static final int     callIdCallIdChosen   = 11;

  /**
   * The device id is chosen.
   */
  public static final int     callIdDeviceIdChosen = 20;

  /**
   * Both the call id and the device id are chosen.
   */
  public static final int     callIdBothChosen     = 31;

  
  
  public CallId(long callIdCall, String callIdDevice) {
    this.callIdCall    = callIdCall;
    this.callIdDevice  = callIdDevice;
  }
  
  public long getCallIdCall() {
    return callIdCall;
  }  
  
  public String getCallIdDevice() {
    return callIdDevice;
  }  
  
  
}

/*
 * Integer result codes for the HTTP receiver. HR_OK is 0, and the other codes name failure kinds
 * such as unknown host, socket I/O, unregistered tray, bind and I/O errors; the values are not
 * contiguous.
 */
package cgn.xci.core.HttpReceiver;

public interface HttpReceiverCodes {
  public static final int HR_OK                          = 0;
  public static final int HR_ERROR                       = 1;

  public static final int HR_UNKNOWN_HOST_ERROR          = 11;
  public static final int HR_SOCKET_IO_ERROR             = 12;

  /* Other Http Receiver error codes */
  public static final int HR_TRAY_NOT_REGISTERED_ERROR   = 13;
  public static final int HR_BIND_ERROR            = 2;
  public static final int HR_IO_ERROR              = 3;


}

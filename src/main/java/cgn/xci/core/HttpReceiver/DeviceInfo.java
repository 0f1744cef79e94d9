/*
 * Holds per-device state: a dial number, whether a snapshot call was already sent for it, and a
 * service cross-reference id. The fields are plain and mutable with no synchronization, so any
 * sharing across threads is up to the caller.
 */
package cgn.xci.core.HttpReceiver;

public class DeviceInfo {
  private String  dialNum;
  /**
   * Starts false; only setWasSnapshotCallSent changes it.
   */
  private boolean snapshotCallSent = false;
  private int         serviceCrossRefId;

  public DeviceInfo() {
  }

  public DeviceInfo( String dialNum ) {
    this.dialNum = dialNum;
  }

  public void setDialNum( String dialNum ) {
    this.dialNum = dialNum;
  }

  public String getDialNum() {
    return dialNum;
  }

  public boolean wasSnapshotCallSent() {
    return snapshotCallSent;
  }

  public void setServiceCrossRefId( int servCrossRefId ) {
    this.serviceCrossRefId = servCrossRefId;
  }

  public int getServiceCrossRefId() {
    return serviceCrossRefId;
  }

  public void setWasSnapshotCallSent( boolean snapshotCallSent ) {
    this.snapshotCallSent = snapshotCallSent;
  }

  @Override
  public String toString() {
    return "DeviceInfo: [dialNum: " + dialNum + ", snapshotCallSent: " + snapshotCallSent + ", serviceCrossRefId "
        + serviceCrossRefId + "]";
  }
}

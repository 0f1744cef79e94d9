/*
 * Immutable key that pairs an adaptor id with a PBX format string, with value equality so it can
 * be used in hash-based maps and sets.
 */
package cgn.xci.core.Msg;

public class AdaptorPbxFormatPair {
  
  private final int          adaptorId;
  private final String       pbxFormat;

  public AdaptorPbxFormatPair( int adaptorId, String pbxFormat) {
    this.adaptorId = adaptorId;
    this.pbxFormat = pbxFormat;
  }

  public int getAdaptorId() {
    return adaptorId;
  }

  public String getPbxFormat() {
    return pbxFormat;
  }
  
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
        return true;
    }
    // Comparing getClass instead of using instanceof means a subclass instance never equals a
    // plain pair.
    if ((obj == null) || (obj.getClass() != this.getClass())){
        return false;
    }
    // object must be AdaptorPbxFormatPair at this point
    AdaptorPbxFormatPair test = (AdaptorPbxFormatPair)obj;
    return ((this.adaptorId == test.adaptorId) &&
           (((this.pbxFormat == test.pbxFormat) ||
            (this.pbxFormat != null && this.pbxFormat.equals(test.pbxFormat)))));
  }

  @Override
  public int hashCode() {
    // Hashes the string adaptorId#pbxFormat, for example "3#null" for id 3 with a null format, so
    // pairs that equals accepts, including two null formats, hash alike.
    return (adaptorId + "#" + pbxFormat).hashCode();
  }
  
  @Override
  public String toString() {
    return "AdaptorId: " + adaptorId + " PbxFormat: " + pbxFormat;
  }
  
  
  
}

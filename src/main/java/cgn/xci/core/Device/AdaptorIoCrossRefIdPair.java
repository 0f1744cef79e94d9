/*
 * Immutable key pairing an adaptor id with an IO cross-reference id, used as the key of
 * DeviceRegistry's IO cross-reference map.
 */
package cgn.xci.core.Device;

public class AdaptorIoCrossRefIdPair {
	
	private final int adaptorId;
	private final int ioCrossRefId;
	
	public AdaptorIoCrossRefIdPair(int adaptorId, int ioCrossRefId) {
		this.adaptorId = adaptorId;
		this.ioCrossRefId = ioCrossRefId;
	}
	
	public int getAdaptorId() {
		return adaptorId;
	}
	
	public int getIoCrossRefId() {
		return ioCrossRefId;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		// Requires an exact class match rather than instanceof, so a subclass instance never
		// equals a plain pair.
		if(obj != null && obj.getClass() == getClass()) {
			AdaptorIoCrossRefIdPair test = (AdaptorIoCrossRefIdPair)obj;
			return (adaptorId == test.adaptorId && ioCrossRefId == test.ioCrossRefId);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Equal pairs always hash alike, and mirrored pairs collide too: (1,2) and (2,1) both give
		// 3 but are not equal.
		return adaptorId ^ ioCrossRefId;
	}

	@Override
	public String toString() {
		return "AdaptorIoCrossRefIdPair[AdaptorId: " + adaptorId + ", IoCrossRefId: " + ioCrossRefId + "]";
	}
}

/*
 * Holds an application ID and manufacturer name, set together in the constructor and then only
 * read.
 */
package cgn.xci.core.Asn1.Csta3;

public class PrivateData {
	
	public static final int INVALID_APPID = -1;
	public static final String MANUFACTURER_SIEMENS_CAP = "Siemens CAP";

	String manufacturer;
	/**
	 * The constructor always overwrites this default, so INVALID_APPID remains only if a caller
	 * passes it.
	 */
	int applicationId = INVALID_APPID;
	
	public PrivateData(int appID, String manufact) {
		manufacturer = manufact;
		applicationId = appID;
	}

	public String getManufacturer() {
		return manufacturer;
	}
	
	/**
	 * Yields -1 instead of throwing when the manufacturer is null.
	 */
	public int getManufacturerLength() {
		return (manufacturer != null) ? manufacturer.length() : -1;
	}
	
	public int getApplicationId() {
		return applicationId;
	}

	@Override
	public String toString() {
		return "PrivateData(" + super.toString() + ")[manufacturer: " + manufacturer
				+ ", applicationId: " + applicationId + "]";
	}

}

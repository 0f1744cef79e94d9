package cgn.xci.core.Asn1.Csta3;

public class NewAcseUserInformationForCsta extends AcseUserInformationForCsta {

	public final CstaVersion cstaVersion;

	public NewAcseUserInformationForCsta(CstaVersion cstaVersion) {
		// Passes 2 to the superclass constructor; the version object is kept as given and may be
		// null.
		super(2);
		this.cstaVersion = cstaVersion;
	}
}

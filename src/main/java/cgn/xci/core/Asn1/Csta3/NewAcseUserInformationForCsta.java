package cgn.xci.core.Asn1.Csta3;

public class NewAcseUserInformationForCsta extends AcseUserInformationForCsta {

	public final CstaVersion cstaVersion;

	public NewAcseUserInformationForCsta(CstaVersion cstaVersion) {
		// Passes NEW_DEFINITION to the superclass constructor; the version object is kept as given and may be
		// null.
		super(NEW_DEFINITION);
		this.cstaVersion = cstaVersion;
	}
}

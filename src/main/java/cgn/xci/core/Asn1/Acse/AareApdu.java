/*
 * Models an association response APDU tagged with the AARE choice. It carries the context name,
 * the accept or reject result and that result's diagnostic, plus authentication, implementation
 * and user information, all fixed at construction.
 */
package cgn.xci.core.Asn1.Acse;

import cgn.xci.core.Asn1.ObjectIdentifier;

public class AareApdu extends AcseApdu {

	public final ObjectIdentifier applicationContextName;
	public final AssociateResult result;
	public final AssociateSourceDiagnostic resultSourceDiagnostic;
	public final AuthenticationValue respondingAuthenticationValue;
	public final String implementationInformation;
	public final AssociationInformation userInformation;

	/**
	 * These values, 1 and 2, equal AssociateSourceDiagnostic.ACSE_SERVICE_USER and
	 * ACSE_SERVICE_PROVIDER.
	 */
	public static final int At_sc_dc_acs_srvc_usr_chosen=1;
	public static final int At_sc_dc_acs_srvc_prvdr_chosen=2;
		
	public AareApdu(ObjectIdentifier applicationContextName,
			AssociateResult result,
			AssociateSourceDiagnostic resultSourceDiagnostic,
			AuthenticationValue respondingAuthenticationValue,
			String implementationInformation,
			AssociationInformation userInformation) {
		super(AARE);
		this.applicationContextName = applicationContextName;
		this.result = result;
		this.resultSourceDiagnostic = resultSourceDiagnostic;
		this.respondingAuthenticationValue = respondingAuthenticationValue;
		this.implementationInformation = implementationInformation;
		this.userInformation = userInformation;
	}
	
	/**
	 * Prints only the first three fields and calls toString on each, so applicationContextName,
	 * result and resultSourceDiagnostic must be non-null here.
	 */
	public String toString() {
		return "AareApdu: [applicationContextName: " + applicationContextName.toString()
				+ ", result: " + result.toString()
				+ ", resultSourceDiagnostic: " + resultSourceDiagnostic.toString()
				+ "]";
	}
}

/*
 * Models an association request APDU tagged AARQ, holding the context name, caller authentication
 * and user information, all fixed at construction.
 */
package cgn.xci.core.Asn1.Acse;

import cgn.xci.core.Asn1.ObjectIdentifier;

public class AarqApdu extends AcseApdu {

	public final ObjectIdentifier applicationContextName;
	public final AuthenticationValue callingAuthenticationValue;
	public final AssociationInformation userInformation;
	
	public AarqApdu(ObjectIdentifier applicationContextName,
			AuthenticationValue callingAuthenticationValue,
			AssociationInformation userInformation) {
		super(AARQ);
		
		this.applicationContextName = applicationContextName;
		this.callingAuthenticationValue = callingAuthenticationValue;
		this.userInformation = userInformation;	
		
	}
	
	/**
	 * Calls toString on all three fields, so none of them may be null when the request is printed.
	 */
	public String toString() {
		return "AarqApdu [applicationContextName: " + applicationContextName.toString()
				+ ", callingAuthenticationValue: " + callingAuthenticationValue.toString()
				+ ", userInformation: " + userInformation.toString();
	}
	
}

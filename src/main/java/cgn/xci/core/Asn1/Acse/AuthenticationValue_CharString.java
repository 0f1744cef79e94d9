/*
 * Carries an authentication value in character-string form and fixes choice to CHARSTRING; the
 * string is stored exactly as given.
 */
package cgn.xci.core.Asn1.Acse;

public class AuthenticationValue_CharString extends AuthenticationValue {

	public final String charString;
	
	public AuthenticationValue_CharString(String value) {
		super(AuthenticationValue.CHARSTRING);
		charString = value;
	}
	
	public String toString() {
		return "AuthenticationValue_CharString [charString: " + charString + "]";
	}
}

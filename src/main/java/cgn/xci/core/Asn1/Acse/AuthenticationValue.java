/*
 * Base for authentication values: a subclass passes CHARSTRING, BITSTRING, EXTERNAL or OTHER to
 * the constructor, so getChoice tells callers which concrete form to cast to.
 */
package cgn.xci.core.Asn1.Acse;

public abstract class AuthenticationValue {

	public static final int CHARSTRING = 1;
	public static final int BITSTRING = 2;
	public static final int EXTERNAL = 3;
	public static final int OTHER = 4;	

	protected final int choice;

	public int getChoice() {
		return choice;
	}
	
	protected AuthenticationValue(int choice) {
		this.choice = choice;
	}
	
	public String toString() {
		return "AuthenticationValue [choice: " + choice + "]";
	}
}

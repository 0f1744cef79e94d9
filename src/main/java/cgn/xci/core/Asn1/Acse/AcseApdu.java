/*
 * Base for the ACSE message types: each subclass passes one of the five constants to the
 * constructor, and getChoice reports which kind an instance is.
 */
package cgn.xci.core.Asn1.Acse;

public abstract class AcseApdu {

	public static final int AARQ = 1;
	public static final int AARE = 2;
	public static final int RLRQ = 3;
	public static final int RLRE = 4;
	public static final int ABRT = 5;

	protected final int choice;

	public int getChoice() {
		return choice;
	}
	
	protected AcseApdu(int choice) {
		this.choice = choice;
	}

	public String toString() {
		return "AcseApdu [choice: " + choice + "]";
	}
}

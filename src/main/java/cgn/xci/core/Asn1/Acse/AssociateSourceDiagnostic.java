/*
 * Pairs a diagnostic code with the source that produced it. choice is ACSE_SERVICE_USER or
 * ACSE_SERVICE_PROVIDER, and value is read as one of the code constants below. Neither field is
 * range-checked, and toString prints value before choice.
 */
package cgn.xci.core.Asn1.Acse;

public class AssociateSourceDiagnostic {
	
	private final int choice;
	public final int value;

	public static final int ACSE_SERVICE_USER = 1;
	public static final int ACSE_SERVICE_PROVIDER = 2;
	
	public static final int ACSE_NULL = 0;

	public static final int NO_REASON_GIVEN = 1;
	public static final int APPLICATION_CONTEXT_NAME_NOT_SUPPORTED = 2;
	public static final int CALLING_AP_TITLE_NOT_RECOGNIZED = 3;
	public static final int CALLING_AP_INVOCATION_IDENTIFIER_NOT_RECOGNIZED = 4;
	public static final int CALLING_AE_QUALIFIER_NOT_RECOGNIZED = 5;
	public static final int CALLED_AP_TITLE_NOT_RECOGNIZED = 7;
	public static final int CALLED_AP_INVOCATION_IDENTIFIER_NOT_RECOGNIZED = 8;
	public static final int CALLED_AE_QUALIFIER_NOT_RECOGNIZED = 9;
	public static final int CALLED_AE_INVOCATION_IDENTIFIER_NOT_RECOGNIZED = 10;
	public static final int AUTHENTICATION_MECHANISM_NAME_NOT_RECOGNIZED = 11;
	public static final int AUTHENTICATION_MECHANISM_NAME_REQUIRED = 12;
	public static final int AUTHENTICATION_FAILURE = 13;
	public static final int AUTHENTICATION_REQUIRED = 14;
	public static final int NO_COMMON_ACSE_VERSION = 2;

	/**
	 * Example: new AssociateSourceDiagnostic(ACSE_SERVICE_USER, AUTHENTICATION_FAILURE) stores
	 * choice 1 and value 13, and prints as [value: 13, choice: 1].
	 */
	public AssociateSourceDiagnostic(int choice, int value){
		this.choice = choice;
		this.value = value;
	}

	public int getChoice() {
		return choice;
	}

	public String toString() {
		return "AssociateSourceDiagnostic [value: " + value
				+ ", choice: " + choice + "]";
	}	
}

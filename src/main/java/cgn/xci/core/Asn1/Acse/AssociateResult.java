/*
 * Wraps the result code of an association response; nothing checks that value is ACCEPTED,
 * REJECTED_PERMANENT or REJECTED_TRANSIENT.
 */
package cgn.xci.core.Asn1.Acse;

public class AssociateResult {

	public final int value;
	public static final int ACCEPTED = 0;
	public static final int REJECTED_PERMANENT = 1;
	public static final int REJECTED_TRANSIENT = 2;
	
	public AssociateResult(int value){
		this.value = value;
	}

	public String toString() {
		return "AssociateResult [ value:" + value + ']';
	}

}

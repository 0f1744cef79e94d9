/*
 * Holds one association phase, listed in the usual order of progress; the value stays null until a
 * setter runs.
 */
package cgn.xci.core.Adaptor;

public class AssociationState {
	
	public enum AssociationStates {
		NOT_CONNECTED, CONNECTED, AARQ_SENT, AARE_RECEIVED, SYSREG_SENT, READY;
	}

	private AssociationStates associationState;

	public AssociationState() {}

	public void setAssociationState(AssociationStates s) {
		associationState = s;
	}

	public AssociationStates getAssociationState() {
		return associationState;
	}
}

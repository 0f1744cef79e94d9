package cgn.xci.core.Asn1.Acse;

public class AbrtApdu extends AcseApdu {
	
	private final int abortSource;
	private final int abortDiagnostic;
	private final int encoding;
	private final int CstaVersion;
	private final String CstaVerMsg;
	private final String anInformationDirectReference;

	/**
	 * All values are stored as given with no range checks.
	 */
	public AbrtApdu(int abortSource, 
					int abortDiagnostic, 
					int encoding, 
					int CstaVersion, 
					String CstaVerMsg, 
					String anInformationDirectReference){
		super(ABRT);
		this.abortSource = abortSource;
		this.abortDiagnostic = abortDiagnostic;
		this.encoding = encoding;
		this.CstaVersion = CstaVersion;
		this.CstaVerMsg = CstaVerMsg;
		this.anInformationDirectReference = anInformationDirectReference;
	}
	
	/**
	 * @return The abortSource value of abrtApdu
	 */
	public int getAbortSource() {
		return abortSource;
	}

	/**
	 * @return The abortDiagnostic value of abrtApdu
	 */
	public int getabortDiagnostic() {
		return abortDiagnostic;
	}

	/**
	 * @return The encoding value of abrtApdu
	 */
	public int getencoding() {
		return encoding;
	}

	/**
	 * @return The CSTA version value of abrtApdu
	 */
	public int getCstaVersion() {
		return CstaVersion;
	}

	/**
	 * @return The CSTA version message of abrtApdu
	 */
	public String getCstaVersionMsg() {
		return CstaVerMsg;
	}

	/**
	 * @return The anInformationDirectReference value of abrtApdu
	 */
	public String getanInformationDirectReference() {
		return anInformationDirectReference;
	}

	/**
	 * @return The anInformationDirectReference length of abrtApdu
	 */
	public int getanInformationDirectReferenceLength() {
		// Throws NullPointerException when anInformationDirectReference is null.
		return anInformationDirectReference.length();
	}
	
	public String toString() {
		return "AbrtApdu [abortSource: " + abortSource
				+ ", abortDiagnostic: " + abortDiagnostic
				+ ", encoding: " + encoding
				+ ", CstaVersion: " + CstaVersion
				+ ", CstaVerMsg: " + (CstaVerMsg == null ? "null" : CstaVerMsg)
				+ ", anInformationDirectReference: " + anInformationDirectReference
				+ "]";
	}
}

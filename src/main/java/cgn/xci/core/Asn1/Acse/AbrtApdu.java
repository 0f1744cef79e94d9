package cgn.xci.core.Asn1.Acse;

public class AbrtApdu extends AcseApdu {
	
	private final int abortSource;
	private final int abortDiagnostic;
	private final int encoding;
	private final int cstaVersion;
	private final String cstaVersionMsg;
	private final String anInformationDirectReference;

	/**
	 * All values are stored as given with no range checks.
	 */
	public AbrtApdu(int abortSource, 
					int abortDiagnostic, 
					int encoding, 
					int cstaVersion, 
					String cstaVersionMsg, 
					String anInformationDirectReference){
		super(ABRT);
		this.abortSource = abortSource;
		this.abortDiagnostic = abortDiagnostic;
		this.encoding = encoding;
		this.cstaVersion = cstaVersion;
		this.cstaVersionMsg = cstaVersionMsg;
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
	public int getAbortDiagnostic() {
		return abortDiagnostic;
	}

	/**
	 * @return The encoding value of abrtApdu
	 */
	public int getEncoding() {
		return encoding;
	}

	/**
	 * @return The CSTA version value of abrtApdu
	 */
	public int getCstaVersion() {
		return cstaVersion;
	}

	/**
	 * @return The CSTA version message of abrtApdu
	 */
	public String getCstaVersionMsg() {
		return cstaVersionMsg;
	}

	/**
	 * @return The anInformationDirectReference value of abrtApdu
	 */
	public String getAnInformationDirectReference() {
		return anInformationDirectReference;
	}

	/**
	 * @return The anInformationDirectReference length of abrtApdu
	 */
	public int getAnInformationDirectReferenceLength() {
		// Throws NullPointerException when anInformationDirectReference is null.
		return anInformationDirectReference.length();
	}
	
	public String toString() {
		return "AbrtApdu [abortSource: " + abortSource
				+ ", abortDiagnostic: " + abortDiagnostic
				+ ", encoding: " + encoding
				+ ", CstaVersion: " + cstaVersion
				+ ", CstaVerMsg: " + (cstaVersionMsg == null ? "null" : cstaVersionMsg)
				+ ", anInformationDirectReference: " + anInformationDirectReference
				+ "]";
	}
}

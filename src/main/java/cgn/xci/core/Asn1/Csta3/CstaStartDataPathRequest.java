/*
 * Carries a start-data-path request: the device's dialing number and number type, how many
 * characters to collect, and private data. The two constructors differ only in whether the caller
 * supplies the number type or gets the dialing default.
 */
package cgn.xci.core.Asn1.Csta3;

public class CstaStartDataPathRequest extends CstaMessage {
	private final int dialNumTyp;
	private final String dialingNumber;
	private final int numberOfCharactersToCollect;
	private final PrivateData privateData;

	public CstaStartDataPathRequest(int invokeId, int dialNumTyp, String dialingNumber,
			int numberOfCharactersToCollect, PrivateData privateData) {
		super(CstaType.REQUEST, invokeId, CSTA3_OPCODE_START_DATA_PATH);
		this.dialNumTyp = dialNumTyp;
		this.dialingNumber = dialingNumber;
		this.numberOfCharactersToCollect = numberOfCharactersToCollect;
		// Stored as given; toString calls privateData.toString(), so it needs a non-null value
		// there.
		this.privateData = privateData;
	}
	
	/**
	 * This overload stores the default dialing number type, DIALING_NUMBER_TYPE_DIALING.
	 */
	public CstaStartDataPathRequest(int invokeId, String dialingNumber,
			int numberOfCharactersToCollect, PrivateData privateData) {
		super(CstaType.REQUEST, invokeId, CSTA3_OPCODE_START_DATA_PATH);
		this.dialNumTyp = DIALING_NUMBER_TYPE_DIALING;
		this.dialingNumber = dialingNumber;
		this.numberOfCharactersToCollect = numberOfCharactersToCollect;
		this.privateData = privateData;
	}

	public int getDialNumTyp() {
		return dialNumTyp;
	}
	
	public String getDialingNumber() {
		return dialingNumber;
	}

	public int getNumberOfCharactersToCollect() {
		return numberOfCharactersToCollect;
	}

	public PrivateData getPrivateData() {
		return privateData;
	}

	@Override
	public String toString() {
		// Needs a non-null privateData, whose text is inserted after the dial number type.
		return "CstaStartDataPathRequest(" + super.toString() + ")[" +
				"dialingNumber: " + dialingNumber +
				", numberOfCharactersToCollect: " + numberOfCharactersToCollect +
				", dialNumTyp: " + dialNumTyp +
				", " + privateData.toString() +
				"]";
	}
}

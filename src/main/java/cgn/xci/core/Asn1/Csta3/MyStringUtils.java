package cgn.xci.core.Asn1.Csta3;

import org.apache.commons.codec.binary.Hex;

public class MyStringUtils {

	/**
	 * Returns the bytes as a hex string, two digits a byte.
	 */
	public static String getHexString(byte[] bytes) {
		// false asks for upper-case digits, so bytes 0x0A 0xFF give "0AFF".
		return Hex.encodeHexString(bytes, false);
	}
}

package cgn.xci.core.Asn1.Csta3;

public class MyStringUtils {

	private static final char HEX_DIGITS[] = "0123456789ABCDEF".toCharArray();

	/**
	 * Returns the bytes as a hex string, two digits a byte.
	 */
	public static String getHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(HEX_DIGITS[(b >> 4) & 0x0f]).append(HEX_DIGITS[b & 0x0f]);
		}
		return sb.toString();
	}
}

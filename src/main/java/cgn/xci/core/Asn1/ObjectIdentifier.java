/*
 * Holds an object identifier as its encoded bytes, with factories for two fixed identifiers; each
 * factory call builds a new array and a new instance.
 */
package cgn.xci.core.Asn1;

public class ObjectIdentifier {

	public byte[] value = null;

	public static ObjectIdentifier csta3ContextNameOId() {
		ObjectIdentifier oid = new ObjectIdentifier();
		/* 0x2B ('+'), 0x0C, 0x00, 0x81, 0x5A => {43, 12, 0, -127, 90} */
		byte[] bytes = { 0x2B, 0x0C, 0x00, (byte) 0x81, 0x5A };
		oid.value = bytes;
		return oid;
	}

	public static ObjectIdentifier csta3ContextInformationOId() {
		ObjectIdentifier oid = new ObjectIdentifier();
		/* 0x2B ('+'), 0x0C, 0x00, 0x82, 0x1D, 0x81, 0x48 => {43, 12, 0, -126, 29, -127, 72} */
		byte[] bytes = { 0x2B, 0x0C, 0x00, (byte) 0x82, 0x1D, (byte) 0x81, 72 };
		oid.value=bytes;
		return oid;
	}
	
	/**
	 * Turns the raw bytes into a String using the platform default charset, so the output is not a
	 * readable dotted form; a null value prints as null.
	 */
	public String toString() {
		return "ObjectIdentifier [value: " + (value == null ? null : new String(value)) + "]";
	}
}

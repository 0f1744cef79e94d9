/*
 * Holds raw bytes with a count of significant bits; toString needs value to be non-null.
 */
package cgn.xci.core.Asn1;

public class BitString {

	int significantBits;
	byte value[];
	
	public String toString() {
		return "BitString [significantBits: " + significantBits + ", value: " + new String(value) + "]";
	}
}

/*
 * Wraps raw bytes; toString shows them as text, or null when unset.
 */
package cgn.xci.core.Asn1;

public class OctetString {

	byte value[];
	
	public String toString() {
		return "OctetString [value: " + (value == null ? null : new String(value)) + "]";
	}	
	
}

package cgn.xci.core.Asn1;

public class OctetString {

	byte value[];
	
	public String toString() {
		// Throws NullPointerException while value is unset.
		return "OctetString [value: " + new String(value) + "]";
	}	
	
}

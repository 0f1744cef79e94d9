package cgn.xci.core.Asn1;

import cgn.xci.core.Asn1.Csta3.MyStringUtils;

/**
 * One ASN.1 frame as read from the PBX link (the bytes after the 2-byte length).
 */
public class Asn1Pdu {

	byte data[];

	public byte[] getData() {
		return data;
	}

	/**
	 * Stores the array itself, not a copy, so later changes by the caller show through.
	 */
	public void setData(byte[] data) {
		this.data = data;
	}

	/**
	 * Null data prints as "null". Otherwise the hex form is shown, e.g. bytes 0x30 0x0A give 300A.
	 */
	public String toString() {
		return "Asn1Pdu [data: " + (data == null ? "null" : MyStringUtils.getHexString(data)) + "]";
	}
}

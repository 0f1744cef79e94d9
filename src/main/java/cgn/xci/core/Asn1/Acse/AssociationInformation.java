/*
 * Represents a chain of user-information elements. Each element has an object identifier
 * reference, an indirect reference guarded by a flag, a description and an encoding. Elements link
 * through next, and toString walks the chain recursively. cstaVersion5 builds a one-element chain
 * whose encoding holds a single ASN.1 value for CSTA version 5.
 */
package cgn.xci.core.Asn1.Acse;

import cgn.xci.core.Asn1.BitString;
import cgn.xci.core.Asn1.Csta3.AcseUserInformationForCsta;
import cgn.xci.core.Asn1.ObjectIdentifier;
import cgn.xci.core.Asn1.OctetString;

public class AssociationInformation {

	/**
	 * Points to the following element in the chain; null ends it.
	 */
	public AssociationInformation next;
	
	public ObjectIdentifier	directReference;
	/**
	 * indirectReference is meaningful only when this flag is true.
	 */
	public boolean indirectReferencePresent;
	public int indirectReference;
	public String dataValueDescription;
	public Encoding encoding;

	/**
	 * Holds one of three alternative payloads, and choice tells which of the three fields is
	 * populated.
	 */
	public static class Encoding {
		
		public static final int SINGLE_ASN1_TYPE = 1;
		public static final int OCTET_ALIGNED = 2;
		public static final int ARBITRARY = 3;
		
		private final int choice;
		public AcseUserInformationForCsta singleAsn1Type;
		public OctetString octetAligned;
		public BitString arbitrary;
		
		public Encoding(int choice) {
			this.choice = choice;
		}

		public int getChoice() {
			return choice;
		}

		public String toString() {
			// only the member matching the choice is set, the others may be null
			return "Encoding [singleAsn1Type: " + singleAsn1Type
					+ ", octetAligned" + octetAligned
					+ ", arbitrary" + arbitrary + "]";
		}
	}
	
	/**
	 * The outer object is newly created on each call, so callers may change its fields without
	 * affecting other results.
	 */
	public static AssociationInformation cstaVersion5() { 
		AssociationInformation ai = new AssociationInformation(); 
		ai.next = null; 
		// With the flag false, indirectReference keeps its default 0 and should not be read.
		ai.indirectReferencePresent = false; 
		ai.directReference = ObjectIdentifier.csta3ContextInformationOId(); 
		ai.encoding = new Encoding(Encoding.SINGLE_ASN1_TYPE); 
		ai.encoding.singleAsn1Type = AcseUserInformationForCsta.csta3Version5();
		return ai;
	}

	/**
	 * Dereferences directReference and encoding, so both must be set. Each chained element's text
	 * is appended directly, and the last element adds the text "no next element".
	 */
	public String toString() {
		return "AssociationInformation [directReference: " + directReference.toString()
				+ ", inderectReferencePresent" + indirectReferencePresent
				+ ", inderectReference: " + indirectReference
				+ ", dataValueDescription: " + dataValueDescription
				+ ", encoding: " + encoding.toString() + "]"
				+(next == null ? "no next element" : next.toString());
	}
	
}

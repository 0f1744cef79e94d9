/*
 * Checks Domain's static dial-string conversion and the per-domain conversions between canonical,
 * dialable and international numbers.
 */
package cgn.xci.core.Domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The number forms the jobs rest on: PBX format of a FastData device, dialable and international numbers. */
public class DomainNumberTest {

	// id, name, country, nat_prefix, internat_prefix, outside_access, area_code, main_number, vnr
	private final Domain domain = new Domain(1, "test", "49", "0", "00", "0", "89", "7000", "");

	@Test
	public void pbxFormatOfDialString() {
		// A plain extension, the N-prefixed form and the bracketed forms with a '!' suffix all
		// reduce to 100.
		assertEquals("100", Domain.sfrToPbxFormat("100"));
		assertEquals("100", Domain.sfrToPbxFormat("N100"));
		assertEquals("100", Domain.sfrToPbxFormat("<100>"));
		assertEquals("100", Domain.sfrToPbxFormat("<100!1>"));
		assertEquals("100", Domain.sfrToPbxFormat("<100>!1"));
		// Without the closing bracket the string is rejected with null.
		assertNull(Domain.sfrToPbxFormat("<100"));
	}

	@Test
	public void canonicalToDialableAndDialingToInternational() {
		assertEquals("101", domain.convertCanonicalToDialableCalledOutgoing("+49(89)7000-101"));
		assertEquals("00301234", domain.convertCanonicalToDialableCalledOutgoing("+49(30)1234"));
		assertEquals("+49897000777", domain.convertDialingToInternational(1, "777"));
		// With outside access 0, then international prefix 00, then 331234, the domain's own
		// country is not added.
		assertEquals("+331234", domain.convertDialingToInternational(1, "0" + "00" + "331234"));
		assertEquals("+49301234", domain.convertDialingToInternational(1, "00301234"));
		// Outside access 0 followed by 5555 is a local number, so country 49 and area 89 are put
		// in front.
		assertEquals("+49895555", domain.convertDialingToInternational(1, "05555"));
		assertEquals("+49(89)7000-100", domain.extensionToCanonical("100"));
	}
}

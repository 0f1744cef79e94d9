package cgn.xci.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilTest {

	/** The device hash that trays and ChangePassword send: SHA1 hex of "XCI" + password + "Tray". */
	@Test
	public void deviceHashOfPassword() {
		// The expected digest fixes both the salt strings and their order.
		assertEquals("a20376a92aaec0c1d32a91eb5ded6104f2778eb6", Util.SHA1("XCI" + "secret" + "Tray"));
	}
}

/*
 * Exercises the UC login, logout, presence, preferred-device and search requests by sending XML
 * commands through TestServer.send and checking substrings of each reply. start() starts the
 * shared server and logs alice in on extension 100 before any test runs. DEV addresses that same
 * device. loginStatusAndLogout works only on extension 101, so the order in which JUnit runs the
 * tests does not disturb the extension 100 login.
 */
package cgn.xci.core.UC;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import cgn.xci.core.TestServer;

/** J14 and J15 through UserHandler against the UC stand-in. */
public class UcJobsTest {

	/**
	 * Same number that start() logs in on extension 100; the presence, device and search requests
	 * send only this device, with no originator or password.
	 */
	static final String DEV = "<device>+49(89)7000-100</device>";

	/** A UC request from a phone (originator phone, the phone default password) for extension ext. */
	static String fromPhone(String root, String ext, String rest) throws Exception {
		// For example, fromPhone("UCLogoutRequest", "101", "") sends
		// cmd=<UCLogoutRequest><originator>phone</originator><device>+49(89)7000-101</device><authEncoded>defaultPass</authEncoded></UCLogoutRequest>.
		return TestServer.send("cmd=<" + root + "><originator>phone</originator><device>+49(89)7000-" + ext
				+ "</device><authEncoded>defaultPass</authEncoded>" + rest + "</" + root + ">");
	}

	@BeforeClass
	public static void start() throws Exception {
		TestServer.ensureStarted();
		// This login must succeed once before the tests that use DEV, so its failure stops the
		// whole class.
		String login = fromPhone("UCLoginRequest", "100", "<ucName>alice</ucName><ucPassword>alicepw</ucPassword>");
		assertTrue(login, login.contains("<ack>ok</ack><errorMessage>Logged in!</errorMessage>"));
	}

	@Test
	public void loginStatusAndLogout() throws Exception {
		// A wrong password is tried first, so bob is not yet logged in when authFailed is
		// expected.
		String wrong = fromPhone("UCLoginRequest", "101", "<ucName>bob</ucName><ucPassword>nope</ucPassword>");
		assertTrue(wrong, wrong.contains("<ack>authFailed</ack>"));
		String bob = fromPhone("UCLoginRequest", "101", "<ucName>bob</ucName><ucPassword>bobpw</ucPassword>");
		assertTrue(bob, bob.contains("Logged in!"));
		// The device is already logged in, so a second login without a password answers
		// alreadyLoggedIn.
		String noPassword = fromPhone("UCLoginRequest", "101", "<ucName>bob@system</ucName>");
		assertTrue(noPassword, noPassword.contains("<ack>alreadyLoggedIn</ack>"));
		String status = fromPhone("UCGetLoginStatusRequest", "101", "");
		assertTrue(status, status.contains("<ack>ok</ack><errorMessage>Logged in!</errorMessage>"));
		String logout = fromPhone("UCLogoutRequest", "101", "");
		assertTrue(logout, logout.contains("<ack>ok</ack>"));
		// The first logout ended the session, so a repeated logout reports the device as unknown;
		// these steps must run in this order.
		String again = fromPhone("UCLogoutRequest", "101", "");
		assertTrue(again, again.contains("Device not found!"));
	}

	@Test
	public void presenceRoundTrip() throws Exception {
		assertTrue(TestServer.send("cmd=<UCSetPresenceStatusRequest>" + DEV + "<status>3</status></UCSetPresenceStatusRequest>")
				.contains("<ack>ok</ack>"));
		String get = TestServer.send("cmd=<UCGetPresenceStatusRequest>" + DEV + "</UCGetPresenceStatusRequest>");
		assertTrue(get, get.contains("<UCGetPresenceStatusResponse><status>3</status>"));
	}

	/** The device list holds the devices that may be chosen, whichever one is chosen now. */
	@Test
	public void deviceListAfterChoosingADevice() throws Exception {
		// Choosing mobile must not remove the office phone from the list, and the home phone must
		// stay out.
		String set = TestServer.send("cmd=<UCSetPreferredDeviceRequest>" + DEV
				+ "<prefDevice><id>mobile</id></prefDevice><lineType>both</lineType></UCSetPreferredDeviceRequest>");
		assertTrue(set, set.contains("<ack>ok</ack>"));
		String r = TestServer.send("cmd=<UCGetDeviceListRequest>" + DEV + "</UCGetDeviceListRequest>");
		assertTrue(r, r.contains("Office phone") && r.contains("Mobile phone") && !r.contains("Home phone"));
	}

	@Test
	public void searchByName() throws Exception {
		String r = TestServer.send("cmd=<UCSearchRequest>" + DEV + "<searchType>searchByName</searchType>"
				+ "<searchInput>bo</searchInput><addressBook>global</addressBook></UCSearchRequest>");
		// Only one entry in the global book matches "bo", and its id joins the name and the book
		// as bob@global.
		assertTrue(r, r.contains("<numberOfResults>1</numberOfResults><result><name>bob</name><id>bob@global</id>"));
	}
}

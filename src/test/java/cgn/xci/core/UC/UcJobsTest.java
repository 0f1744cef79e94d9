package cgn.xci.core.UC;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import cgn.xci.core.TestServer;

/** J14 and J15 through UserHandler against the UC stand-in. */
public class UcJobsTest {

	static final String DEV = "<device>+49(89)7000-100</device>";

	@BeforeClass
	public static void start() throws Exception {
		TestServer.ensureStarted();
		String login = TestServer.send("cmd=<UCLoginRequest><originator>phone</originator>" + DEV
				+ "<authEncoded>defaultPass</authEncoded><ucName>alice</ucName><ucPassword>alicepw</ucPassword></UCLoginRequest>");
		assertTrue(login, login.contains("<ack>ok</ack><errorMessage>Logged in!</errorMessage>"));
	}

	@Test
	public void loginStatusAndLogout() throws Exception {
		String wrong = TestServer.send("cmd=<UCLoginRequest><originator>phone</originator><device>+49(89)7000-101</device>"
				+ "<authEncoded>defaultPass</authEncoded><ucName>bob</ucName><ucPassword>nope</ucPassword></UCLoginRequest>");
		assertTrue(wrong, wrong.contains("<ack>authFailed</ack>"));
		String bob = TestServer.send("cmd=<UCLoginRequest><originator>phone</originator><device>+49(89)7000-101</device>"
				+ "<authEncoded>defaultPass</authEncoded><ucName>bob</ucName><ucPassword>bobpw</ucPassword></UCLoginRequest>");
		assertTrue(bob, bob.contains("Logged in!"));
		String status = TestServer.send("cmd=<UCGetLoginStatusRequest><originator>phone</originator><device>+49(89)7000-101</device>"
				+ "<authEncoded>defaultPass</authEncoded></UCGetLoginStatusRequest>");
		assertTrue(status, status.contains("<ack>ok</ack><errorMessage>Logged in!</errorMessage>"));
		String logout = TestServer.send("cmd=<UCLogoutRequest><originator>phone</originator><device>+49(89)7000-101</device>"
				+ "<authEncoded>defaultPass</authEncoded></UCLogoutRequest>");
		assertTrue(logout, logout.contains("<ack>ok</ack>"));
		String again = TestServer.send("cmd=<UCLogoutRequest><originator>phone</originator><device>+49(89)7000-101</device>"
				+ "<authEncoded>defaultPass</authEncoded></UCLogoutRequest>");
		assertTrue(again, again.contains("Device not found!"));
	}

	@Test
	public void presenceRoundTrip() throws Exception {
		assertTrue(TestServer.send("cmd=<UCSetPresenceStatusRequest>" + DEV + "<status>3</status></UCSetPresenceStatusRequest>")
				.contains("<ack>ok</ack>"));
		String get = TestServer.send("cmd=<UCGetPresenceStatusRequest>" + DEV + "</UCGetPresenceStatusRequest>");
		assertTrue(get, get.contains("<UCGetPresenceStatusResponse><status>3</status>"));
	}

	@Test
	public void searchByName() throws Exception {
		String r = TestServer.send("cmd=<UCSearchRequest>" + DEV + "<searchType>searchByName</searchType>"
				+ "<searchInput>bo</searchInput><addressBook>global</addressBook></UCSearchRequest>");
		assertTrue(r, r.contains("<numberOfResults>1</numberOfResults><result><name>bob</name><id>bob@global</id>"));
	}
}

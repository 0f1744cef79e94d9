package cgn.xci.core.Tray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.BeforeClass;
import org.junit.Test;

import cgn.xci.core.TestServer;
import cgn.xci.core.Util;
import cgn.xci.core.Device.Device;
import cgn.xci.core.Device.DeviceRegistry;
import cgn.xci.core.XciController.XciConfig;
import stub.TrayStandIn;

/** J9-J11 and J13 through the receiver and TrayHandler, with the tray stand-in. */
public class TrayJobsTest {

	static final String PHONE = "+49(89)7000-100";

	@BeforeClass
	public static void start() throws Exception {
		TestServer.ensureStarted();
		// A ping time of 10 seconds makes the ping, and the logout of a silent tray, happen within
		// the waits below.
		XciConfig.getInstance().set("PingTime", "10");
	}

	/**
	 * The tray-side hash: SHA1 over the password wrapped in a fixed prefix and suffix, as sent in
	 * authEncoded.
	 */
	static String hash(String password) {
		return Util.SHA1("XCI" + password + "Tray");
	}

	/** J9: register answered as TrayHandler answers; pings keep a live tray, a silent one is logged out. */
	@Test
	public void registerPingAndLogout() throws Exception {
		// A wrong password and an unknown number are each refused with their own error message
		// before a real tray registers.
		TrayStandIn wrong = new TrayStandIn(PHONE, "wrong", 0);
		assertTrue(wrong.register().contains("<ack>nok</ack><errorMessage>Authentication failed</errorMessage>"));
		wrong.close();
		TrayStandIn unknown = new TrayStandIn("+49(89)7000-555", "secret", 0);
		assertTrue(unknown.register().contains("<errorMessage>Device not found!</errorMessage>"));
		unknown.close();
		TrayStandIn tray = new TrayStandIn(PHONE, "secret", 0);
		tray.start();
		assertTrue(tray.register().contains("<ack>ok</ack>"));
		Device d = DeviceRegistry.getInstance().getByCanonical(PHONE);
		assertEquals("127.0.0.1", d.getTrayIp());
		// Waits up to 15 s for a ping answered at the 10 s interval, then checks that the tray is
		// still registered.
		for (int i = 0; i < 150 && !TrayStandIn.OUTPUT.toString().contains("ping (10 s) answered"); i++)
			Thread.sleep(100);
		assertNotNull(d.getTrayIp());
		tray.close();
		// Once the tray is closed, pings go unanswered and the device's tray address is cleared
		// within 15 s.
		for (int i = 0; i < 150 && d.getTrayIp() != null; i++)
			Thread.sleep(100);
		assertNull(d.getTrayIp());
	}

	/** J11: an Execute reaches the tray with its config markers expanded and the tray's answer is relayed. */
	@Test
	public void executeReachesTray() throws Exception {
		TrayStandIn tray = new TrayStandIn(PHONE, "secret", 0);
		tray.start();
		tray.register();
		// The config marker in the command is expanded before it reaches the tray, as the expected
		// output line shows.
		String answer = TestServer.send("cmd=<Execute><phone>" + PHONE + "</phone><cmd>open %CONFIG_TOMCAT_BASE_URL%/x</cmd></Execute>");
		assertTrue(answer, answer.contains("<StatusResponse><ack>ok</ack>"));
		for (int i = 0; i < 50 && !TrayStandIn.OUTPUT.contains("command: open http://localhost:8080/x"); i++)
			Thread.sleep(100);
		assertTrue(TrayStandIn.OUTPUT.toString(), TrayStandIn.OUTPUT.contains("command: open http://localhost:8080/x"));
		tray.close();
	}

	/** J11: a fetch with a wrong hash is refused and the message kept; with the right hash it is handed out. */
	@Test
	public void fetchWithWrongHashIsRefused() throws Exception {
		// A bare server socket stands in for the tray, so the id of the stored message can be read
		// from the notification sent to it.
		try (ServerSocket fakeTray = new ServerSocket(0)) {
			TestServer.send("cmd=<Register><phone>" + PHONE + "</phone><IP>127.0.0.1</IP><port>" + fakeTray.getLocalPort()
					+ "</port><auth>secret</auth></Register>");
			final String[] id = new String[1];
			Thread t = new Thread(() -> {
				try (Socket s = fakeTray.accept()) {
					String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
					// Keeps only the text inside the id element of the received line.
					id[0] = line.replaceAll(".*<id>([^<]*)</id>.*", "$1");
					new PrintWriter(s.getOutputStream(), true).println("<StatusResponse><ack>ok</ack></StatusResponse>");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			t.start();
			assertTrue(TestServer.send("cmd=<Execute><phone>" + PHONE + "</phone><cmd>hello</cmd></Execute>").contains("<ack>ok</ack>"));
			// Joining makes sure the id is set before it is fetched.
			t.join();
			String bad = TestServer.send("cmd=<GetTrayMessageRequest><id>" + id[0] + "</id><authEncoded>" + hash("x")
					+ "</authEncoded></GetTrayMessageRequest>");
			// A hash of the wrong password is answered as if the message did not exist, and the
			// message stays for the next fetch.
			assertTrue(bad, bad.contains("<ack>authFailed</ack><errorMessage>No such message</errorMessage>"));
			String good = TestServer.send("cmd=<GetTrayMessageRequest><id>" + id[0] + "</id><authEncoded>" + hash("secret")
					+ "</authEncoded></GetTrayMessageRequest>");
			assertTrue(good, good.contains("<TrayCommand><cmd>hello</cmd></TrayCommand>"));
		}
	}

	/**
	 * J13: the right old hash changes the password in memory and tbl_device; a wrong one is refused;
	 * a broken request is logged without its secrets.
	 */
	@Test
	public void changePassword() throws Exception {
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		Logger.getRootLogger().addAppender(appender);
		try {
			// This request lacks its closing tag; the log captured here must mask the new password
			// and contain neither it nor the hash.
			TestServer.send("cmd=<ChangePassword><device>+49(89)7000-101</device><authEncoded>" + hash("secret2")
					+ "</authEncoded><newPassword>topsecret</newPassword>");
		} finally {
			Logger.getRootLogger().removeAppender(appender);
		}
		assertTrue(log.toString(), log.toString().contains("<newPassword>***</newPassword>")
				&& !log.toString().contains("topsecret") && !log.toString().contains(hash("secret2")));
		TrayStandIn tray = new TrayStandIn("+49(89)7000-101", "secret2", 0);
		String wrong = TestServer.send("cmd=<ChangePassword><device>+49(89)7000-101</device><authEncoded>" + hash("nope")
				+ "</authEncoded><newPassword>x</newPassword></ChangePassword>");
		assertTrue(wrong, wrong.contains("<errorMessage>Authentication failed</errorMessage>"));
		assertTrue(tray.changePassword("newpw").contains("<ack>ok</ack>"));
		try (Connection c = DriverManager.getConnection(XciConfig.getCoreDBConnection());
				ResultSet rs = c.createStatement().executeQuery("select password from tbl_device where extension='101'")) {
			assertEquals("newpw", rs.getString(1));
		}
		assertTrue(new TrayStandIn("+49(89)7000-101", "secret2", 0).register().contains("Authentication failed"));
		assertTrue(tray.register().contains("<ack>ok</ack>"));
		// Changes back to secret2, so later tests on the shared server find 101 with its earlier
		// password.
		assertTrue(tray.changePassword("secret2").contains("<ack>ok</ack>"));
		tray.close();
	}

	/** J10: a supported Start is answered OK, the unsupported one NOK. */
	@Test
	public void startCommands() throws Exception {
		TrayStandIn tray = new TrayStandIn(PHONE, "secret", 0);
		assertTrue(tray.start("mailto").contains("<ack>ok</ack>"));
		// startnetmeeting is the unsupported start, answered Not supported!.
		assertTrue(tray.start("startnetmeeting").contains("<errorMessage>Not supported!</errorMessage>"));
		tray.close();
	}
}

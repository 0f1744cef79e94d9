package cgn.xci.core;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import cgn.xci.core.XciController.XciConfig;
import cgn.xci.core.XciController.XciController;
import stub.AppStandIn;
import stub.PbxStandIn;
import stub.UcStandIn;

/**
 * Starts the server once per test run as Starter does, on a fresh core.db seeded by the admin GUI
 * stand-in, with the PBX, application and UC stand-ins on the ports the seed names.
 */
public class TestServer {

	/**
	 * Holds what XciController.start() returned, and stays -1 until then.
	 */
	public static int controllerResult = -1;
	public static PbxStandIn pbx;
	public static AppStandIn app;
	public static UcStandIn uc;

	/**
	 * Synchronized and guarded by pbx, so every test class can call it while the server starts
	 * only once per JVM.
	 */
	public static synchronized void ensureStarted() throws Exception {
		if (pbx != null)
			return;
		XciConfig.loadLog4jConfig();
		String core = XciConfig.getCoreDBConnection().substring("jdbc:sqlite:".length());
		new File(core).getParentFile().mkdirs();
		// Both SQLite files are removed so each run starts from the seed, not from rows left by
		// earlier tests.
		Files.deleteIfExists(Paths.get(core));
		Files.deleteIfExists(Paths.get(XciConfig.getUCDbConnection().substring("jdbc:sqlite:".length())));
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + core); Statement st = c.createStatement()) {
			// Comment lines are blanked and statements are then split on ';', so no seed statement
			// may hold a ';' inside a string.
			for (String sql : new String(Files.readAllBytes(Paths.get("stubs/admin-seed.sql")), "UTF-8")
					.replaceAll("(?m)^--.*$", "").split(";"))
				if (!sql.trim().isEmpty())
					st.executeUpdate(sql);
			// a row the start skips: a link to a deleted domain
			st.executeUpdate("INSERT INTO tbl_ci_domain(ci_id,domain_id,cidom_id) VALUES(1,9,0)");
		}
		pbx = new PbxStandIn(1040);
		pbx.startAccepting();
		app = new AppStandIn(8090);
		app.start();
		uc = new UcStandIn(4710, "alice:alicepw:+49897000100", "bob:bobpw:+49897000101");
		uc.start();
		controllerResult = XciController.start();
		awaitPbx(0, "link READY");
	}

	/** Waits for a PBX stand-in line containing text, printed at or after index from. */
	public static int awaitPbx(int from, String text) throws InterruptedException {
		return awaitPbx(from, text, 30);
	}

	/**
	 * Polls every 100 ms, seconds × 10 times, so the default 30 s means 300 polls. It returns the
	 * index after the matching line, so passing that on makes the next wait skip the line.
	 */
	public static int awaitPbx(int from, String text, int seconds) throws InterruptedException {
		for (int i = 0; i < seconds * 10; i++) {
			synchronized (PbxStandIn.OUTPUT) {
				for (int j = from; j < PbxStandIn.OUTPUT.size(); j++)
					if (PbxStandIn.OUTPUT.get(j).contains(text))
						return j + 1;
			}
			Thread.sleep(100);
		}
		// fail throws, so -1 is never returned.
		fail("PBX stand-in never printed '" + text + "' after line " + from + ": " + PbxStandIn.OUTPUT);
		return -1;
	}

	public static int mark() {
		// The index the next printed line will get; passing it to awaitPbx ignores everything
		// printed before.
		return PbxStandIn.OUTPUT.size();
	}

	/** Sends one line to the receiver on 127.0.0.1:3102 and returns everything it answers. */
	public static String send(String line) throws Exception {
		// Reads until the receiver closes the connection. If the connection stays open and silent
		// for 15 s, readLine throws SocketTimeoutException.
		try (Socket s = new Socket("127.0.0.1", 3102)) {
			s.setSoTimeout(15000);
			new PrintWriter(s.getOutputStream(), true).println(line);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String l;
			while ((l = in.readLine()) != null)
				sb.append(l).append('\n');
			return sb.toString();
		}
	}

	/** Types a command at the PBX stand-in, as a user acting as a phone. */
	public static void pbx(String command) {
		pbx.command(command);
	}

	/** Presses the application key and button 5 on the phone; returns when its menu shows. */
	public static int openApp(String ext) throws Exception {
		int m = mark();
		pbx("app " + ext);
		m = awaitPbx(m, "[" + ext + "] monitor started");
		pbx("key " + ext + " 5");
		m = awaitPbx(m, "[" + ext + "] lamp 5 on");
		return awaitPbx(m, "[" + ext + "] display: Menu");
	}

	/** Stops the PBX stand-in and starts a new one on the same port. */
	public static void restartPbx() throws Exception {
		pbx.close();
		Thread.sleep(500);
		pbx = new PbxStandIn(1040);
		pbx.startAccepting();
	}
}

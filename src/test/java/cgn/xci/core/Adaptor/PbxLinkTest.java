package cgn.xci.core.Adaptor;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import cgn.xci.core.TestServer;
import stub.PbxStandIn;

/** J3 link upkeep and J7 data-path events against the PBX stand-in. */
public class PbxLinkTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.ensureStarted();
	}

	/** The link reaches READY; IORegister carried the AppId in its spliced private data. */
	@Test
	public void linkReadyWithIoRegisterPrivateData() throws Exception {
		TestServer.awaitPbx(0, "SystemRegister answered");
		TestServer.awaitPbx(0, "IORegister answered, AppId ");
		// Matches the string form of the whole output list, so the AppId and "link READY" must
		// appear in one printed line.
		assertTrue(PbxStandIn.OUTPUT.toString().matches(".*IORegister answered, AppId \\d+; link READY.*"));
	}

	/**
	 * After the PBX goes away and comes back, the adaptor reconnects and the link is READY again:
	 * the dead link is found by the liveness RequestSystemStatus on a silent link (after 90 s, then
	 * every 32 s), so this takes a few minutes.
	 */
	@Test
	public void linkComesBackAfterPbxRestart() throws Exception {
		TestServer.restartPbx();
		int m = TestServer.mark();
		// 240 s covers the 90 s of silence before the first liveness request plus several 32 s
		// retries: 90 + 4 × 32 = 218 s.
		TestServer.awaitPbx(m, "ACSE request received", 240);
		// Searches from the same mark, so the ACSE line and this one may appear in either order.
		TestServer.awaitPbx(m, "link READY");
	}

	/**
	 * DataPathResumed, DataPathSuspended and StopDataPath from the PBX are each answered; a resume
	 * after the application closed on a suspend is answered with notAbleToResume.
	 */
	@Test
	public void dataPathEventsAreAnswered() throws Exception {
		int m = TestServer.openApp("100");
		TestServer.pbx("resume 100");
		m = TestServer.awaitPbx(m, "DataPathResumedResponse received");
		TestServer.pbx("suspend 100");
		m = TestServer.awaitPbx(m, "DataPathSuspendedResponse received");
		// The suspend closes the application, switching lamp 5 off.
		m = TestServer.awaitPbx(m, "[100] lamp 5 off");
		m = TestServer.openApp("100");
		TestServer.pbx("resume 100");
		// Even with the application reopened, a resume after that suspend is refused.
		m = TestServer.awaitPbx(m, "notAbleToResume");
		TestServer.pbx("stop 100");
		m = TestServer.awaitPbx(m, "StopDataPathResponse received");
		// Starts after the suspend's "lamp 5 off", so only the lamp switched off by the stop
		// matches.
		TestServer.awaitPbx(m, "[100] lamp 5 off");
	}
}

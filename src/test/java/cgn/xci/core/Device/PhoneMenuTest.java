package cgn.xci.core.Device;

import org.junit.BeforeClass;
import org.junit.Test;

import cgn.xci.core.TestServer;
import stub.AppStandIn;

/** J4-J6: application key, phone menus and dialling, acting as a phone at the PBX stand-in. */
public class PhoneMenuTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.ensureStarted();
	}

	/** J4: app key and button light the lamp and show the application's menu for this phone; the key again closes it. */
	@Test
	public void applicationKeyStartsAndClosesTheApplication() throws Exception {
		int m = TestServer.openApp("100");
		// openApp returns the index after the Menu line, so m - 1 reads that same line again to
		// check the number it shows.
		TestServer.awaitPbx(m - 1, "[100] display: Menu +49(89)7000-100");
		TestServer.pbx("fkey 100 5");
		// Pressing the application key again closes the application: the lamp goes off first, then
		// the monitor stops.
		m = TestServer.awaitPbx(m, "[100] lamp 5 off");
		TestServer.awaitPbx(m, "[100] monitor stopped");
	}

	/** J4: a button with no application closes the data path again. */
	@Test
	public void buttonWithoutApplicationCloses() throws Exception {
		int m = TestServer.mark();
		TestServer.pbx("app 100");
		m = TestServer.awaitPbx(m, "[100] monitor started");
		TestServer.pbx("key 100 7");
		// Lamp 7 goes off and the monitor stops without any page being shown.
		m = TestServer.awaitPbx(m, "[100] lamp 7 off");
		TestServer.awaitPbx(m, "[100] monitor stopped");
	}

	/** J5: move, select the input page, submit it empty, type multi-tap digits, submit and see the value shown back; exit closes. */
	@Test
	public void menuNavigationAndInput() throws Exception {
		int m = TestServer.openApp("100");
		// Right and then left comes back to the first item, which checks both directions.
		TestServer.pbx("key 100 right");
		m = TestServer.awaitPbx(m, "| Dial 101");
		TestServer.pbx("key 100 left");
		m = TestServer.awaitPbx(m, "| Input");
		TestServer.pbx("key 100 select");
		m = TestServer.awaitPbx(m, "Value:_");
		// Submitting the empty input still gets an answer, with nothing after the padded label.
		TestServer.pbx("key 100 select");
		m = TestServer.awaitPbx(m, "[100] display: You typed                |                         ");
		// One command may carry several keys, which are sent in order.
		TestServer.pbx("key 100 right select");
		m = TestServer.awaitPbx(m, "| Input");
		TestServer.pbx("key 100 select");
		m = TestServer.awaitPbx(m, "Value:_");
		TestServer.pbx("key 100 4");
		m = TestServer.awaitPbx(m, "Value:4_");
		Thread.sleep(2000); // the multi-tap character is committed after KeyTimeout
		TestServer.pbx("key 100 2");
		m = TestServer.awaitPbx(m, "Value:42_");
		// Waits past KeyTimeout again so the '2' is committed before select.
		Thread.sleep(2000);
		TestServer.pbx("key 100 select");
		m = TestServer.awaitPbx(m, "[100] display: You typed                | 42");
		TestServer.pbx("fkey 100 5");
		TestServer.awaitPbx(m, "[100] lamp 5 off");
	}

	/**
	 * J5: an input page whose item name fills the display shows; in letter mode a '#' after a
	 * multi-tap letter commits it, so the next '2' starts a new letter; the value reaches the
	 * application URL encoded.
	 */
	@Test
	public void letterInput() throws Exception {
		int m = TestServer.openApp("100");
		TestServer.pbx("key 100 right right right");
		m = TestServer.awaitPbx(m, "| Letters");
		TestServer.pbx("key 100 select");
		m = TestServer.awaitPbx(m, "| Names in the phone book:_");
		TestServer.pbx("key 100 2 # 2");
		// Commits the last letter before the value is submitted.
		Thread.sleep(2000);
		TestServer.pbx("key 100 select");
		m = TestServer.awaitPbx(m, "[100] display: You typed                | a#a");
		TestServer.pbx("fkey 100 5");
		TestServer.awaitPbx(m, "[100] lamp 5 off");
	}

	/** J5: Back on the application's first page, here a text page (button 6), shows it again. */
	@Test
	public void backOnFirstPage() throws Exception {
		int m = TestServer.mark();
		TestServer.pbx("app 100");
		m = TestServer.awaitPbx(m, "[100] monitor started");
		// Button 6 is pressed straight after the application key instead of through openApp, which
		// always uses button 5.
		TestServer.pbx("key 100 6");
		m = TestServer.awaitPbx(m, "| Hello +49(89)7000-100");
		TestServer.pbx("key 100 right");
		m = TestServer.awaitPbx(m, "| Back");
		TestServer.pbx("key 100 select");
		m = TestServer.awaitPbx(m, "| Hello +49(89)7000-100");
		TestServer.pbx("fkey 100 6");
		TestServer.awaitPbx(m, "[100] lamp 6 off");
	}

	/** J5: when the application does not answer, the built-in Timeout page is shown. */
	@Test
	public void applicationDownShowsTimeoutPage() throws Exception {
		TestServer.app.stop();
		try {
			int m = TestServer.mark();
			TestServer.pbx("app 101");
			m = TestServer.awaitPbx(m, "[101] monitor started");
			TestServer.pbx("key 101 5");
			m = TestServer.awaitPbx(m, "[101] display: CCS ERROR:");
			// m - 1 looks at the CCS ERROR line again, since Timeout may already be on it.
			TestServer.awaitPbx(m - 1, "Timeout");
			TestServer.pbx("fkey 101 5");
			TestServer.awaitPbx(m, "[101] lamp 5 off");
		} finally {
			TestServer.app = new AppStandIn(8090);
			TestServer.app.start();
		}
	}

	/** J6: a dial: item makes the call; going off-hook on a dial: item dials its digits. */
	@Test
	public void dialFromMenuAndOffHook() throws Exception {
		int m = TestServer.openApp("101");
		TestServer.pbx("key 101 right");
		m = TestServer.awaitPbx(m, "| Dial 101");
		TestServer.pbx("key 101 select");
		// A snapshot of the device comes before the call is made.
		m = TestServer.awaitPbx(m, "[101] snapshot:");
		m = TestServer.awaitPbx(m, "[101] call made to 101");
		// Off-hook while the dial item is still selected dials its digits again.
		TestServer.pbx("offhook 101");
		m = TestServer.awaitPbx(m, "digits dialled: 101");
		TestServer.pbx("fkey 101 5");
		TestServer.awaitPbx(m, "[101] lamp 5 off");
	}
}

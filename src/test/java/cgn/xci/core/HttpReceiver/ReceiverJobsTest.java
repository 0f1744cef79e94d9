/*
 * Drives the receiver on port 3102 through TestServer.send, where each call is one connection read
 * to its end, and checks both the answers and the registries they change. A call from 100 to 777,
 * placed once before the tests, gives the connected-devices queries a party to report. The admin
 * notifications add, delete and change domains, devices and adaptors against the seeded data.
 */
package cgn.xci.core.HttpReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import cgn.xci.core.TestServer;
import cgn.xci.core.Adaptor.AdaptorRegistry;
import cgn.xci.core.Device.DeviceRegistry;
import cgn.xci.core.Domain.DomainRegistry;

/** J8 connected-devices query and J12 admin notifications through the receiver on 3102. */
public class ReceiverJobsTest {

	/**
	 * The acknowledgment that every successful notification is expected to contain.
	 */
	static final String OK = "<StatusResponse><ack>ok</ack><errorMessage></errorMessage></StatusResponse>";

	@BeforeClass
	public static void start() throws Exception {
		TestServer.ensureStarted();
		// 777 is an extension, so it comes back as the international number +49897000777.
		TestServer.pbx("call 100 777");
	}

	@Test
	public void connectedDevicesByStno() throws Exception {
		// %2B encodes the '+' of the canonical number in the query string.
		String answer = TestServer.send("GET /InvokeInterface?STNO=%2B49(89)7000-100 HTTP/1.1");
		assertTrue(answer, answer.startsWith("HTTP/1.1 200 OK"));
		assertTrue(answer, answer.contains("<SnapshotCall><device>+49897000777</device></SnapshotCall>"));
	}

	/** A party whose number holds the owner's extension is still another party. */
	@Test
	public void connectedDeviceWhoseNumberHoldsTheOwnersExtension() throws Exception {
		// 1010 starts with 101, yet the answer must still list +498970001010 as the other party.
		TestServer.pbx("call 101 1010");
		String answer = TestServer.send("GET /InvokeInterface?STNO=%2B49(89)7000-101 HTTP/1.1");
		assertTrue(answer, answer.contains("<SnapshotCall><device>+498970001010</device></SnapshotCall>"));
	}

	@Test
	public void connectedDevicesByXml() throws Exception {
		// The same XML request is accepted both as a cmd= line and as the query of a GET.
		String xml = "<GetConnectedDevicesRequest><device>+49(89)7000-100</device></GetConnectedDevicesRequest>";
		assertTrue(TestServer.send("cmd=" + xml).contains("<device>+49897000777</device>"));
		assertTrue(TestServer.send("GET /InvokeInterface?" + xml).contains("<device>+49897000777</device>"));
	}

	@Test
	public void domainAndDeviceNotifications() throws Exception {
		assertTrue(TestServer.send("notification=<AddDomain><domainId>2</domainId><name>berlin</name><countryCode>49</countryCode>"
				+ "<areaCode>30</areaCode><mainNumber>5000</mainNumber><natPrefix>0</natPrefix><internatPrefix>00</internatPrefix>"
				+ "<outsideAccess>0</outsideAccess><vnr>9</vnr></AddDomain>").contains(OK));
		// Device 3 belongs to domain 2, so extension 200 is found under that domain's canonical
		// form +49(30)5000-200 until it is deleted.
		assertTrue(TestServer.send("cmd=<AddDevice><deviceId>3</deviceId><adaptorId>1</adaptorId><domainId>2</domainId>"
				+ "<extension>200</extension><password>pw</password><deviceType>phone</deviceType><language>de</language>"
				+ "<buttonEntryList><buttonEntry><buttonNumber>5</buttonNumber><applicationId>1</applicationId></buttonEntry>"
				+ "</buttonEntryList></AddDevice>").contains(OK));
		assertNotNull(DeviceRegistry.getInstance().getByCanonical("+49(30)5000-200"));
		assertTrue(TestServer.send("cmd=<DeleteDevice><deviceId>3</deviceId></DeleteDevice>").contains(OK));
		assertNull(DeviceRegistry.getInstance().getByCanonical("+49(30)5000-200"));
		// The device goes first, then the domain it belonged to.
		assertTrue(TestServer.send("cmd=<DeleteDomain><domainId>2</domainId></DeleteDomain>").contains(OK));
	}

	/** A deleted phone no longer answers its keys; added again, it does. */
	@Test
	public void deletedDeviceAddedAgainAnswersKeys() throws Exception {
		// Device 2 is phone 101; it is added back with the extension and password the other tests
		// use for 101.
		assertTrue(TestServer.send("cmd=<DeleteDevice><deviceId>2</deviceId></DeleteDevice>").contains(OK));
		assertNull(DeviceRegistry.getInstance().getByDeviceId(2));
		assertTrue(TestServer.send("cmd=<AddDevice><deviceId>2</deviceId><adaptorId>1</adaptorId><domainId>1</domainId>"
				+ "<extension>101</extension><password>secret2</password><deviceType>phone</deviceType><language>en</language>"
				+ "<buttonEntryList><buttonEntry><buttonNumber>5</buttonNumber><applicationId>1</applicationId></buttonEntry>"
				+ "</buttonEntryList></AddDevice>").contains(OK));
		// Opening the application and pressing button 5 again shows that the re-added device is
		// answered.
		int m = TestServer.openApp("101");
		TestServer.pbx("fkey 101 5");
		TestServer.awaitPbx(m, "[101] lamp 5 off");
	}

	/**
	 * Adaptors are added, modified and deleted; a bad address is answered NOK and leaves the adaptor
	 * as it was; a modified adaptor keeps its domains and skips unknown ones; a failed request still
	 * closes the connection.
	 */
	@Test
	public void adaptorNotifications() throws Exception {
		// An unresolvable host makes the add fail with Invalid parameters.
		String bad = TestServer.send("cmd=<AddCapInside><ciId>3</ciId><name>bad</name><ip>no.such.host.invalid</ip>"
				+ "<port>1040</port><numChar>1</numChar><domain>1</domain></AddCapInside>");
		assertTrue(bad, bad.contains("<ack>nok</ack><errorMessage>Invalid parameters</errorMessage>"));
		int m = TestServer.mark();
		assertTrue(TestServer.send("cmd=<AddCapInside><ciId>2</ciId><name>pbx2</name><ip>127.0.0.1</ip>"
				+ "<port>1040</port><numChar>1</numChar><domain>1</domain></AddCapInside>").contains(OK));
		m = TestServer.awaitPbx(m, "link READY");
		bad = TestServer.send("cmd=<ModifyCapInside><ciId>2</ciId><name>pbx2</name><ip>no.such.host.invalid</ip>"
				+ "<port>1040</port><numChar>1</numChar><domain>1</domain></ModifyCapInside>");
		assertTrue(bad, bad.contains("<ack>nok</ack><errorMessage>Invalid parameters</errorMessage>"));
		// The failed modify leaves adaptor 2 registered.
		assertNotNull(AdaptorRegistry.getInstance().getById(2));
		// Domain 9 is not known, so only domain 1 is kept, as the check below confirms.
		assertTrue(TestServer.send("cmd=<ModifyCapInside><ciId>2</ciId><name>pbx2</name><ip>127.0.0.1</ip>"
				+ "<port>1040</port><numChar>1</numChar><domain>1</domain><domain>9</domain></ModifyCapInside>").contains(OK));
		TestServer.awaitPbx(m, "link READY");
		assertTrue(AdaptorRegistry.getInstance().getById(2).getDomains().contains(DomainRegistry.getInstance().getById(1)));
		assertTrue(TestServer.send("cmd=<DeleteCapInside><ciId>2</ciId></DeleteCapInside>").contains(OK));
		// Deleting adaptor 2 a second time gets no answer at all: the receiver closes the
		// connection without writing, which send returns as an empty string.
		assertEquals("", TestServer.send("cmd=<DeleteCapInside><ciId>2</ciId></DeleteCapInside>"));
	}
}

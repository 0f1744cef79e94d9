package cgn.xci.core.Xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cgn.msg.xml.csta3.SystemStatus;
import cgn.msg.xml.csta3.SystemStatusValue;
import cgn.msg.xml.xci.CAPPhoneMenu;
import cgn.msg.xml.xci.ResponseType;
import cgn.msg.xml.xci.StatusResponse;

public class XmlBindingsTest {

	/** A PBX's SystemStatus, sent without a namespace, binds through Parser's namespace filter. */
	@Test
	public void pbxSystemStatusUnmarshals() {
		// The document has no namespace; the filter must still map it onto the csta3 class.
		Object o = Parser.unmarshallXml("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<SystemStatus><systemStatus>normal</systemStatus></SystemStatus>");
		assertTrue(o instanceof SystemStatus);
		// The lexical value normal must map to the enum constant NORMAL.
		assertEquals(SystemStatusValue.NORMAL, ((SystemStatus) o).getSystemStatus());
	}

	/** An application's menu page binds to the objects Menu reads. */
	@Test
	public void phoneMenuUnmarshals() throws Exception {
		Object o = new XciXmlParser().unmarshall("<CAPPhoneMenu><title>Main</title>"
				+ "<menuItem><name>One</name><url>http://localhost/1</url></menuItem>"
				+ "<menuItem><name>Two</name><url>dial:100</url></menuItem></CAPPhoneMenu>");
		CAPPhoneMenu menu = (CAPPhoneMenu) o;
		assertEquals("Main", menu.getTitle());
		// Menu items keep document order, so index 1 is Two.
		assertEquals(2, menu.getMenuItem().size());
		assertEquals("dial:100", menu.getMenuItem().get(1).getUrl());
	}

	/** Replies travel one per line: a StatusResponse marshals on one line with the lexical value ok. */
	@Test
	public void statusResponseMarshalsOnOneLine() throws Exception {
		StatusResponse sr = new StatusResponse();
		// ResponseType.OK must marshal as the lexical value ok.
		sr.setAck(ResponseType.OK);
		sr.setErrorMessage("");
		String xml = new XciXmlParser().marshall(sr);
		// A line break inside the XML would split one reply across lines.
		assertFalse(xml.contains("\n"));
		assertTrue(xml.contains("<StatusResponse><ack>ok</ack>"));
	}
}

/*
 * Checks that the controller starts on a fresh database and that the seeded device,
 * adaptor-to-domain link and config values are loaded into the registries and into XciConfig.
 */
package cgn.xci.core.XciController;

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

/** J1 start on a fresh database, and the config DB (J2). */
public class ControllerStartTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.ensureStarted();
	}

	@Test
	public void freshDatabaseStartsAndLoadsSeededRows() {
		// The controller's start result must be 0 before the registry checks below mean anything.
		assertEquals(0, TestServer.controllerResult);
		assertNotNull(DeviceRegistry.getInstance().getByCanonical("+49(89)7000-100"));
		assertTrue(AdaptorRegistry.getInstance().getById(1).getDomains().contains(DomainRegistry.getInstance().getById(1)));
		assertEquals("localhost", XciConfig.getInstance().getUCServerName());
	}

	@Test
	public void configDbValues() {
		assertEquals("8080", XciConfig.readConfig("HTTP_PORT"));
		// An unknown parameter yields null rather than an exception.
		assertNull(XciConfig.readConfig("NoSuchParameter"));
		// Expected URL combines localhost with the HTTP_PORT value 8080 checked above.
		assertEquals("http://localhost:8080", XciConfig.getInstance().getTomcatBaseUrl());
	}
}

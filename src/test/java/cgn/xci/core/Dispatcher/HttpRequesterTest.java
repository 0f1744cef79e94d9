package cgn.xci.core.Dispatcher;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.util.LinkedList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLContext;

import org.junit.Test;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import cgn.xci.core.Msg.AppReqMessage;
import stub.AppStandIn;

/** The HTTP client the server fetches application pages with (HttpRequesterThread.invokeUrl). */
public class HttpRequesterTest {

	@Test
	public void fetchesPlainHttpPage() throws Exception {
		// Port 0 takes any free port, so the URL below is built from getBase() rather than a fixed
		// address.
		AppStandIn app = new AppStandIn(0);
		app.start();
		try {
			// The queue passed in stays empty, and only invokeUrl is exercised; %2B in the query
			// decodes to the '+' that the expected title shows.
			String page = new HttpRequesterThread(new LinkedList<AppReqMessage>())
					.invokeUrl(new URL(app.getBase() + "app?PHONE=%2B49(89)7000-100"), "en");
			assertTrue(page, page.contains("<CAPPhoneMenu><title>Menu +49(89)7000-100</title>"));
		} finally {
			app.stop();
		}
	}

	/**
	 * An application served over HTTPS with a self-signed certificate is fetched too, but not under
	 * a host name the certificate is not issued for.
	 */
	@Test
	public void fetchesSelfSignedHttpsPage() throws Exception {
		File ks = new File("target/selfsigned-test.jks");
		ks.delete();
		// keytool writes a new two-day RSA key pair for CN=localhost into a fresh key store, so
		// the server presents a chain of just this one self-signed certificate.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "app",
				"-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-validity", "2", "-keystore",
				ks.getPath(), "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
		assertTrue(p.waitFor() == 0);
		KeyStore store = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(ks)) {
			store.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, "changeit".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		// Null trust managers and random source take the defaults, since the server needs only its
		// key.
		ctx.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 5);
		server.setHttpsConfigurator(new HttpsConfigurator(ctx));
		server.createContext("/", ex -> {
			byte[] body = "<CAPPhoneText><title>secure</title></CAPPhoneText>".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
		try {
			String page = new HttpRequesterThread(new LinkedList<AppReqMessage>())
					.invokeUrl(new URL("https://localhost:" + server.getAddress().getPort() + "/app"), "en");
			assertTrue(page, page.contains("<title>secure</title>"));
			try {
				new HttpRequesterThread(new LinkedList<AppReqMessage>())
						.invokeUrl(new URL("https://127.0.0.1:" + server.getAddress().getPort() + "/app"), "en");
				fail("certificate for localhost accepted for 127.0.0.1");
			} catch (SSLException expected) {
			}
		} finally {
			server.stop(0);
		}
	}
}

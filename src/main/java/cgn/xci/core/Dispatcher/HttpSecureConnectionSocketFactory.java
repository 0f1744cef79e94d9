package cgn.xci.core.Dispatcher;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpHost;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.protocol.HttpContext;
import org.apache.http.ssl.SSLContexts;
import org.apache.log4j.Logger;

/**
 * HttpSecureConnectionSocketFactory
 *
 */
public class HttpSecureConnectionSocketFactory implements LayeredConnectionSocketFactory {

	/** Log4j logger. All logging output of this class will go into this logger */
	private static final Logger LOG = Logger
			.getLogger(HttpSecureConnectionSocketFactory.class);

	/** Supported SSL protocol for TLS context */
	private static final String[] ENABLED_PROTOCOLS = { "TLSv1", "TLSv1.1",
			"TLSv1.2" };

	/** SSLContext of this class */
	private SSLContext sslContext = null;

	/** SSLConnectionSocketFactory instance */
	private SSLConnectionSocketFactory sslConnectionFactory = null;

	/** SSL protocol to use */
	private String sslProtocol = "TLSv1.2";

	/**
	 * Create SSL socket factory with default protocol stack
	 */
	public HttpSecureConnectionSocketFactory() {
		// A null protocol keeps the TLSv1.2 default, and null cipher suites leave the choice of
		// ciphers to the socket's defaults.
		this(null);
	}

	/**
	 * Create SSL socket factory with specified SSL protocol
	 * 
	 * @param protocol
	 *            Secure Socket Layer protocol.
	 */
	public HttpSecureConnectionSocketFactory(String protocol) {
		this(protocol, null);
	}

	/**
	 * Creates SSL socket factory with specified protocol and cipher suites
	 * 
	 * @param protocol
	 *            SSL/TLS protocol to use
	 * @param cipherSuites
	 *            List of supported cipher suites
	 */
	public HttpSecureConnectionSocketFactory(String protocol,
			String[] cipherSuites) {
		if (protocol != null) {
			sslProtocol = protocol;
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("SSL connection based on " + sslProtocol + " protocol created");
		}
		// sslContext is always null at this point in the constructor, so a new context is built
		// for every instance.
		sslContext = getSSLContext();
		// Passing null as the supported protocols leaves them to the socket's defaults. Host names
		// are checked by MyHostnameVerifier.
		sslConnectionFactory = new SSLConnectionSocketFactory(sslContext,
				null, cipherSuites, new MyHostnameVerifier());
	}

	/**
	 * Create SSLContext for TLS protocol
	 * 
	 * @return SSLContext used by this instance
	 */
	private SSLContext getSSLContext() {
		if (sslContext == null) {
			sslContext = createSSLContext();
		} else {
			LOG.warn("SSLContext already created...");
		}
		return sslContext;
	}

	/**
	 * Create SSLContext for TLS protocol.
	 * 
	 * @return SSLContext used by this instance
	 */
	private SSLContext createSSLContext() {
		try {
			sslContext = SSLContexts
					.custom()
					.loadTrustMaterial(null, new TrustSelfSignedStrategy())
					.useProtocol(sslProtocol).build();

			// init replaces the trust managers set up by the builder above. From here on,
			// HTTPX509TrustManager decides which server certificates are accepted.
			TrustManager[] trustManagers = { new HTTPX509TrustManager(null) };
			sslContext.init(null, trustManagers, null);

			return sslContext;
		} catch (KeyStoreException e) {
			LOG.error(e.getMessage(), e);
			throw new AuthSSLInitializationError("Keystore exception: "
					+ e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			LOG.error(e.getMessage(), e);
			throw new AuthSSLInitializationError(
					"Unsupported algorithm exception: " + e.getMessage());
		} catch (GeneralSecurityException e) {
			LOG.error(e.getMessage(), e);
			throw new AuthSSLInitializationError("Key management exception: "
					+ e.getMessage());
		}
	}

	/**
	 * Socket creation, connecting and layering are all handed to the wrapped
	 * SSLConnectionSocketFactory.
	 */
	@Override
	public Socket createLayeredSocket(Socket socket, String host, int port,
			HttpContext context) throws IOException, UnknownHostException {
		return sslConnectionFactory.createLayeredSocket(socket, host, port,
				context);
	}

	@Override
	public Socket createSocket(HttpContext context) throws IOException {
		return sslConnectionFactory.createSocket(context);
	}

	@Override
	public Socket connectSocket(int timeout, Socket socket, HttpHost host,
			InetSocketAddress remoteAddress, InetSocketAddress localAddress,
			HttpContext context) throws IOException {
		if (LOG.isDebugEnabled()) {
			LOG.debug("connectSocket() timeout=" + timeout);
		}
		return sslConnectionFactory.connectSocket(timeout, socket, host,
				remoteAddress, localAddress, context);
	}

	/**
	 * Every instance of exactly this class equals every other, whatever protocol or cipher suites
	 * it was built with. Subclasses never match. hashCode returns one value for all instances to
	 * stay consistent with this.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj != null
				&& obj.getClass().equals(
						HttpSecureConnectionSocketFactory.class);
	}

	@Override
	public int hashCode() {
		return HttpSecureConnectionSocketFactory.class.hashCode();
	}
}

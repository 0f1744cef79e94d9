/*
 * Installs JVM-wide HTTPS defaults and default HTTP timeouts for every connection opened after
 * init() runs. The SSL socket factory's trust manager wraps the platform default X509 trust
 * manager, and the hostname verifier wraps the verifier that was default when this class loaded.
 * Both wrappers log each check at debug level and then delegate. Because init() changes static
 * defaults of HttpsURLConnection and system properties, it must run before the connections that
 * should use them are created.
 */
package cgn.xci.core.UC;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.log4j.Logger;

/**
 * Handle general task like connection and certificates 
 *
 */

public class ConnectionManager {

	private static Logger logger = Logger.getLogger(ConnectionManager.class);

	/**
	 * Both values are milliseconds: 15 s per request and 5 s to connect; Discovery reuses the
	 * request value as its JAX-WS request timeout.
	 */
	public static final int DEFAULT_REQUEST_TIMEOUT = 15000;
	public static final int DEFAULT_CONNECT_TIMEOUT = 5000;

	/**
	 * Captured at class initialization, before init() installs GenericHostnameVerifier as the
	 * default, so delegation reaches the earlier verifier and never calls the wrapper itself
	 * again.
	 */
	private static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();
	
	/**
	 * Non-static inner class, so it needs a ConnectionManager instance; init() supplies one.
	 */
	private class GenericX509TrustManager implements X509TrustManager {

		private final X509TrustManager defaultTrustManager;

		GenericX509TrustManager() throws NoSuchAlgorithmException, KeyStoreException {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trust material.
			tmf.init((KeyStore) null);
			X509TrustManager found = null;
			// The first X509TrustManager the factory returns is used; if none is found, the
			// constructor throws and init() fails before anything is installed.
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					found = (X509TrustManager) tm;
					break;
				}
			}
			if (found == null) {
				throw new KeyStoreException("No X509TrustManager available");
			}
			defaultTrustManager = found;
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			logger.debug("checkClientTrusted: " + chain[0].toString() + ", authType: " + authType);
			defaultTrustManager.checkClientTrusted(chain, authType);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			logger.debug("checkServerTrusted: " + chain[0].toString() + ", authType: " + authType);
			defaultTrustManager.checkServerTrusted(chain, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return defaultTrustManager.getAcceptedIssuers();
		}		
	}
	
	
	private class GenericHostnameVerifier implements HostnameVerifier {

		@Override
		public boolean verify(String hostname, SSLSession session) {

			logger.debug("HostnameVerifier.verify() hostname: " + hostname + ", session: " + session);

			return DEFAULT_HOSTNAME_VERIFIER.verify(hostname, session);
		}
	}
	
	
	/**
	 * Steps run in order, so a failure partway through leaves the defaults that were already set
	 * in place.
	 */
	public void init() {
		
		SSLContext sslContext = null;		
		
		try {
			GenericX509TrustManager gtm = new ConnectionManager.GenericX509TrustManager();
			sslContext = SSLContext.getInstance("TLS");			
			X509TrustManager[] xtmArray = new X509TrustManager[] {gtm};				        
			sslContext.init(null, xtmArray, new SecureRandom());
			// Affects only HttpsURLConnection instances created after this call.
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
			
			GenericHostnameVerifier ghv = new ConnectionManager.GenericHostnameVerifier();  
			HttpsURLConnection.setDefaultHostnameVerifier(ghv);
			
			// These properties take millisecond values as strings and apply to the JDK's URL
			// connections that have no explicit timeout.
			System.setProperty("sun.net.client.defaultReadTimeout", Integer.toString(DEFAULT_REQUEST_TIMEOUT));
			System.setProperty("sun.net.client.defaultConnectTimeout", Integer.toString(DEFAULT_CONNECT_TIMEOUT));
		} 
		catch(Exception e) {
			// Every failure is swallowed and logged only at debug level, so callers cannot tell
			// whether init succeeded.
			logger.debug("Exception while initializing ConnectionManager: ", e);
		}		
	}

}

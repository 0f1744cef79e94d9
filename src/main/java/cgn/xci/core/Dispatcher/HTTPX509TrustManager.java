package cgn.xci.core.Dispatcher;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.log4j.Logger;

/**
 * Trust manager for the outbound HTTP requests: trusts what the standard trust managers of the
 * given key store (null: the default store) trust, and also a self-signed server certificate
 * (a chain of one) within its validity.
 */
public class HTTPX509TrustManager implements X509TrustManager {

	private static final Logger LOG = Logger.getLogger(HTTPX509TrustManager.class);

	private X509TrustManager standardTrustManager = null;

	/**
	 * Takes the first X509TrustManager the platform factory builds for the key store. If there is
	 * none, construction fails with NoSuchAlgorithmException rather than leaving a null delegate.
	 */
	public HTTPX509TrustManager(KeyStore keystore) throws NoSuchAlgorithmException, KeyStoreException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(keystore);
		for (TrustManager tm : factory.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				standardTrustManager = (X509TrustManager) tm;
				break;
			}
		}
		if (standardTrustManager == null) {
			throw new NoSuchAlgorithmException("no X509 trust manager found");
		}
	}

	/**
	 * Client certificates are passed straight to the standard check, with no single-certificate
	 * case.
	 */
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		standardTrustManager.checkClientTrusted(chain, authType);
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		if (chain != null && chain.length == 1) {
			LOG.debug("checkServerTrusted(): self-signed certificate " + chain[0].getSubjectX500Principal());
			chain[0].checkValidity();
			return;
		}
		// Null chains and chains of two or more certificates are judged by the standard trust
		// manager.
		standardTrustManager.checkServerTrusted(chain, authType);
	}

	/**
	 * Lists only the issuers of the key store; single certificates accepted above are not among
	 * them.
	 */
	public X509Certificate[] getAcceptedIssuers() {
		return standardTrustManager.getAcceptedIssuers();
	}
}

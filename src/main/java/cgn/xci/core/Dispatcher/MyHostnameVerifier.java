package cgn.xci.core.Dispatcher;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.log4j.Logger;

/**
 * Hostname verifier.
 *
 */
class MyHostnameVerifier implements HostnameVerifier {

    /** Log4j logger. All logging output of this class will go into this logger */
    private static final Logger LOG = Logger.getLogger(MyHostnameVerifier.class);

    /**
     * Accepts a host name only if the server's certificate is issued for it, and logs the host
     * name in debug tracing.
     * 
     * @param hostname
     * @param session
     * @return boolean
     */
    @Override
    public boolean verify(String hostname, SSLSession session) {
        // This is logged before the check runs, whatever its outcome. Acceptance rests only on
        // DefaultHostnameVerifier.
        if (LOG.isDebugEnabled()) {
            LOG.debug("Server with IP " + hostname + " is verified...");
        }
        return new DefaultHostnameVerifier().verify(hostname, session);
    }
}

package cgn.xci.core.Dispatcher;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.log4j.Logger;

/**
 * Hostname verifier.
 *
 */
class MyHostnameVerifier implements HostnameVerifier {

    /** Log4j logger. All logging output of this class will go into this logger */
    private static final Logger LOG = Logger.getLogger(MyHostnameVerifier.class);

    /**
     * Accepts every host name.
     * 
     * This method always returns <code>true</code> but at least it logs the
     * host name in debug tracing.  
     * 
     * @param hostname
     * @param session
     * @return boolean
     */
    @Override
    public boolean verify(String hostname, SSLSession session) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Server with IP " + hostname + " is verified...");
        }
        return true;
    }
}

/*
 * Runs an embedded Tomcat server whose directories all hang off the path given to setPath.
 * startTomcat builds one engine with a "localhost" host and a ROOT context. It adds an HTTPS
 * and/or an HTTP connector, each only when its configured port is above zero, then starts the
 * server. registerWAR hangs further contexts on that same host, so it depends on startTomcat
 * having set embedded and host first. The static start/stop pair keeps one shared instance in
 * staticInstance, replaces any earlier one, and registers the /ccs, /XCI_GUI and /CBAdmin
 * applications.
 */
package cgn.xci.core;

import cgn.csta.configdbclient.Log4jLoader;
import cgn.xci.core.XciController.XciConfig;

import java.io.File;
import java.net.InetAddress;

import org.apache.catalina.Context;
import org.apache.catalina.Engine;
import org.apache.catalina.Host;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Embedded;
import org.apache.log4j.Logger;
import org.apache.tomcat.util.IntrospectionUtils;

public class EmbeddedTomcat
{
        
    /**
     * Not final, because start() fetches it again after loading the Log4j properties.
     */
    private static Logger logger = Logger.getLogger(EmbeddedTomcat.class);   
    /**
     * Catalina home; it must be set before startTomcat, since every server directory is built by
     * appending to it.
     */
    private String path = null;
    /**
     * Stays null until startTomcat runs, and stopTomcat and registerWAR dereference it.
     */
    private Embedded embedded = null;
    private Host host = null;
    private Context rootcontext;
    
    public void setPath(String path)
    {
        this.path = path;
    }

    public String getPath()
    {
        return path;
    }

    public void startTomcat() throws Exception
    {
    	logger.debug("startTomcat(): begin.");
        Engine engine = null;      
        
        // Create an embedded server: 
        embedded = new Embedded();
        embedded.setCatalinaHome(getPath());
        engine = embedded.createEngine();
        engine.setDefaultHost("localhost");
        // The host's appBase is <path>/webapps; it is also the parent that registerWAR adds
        // contexts to.
        host = embedded.createHost("localhost", getPath() + "/webapps");
        engine.addChild(host);
        
       
                       
        // An empty context path makes ROOT the default application, answering requests that match
        // no other context.
        rootcontext = embedded.createContext("", getPath() + "/webapps/ROOT");
        logger.debug("startTomcat(): path: " + getPath() + "/webapps/ROOT");
        // Reloading is off, so changed classes under the context are not picked up while running.
        rootcontext.setReloadable(false);
        rootcontext.addWelcomeFile("index.jsp");
        host.addChild(rootcontext);
        
        embedded.addEngine(engine);

        
        // Tomcat HTTPS Connector.
        int httpsPort = Integer.parseInt(XciConfig.readConfig("HTTPS_PORT") );
        // A port of 0 or below skips HTTPS entirely; a non-numeric HTTPS_PORT makes parseInt throw
        // NumberFormatException before anything starts.
        if(httpsPort > 0 ){
            InetAddress address = InetAddress.getLocalHost();
            // The last argument true creates the connector as a secure one.
            Connector httpsConnector = embedded.createConnector((String) null, httpsPort, true);
            logger.debug("Java vendor is: "+System.getProperty("java.vendor") );
            // Only JVMs whose java.vendor starts with "IBM" get the "IbmX509" key manager
            // algorithm.
            if(System.getProperty("java.vendor").startsWith("IBM")){
            	httpsConnector.setAttribute("algorithm",  "IbmX509");
            }
            
            // new File("").getAbsolutePath() is the working directory, so the keystore resolves to
            // <cwd>/config/<keystore>, independent of path.
            File dir = new File("");
			String pathl = dir.getAbsolutePath();
			
			// Each SSL setting falls back to its default when the configured value is an empty
			// string.
			String passPhrase = XciConfig.readConfig("passPhrase").equals("") ? "CHANGE_ME_PASSPHRASE" : XciConfig.readConfig("passPhrase");
	
			String keystore = XciConfig.readConfig("keystore").equals("") ? "CSTAssl.jks" : XciConfig.readConfig("keystore");
	
			String keystoreType = XciConfig.readConfig("keystoreType").equals("") ? "JKS" : XciConfig.readConfig("keystoreType");
	
			String keyAlias = XciConfig.readConfig("keyAlias").equals("") ? "defaultcsta" : XciConfig.readConfig("keyAlias");
	
			// IntrospectionUtils sets connector attributes by name through reflection.
			IntrospectionUtils.setProperty(httpsConnector, "keystore", pathl + "/config/" + keystore);
			
			IntrospectionUtils.setProperty(httpsConnector, "keypass", passPhrase);
			IntrospectionUtils.setProperty(httpsConnector, "sslProtocol", "TLS");
			IntrospectionUtils.setProperty(httpsConnector, "keystoreType",keystoreType);
			IntrospectionUtils.setProperty(httpsConnector, "keyAlias", keyAlias);
	
	
	
			//Default ciphers, without MD5 ciphers 
			String defaultCiphers = "TLS_RSA_WITH_AES_128_CBC_SHA,TLS_RSA_WITH_AES_256_CBC_SHA,TLS_RSA_WITH_3DES_EDE_CBC_SHA,"
					+ "SSL_RSA_WITH_3DES_EDE_CBC_SHA,TLS_DHE_RSA_WITH_AES_128_CBC_SHA,"
					+ "TLS_DHE_RSA_WITH_AES_256_CBC_SHA,TLS_DHE_RSA_WITH_3DES_EDE_CBC_SHA,"
					+ "SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA";
	
			// Unlike the settings above, a null ciphers value also selects the default list.
			String ciphers =  (XciConfig.readConfig("ciphers") == null || XciConfig.readConfig("ciphers").equals("")) ?  defaultCiphers  :  XciConfig.readConfig("ciphers");
			IntrospectionUtils.setProperty(httpsConnector, "ciphers", ciphers);
	           
			embedded.addConnector(httpsConnector);
			// The local address is only logged; the connector does not bind to it.
			logger.debug("startTomcat(): tomcat set up on IP-address '" + address + "', https port: " + httpsPort + ", and ready to launch");   
        }
    
        // Tomcat non-secure Connector.
        int httpPort = Integer.parseInt(XciConfig.readConfig("HTTP_PORT") );
        
        if(httpPort > 0){
	        Connector connector = null;
	        InetAddress address = null;
	        try{
	            connector = new Connector();
	            connector.setSecure(false);
	            address = InetAddress.getLocalHost();
	            // The port goes in as a string, for example 8080 becomes "8080".
	            IntrospectionUtils.setProperty(connector, "port", "" + httpPort);
	        }
	        catch(Exception ex){
	            logger.fatal("startTomcat(): ", ex);
	        }
	        logger.debug("startTomcat(): tomcat set up on IP-address '" + address + "', http port: " + httpPort + ", and ready to launch");
	        // With lookups off, the remote host is reported as its IP address rather than by a
	        // reverse DNS lookup.
	        connector.setEnableLookups(false);
	        embedded.addConnector(connector);
        }
        
        // Start the embedded server:
        try
        {    
            // A start failure is logged and rethrown, so callers do not go on to registerWAR.
            embedded.start();
            logger.debug("startTomcat(): tomcat started");
        }
        catch (Exception e)
        {
            logger.fatal("startTomcat(): tomcat could not be started", e);
            // Rethrowing lets callers see the failure instead of going on as if the server were
            // up.
            throw e;
        }
    }
    
    public void stopTomcat() throws Exception
    {
        embedded.stop();
    }
    
    /**
     * Creates a context for the directory at absolutePath, mounted at contextPath; the start
     * sequences here call it only after startTomcat.
     */
    public void registerWAR(String contextPath, String absolutePath) throws Exception
    {
        logger.debug("registerWAR() ");
        Context context = embedded.createContext(contextPath, absolutePath);
        context.setReloadable(false);
        host.addChild(context);
    }
    
	/**
	 * Shared by the static start and stop; stop leaves it set.
	 */
	public static EmbeddedTomcat staticInstance = null;
	
	public static void start(){
		Log4jLoader.getInstance("tomcat").loadLog4jProperties();
		logger = Logger.getLogger(EmbeddedTomcat.class);   
		
		// A second start first stops the earlier server, then replaces it.
		if (null != staticInstance){
			logger.error("EmbeddedTomcat is already started. Stoping old instance.");
			EmbeddedTomcat.stop();
		}
		
		staticInstance = new EmbeddedTomcat();
       	// With a working directory of /opt/x this gives "/opt/x/./tomcat/", and the trailing slash
       	// lets "webapps/ccs" be appended directly.
       	staticInstance.setPath(new File(".").getAbsolutePath() +"/tomcat/");
       	
       		       	
		// Start Tomcat
		
		try
	    {        
			logger.debug("start(): starting tomCat");
			staticInstance.startTomcat();
			logger.debug("start(): registering ccs: " + staticInstance.getPath() + "webapps/ccs" );
			staticInstance.registerWAR("/ccs", staticInstance.getPath() + "webapps/ccs" );
			logger.debug("start(): registering gui: " + staticInstance.getPath() + "webapps/XCI_GUI" );
			staticInstance.registerWAR("/XCI_GUI", staticInstance.getPath() + "webapps/XCI_GUI" );
			logger.debug("start(): registering cbadmin: " + staticInstance.getPath() + "webapps/CBAdmin" );
			staticInstance.registerWAR("/CBAdmin", staticInstance.getPath() + "webapps/CBAdmin" );
					
	    }
	    catch (Exception e)
	    {
	        // Failures are only logged, so start returns normally even when Tomcat did not come
	        // up.
	        logger.error("start(): Error while starting tomcat: " + e.toString(), e );
	    }
		
	}// end start()
	
	public static void stop(){
		
		// Without a prior start there is nothing to stop; it logs and returns.
		if(staticInstance == null){
			logger.fatal("Stop is called, but no instance exists.");
			return;
		}
		
		try {
			
			staticInstance.stopTomcat();
		} catch (Exception e) {
			
			logger.fatal("Exception while stopping.", e);
		}
		
	}
}

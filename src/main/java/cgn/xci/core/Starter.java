/*
 * Starts and stops the application. main reads -notomcat and -nocontroller, and start then loads
 * the Log4j configuration and releases any leftover DB lock. It next preloads the JAXB context and
 * the XML configuration and starts XciController. After that it brings up its own EmbeddedTomcat
 * with three web applications, unless a V6 marker file exists or the controller did not return 0.
 * stop shuts down the controller and the Tomcat instance kept in the tomcat field.
 */
package cgn.xci.core;

import cgn.csta.configdbclient.Log4jLoader;
import cgn.xci.core.DB.DBLock;
import cgn.xci.core.XciController.XciConfig;
import cgn.xci.core.XciController.XciController;
import cgn.xci.core.Xml.Parser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.log4j.Logger;

public class Starter
{
    
    private static Logger logger = Logger.getLogger(Starter.class);
    
    public static void main(String[] args)
    {
    	boolean startController = true;
    	boolean startTomcat = true;
    	
    	// Arguments other than the two flags are ignored.
    	for(int i = 0; i < args.length; i++){
    	     if(args[i].equals("-notomcat")){
    	    	 startTomcat = false;
    	     }
    	     else if(args[i].equals("-nocontroller")){
    	    	 startController = false;
    	     }
    	}
    	
    	start(startController, startTomcat);
    	// Tomcat's threads are daemon threads: without the controller's threads, main keeps the
    	// process up while Tomcat runs.
    	if (!startController && tomcat != null) {
    		// Joining the current thread waits until the thread is interrupted, which holds main
    		// open indefinitely.
    		try { Thread.currentThread().join(); } catch (InterruptedException e) {}
    	}
    }// end main
    
    /**
     * Set only by start and read by stop; it is a separate instance from
     * EmbeddedTomcat.staticInstance.
     */
    private static EmbeddedTomcat tomcat = null;
    private static MySqlStarter mysql = null;  
    
    public static void start(){
    	start(true, true);
    }
    
    
    public static void start(boolean startController, boolean startTomcat){
    	
    	// Without the controller, Log4j is loaded through the "tomcat" loader; otherwise XciConfig
    	// loads its own configuration.
    	if(!startController){
    		Log4jLoader.getInstance("tomcat").loadLog4jProperties();
    	}else{
    		XciConfig.loadLog4jConfig();
        }
    	
    	String fileSep = System.getProperty("file.separator");
    	logger = Logger.getLogger(Starter.class);
    	
    	// check DBLock. If a leftover lock is set, release it.
        DBLock dbLock = new DBLock();
        if(dbLock.isDBLocked()){
        	dbLock.releaseLock();
        }

        
        // preload the JAXB context
        Parser.getJAXBContext();
        
        // inital load of XML configuration.
        XciController.getXciXmlParser();
        
    	// 0 means the controller runs, or was not started; 1 triggers stop() below; any other
    	// value neither starts Tomcat nor stops anything.
    	int controllerRunsOk = 0;
    	
    	logger.info("start enters.");

    	////////////////////////////////////////////////////////////////    Start controller
    	if(startController){
    		logger.debug("start(): starting XciController");
    		controllerRunsOk = XciController.start();
    	}

    	

    	////////////////////////////////////////////////////////////////    Start Tomcat
    	// A V6 installation is marked by the V6marker.conf file; Tomcat is not started there.
		FileInputStream fis = null;
		try 
		{
			// Only the file's existence matters: if it opens, Tomcat is skipped; it is closed
			// right after.
			fis = new FileInputStream(fileSep + "etc" + fileSep + "V6marker.conf");
			logger.error("main(): It's a V6 installation, don't start Tomcat!");
			startTomcat=false;
		}
		catch (FileNotFoundException e) 
		{
			logger.error("main(): Not a V6 installation, start embedded Tomcat!");
		}
		if(fis != null)
		{
			try {fis.close();} catch(IOException io) {}
		}
		if(startTomcat  && controllerRunsOk == 0 ){

	       	logger = Logger.getLogger(Starter.class);
	       	tomcat = new EmbeddedTomcat();
	       	// With a working directory of /opt/x on Unix this gives "/opt/x/tomcat/".
	       	tomcat.setPath( new File("").getAbsolutePath() +fileSep+"tomcat" +fileSep );
	       	
	       		       	
			// Start Tomcat
			
			try
	        {        
				logger.debug("start(): starting tomCat");
	            tomcat.startTomcat();
	            logger.debug("start(): registering ccs: " + tomcat.getPath() + "webapps" + fileSep + "ccs" );
	            tomcat.registerWAR("/ccs", tomcat.getPath() + "webapps" +fileSep+ "ccs" );
	            logger.debug("start(): registering gui: " + tomcat.getPath() + "webapps" + fileSep + "XCI_GUI" );
	            tomcat.registerWAR("/XCI_GUI", tomcat.getPath() + "webapps" +fileSep+ "XCI_GUI" );
	            logger.debug("start(): registering cbadmin: " + tomcat.getPath() + "webapps" + fileSep + "CBAdmin" );
	            tomcat.registerWAR("/CBAdmin", tomcat.getPath() + "webapps" +fileSep+ "CBAdmin" );
	
						
	        }
	        catch (Exception e)
	        {
	            // A Tomcat failure is logged and start still finishes; it does not stop the
	            // controller.
	            logger.error("start(): Error while starting tomcat: "+e.toString(), e );
	        }
		}
        
        if(controllerRunsOk == 1){
        	logger.info("start(): controller encountered a fatal error, application shutting down.");
        	Starter.stop();
        }
        else
        {
        	logger.info("start(): start exits.");
        }
    }// end start
    
    /**
     * Also called from start after a fatal controller result; the Tomcat part is skipped when
     * tomcat was never created.
     */
    public static void stop(){
    	
    	logger.info("stop(): stop enters.");
    	XciController.stop();
    	
		if(tomcat != null){    	
	    	// Stop Tomcat
			try 
	        {
				logger.info("stop(): stopping tomcat.");
				tomcat.stopTomcat();
	        } 
	        catch (Exception e)
	        {
	            logger.fatal("Error while stopping tomcat: "+e.toString());
	        }
		}
		
		logger.info("stop(): stop exits.");

    }
  
    
}

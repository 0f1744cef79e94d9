/*
 * Keeps one process-wide map from application id to Application, reached through getInstance;
 * callers register entries and later look them up by id. Every access to the map is done while
 * holding the map's own lock.
 */
package cgn.xci.core.Application;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class ApplicationRegistry {
	private static Logger logger = Logger.getLogger(ApplicationRegistry.class);
	
	HashMap<Integer, Application> map = new HashMap<Integer, Application>();
	protected ApplicationRegistry() {
	    }
	 
	   /**
	    * The holder class is initialised on the first getInstance call, which gives lazy,
	    * thread-safe creation of the single instance without explicit locking.
	    */
	   private static class SingletonHolder {
		         private static final ApplicationRegistry INSTANCE = new ApplicationRegistry();
		     }
	 
	   public static ApplicationRegistry getInstance() {
		         return SingletonHolder.INSTANCE;
		     }

	   synchronized public void registerApplication(Application application) {
		   int xml_app_id = application.getId();
		   synchronized(map) {
			   // Registering a second application with the same id replaces the earlier one.
			   map.put(xml_app_id, application);  
		   }
	   }
	   public Application getById(int id) {
		  
		   synchronized(map) {
			   logger.debug("getById() locked part");
			   // Returns null when no application is registered under id.
			   return map.get(id);
		   }
	   }
	   
}

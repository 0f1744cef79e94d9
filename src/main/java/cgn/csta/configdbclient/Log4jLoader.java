/*
 * Configures log4j for one component: a config/log4j.properties found through log4j's resource
 * lookup is applied, otherwise log4j's basic console setup is used and a line naming the component
 * goes to standard error.
 */
package cgn.csta.configdbclient;

import java.net.URL;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.helpers.Loader;

/**
 * Configures log4j for a component from config/log4j.properties on the class path.
 */
public class Log4jLoader {

	private String component;

	private Log4jLoader(String component) {
		this.component = component;
	}

	/**
	 * Each call returns a new loader.
	 */
	public static Log4jLoader getInstance(String component) {
		return new Log4jLoader(component);
	}

	public void loadLog4jProperties() {
		URL url = Loader.getResource("config/log4j.properties");
		if (url != null) {
			PropertyConfigurator.configure(url);
		} else {
			BasicConfigurator.configure();
			System.err.println(component + ": config/log4j.properties not found, logging to the console");
		}
	}
}

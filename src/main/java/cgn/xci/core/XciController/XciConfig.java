/*
 * Holds the application's runtime settings in one shared instance. Each setting is a field with a
 * typed getter and a String setter; set() and getString() reach them by reflection on "set"/"get"
 * plus the entry name, so entry names must match accessor suffixes exactly. dbConfig lists the
 * named entries with default values and descriptions, and replaceConfigs() expands %CONFIG_...%
 * placeholders through getConfigName() and getString(). Static helpers build SQLite JDBC URLs,
 * test for an installation marker file, read parameters through a shared ConfigDBClient, and
 * derive a Tomcat base URL once, on first use.
 */
package cgn.xci.core.XciController;

import cgn.csta.configdbclient.ConfigDBClient;
import cgn.csta.configdbclient.Log4jLoader;
import cgn.csta.configdbclient.exception.ConfigDBException;
import cgn.xci.core.Xml.Parser;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.log4j.Logger;

public class XciConfig {

	final private static Logger logger = Logger.getLogger(XciConfig.class);

	/**
	 * On Windows this directory is resolved relative to the working directory; on other systems it
	 * is placed under a fixed absolute path (see getCoreDBConnection).
	 */
	public final static String dbDir = "data";
	public final static String coreDbName = "core.db";
	public final static String trayDbName = "tray.db";
	public final static String ucDbName = "uc.db";

	/**
	 * Each entry name must have a matching set<Name>(String) method in this class, or set() only
	 * logs an error. For example, "PingTime" reaches setPingTime and "username" reaches the empty
	 * setusername. The default strings repeat the field initialisers below, so changing a default
	 * means editing both places. The list itself stays mutable even though the reference is final.
	 */
	public final static ArrayList<DataConfig> dbConfig = new ArrayList<DataConfig>(
			Arrays.asList(new DataConfig("KeyTimeout", "1500",
					"Keypress timeout", false), new DataConfig("CstaThreads",
					"5", "Number of CSTA processor threads", false),
					new DataConfig("AppId", "999",
							"Application ID for HP4K IO", false),
					new DataConfig("HttpRequesterThreads", "5",
							"Number of http requester threads", false),
					new DataConfig("MaxScheduledThreadCount", "30",
							"Max number of scheduled task executor threads",
							false), new DataConfig("PingTime", "60",
							"Time between two ping requests (to tray)", false),

					// Uc specific configs
					new DataConfig("UCProtocolName", "https",
							"UC connection protocol", false), new DataConfig(
							"UCProtocolPort", "4709", "UC connection port",
							false), new DataConfig("UCServerName",
							"uc.provider.example", "UC server name", false),
					new DataConfig("UCDefaultURL", "http://localhost:4708/",
							"UC default URL", false), new DataConfig(
							"UCSessionTime", "0",
							"Connection to UC for a user is kept alive that long (0: forever).",
							true), new DataConfig("UCSearchMaxResults", "35",
							"Maximum number of results for UC searches.", false),
					new DataConfig(
							"RepeatedSendDataDelay",
							"0",
							"Remove repeated SendData requests within the given time (ms, 0: turned off)",
							false),

					// Web login credentials
					new DataConfig("username", "Admin", "User name for GUI",
							false), new DataConfig("password", "Admin",
							"Password for GUI", false),

					// OpenScape Web Collaboration Configurations
					new DataConfig(
							"FvServerList",
							"10000-99999:collab1.provider.example",
							"OpenScape Web Collaboration server list. Format: "
									+ "[FirstId1]-[LastId1]:[serverA1];[serverA2];...",
							false),

					new DataConfig(
							"FvMailSubject",
							"OpenScape Web Collaboration Invitation",
							"Subject of the invitation emails.", false),

					new DataConfig(
							"FvMailBody",
							"Ladies and Gentlemen,&#xA;&#xA;"
									+ "You have just been invited to a OpenScape Web Collaboration desktop sharing session.&#xA;&#xA;"
									+ "Click here to participate in the meeting:&#xA;"
									+ "http://collab.provider.example/client/fastclient_i_%SESSION_ID%4b.exe",
							"Body of the invitation emails. %SESSION_ID% is replaced with the actual session id. \"&#xA;\" is the new line marker.",
							false)));

	/**
	 * Holder idiom: INSTANCE is created when getInstance() first touches SingletonHolder. JVM
	 * class initialisation runs once, so concurrent first callers still share one object.
	 */
	private static class SingletonHolder {
		private final static XciConfig INSTANCE = new XciConfig();
	}

	public static XciConfig getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * getDeclaredMethod only finds methods declared in this class that take exactly one String
	 * parameter, and the match is case-sensitive. Any failure is logged and swallowed, leaving the
	 * setting unchanged; this includes a missing setter or an exception thrown inside the setter,
	 * which arrives wrapped in InvocationTargetException. Example: set("PingTime", "5") calls
	 * setPingTime("5"), which stores 10 after clamping.
	 */
	public void set(String name, String value) {
		logger.debug("set(): name: " + name + ", value: " + value);

		String methodName = "set" + name;
		try {
			Method m = this.getClass().getDeclaredMethod(methodName,
					new Class[] { String.class });
			m.invoke(this, value);
		} catch (Exception e) {
			logger.error("set(): exception in set(" + name + ", " + value
					+ "): " + e.toString());
		}
	}

	/**
	 * Non-String results are boxed and converted with toString(), so getString("KeyTimeout")
	 * returns "1500" by default. Static getters are found too: getString("DbName") returns "XCI".
	 * A missing getter, a thrown exception or a getter returning null (which fails at
	 * rv.toString()) all end in null.
	 */
	public String getString(String name) {
		logger.debug("get(): name: " + name);

		String methodName = "get" + name;
		try {
			Method m = this.getClass().getDeclaredMethod(methodName);
			Object rv = m.invoke(this);
			if (rv instanceof String) {
				return (String)rv;
			}

			return rv.toString();
		} catch (Exception e) {
			logger.error("get(): exception in get(" + name + "): "
					+ e.toString());
		}

		return null;
	}

	/**
	 * The search restarts from the beginning after every substitution, and each placeholder needs
	 * a closing '%'. Example: "wait %CONFIG_KEY_TIMEOUT%ms" gives "KEY_TIMEOUT", which becomes
	 * "KeyTimeout", whose getter returns "1500", so the result is "wait 1500ms". Names without a
	 * getter are replaced by an empty string. Other markers such as %SESSION_ID% are left as they
	 * are.
	 */
	public String replaceConfigs(String incoming) {
		if (incoming == null)
			return null;

		String result = incoming;
		for (int found = result.indexOf("%CONFIG_"); found >= 0; found = result
				.indexOf("%CONFIG_")) {
			// The search starts after the opening '%', so cend points at the closing one.
			int cend = result.indexOf("%", found + 1);
			String start = result.substring(0, found);
			// The offset 8 is the length of "%CONFIG_". Upper-casing lets "%CONFIG_key_timeout%"
			// resolve the same way as the upper-case form.
			String configName = result.substring(found + 8, cend)
					.toUpperCase();
			// Only accessors whose name is a run of words, each with one capital first letter, can
			// be reached this way; a name like UCSessionTime cannot be produced from any input.
			configName = getConfigName(configName);
			String end = result.substring(cend + 1, result.length());
			String nv = getString(configName);
			if (nv == null) {
				nv = "";
			}
			result = start + nv + end;
		}

		return result;
	}

	// Turns an all uppercase config name into all lower case + uppercase
	// beginning before each "_" (KEY_TIMEOUT -> KeyTimeout)
	private String getConfigName(String incoming) {
		// Expects a non-empty upper-case string, because charAt(0) is read before any check.
		if (incoming == null)
			return null;

		String result = "";
		int np;
		// p marks the start of a segment: its first character is kept and the rest, up to the next
		// '_', is lower-cased, and then p jumps past the underscore. Trace for "KEY_TIMEOUT": p=0
		// adds "K"+"ey" with np=3; p=4 adds "T"+"imeout" with np=-1; the loop ends with
		// "KeyTimeout".
		for (int p = 0; p >= 0; p = (np < 0) ? np : np + 1) {
			result = result + incoming.charAt(p);
			np = incoming.indexOf('_', p + 1);
			int e = (np < 0) ? incoming.length() : np;
			result = result + incoming.substring(p + 1, e).toLowerCase();
		}
		return result;
	}

	/**
	 * Numeric settings follow one pattern: a field default, and a setter that parses the string
	 * and on NumberFormatException only logs, keeping the previous value.
	 */
	private int portOfTray = 9999;

	public int getPortOfTray() {
		return portOfTray;
	}

	public void setPortOfTray(String portOfTray) {
		logger.debug("setPortOfTray(): portOfTray: " + portOfTray);

		try {
			this.portOfTray = Integer.parseInt(portOfTray);
		} catch (NumberFormatException e) {
			logger.error("setPortOfTray: wrong input: " + portOfTray);
		}
	}

	/**
	 * Stored as given, with no validation.
	 */
	private String hostOfCobs = "localhost";

	public String getHostOfCobs() {
		return hostOfCobs;
	}

	public void setHostOfCobs(String hostOfCobs) {
		logger.debug("setHostOfCobs(): hostOfCobs: " + hostOfCobs);
		this.hostOfCobs = hostOfCobs;
	}

	private int portOfCobs = 8080;

	public int getPortOfCobs() {
		return portOfCobs;
	}

	public void setPortOfCobs(String portOfCobs) {
		try {
			this.portOfCobs = Integer.parseInt(portOfCobs);
		} catch (NumberFormatException e) {
			logger.error("setPortOfCobs: wrong input: " + portOfCobs);
		}
	}

	private int portOfXciHttp = 3102;

	public int getPortOfXciHttp() {
		return portOfXciHttp;
	}

	public void setPortOfXciHttp(String portOfXciHttp) {
		try {
			this.portOfXciHttp = Integer.parseInt(portOfXciHttp);
		} catch (NumberFormatException e) {
			logger.error("setPortOfXciHttp: wrong input: " + portOfXciHttp);
		}
	}

	private int socketTimeout = 1500;

	public int getSocketTimeout() {
		return socketTimeout;
	}

	public void setSocketTimeout(String socketTimeout) {
		try {
			this.socketTimeout = Integer.parseInt(socketTimeout);
		} catch (NumberFormatException e) {
			logger.error("setsocketTimeout: wrong input: " + socketTimeout);
		}
	}

	private int cstaMsgResponseTimeout = 1500;

	public int getCstaMsgResponseTimeout() {
		return cstaMsgResponseTimeout;
	}

	public void setCstaMsgResponseTimeout(String cstaMsgResponseTimeout) {
		try {
			this.cstaMsgResponseTimeout = Integer
					.parseInt(cstaMsgResponseTimeout);
		} catch (NumberFormatException e) {
			logger.error("setCstaMsgResponseTimeout: wrong input: "
					+ cstaMsgResponseTimeout);
		}
	}

	private int appId = 999;

	public int getAppId() {
		return appId;
	}

	/**
	 * The fragment is rebuilt only when parsing succeeds; the field initialiser alone never
	 * touches Parser.siemensPrivData.
	 */
	public void setAppId(String appId) {
		try {
			this.appId = Integer.parseInt(appId);
			// The fragment uses the raw String parameter, not the parsed int. For "007", the field
			// becomes 7 but the XML carries "007".
			Parser.siemensPrivData = "<manufacturer>Siemens CAP</manufacturer>" // Manufacturer
					// private
					// data
					+ "<category>" // category
					+ "<iOServicesServ>" // iOServicesServ
					+ "<applicationId>" + appId + "</applicationId>" // applicationId
					+ "</iOServicesServ>" + "</category>";
		} catch (NumberFormatException e) {
			logger.error("setAppId: wrong input: " + appId);
		}
	}

	private int keyTimeout = 1500;

	public int getKeyTimeout() {
		return keyTimeout;
	}

	public void setKeyTimeout(String keyTimeout) {
		try {
			this.keyTimeout = Integer.parseInt(keyTimeout);
		} catch (NumberFormatException e) {
			logger.error("setKeyTimeout: wrong input: " + keyTimeout);
		}
	}

	// How often a ping is sent to the tray
	private int pingTime = 60;

	public int getPingTime() {
		return pingTime;
	}

	// Clamped to the range 10-100000
	public void setPingTime(String time) {
		try {
			pingTime = Integer.parseInt(time);
		} catch (NumberFormatException e) {
			logger.error("setPingTime: wrong input: " + time);
		}

		// Clamping runs even after a parse failure, but then the previous value is already in
		// range and stays. Examples: "5" becomes 10, and "200000" becomes 100000.
		if (pingTime < 10) {
			pingTime = 10;
		}

		if (pingTime > 100000) {
			pingTime = 100000;
		}
	}

	private int maxScheduledThreadCount = 30; // default number of threads

	public int getMaxScheduledThreadCount() {
		return maxScheduledThreadCount;
	}

	// Number of threads in the scheduled task executor. Limits: 3-500
	public void setMaxScheduledThreadCount(String threads) {
		try {
			maxScheduledThreadCount = Integer.parseInt(threads);
		} catch (NumberFormatException e) {
			logger.error("setMaxScheduledThreadCount: wrong input: "
					+ threads);
		}

		// Examples: "0" or "-4" become 3, and "900" becomes 500.
		if (maxScheduledThreadCount < 3) {
			maxScheduledThreadCount = 3;
		}

		if (maxScheduledThreadCount > 500) {
			maxScheduledThreadCount = 500;
		}
	}

	private int cstaThreads = 5; // default number of threads

	public int getCstaThreads() {
		return cstaThreads;
	}

	// Number of CSTA processor threads. Limits: 3-500
	public void setCstaThreads(String cstaThreads) {
		try {
			this.cstaThreads = Integer.parseInt(cstaThreads);
		} catch (NumberFormatException e) {
			logger.error("setCstaThreads: wrong input: " + cstaThreads);
		}

		// Same 3 to 500 clamp as the scheduled thread count; "1" gives 3.
		if (this.cstaThreads < 3) {
			this.cstaThreads = 3;
		}

		if (this.cstaThreads > 500) {
			this.cstaThreads = 500;
		}
	}

	private int httpRequesterThreads = 5; // default number of threads

	public int getHttpRequesterThreads() {
		return httpRequesterThreads;
	}

	// Number of http requester threads. Limits: 3-500
	public void setHttpRequesterThreads(String httpRequesterThreads) {
		try {
			this.httpRequesterThreads = Integer.parseInt(httpRequesterThreads);
		} catch (NumberFormatException e) {
			logger.error("setHttpRequesterThreads: wrong input: "
					+ httpRequesterThreads);
		}

		// Same 3 to 500 clamp; a parse failure keeps the previous value.
		if (this.httpRequesterThreads < 3) {
			this.httpRequesterThreads = 3;
		}

		if (this.httpRequesterThreads > 500) {
			this.httpRequesterThreads = 500;
		}
	}

	/**
	 * This setting has no dbConfig entry, so it changes only through an explicit
	 * set("HttpReceiverThreads", ...) call or a direct call to its setter.
	 */
	private int httpReceiverThreads = 10; // default number of threads

	public int getHttpReceiverThreads() {
		return httpReceiverThreads;
	}

	// Number of http receiver threads. Limits: 3-500
	public void setHttpReceiverThreads(String httpReceiverThreads) {
		try {
			this.httpReceiverThreads = Integer.parseInt(httpReceiverThreads);
		} catch (NumberFormatException e) {
			logger.error("setHttpReceiverThreads: wrong input: "
					+ httpReceiverThreads);
		}

		// Same 3 to 500 clamp as the other thread counts.
		if (this.httpReceiverThreads < 3) {
			this.httpReceiverThreads = 3;
		}

		if (this.httpReceiverThreads > 500) {
			this.httpReceiverThreads = 500;
		}
	}

	/**
	 * Reports only appId, not the other settings.
	 */
	@Override
	public String toString() {
		return "XciConfig: [appId: " + appId + "]";
	}

	public static String getDbName() {
		return "XCI";
	}

	public static String getDbLogin() {
		return "xciuser";
	}

	public static String getDbPassword() {
		return "<DB_PASSWORD>";
	}

	/**
	 * On Windows, for example, this returns "jdbc:sqlite:data\core.db", resolved against the
	 * working directory; elsewhere it returns an absolute path under /opt ending in data/core.db.
	 */
	public static String getCoreDBConnection() {
		String fileSep = System.getProperty("file.separator");

		// Only the "Windows" prefix of os.name is tested; every other system takes the
		// absolute-path branch.
		if (System.getProperty("os.name").startsWith("Windows")) {
			return "jdbc:sqlite:" + dbDir + fileSep + coreDbName;
		} else {
			return "jdbc:sqlite:" + fileSep + "opt" + fileSep + "siemens"
					+ fileSep + "CSTA" + fileSep + dbDir + fileSep + coreDbName;
		}
	}

	/**
	 * Uses the same directory layout as getCoreDBConnection, with uc.db as the file name.
	 */
	public static String getUCDbConnection() {
		String fileSep = System.getProperty("file.separator");

		if (System.getProperty("os.name").startsWith("Windows")) {
			return "jdbc:sqlite:" + dbDir + fileSep + ucDbName;
		} else {
			return "jdbc:sqlite:" + fileSep + "opt" + fileSep + "siemens"
					+ fileSep + "CSTA" + fileSep + dbDir + fileSep + ucDbName;
		}
	}

	// No-op setters so that set() finds a method for these config entries
	public void setusername(String username) {
	}

	/**
	 * Has a body that ignores its input, like setusername; set() finds it, so the "password" entry
	 * is accepted without error and without storing anything.
	 */
	public void setpassword(String password) {
	}

	/**
	 * The UC settings are kept as unparsed strings, so the port is not checked to be numeric.
	 */
	private String ucProtocolName = "https";

	public String getUCProtocolName() {
		return ucProtocolName;
	}

	public void setUCProtocolName(String ucProtocolName) {
		this.ucProtocolName = ucProtocolName;
	}

	private String ucProtocolPort = "4709";

	public String getUCProtocolPort() {
		return ucProtocolPort;
	}

	public void setUCProtocolPort(String ucProtocolPort) {
		this.ucProtocolPort = ucProtocolPort;
	}

	private String ucServerName = "uc.provider.example";

	public String getUCServerName() {
		return ucServerName;
	}

	public void setUCServerName(String ucServerName) {
		this.ucServerName = ucServerName;
	}

	private String ucDefaultURL = "http://localhost:4708/";

	public String getUCDefaultURL() {
		return ucDefaultURL;
	}

	public void setUCDefaultURL(String ucDefaultURL) {
		this.ucDefaultURL = ucDefaultURL;
	}

	/**
	 * Per its dbConfig description this value is in milliseconds and 0 turns the feature off. No
	 * range check is applied.
	 */
	private int repeatedSendDataDelay = 0;

	public int getRepeatedSendDataDelay() {
		return repeatedSendDataDelay;
	}

	public void setRepeatedSendDataDelay(String repeatedSendDataDelay) {
		try {
			this.repeatedSendDataDelay = Integer.parseInt(repeatedSendDataDelay);
		} catch (NumberFormatException e) {
			logger.error("repeatedSendDataDelay: wrong input: " + repeatedSendDataDelay);
		}
	}

	private int ucSessionTime = 0;

	public int getUCSessionTime() {
		return ucSessionTime;
	}

	/**
	 * Not clamped, so negative values are stored as given.
	 */
	public void setUCSessionTime(String ucSessionTime) {
		try {
			this.ucSessionTime = Integer.parseInt(ucSessionTime);
		} catch (NumberFormatException e) {
			logger.error("ucSessionTime(): wrong input: " + ucSessionTime);
		}
	}

	private int ucSearchMaxResults = 35;

	public int getUCSearchMaxResults() {
		return ucSearchMaxResults;
	}

	public void setUCSearchMaxResults(String ucSearchMaxResults) {
		try {
			this.ucSearchMaxResults = Integer.parseInt(ucSearchMaxResults);
		} catch (NumberFormatException e) {
			logger.error("setUcSearchMaxResults(): wrong input: " + ucSearchMaxResults);
		}
	}

	// Lifetime of a tray message
	public long getTrayMessageExpirationTime() {
		return 60000L; // 1 minute
	}

	// Interval of the tray message expiration check
	public long getTrayMessageExpirationCheck() {
		return 180000L; // 3 minutes
	}

	public static String getPhoneDefaultPassword() {
		return "defaultPass";
	}

	/**
	 * Stored unparsed; the expected "[FirstId]-[LastId]:[server];..." format is given only in the
	 * dbConfig description.
	 */
	private String fvServerList = "10000-99999:collab1.provider.example";

	public String getFvServerList() {
		return fvServerList;
	}

	public void setFvServerList(String fvServerlist) {
		this.fvServerList = fvServerlist;
	}

	private String fvMailSubject = "OpenScape Web Collaboration Invitation";

	public String getFvMailSubject() {
		return fvMailSubject;
	}

	public void setFvMailSubject(String fvMailSubject) {
		this.fvMailSubject = fvMailSubject;
	}

	/**
	 * "&#xA;" and %SESSION_ID% stay literal in this class. replaceConfigs() would not touch
	 * %SESSION_ID% because it only matches %CONFIG_.
	 */
	private String fvMailBody = "Ladies and Gentlemen,&#xA;&#xA;"
			+ "You have just been invited to a OpenScape Web Collaboration desktop sharing session.&#xA;&#xA;"
			+ "Click here to participate in the meeting:&#xA;"
			+ "http://collab.provider.example/client/fastclient_i_%SESSION_ID%4b.exe";

	public String getFvMailBody() {
		return fvMailBody;
	}

	public void setFvMailBody(String fvMailBody) {
		this.fvMailBody = fvMailBody;
	}

	private static class TomcatUrl {

		private final static String tomcatUrl = constructTomcatUrl();

		private static String constructTomcatUrl() {
			String rv = null;
			String httpsPort = null;
			String httpPort = null;

			if (XciConfig.isInstallationV6()) {
				rv = "https://localhost:8081";
			} else if (((httpsPort = readConfig("HTTPS_PORT")) != null)
					&& (!httpsPort.equals("0"))) {
				rv = "https://localhost:" + httpsPort.trim();
			} else if (((httpPort = readConfig("HTTP_PORT")) != null)
					&& (!httpPort.equals("0"))) {
				rv = "http://localhost:" + httpPort.trim();
			} else {
				logger.fatal("getTomcatUrl(): neither HTTP nor HTTPS port is not configured!");
			}

			return rv;
		}
	}

	/**
	 * May return null when no port is configured. Because TomcatUrl initialises only here,
	 * XciConfig's static configDBClient already exists by the time readConfig is called.
	 */
	public String getTomcatBaseUrl() {
		return TomcatUrl.tomcatUrl;
	}

	/**
	 * Detects the installation type only by whether the marker file can be opened for reading.
	 * FileNotFoundException, which also covers a file that exists but cannot be opened, yields
	 * false. Both outcomes are logged at error level.
	 */
	public static boolean isInstallationV6() {

		FileInputStream fis = null;

		String fileSep = System.getProperty("file.separator");

		try {
			fis = new FileInputStream(fileSep + "etc" + fileSep
					+ "V6marker.conf");
			logger.error("isInstallationV6(): it is a V6 installation!");
		} catch (FileNotFoundException e) {
			logger.error("isInstallationV6(): it is not a V6 installation!");
			return false;
		}

		// The stream is opened only as a probe and closed at once; a failure to close is ignored.
		if (fis != null) {
			try {
				fis.close();
			} catch (IOException e) {
				;
			}
		}

		return true;
	}

	// Reads the configuration parameter with the given name for the "tomcat"
	// component type
	public static String readConfig(String param) {
		return readConfig(param, "tomcat");
	}

	/**
	 * Built during XciConfig class initialisation and shared by every readConfig call, under the
	 * "xci_core" client name.
	 */
	private static ConfigDBClient configDBClient = new ConfigDBClient("xci_core");

	// Reads the configuration parameter with the given name and component type
	public static String readConfig(String name, String componentType) {

		try {
			return configDBClient.readConfig(name, componentType);
		} catch (ConfigDBException ex) {
			logger.error("", ex);
		}
		return null;
	}

	/**
	 * Loads the log4j properties through the config DB client.
	 */
	public static void loadLog4jConfig() {
		// Uses the same "xci_core" component name as configDBClient.
		Log4jLoader.getInstance("xci_core").loadLog4jProperties();
	}
}

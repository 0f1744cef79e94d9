package cgn.xci.core.DB;

import cgn.xci.core.Adaptor.Adaptor;
import cgn.xci.core.Adaptor.AdaptorRegistry;
import cgn.xci.core.Application.Application;
import cgn.xci.core.Application.ApplicationRegistry;
import cgn.xci.core.Device.ButtonList;
import cgn.xci.core.Device.Device;
import cgn.xci.core.Device.DeviceRegistry;
import cgn.xci.core.Domain.Domain;
import cgn.xci.core.Domain.DomainRegistry;
import cgn.xci.core.XciController.DataConfig;
import cgn.xci.core.XciController.XciConfig;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * 
 * This class gives the access to the SQLite database. Every database operation
 * is in this class.
 * 
 */
public class DBConnector {

	/**
	 * Stays null until initSQLiteConnection succeeds, and every other method uses it, so that
	 * method has to run first.
	 */
	private Connection dbcon;
	private static Logger logger = Logger.getLogger(DBConnector.class);
	
	/**
	 * This method open a connection to the database
	 * 
	 * @param dbName - name of the database (only used for logging)
	 * @return - result of connection query
	 */
	public boolean initSQLiteConnection(String dbName) {
		logger.debug("initConnection(): dbName = '" + dbName + "'");
		boolean isConnected = false;

		try {
			// The connection URL comes from XciConfig and not from dbName, which only appears in
			// the log lines. If this is called again, the old connection is replaced without being
			// closed.
			dbcon = DriverManager.getConnection(XciConfig.getCoreDBConnection());
			logger.debug("initSQLiteConnection(): db initiated: " + dbName);
			isConnected = true;
		} catch (SQLException e) {
			logger.fatal("initSQLiteConnection(): SQLException ", e);
		}
		return isConnected;
	}
	
	/**
	 * This method closes the connection of the database
	 */
	public void closeConnection() {
		logger.debug("closeConnection()");
		try {
			dbcon.close();
		} catch (SQLException e) {
			logger.fatal("SQLException: " + e.getMessage());
		}
	}
	
	/**
	 * This method creates the needed database tables if they not exists yet. 
	 * If they exists the method does nothing.
	 */
	public void checkAndCreateTables() {
		logger.debug("checkAndCreateTables()");
		try {
			// Because of IF NOT EXISTS every statement here can run on each start. A table that
			// already exists is left as it is, so changes to these column lists never reach an
			// existing database.
			final String createTableTblConfig = "CREATE TABLE IF NOT EXISTS tbl_configuration (cfg_id integer primary key autoincrement, name varchar(30) not null, value varchar(512) not null, description varchar(512), hidden bool not null)";
			final String createTableTblApplication = "CREATE TABLE IF NOT EXISTS tbl_application (xml_app_id integer primary key autoincrement, name varchar(20) not null, description varchar(256), url varchar(256) not null)";
			// The composite key allows one application per button per device. A second row for the
			// same device and button is rejected.
			final String createTableTblButton = "CREATE TABLE IF NOT EXISTS tbl_button (device_id integer, button smallint, xml_app_id integer not null, primary key (device_id, button))";
			final String createTableTblAdaptor = "CREATE TABLE IF NOT EXISTS tbl_adaptor (ci_id integer primary key autoincrement, name varchar(20) not null, ip varchar(15) not null, port integer not null, num_char integer not null)";
			// This table links adaptors (ci_id) to domains. Devices refer to it through cidom_id,
			// not directly to an adaptor or domain.
			final String createTableTblCiDomain = "CREATE TABLE IF NOT EXISTS tbl_ci_domain (ci_id integer, domain_id integer, cidom_id integer primary key autoincrement)";
			final String createTableTblDomain = "CREATE TABLE IF NOT EXISTS tbl_domain (domain_id integer primary key autoincrement, name varchar(20) not null, country_code varchar(10) not null, nat_prefix varchar(10) not null, internat_prefix varchar(10) not null, outside_access varchar(10) not null, area_code varchar(10), main_number varchar(10) not null, vnr varchar(6))";
			final String createTableTblDevice = "CREATE TABLE IF NOT EXISTS tbl_device (device_id integer primary key autoincrement, cidom_id int not null, extension varchar(6) not null, password varchar(20) not null, device_type varchar(10), language varchar(5) not null)";
			final String createTableDbVersion = "CREATE TABLE IF NOT EXISTS tbl_db_version (name varchar(20) primary key, value varchar(100) not null)";
			// The statements run in this order and share one Statement. The first SQLException
			// skips every table after it.
			Statement stmt = dbcon.createStatement();
		    stmt.executeUpdate(createTableTblConfig);
		    logger.debug("checkAndCreateTables() configuration table ready");
		    stmt.executeUpdate(createTableTblApplication);
		    logger.debug("checkAndCreateTables() application table ready");
		    stmt.executeUpdate(createTableTblButton);
		    logger.debug("checkAndCreateTables() button table ready");
		    stmt.executeUpdate(createTableTblAdaptor);
		    logger.debug("checkAndCreateTables() adaptor table ready");
		    stmt.executeUpdate(createTableTblCiDomain);
		    logger.debug("checkAndCreateTables() ci_domain table ready");
		    stmt.executeUpdate(createTableTblDomain);
		    logger.debug("checkAndCreateTables() domain table ready");
		    stmt.executeUpdate(createTableTblDevice);
		    logger.debug("checkAndCreateTables() device table ready");
		    stmt.executeUpdate(createTableDbVersion);
		    logger.debug("checkAndCreateTables() db_version table ready");
		} catch(SQLException e) {
			logger.fatal("SQLException occured during creating/checking tables in database! " + e.getMessage());
		}
	}
	
	/**
	 * This method checks the default configuration and creates these entries in the 
	 * database if the entry does not exists.
	 * 
	 */
	public void checkAndUpdateConfig() {
		logger.debug("checkAndUpdateConfig()");
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = dbcon.createStatement();
			rs = stmt.executeQuery("select * from tbl_configuration");
			logger.debug("checkAndUpdateConfig(): database result: '" + rs + "'");
			// get values from db query
			ArrayList<String> configsInDb = new ArrayList<String>();
			// Only the names are compared, so a default whose name is already stored keeps the
			// stored value.
			while (rs.next()) {
				configsInDb.add(rs.getString("name"));
			}
			ArrayList<DataConfig> linesToAdd = new ArrayList<DataConfig>();
			for (int i = 0; i < XciConfig.dbConfig.size(); i++) {
				boolean nameToAdd = true;
				DataConfig actConfig = XciConfig.dbConfig.get(i);
				String nameToCheck = actConfig.getName();
				// This scans the whole list for each default entry, which is fine for the few rows
				// in the table.
				for (int j = 0; j < configsInDb.size(); j++){
					String nameInDb = configsInDb.get(j);
					if (nameToCheck.equals(nameInDb)) {
						nameToAdd = false;
					}
				}
				if (nameToAdd) {
					linesToAdd.add(new DataConfig(actConfig.getName(), actConfig.getValue(), actConfig.getDescription(), actConfig.getHidden()));
				}
			}
			logger.debug("checkAndUpdateConfig(): number of lines to add: '" + linesToAdd.size() + "'");
			for (int k=0; k < linesToAdd.size(); k++) {
				DataConfig dataConfig = linesToAdd.get(k);
				// The SQLite column is declared bool but stores the flag as 1 or 0.
				int hidden = (dataConfig.getHidden())?(1):(0);
				// The values are positional: NULL lets SQLite assign cfg_id, then name, value,
				// description and hidden follow the column order in the CREATE statement. A value
				// containing a single quote ends the literal early.
				String insert = "insert into tbl_configuration VALUES(NULL, '" + dataConfig.getName() + "','" + dataConfig.getValue() + "','" + dataConfig.getDescription() + "'," + hidden +  ");";
				logger.debug("checkAndUpdateConfig(): adding line '" + insert + "'");
			    stmt.executeUpdate(insert);
			}
		} catch(SQLException e) {
			logger.error("SQLException occured during checking and updating config in database! " + e.getMessage());
		}
	}
	
	/**
	 * This method loads the adaptor information out of the database. 
	 * Every adaptor instance is created and started in its own thread.
	 */
	public void loadCapInsides() {
		logger.debug("loadCapInsides()");
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = dbcon.createStatement();
			rs = stmt.executeQuery("select * from tbl_adaptor;");
			if (logger.isDebugEnabled()){
				logger.debug("loadCapInsides(): result of query: '" + rs + "'");
			}
			while (rs.next()) {
				// get values from db query
				int ci_id = rs.getInt("ci_id");
				String name = rs.getString("name");
				String ip = rs.getString("ip");
				// An address that cannot be resolved skips that row; the later adaptors are still
				// created and started.
				InetAddress address;
				try {
					address = InetAddress.getByName(ip);
				} catch (UnknownHostException e) {
					logger.error("UnknownHostException occured during reading CAP Insides from database. " + e.getMessage());
					continue;
				}
				int port = rs.getInt("port");
				int num_char = rs.getInt("num_char");
				
				// create instance and start
				Adaptor adaptor = Adaptor.createAdaptor(ci_id, address, port, num_char);
				// Each adaptor runs in its own thread, named after its id so it can be found in
				// thread dumps and logs.
				Thread thread = new Thread(adaptor);
				thread.setName("Adaptor-" + adaptor.getId());
				thread.start();

				// print out the values for debuging
				logger.debug("\t\tCAP Inside id: " + ci_id);
				logger.debug("\t\tCAP Inside name: " + name);
				logger.debug("\t\tCAP Inside ip: " + ip);
				logger.debug("\t\tCAP Inside port: " + port);
				logger.debug("\t\tNum of chars coll: " + num_char);
				logger.debug("");
			}
		} catch(SQLException e) {
			logger.error("SQLException occured during reading CAP Insides from database. " + e.getMessage());
		}
	}
	
	/**
	 * This method loads all devices out of the database.
	 * Every device instances is created and is registered in the Deviceregistry
	 * 
	 * During creation of the device object a button list is needed. This list
	 * is loaded out of the database too. So an loop is used, to create button 
	 * list for every device.
	 */
	public void loadDevices() {
		logger.debug("loadDevices()");
		Statement stmt = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ResultSet rs2 = null;
		try {
			stmt = dbcon.createStatement();
			// This is an inner join, so a device whose cidom_id has no matching tbl_ci_domain row
			// is never loaded.
			rs = stmt.executeQuery("select tbl_device.device_id, tbl_ci_domain.ci_id, tbl_ci_domain.domain_id, tbl_device.extension, tbl_device.password, tbl_device.device_type, tbl_device.language from tbl_device, tbl_ci_domain where tbl_device.cidom_id = tbl_ci_domain.cidom_id;");
			if (logger.isDebugEnabled()) {
				logger.debug("loadDevices(): result of query '" + rs + "'");
			}
		
			while (rs.next()) {
				// get all parameter from database query
				int device_id = rs.getInt("device_id");
				int ci_id = rs.getInt("ci_id");
				int domain_id = rs.getInt("domain_id");
				String extension = rs.getString("extension");
				String password = rs.getString("password");
				String device_type = rs.getString("device_type");
				String language = rs.getString("language");
				if (logger.isDebugEnabled()) {
					logger.debug("loadDevices(): device found: device_id: '" + device_id + "', ci_id: " + ci_id 
						+ ", domain_id: " + domain_id + ", extension: " + extension + ", password (value not shown): " 
						+ (password == null?"null":"has value") + ", device_type: " + device_type + ", language: " + language);
				}
				
				// -- load all buttons for the device
				String query = "select device_id, button, xml_app_id from tbl_button where device_id = ?";
				// A new prepared statement is made for every device and the one from the previous
				// device is not closed.
				pstmt = dbcon.prepareStatement(query);
				pstmt.setInt(1, device_id);
				rs2 = pstmt.executeQuery();
				ButtonList bList = new ButtonList();
				String butListForLog = "loadDevices(): buttons configured: ";
				while (rs2.next()) {
					int xml_app_id = rs2.getInt("xml_app_id");
					int button = rs2.getInt("button");
					bList.addButton(button, xml_app_id);
					// Entries are appended with no separator, so in the log one button's text runs
					// into the next.
					butListForLog += "xml_app_id: " + xml_app_id + ", button: " + button;
				}
				if (logger.isDebugEnabled()) {
					logger.debug(butListForLog);
				}
				// -- end 
				
				// create device and register
				Device device = new Device(device_id, ci_id, domain_id, extension, password, device_type, language, bList);
				if (logger.isDebugEnabled()) {
					logger.debug("loadDevices(): parameters parsed into device object: '" + device.toString() + "'");
				}
				// loadTray looks devices up in this registry, so this method has to run before
				// loadTray.
				DeviceRegistry.getInstance().registerDevice(device);
			}
		} catch(SQLException e) {
			logger.error("SQLException occured during reading devices from database! " + e.getMessage());
		}
	}
	
	/**
	 * This method loads the ip and port of every tray out of the database.
	 * Every tray is added to the correct device.
	 */
	public void loadTray() {
		logger.info("loadTray()");
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = dbcon.createStatement();
			String queryTblTrayReg = "select * from tbl_tray_reg;";
			rs = stmt.executeQuery(queryTblTrayReg);
			if (logger.isDebugEnabled()) {
				logger.debug("loadTray(): result of query is: " + rs);
			}
			// Result of query with trays
			while (rs.next()) {
				int deviceId = rs.getInt("device_id");
				String ip = rs.getString("ip");
				int port = rs.getInt("port");
				// Tray rows whose device is not registered are skipped, not reported as errors.
				Device device = DeviceRegistry.getInstance().getByDeviceId(deviceId);
				logger.debug("loadTray(): DbConnector: deviceId: " + deviceId + ", device: " + (device == null?"null": device.toString()));
				if (device == null) {
					continue;
				}
				device.setTrayIp(ip);
				device.setTrayPort(port);
				logger.debug("loadTray(): adding tray on ip " + ip + ", port: " + port + ".");
				}
		} catch(SQLException e) {
			logger.error("SQLException occured during reading trays from database! " + e.getMessage());
		}
	}
	
	/**
	 * This method loads all connections between adaptor and domain out of the database. 
	 * Every relation is added to the correct domain object.
	 */
	public void loadCidom() {
		logger.debug("loadCidom()");
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = dbcon.createStatement();
			rs = stmt.executeQuery("select * from tbl_ci_domain;");
			if (logger.isDebugEnabled()) {
				logger.debug("loadCidom(): result of query: " + rs);
			}
			while (rs.next()) {
				// get ci_id and domain_id from database
				int adaptorId = rs.getInt("ci_id");
				int domainId = rs.getInt("domain_id");
				
				// adding relation to correct domain element
				Domain domain = DomainRegistry.getInstance().getById(domainId);
				Adaptor adaptor = AdaptorRegistry.getInstance().getById(adaptorId);
				// a row naming a domain or adaptor that was not loaded is skipped
				if (domain == null || adaptor == null) {
					logger.error("loadCidom(): domain or adaptor not loaded: adaptorId: " + adaptorId + ", domainId:" + domainId);
					continue;
				}
				domain.setToAdaptor(adaptor);
				logger.debug("loadCidom(): adding ciDom: adaptorId: " + adaptorId + ", domainId:" + domainId);
			}
		} catch(SQLException e) {
			logger.error("SQLException occured during reading Cidom from database! " + e.getMessage());
		}
	}
	
	/**
	 * This method loads all domains out of the database.
	 * The domain instances are created and each domain instance is registered
	 * in the domain registry.
	 */
	public void loadDomains() {
		logger.debug("loadDomains()");
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = dbcon.createStatement();
			rs = stmt.executeQuery("select * from tbl_domain");
			if (logger.isDebugEnabled()) {
				logger.debug("loadDomains(): result of query: " + rs);
			}
			while (rs.next()) {
				// get domain information out of the database
				int domain_id = rs.getInt("domain_id");
				String name = rs.getString("name");
				String country_code = rs.getString("country_code");
				String nat_prefix = rs.getString("nat_prefix");
				String internat_prefix = rs.getString("internat_prefix");
				String outside_access = rs.getString("outside_access");
				String area_code = rs.getString("area_code");
				String main_number = rs.getString("main_number");
				String vnr = rs.getString("vnr");

				if (logger.isDebugEnabled()) {
					logger.debug("loadDomains(): domain added with: domain_id: " + domain_id + ", name: " + name
						+ ", country_code: " + country_code + ", nat_prefix: " + nat_prefix + ", internat_prefix: "
						+ internat_prefix + ", outside_access: " + outside_access + ", area_code: " + area_code
						+ ", main_number: " + main_number + ", vnr: " + vnr);
				}
				// create domain and register
				DomainRegistry.getInstance().registerDomain(new Domain(domain_id, name, country_code,nat_prefix, internat_prefix, outside_access, area_code, main_number, vnr));
			}
		} catch(SQLException e) {
			logger.error("SQLException occured during reading domains from database! " + e.getMessage());
		}
	}
	
	/**
	 * This method loads all configurations out of the database.
	 * Every configuration is added to the configuration instance.
	 * It should be called before loadApplications(), which replaces
	 * configuration values inside the application URLs.
	 */
	public void loadConfig() {
		logger.debug("loadConfig()");
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = dbcon.createStatement();
			rs = stmt.executeQuery("select * from tbl_configuration");
			if (logger.isDebugEnabled()) {
				logger.debug("loadConfig(): result of query: " + rs);
			}
			XciConfig config = XciConfig.getInstance();
			while (rs.next()) {
				// get configuration values out of the database
				String name = rs.getString("name");
				String value = rs.getString("value");
				
				// add configuration to XciConfig object
				config.set(name, value);
				logger.debug("loadConfig(): adding: name: " + name + ", value: " + value);
			}
		} catch(SQLException e) {
			logger.error("SQLException occured during reading configuration from database! " + e.getMessage());
		}
	}
	
	/**
	 * This method loads all applications out of the database.
	 * Every application is created as instance and stored in the
	 * application registry.
	 */
	public void loadApplications() {
		logger.debug("loadApplications()");
		Statement stmt = null;
		ResultSet rs = null;
		XciConfig cfg = XciConfig.getInstance();
		try {
			stmt = dbcon.createStatement();
			rs = stmt.executeQuery("select * from tbl_application");
			if (logger.isDebugEnabled()) {
				logger.debug("loadApplications(): result of query: " + rs);
			}
			while (rs.next()) {
				// get application information out of database
				int xml_app_id = rs.getInt("xml_app_id");
				String name = rs.getString("name");
				String description = rs.getString("description");
				// Configuration names in the stored URL are replaced here, which relies on
				// loadConfig having filled XciConfig first. The column is declared url; SQLite
				// column names are case-insensitive, so "URL" matches.
				String URL = cfg.replaceConfigs(rs.getString("URL"));
				logger.debug("loadApplications(): adding application: xml_app_id: " + xml_app_id
					+ ", name: " + name + ", description: " + description + ", URL:" + URL);
				ApplicationRegistry.getInstance().registerApplication(new Application(xml_app_id, name, description, URL));
			}
		} catch(SQLException e) {
			logger.error("SQLException occured during reading applications from database! " + e.getMessage());
		}
	}


	/**
	 * This method adds an application to the database
	 * 
	 * @param name - String with name of the application
	 * @param description - String with description of the application
	 * @param applURL - String with URL of the application
	 */
	public void addApplication(String name, String description, String applURL) {
		logger.debug("addApplication()");
		PreparedStatement stmt = null;
		try {
			// NULL takes the autoincrement xml_app_id, so the arguments follow the name,
			// description and url column order.
			stmt = dbcon.prepareStatement("insert into tbl_application VALUES(NULL,?,?,?);");
			stmt.setString(1, name);
			stmt.setString(2, description);
			stmt.setString(3, applURL);
		    stmt.execute();
		    logger.debug("addApplication(): New application added! Name: " + name + ", Description: " + description + ", URL: " + applURL);
		  //close resources
		    if (stmt != null) {
				stmt.close();
			}
		} catch(SQLException e) {
		    logger.error("SQLException occured during adding applications to database! " + e.getMessage());
		}
	}
	
	/**
	 * This method updates the database version
	 * It also checks if the entry exists and decides if it should create a new entry
	 * or only update the value.
	 * 
	 * @param newDbVersion - String with database version
	 */
	public void updateDbVersion(String newDbVersion) {
		logger.debug("addApplication()");
		Statement stmt = null;
		try {
			stmt = dbcon.createStatement();
			String actVersion = getDBVersion();
			String command = null;
			// null means either that no version row exists or that reading the version failed;
			// both lead to an insert.
			if (actVersion == null) {
				command = "insert into tbl_db_version VALUES('version','" + newDbVersion + "');";
			} else {
				// The update has no where clause, so it rewrites every row of tbl_db_version.
				command = "update tbl_db_version set name = 'version', value = '" + newDbVersion + "'";		
			}
			stmt.executeUpdate(command);
		    logger.debug("updateDbVersion(): database version updated to: " + newDbVersion);
		 //close resources
		    if (stmt != null) {
				stmt.close();
			}
		} catch(SQLException e) {
		    logger.error("SQLException occured during updating database version! " + e.getMessage());
		}
	}
	
	/**
	 * This method reads the actual database version from the database
	 * 
	 * @return String with database version or null if not set.
	 */
	public String getDBVersion() {
		logger.debug("getDBVersion()");
		String dbVersion = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = dbcon.createStatement();
			rs = stmt.executeQuery("select * from tbl_db_version");
			while (rs.next()) {
				// get values out of database
				String name = rs.getString("name");
				String value = rs.getString("value");
				// check for database version entry
				if (name.equalsIgnoreCase("version")) {
					dbVersion = value;
					break;
				}
			}
			//close resources
			if (stmt != null) {
				stmt.close();
			}
		} catch(SQLException e) {
		    logger.error("SQLException occured during reading database version from database! " + e.getMessage());
		}
		return dbVersion;
	}

	
	/**
	 * This method checks if an entry exists in the database.
	 * For this check the name of the table and the name of the column and the 
	 * name of the entry is needed.
	 * 
	 * @param tableName - string with name of the table
	 * @param columnName - string with name of the column
	 * @param entryName - string with value the column is matched against (like)
	 * @return boolean result - true if entry exists, false if not
	 */
	public boolean checkStringDBEntry (String tableName, String columnName, String entryName) {
		logger.debug("checkStringDBEntry()");
		boolean exists = false;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The table and column names are concatenated into the SQL, and only the value is
			// bound. Because the match uses LIKE, % and _ in entryName act as wildcards; for
			// example "v%" matches "version".
			String query = "select * from " + tableName + " where " + columnName + " like ?";
			stmt = dbcon.prepareStatement(query);
			stmt.setString(1, entryName);
			rs = stmt.executeQuery();
			if (rs.next()) {
				exists = true;
			}
			//close resources
			if (stmt != null) {
				stmt.close();
			}
		} catch(SQLException e) {
		    logger.error("SQLException occured during checking database entry (" + entryName + ") in " + tableName + "! " + e.getMessage());
		}
		return exists;
	}

	/**
	 * This method changes an string entry in the database
	 * 
	 * @param tableName - String with name of database table
	 * @param dstColumnName - String with column name
	 * @param condition - String with the where condition
	 * @param newValue - String with new entry value
	 */
	public void updateStringDBEntry (String tableName, String dstColumnName, String condition, String newValue) {
		logger.debug("updateStringDBEntry()");
		PreparedStatement stmt = null;
		try {
			// The condition is pasted into the SQL verbatim and only newValue is bound. An empty
			// condition leaves "where" with nothing after it, and the statement fails.
			String update = "update " + tableName + " set " + dstColumnName + " = ?" + " where " + condition;
			stmt = dbcon.prepareStatement(update);
			stmt.setString(1, newValue);
			stmt.executeUpdate();
			logger.debug("updateStringDBEntry(): " + dstColumnName + " updated to '" + newValue + "' in " + tableName + " where " + condition);
		  //close resources
		    if (stmt != null) {
				stmt.close();
			}
		} catch(SQLException e) {
		    logger.error("SQLException occured during updating " + dstColumnName + " to '" + newValue + "' in " + tableName + " where " + condition);
		}
	}

	/**
	 * This method changes an entry with the given sql statement 
	 * 
	 * @param sql - String with sql statement
	 * @return boolean result of updating the database
	 */
	public boolean runDBUpdate (String sql) {
		// Returns true unless executeUpdate throws, even when no row changed.
		boolean result = true;
		try {
			Statement stmt = dbcon.createStatement();
			stmt.executeUpdate (sql);
			stmt.close();
		}catch (SQLException e){
			logger.fatal("runDBUpdate: SQLException occured during updating database! (" + sql + ")", e);
			result = false;
		}
		return result;
	}

	/**
	 * Returns the xml_app_id of the application with the given name, or 0 if none is found.
	 */
	public int queryXmlAppId(String name) {
		ResultSet rs = null;
		PreparedStatement stmt = null;
		// 0 means "not found". SQLite autoincrement ids start at 1, so 0 cannot be confused with a
		// real id.
		int xmlAppId = 0;
		String query = "SELECT xml_app_id FROM tbl_application WHERE name=?";
		try {
			stmt = dbcon.prepareStatement(query);
			stmt.setString(1, name);
			rs = stmt.executeQuery();
			if(rs.next()){
				xmlAppId = rs.getInt("xml_app_id");
			}
			//close resources
			rs.close();
			stmt.close();
		}catch (SQLException e){
			logger.fatal("queryXmlAppId(): SQLException occured during querying xml_app_Id: (" + query + ", name='" + name + "')", e);
		}
		return xmlAppId;
	}

	/**
	 * Builds one CREATE TABLE IF NOT EXISTS statement from column definitions; for example t with
	 * "a int" and "b text" gives "CREATE TABLE IF NOT EXISTS t (a int, b text)". Returns true when
	 * it ran without an SQLException, including when the table already existed.
	 */
	public boolean addTable(String tableName, String ... columns){
		boolean retVal = false;
		logger.debug("addTable()");
		Statement stmt = null;
		StringBuilder create = new StringBuilder();
		create.append("CREATE TABLE IF NOT EXISTS ");
		create.append(tableName);
		create.append(" (");
		for(String column : columns)
		{
			create.append(column);
			create.append(", ");
		}
		// Every column adds ", ", so the two trailing characters are cut from the end.
		create.deleteCharAt(create.length() - 1);	//remove space
		create.deleteCharAt(create.length() - 1);	//remove ,
		create.append(")");
		try {
			stmt = dbcon.createStatement();
			stmt.executeUpdate(create.toString());
			logger.debug("addTable() " + tableName +" successfully added.");
			retVal = true;
		} catch(SQLException e) {
			logger.fatal("SQLException occured during adding "+ tableName + " table to database! " + e.getMessage());
		}
		return retVal;
	}

	/**
	 * Inserts one row whose columns are the map keys, with all values bound as strings. For
	 * example {name=x} gives "INSERT INTO t ('name') values (?)".
	 */
	public boolean insertRow(String tableName, HashMap<String, String> params)
	{
		boolean retVal = false;
		StringBuilder insert = new StringBuilder();
		StringBuilder columns = new StringBuilder();
		StringBuilder values = new StringBuilder();
		ArrayList<String> valueList = new ArrayList<String>();
		insert.append("INSERT INTO ");
		insert.append(tableName);
		insert.append(" ");
		String temp = null;
		// Column names and values are collected in the same pass over the keys, so placeholder i
		// always matches the value of the i-th column, whatever the HashMap order is.
		Iterator<String> it = params.keySet().iterator();
		while(it.hasNext())
		{
			temp = it.next();
			columns.append("'");
			columns.append(temp);
			columns.append("',");
			values.append("?,");
			valueList.add(params.get(temp));
		}
		// Removes the trailing comma left after the last column and the last placeholder.
		columns.deleteCharAt(columns.length()-1);
		values.deleteCharAt(values.length()-1);
		insert.append("(");
		insert.append(columns.toString());
		insert.append(") values (");
		insert.append(values);
		insert.append(")");
		PreparedStatement stmt = null;
		try {
			stmt = dbcon.prepareStatement(insert.toString());
			for (int i = 0; i < valueList.size(); i++) {
				stmt.setString(i + 1, valueList.get(i));
			}
			stmt.executeUpdate();
			logger.debug("insertRow() insert into " + tableName +" was successful.");
			retVal = true;
		} catch(SQLException e) {
			logger.fatal("SQLException occured during inserting into "+ tableName + " table! " + e.getMessage());
		}
		return retVal;
	}
}

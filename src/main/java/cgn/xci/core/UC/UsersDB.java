package cgn.xci.core.UC;

import cgn.xci.core.Device.Device;
import cgn.xci.core.Device.DeviceRegistry;
import cgn.xci.core.XciController.XciConfig;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedList;

import org.apache.log4j.Logger;

/** Keeps the UC users per canonical device
 * <ul>
 * <li>Create/update the local database table tbl_uc_reg
 * <li>Handle users and their devices inside the map and the DB
 * </ul>
 */
class UsersDB {
	// log4j
	private static Logger logger = Logger.getLogger(UsersDB.class);
	
	/** map for canonical device -> user */
	private final HashMap<String, User> canonMap;

	/**
	 * Loading authenticates every stored user, so construction can take as long as all those
	 * logins. Rows whose device is not yet in DeviceRegistry are deleted from the table.
	 */
	public UsersDB() {
		canonMap = new HashMap<String, User>();
		loadFromDB();
	}
	
	/**
	 * @param device - device.canonical
	 * @return user for the device or null
	 */
	public User getUser(String device) {
		User rv = null;

		logger.debug("getUser: device: " + device);
		synchronized (canonMap) {
			rv = canonMap.get(device);
		}
		return rv;
	}
	
	/**
	 * Put User in HashMap and Write a new Line to DB
	 * 
	 * @param u - parameter for user
	 * 
	 * @return old user or null
	 */
	public User addUser(User u) {		
		if (u == null) {
			logger.error("addUser(): user is null!");
			return null;
		}
		
		// The canonical device is the map key and the table's primary key. Users without one are
		// rejected and nothing changes.
		String device = u.getCanonicalDevice();
		if (device == null) {
			logger.error("addUser(): device is null!");
			return null;
		}
				
		// replace old entry in canonical map
		User old = null;
		synchronized (canonMap) {
			old = canonMap.put(device, u);
		}
		// An existing row is updated rather than inserted, since a second INSERT for the same
		// device_canonical would violate the primary key. The old user is returned whether or not
		// the update succeeds.
		if (old != null) {
			if (old == u)
				logger.warn("addUser: user ("+u.getUsername()+") for device ("+device+") already added.");
			else
				logger.warn("addUser: a user ("+u.getUsername()+") for device ("+device+") already added ("+old.getUsername()+").");
			updateUser(u);
			return old;
		}
		
		// add new record to the UC server registration list
		// TODO put that into the synchronized loop?
		boolean result = runDBUpdate(
			"INSERT INTO tbl_uc_reg values (?, ?, ?)",
			device, u.getUsername(), u.getPassword());
		// The user stays in the map even when the insert fails. It is then active until restart
		// but is not reloaded afterwards.
		if (!result) {
			logger.error("addUser(): user ("+u.getUsername()+") for device ("+device+") could not be stored in the DB.");
		}
		
		return null;
	}
	
	/**
	 * Removes the user of the given device from the map and, if it was there, from the DB
	 * 
	 * @param device - canonical device of the user to be deleted
	 * 
	 * @return old user or null
	 */
	public User delUser(String device) {	// TODO null/param-check?
		
		// remove old entry in canonical map
		User old = null;
		synchronized (canonMap) {
			old = canonMap.remove(device);
		}
		if (old == null)
			logger.warn("delUser(): user  for device ("+device+") is null.");
		else {
			// The row is deleted only if the map held a user for the device. A failed delete is
			// logged by runDBUpdate but does not change the return value.
			runDBUpdate("DELETE FROM tbl_uc_reg WHERE device_canonical=?", device);
		}
		return old;
	}
	
	/**
	 * Set the username and password of an existing line
	 * from a user through it's device
	 * 
	 * @param u - user with new password
	 * 
	 * @return true user updated, false error by update
	 */
	private boolean updateUser(User u) {
		if (u == null) {
			logger.error("updateUser(): null user!");
			return false;
		}
		
		String device = u.getCanonicalDevice();
		if (device == null) {
			logger.error("updateUser(): device is null!");
			return false;
		}

		// The password column is NOT NULL, so a null password is refused before touching the DB.
		if (u.getPassword() == null) {
			logger.error("updateUser(): null plain uc password for device ("+device+").");
			return false;
		}		
		return runDBUpdate(
			"UPDATE tbl_uc_reg SET "+
			"username = ?, "+
			"password = ? "+
			"WHERE device_canonical = ?",
			u.getUsername(), u.getPassword(), device);
	}

	/* Synchronized object for Database */
	private final Object dbLock = new Object();
	
	/**
	 * Writes the SQL statement to the database if it is free (using dbLock)
	 * 
	 * @param sql value for SQL statement
	 * @param params values for the statement's placeholders
	 * 
	 * @return true on success
	 */
	private boolean runDBUpdate(String sql, String... params) {
		// Opens a new connection per call and closes it even after a failure. Parameters are bound
		// as strings to the placeholders in order; JDBC indexes start at 1, so params[0] fills the
		// first "?".
		boolean result = true;
		synchronized (dbLock) {
			Connection dbcon = null;
			try {
				dbcon = DriverManager.getConnection(XciConfig.getUCDbConnection());
				PreparedStatement stmt = dbcon.prepareStatement(sql);
				for (int i = 0; i < params.length; i++)
					stmt.setString(i + 1, params[i]);
				stmt.executeUpdate();
			} catch (SQLException e) {
				logger.fatal("runDBUpdate: SQLException occured during modifying tbl_uc_reg table! ("+sql+")", e);
				result=false;
			}

			if (dbcon != null)
				try {
					dbcon.close();
				} catch (SQLException ex) {
					logger.fatal("runDBUpdate: SQLException occured during close connection to database! ("+sql+")", ex);
				}
		}
		return result;
	}
	
	/**
	 * Loads User from database 'tbl_uc_reg' by SQL statement "SELECT * FROM tbl_uc_reg;" into 'canonMap'
	 */
	private void loadFromDB() {
		logger.debug("loadFromDB()");
		Statement stmt = null;
		Connection dbcon = null;
		ResultSet rs = null;
		
		// The map is filled without its lock because it is not yet visible to other threads during
		// construction.
		boolean alwaysLoggedOn = XciConfig.getInstance().getUCSessionTime() == 0;
		
		// list with failed users/devices
		LinkedList<String> devicesFailed = new LinkedList<String>();
		
		// create the table (if not exists)
		try {
			dbcon = DriverManager.getConnection(XciConfig.getUCDbConnection());
			stmt = dbcon.createStatement();
			stmt.executeUpdate("CREATE TABLE IF NOT EXISTS tbl_uc_reg (device_canonical varchar(30) primary key, username varchar(40) not null, password varchar(40) not null )");
			logger.debug("loadFromDB() tbl_uc_reg table ready");
			
			// query all registered lines
			String queryTblUcReg = "SELECT * FROM tbl_uc_reg;";
			rs = stmt.executeQuery(queryTblUcReg);
			if (logger.isDebugEnabled())
				logger.debug("loadFromDB(): result of query is: "+rs);
				
				// iterate through the result of the query
				while (rs.next()) {
				
				// temporary values for storage of device and user and his password
				String deviceCan = rs.getString("device_canonical");
				String name = rs.getString("username");
				String password = rs.getString("password");

				// get main reference to device
				Device d = DeviceRegistry.getInstance().getByCanonical(deviceCan);
				if (d == null) {
					logger.error("loadFromDB: device not found: "+deviceCan);
					devicesFailed.add(deviceCan);
					continue;
				}
				
				// load user for UC server
				User u = new User(name, password, deviceCan);
				
				// and authenticate using database credentials
				User.AuthenticationStatus authStatus = u.authenticate(alwaysLoggedOn);
				// Only FAILED and EXPIRED discard a row; any other status keeps the user in the
				// map.
				if (authStatus == User.AuthenticationStatus.AUTH_FAILED || authStatus == User.AuthenticationStatus.AUTH_EXPIRED) {
					logger.error("loadFromDB: login failed for user (lin): "+name+", device: "+deviceCan);
					devicesFailed.add(deviceCan);
					continue;
				}
				
				// successfully logged in = store this user
				canonMap.put(deviceCan, u);
				logger.debug("loadFromDB(): added user "+name+" to device: "+deviceCan+".");
			}
		} catch (SQLException e) {
			logger.fatal("SQLException occured during creating/checking tbl_uc_reg table in database! ", e);
		}
		
		// cleanup
		if (rs != null)
			try {
				rs.close();
			} catch (SQLException ex) {
				logger.fatal("loadFromDB: SQLException occured during close ResultSet!", ex);
			}
		// The deletes run after the result set is closed, not while iterating it. They need the
		// open connection; if connecting failed, nothing is deleted. If the scan broke off with an
		// SQLException, the devices collected so far are still deleted.
		if (stmt != null && dbcon != null)
			for (String deCan : devicesFailed) {
				try (PreparedStatement del = dbcon.prepareStatement("DELETE FROM tbl_uc_reg WHERE device_canonical=?")) {
					del.setString(1, deCan);
					del.executeUpdate();
				} catch (SQLException e) {
					logger.error("loadFromDB(): SQLException in delete device '"+deCan+"'.", e);
				}
			}
		
		if (dbcon != null)
			try {
				dbcon.close();
			} catch (SQLException ex) {
				logger.fatal("loadFromDB: SQLException occured during close connection to database!", ex);
			}
	}
}

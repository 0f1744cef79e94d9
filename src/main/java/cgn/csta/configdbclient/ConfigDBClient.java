package cgn.csta.configdbclient;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import cgn.csta.configdbclient.exception.ConfigDBException;
import cgn.xci.core.XciController.XciConfig;

/**
 * Reads configuration parameters from the config DB (the MySQL-type server on this machine,
 * database XciConfig.getDbName(), login XciConfig.getDbLogin()). A connection is opened per read,
 * so the client can be built while the database is down.
 */
public class ConfigDBClient {

	private static Logger logger = Logger.getLogger(ConfigDBClient.class);

	/**
	 * Only used to tag log lines and exception messages with the caller's name.
	 */
	private String component;

	public ConfigDBClient(String component) {
		this.component = component;
	}

	/**
	 * Host and port are fixed. Only the database name comes from XciConfig, and it is read again
	 * on every call.
	 */
	private String getUrl() {
		return "jdbc:mariadb://localhost:3306/" + XciConfig.getDbName();
	}

	/**
	 * @return the value of the parameter, or null if it is not set for the component type
	 */
	public String readConfig(String name, String componentType) throws ConfigDBException {
		// A connection is opened per call and closed by try-with-resources, even when the query
		// throws, so no connection outlives a read.
		try (Connection con = DriverManager.getConnection(getUrl(), XciConfig.getDbLogin(), XciConfig.getDbPassword());
				PreparedStatement ps = con.prepareStatement(
						"SELECT value FROM tbl_config WHERE name = ? AND component_type = ?")) {
			ps.setString(1, name);
			ps.setString(2, componentType);
			try (ResultSet rs = ps.executeQuery()) {
				// Only the first matching row counts. No row and a SQL NULL value both give null.
				String value = rs.next() ? rs.getString(1) : null;
				logger.debug(component + ": readConfig(" + name + ", " + componentType + ") = " + value);
				return value;
			}
		} catch (SQLException ex) {
			// Every SQLException, including a failed connect, becomes a checked ConfigDBException
			// naming the parameter and the component.
			throw new ConfigDBException("readConfig(" + name + ", " + componentType + ") failed for "
					+ component, ex);
		}
	}
}

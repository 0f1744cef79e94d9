package cgn.csta.configdbclient.exception;

/**
 * A configuration parameter could not be read from the config DB.
 */
public class ConfigDBException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The cause is kept so the SQL error stays visible in stack traces.
	 */
	public ConfigDBException(String message, Throwable cause) {
		super(message, cause);
	}
}

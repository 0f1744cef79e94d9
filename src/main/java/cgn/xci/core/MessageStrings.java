/*
 * Holds fixed message texts as public string constants, some for general request errors and the
 * MSG_UC_ ones for UC login and user handling. As compile-time constants they are inlined into
 * every class that references them, so changing a text means recompiling those classes too.
 */
package cgn.xci.core;

public class MessageStrings {

	public static final String MSG_NO_SUCH_MESSAGE				= "No such message";
	public static final String MSG_INVALID_PARAMETERS			= "Invalid parameters";
	public static final String MSG_AUTHENTICATION_FAILED		= "Authentication failed";
	public static final String MSG_DEVICE_NOT_FOUND				= "Device not found!";
	public static final String MSG_USER_NOT_FOUND				= "User not found!";
	public static final String MSG_UNKNOWN_MESSAGE 				= "Unknown message!";
	public static final String MSG_NOT_SUPPORTED 				= "Not supported!";
	public static final String MSG_UC_PASSWORD_MISSING 			= "Password missing for UC login!";
	public static final String MSG_UC_CANT_CREATE_USER 			= "Can't create UC user!";
	public static final String MSG_UC_AUTHENTICATION_FAILED 	= "Authentication failed for UC!";
	public static final String MSG_UC_LOGGED_IN		 			= "Logged in!";
	public static final String MSG_UC_AUTHENTICATION_IN_PROGRESS		 			= "Authentication is still in progress!";
	public static final String MSG_UC_SERVER_NOT_AVAILABLE		 			= "UC server not available!";
	public static final String MSG_UC_PASSPHRASE_MUST_BE_CHANGED = "Passphrase must be changed";

	
	
}

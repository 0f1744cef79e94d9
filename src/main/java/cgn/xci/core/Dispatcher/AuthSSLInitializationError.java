package cgn.xci.core.Dispatcher;

/**
 * Thrown when the SSL context for outbound HTTP requests cannot be set up.
 */
public class AuthSSLInitializationError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so the setup code can throw it without callers declaring it.
	 */
	public AuthSSLInitializationError(String message) {
		super(message);
	}
}

/*
 * Declares a three-value state enum inside an otherwise empty class.
 */
package cgn.xci.core.Device;

public class MenuLoader {
	enum State {
		INACTIVE, WAITING_FOR_KEY, LOADED
	}

}

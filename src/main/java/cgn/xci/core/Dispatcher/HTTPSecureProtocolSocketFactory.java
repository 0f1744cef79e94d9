/*
 * Declares a public class with no fields or methods.
 */
package cgn.xci.core.Dispatcher;

public class HTTPSecureProtocolSocketFactory {
}

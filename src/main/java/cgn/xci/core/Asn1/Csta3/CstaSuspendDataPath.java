/*
 * Declares no members; the suspend-data-path request and response have their own classes.
 */
package cgn.xci.core.Asn1.Csta3;

public class CstaSuspendDataPath {

}

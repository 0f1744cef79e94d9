/*
 * Declares an empty type with no fields, methods or AcseApdu parent.
 */
package cgn.xci.core.Asn1.Acse;

public class AbrqApdu {
}

/*
 * Returns the SHA-1 digest of a string's ISO-8859-1 bytes as 40 lowercase hex characters, or null
 * if the algorithm or charset is unavailable.
 */
package cgn.xci.core;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;
import org.apache.log4j.Logger;

public class Util {
    private static Logger logger = Logger.getLogger(Util.class);

    public static String SHA1(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.reset();
            // Characters that ISO-8859-1 cannot encode become '?' before hashing.
            md.update(text.getBytes("iso-8859-1"));
            return new String(Hex.encodeHex(md.digest()));
        } catch (NoSuchAlgorithmException ex) {
            logger.error("", ex);
        } catch (UnsupportedEncodingException ex) {
            logger.error("", ex);
        }
        return null;
    }
}

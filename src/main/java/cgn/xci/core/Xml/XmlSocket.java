/*
 * Exchanges one text line per message over a socket. Its writer and reader are created on first
 * use. Writes and reads take separate locks, so a read and a write can overlap, but two writes, or
 * two reads, cannot interleave. Debug logging hides credential element values, and close takes all
 * locks before closing the streams and the socket.
 */
package cgn.xci.core.Xml;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * XML socket communication
 *
 */
public class XmlSocket {

    private static Logger logger = Logger.getLogger(XmlSocket.class);
    private final Socket socket;

    private PrintWriter pw = null;
    private BufferedReader br = null;

    public XmlSocket(final Socket s) {

        this.socket = s;
    }

    /**
     * Matches only the exact lowercase tags, without attributes; <auth>x</auth> becomes
     * <auth>VALUE_NOT_SHOWN</auth>. A null line is returned as null.
     */
    private String passwordFilter(String line) {

        if (line == null) {
            return null;
        }

        //handle <auth>
        if (line.contains("<auth>")) {

            line = line.replaceAll("<auth>[^<]*</auth>", "<auth>VALUE_NOT_SHOWN</auth>");
        }

        //handle <authEncoded>
        if (line.contains("<authEncoded>")) {

            line = line.replaceAll("<authEncoded>[^<]*</authEncoded>", "<authEncoded>VALUE_NOT_SHOWN</authEncoded>");
        }

        //handle <ucPassword>
        if (line.contains("<ucPassword>")) {

            line = line.replaceAll("<ucPassword>[^<]*</ucPassword>", "<ucPassword>VALUE_NOT_SHOWN</ucPassword>");
        }

        //handle <ucPasswordEncoded>
        if (line.contains("<ucPasswordEncoded>")) {

            line = line.replaceAll("<ucPasswordEncoded>[^<]*</ucPasswordEncoded>", "<ucPasswordEncoded>VALUE_NOT_SHOWN</ucPasswordEncoded>");
        }

        return line;
    }

    private final Object writeLock = new Object();

    public void write(String outs) {

        synchronized (writeLock) {

            // If the output stream cannot be obtained, the message is dropped and logged; pw stays
            // null, so the next write tries again.
            if (pw == null) {

                try {
                    pw = new PrintWriter(socket.getOutputStream());
                }
                catch (IOException ex) {
                    logger.error("write(): IOException!", ex);
                    return;
                }
            }

            // println appends a line separator, so each message ends where the peer's readLine
            // stops; a message that contains line breaks is read back as several lines.
            pw.println(outs);

            if (logger.isDebugEnabled()) {
                logger.debug("write(): " + passwordFilter(outs));
            }

            pw.flush();
        }
    }

    private final Object readLock = new Object();

    public String read() {

        String inl = null;

        synchronized (readLock) {
            try {

                if (br == null) {

                    final InputStreamReader isr = new InputStreamReader(socket.getInputStream());
                    br = new BufferedReader(isr);
                }

                // Returns null both at end of stream and after an IOException.
                inl = br.readLine();
            }
            catch (IOException ex) {

                logger.error("read(): IOException!", ex);
            }

        }

        //only log the read line
        if (logger.isDebugEnabled()) {

            logger.debug("read(): " + passwordFilter(inl));
        }
        return inl;
    }

    public void close() {

        // Takes the locks in the order socket, read, write. A read blocked in readLine holds
        // readLock, so close waits until that read returns.
        synchronized (socket) {

            synchronized (readLock) {

                synchronized (writeLock) {

                    try {

                        if (br != null) {
                            br.close();
                        }

                        if (pw != null) {
                            pw.close();
                        }

                        socket.close();
                    }
                    catch (IOException ex) {
                        logger.error("close(): IOException!", ex);
                    }
                }
            }
        }
    }
}

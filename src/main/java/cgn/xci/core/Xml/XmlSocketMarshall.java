/*
 * Adds object messages on top of the line socket. readMessage reads one line and unmarshalls it
 * with the given XmlMarshallerIF. writeMessage marshalls an object and writes it as one line,
 * optionally after an HTTP 200 status line and a blank line. Each failure is logged and ends the
 * call, and readMessage then returns null.
 */
package cgn.xci.core.Xml;

import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * XmlSocketMarshall
 *
 * offers read and write XML messages with xmlMarshaller
 */
public class XmlSocketMarshall extends XmlSocket {

    private static Logger logger = Logger.getLogger(XmlSocketMarshall.class);

    /**
     * A status line and an empty line, so the XML that follows in the same write becomes the
     * response body.
     */
    private static String httpHeaderString = "HTTP/1.1 200 OK\r\n\r\n";
    
    private XmlMarshallerIF xmlMarshaller;

    public XmlSocketMarshall(final Socket s, XmlMarshallerIF m) {
        super(s);
        
        this.xmlMarshaller = m;
    }

    /**
     * 
     * @return null on error (e.g. read or unmarshal error)
     */
      public Object readMessage() {

        if (xmlMarshaller == null) {
            logger.error("readMessage(): no xml marshaller!");
            return null;
        }

        // try to read a line
        final String r = super.read();

        // Null means end of stream or a read IOException.
        if (r == null) {
            logger.error("readMessage(): read failed!");
            return null;
        }

        //unmarshall message (null on error)
        return xmlMarshaller.unmarshall(r);
    }

    public void writeMessage(Object o, boolean httpHeaderNeeded) {

        if (o == null) {
            logger.error("writeMessage(): null message!");
            return;
        }
        
        if (xmlMarshaller == null) {

            logger.error("writeMessage(): no xml marshaller!");
            return;
        }

        final String xml = xmlMarshaller.marshall(o);
        
        if (xml == null) {

            logger.error("writeMessage(): marshall failed!");
            return;
        }

        String httpHeader = "";

        if (httpHeaderNeeded) {
            httpHeader = httpHeaderString;
        }
        
        super.write(httpHeader + xml);
    }
}

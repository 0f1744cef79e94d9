/*
 * Converts xci-package messages to and from XML for XmlSocketMarshall, through XmlMarshallerIF.
 * One JAXB context is built when the class loads, and each instance makes its own marshaller and
 * unmarshaller from it. Calls on each are serialized with synchronized blocks, since JAXB
 * marshallers are not thread-safe. Both operations return null on failure; unmarshall logs the
 * input with credential values masked.
 */
package cgn.xci.core.Xml;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.sax.SAXSource;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class XciXmlParser implements XmlMarshallerIF {

    private static Logger logger = Logger.getLogger(XciXmlParser.class);
    /**
     * Null when building the context failed; the constructor then refuses to create instances.
     */
    final static JAXBContext context = initContext();
    private final Marshaller marshaller;
    private final Unmarshaller unmarshaller;
    
    
    private static JAXBContext initContext() {

        try {

            return JAXBContext.newInstance("cgn.msg.xml.xci");
        }
        catch (JAXBException e) {

            logger.fatal("XciXmlParser(): JAXBContext could not be created! ", e);
        }
        
        return null;
    }

    /**
     * Throws when the static context is missing, which makes XciController.getXciXmlParser log and
     * return null.
     */
    public XciXmlParser() throws Exception {

        if (context == null) {

            throw new Exception("JAXBContext was not created!");
        }

        marshaller = context.createMarshaller();
        unmarshaller = context.createUnmarshaller();
    }

    @Override
    public String marshall(Object o) {
        
        StringWriter strWriter = new StringWriter();

        try {

            synchronized (marshaller) {

                marshaller.marshal(o, strWriter);
            }
        }
        catch (JAXBException e) {

            logger.fatal("marshall(): marshall failed! ", e);

            return null;
        }

        return strWriter.toString();
    }

    /**
     * Returns the xml with the values of its auth and password elements masked, for logging.
     */
    public static String maskSecrets(String xml) {
        // Masks any element whose name contains auth or password, in any case and without
        // attributes. For example, <userPassword>abc</userPassword> becomes
        // <userPassword>***</userPassword>. The \2 back-reference requires the matching closing
        // tag, and content containing '<' is left as it is.
        return xml.replaceAll("(?i)(<(\\w*(?:auth|password)\\w*)>)[^<]*(</\\2>)", "$1***$3");
    }

    @Override
    public Object unmarshall(String xml) {
        
        Object o = null;

        try {
            // Create XML reader
            final XMLReader reader = XMLReaderFactory.createXMLReader();
            // External entities are turned off here too, using Parser's helper.
            Parser.disableExternalEntities(reader);

            // Set up XMLReader
            final InputSource is = new InputSource(new StringReader(xml));

            // Set up SAX source
            final SAXSource source = new SAXSource(reader, is);

            synchronized (unmarshaller) {

                // Unmarshal
                o = unmarshaller.unmarshal(source);
            }
        }
        catch (Exception e) {

            logger.error("unmarshall(): Unmarshalling xml message failed. Xml: " + maskSecrets(xml), e);

            return null;
        }

        return o;
    }
}

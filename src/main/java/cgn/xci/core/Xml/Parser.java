/*
 * Wraps JAXB for two generated message packages, csta3 and xci, each with its own lazily built
 * context. Marshalling turns a bean into an XML string. Unmarshalling parses CSTA XML through a
 * SAX filter that puts every element into the ECMA-323 ed5 namespace, so the elements bind to the
 * csta3 classes whatever namespace the input uses. Every failure is logged and reported as null.
 * disableExternalEntities is also used by XciXmlParser.
 */
package cgn.xci.core.Xml;

import cgn.msg.xml.csta3.ObjectFactory;
import cgn.xci.core.XciController.XciConfig;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.sax.SAXSource;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLFilter;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Wrapper class for JAXB access
 */
public class Parser {

    private static Logger logger = Logger.getLogger(Parser.class);
    private static JAXBContext jc = null;
    private static JAXBContext jcForUc = null;
    
    /**
     * The private data xml fragment containing the configured application id.
     */
    public static String siemensPrivData = "<manufacturer>Siemens CAP</manufacturer>" + "<category>"
            + "<iOServicesServ>" + "<applicationId>" + XciConfig.getInstance().getAppId() + "</applicationId>"
            + "</iOServicesServ>" + "</category>";

    /**
     * Returns null when the context cannot be built; a later call tries again, because jc is still
     * null.
     */
    public static JAXBContext getJAXBContext() {

        if (jc == null) {
            createJAXBContext();
        }

        return jc;
    }
    
    public static JAXBContext getJAXBContextForUc() {
        
        if(jcForUc == null) {
            createJAXBContextForUc();
        }
        
        return jcForUc;
    }

    /**
     * Static synchronized, so it locks on Parser.class. The package is resolved with the class
     * loader of its ObjectFactory, the loader that holds the generated classes. On JAXBException
     * jc stays null.
     */
    private static synchronized void createJAXBContext() {
        try {
            ClassLoader cl = ObjectFactory.class.getClassLoader();
            jc = JAXBContext.newInstance("cgn.msg.xml.csta3", cl);
        }
        catch (JAXBException e) {
            logger.fatal("createJAXBContext(): JAXBContext could not created! ", e);
        }
    }
    
    private static synchronized void createJAXBContextForUc() {

        try {

            // Same as createJAXBContext, but for the xci package, and it fills jcForUc.
            ClassLoader cl = cgn.msg.xml.xci.ObjectFactory.class.getClassLoader();
            jcForUc = JAXBContext.newInstance("cgn.msg.xml.xci", cl);
        }
        catch (JAXBException e) {

            logger.fatal("createJAXBContextForUc(): JAXBContext could not created! ", e);
        }
    }

    /**
     * Turns off resolving of external entities and DTDs on the reader,
     * where the parser supports it.
     */
    static void disableExternalEntities(XMLReader reader) {
        // Stops the reader from fetching external general entities, external parameter entities
        // and external DTDs; features a reader does not know are skipped.
        setFeatureQuietly(reader, "http://xml.org/sax/features/external-general-entities", false);
        setFeatureQuietly(reader, "http://xml.org/sax/features/external-parameter-entities", false);
        setFeatureQuietly(reader, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }

    /**
     * An unsupported feature only gets a debug log line, and the reader keeps its own default for
     * it.
     */
    private static void setFeatureQuietly(XMLReader reader, String feature, boolean value) {
        try {
            reader.setFeature(feature, value);
        }
        catch (SAXException e) {
            logger.debug("setFeatureQuietly(): feature not supported: " + feature);
        }
    }

    /**
     * Builds the xml string for a java bean object.
     *
     */
    public static String marshallObject(Object o) {

        String xml = null;

        try {          
            // Returns null when no context can be built or the marshal call throws, so callers
            // must check for null.
            if (jc == null) {
                createJAXBContext();
            }
            if (jc == null)
                return null;
                
            Marshaller marshaller = jc.createMarshaller();

            StringWriter strWriter = new StringWriter();

            marshaller.marshal(o, strWriter);

            xml = strWriter.toString();
        }
        catch (JAXBException e) {

            logger.error("marshallObject(): Marshalling object failed. Object: " + o.toString(), e);
        }

        return xml;
    }

    /**
     * Same as marshallObject, but with the xci context.
     */
    public static String marshallObjectForUc(Object o) {

        String xml = null;

        try {
            
            if(jcForUc == null) {
                createJAXBContextForUc();
            }
            if (jcForUc == null)
                return null;
            
            Marshaller marshaller = jcForUc.createMarshaller();

            StringWriter strWriter = new StringWriter();

            marshaller.marshal(o, strWriter);

            xml = strWriter.toString();
        }
        catch (JAXBException e) {

            logger.error("marshallObjectForUc(): Marshalling object failed. Object: " + o.toString(), e);
        }

        return xml;
    }

    /**
     * Builds the java bean object from the xml string.
     *
     * @param xml The xml message to unmarshall.
     * @return The java bean object.
     */
    public static Object unmarshallXml(String xml) {

        Object o = null;

        try {

            // Any exception, including one from building the reader or the context, is caught
            // below; the whole input XML is logged and null is returned.
            if (jc == null) {
                createJAXBContext();
            }
            
            Unmarshaller unmarshaller = jc.createUnmarshaller();

            // Create XML reader
            XMLReader reader = XMLReaderFactory.createXMLReader();
            disableExternalEntities(reader);

            // Create filter
            XMLFilter filter = new XMLFilterImpl(reader) {

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes)
                        throws SAXException {

                    // Only the namespace URI of start elements is replaced; localName, qName and
                    // attributes pass through unchanged.
                    super.startElement("http://www.ecma-international.org/standards/ecma-323/csta/ed5",
                            localName, qName, attributes);
                }
            };

            // Set up XMLReader
            InputSource is = new InputSource(new StringReader(xml));

            // Set up SAX source
            SAXSource source = new SAXSource(filter, is);

            // Unmarshal
            o = unmarshaller.unmarshal(source);
        }
        catch (Exception e) {

            logger.error("unmarshallXml(): Unmarshalling xml message failed. Xml: " + xml, e);

        }

        return o;
    }

}

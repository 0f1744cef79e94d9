/*
 * Two-way conversion between message objects and XML strings.
 */
package cgn.xci.core.Xml;

public interface XmlMarshallerIF {

    public String marshall(Object o);
    public Object unmarshall(String xml);
}

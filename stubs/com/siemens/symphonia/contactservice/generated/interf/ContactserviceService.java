// Stand-in for the UC server's client proxy (plain JAX-WS/JAXB code written for the UC stand-in in stubs/).
package com.siemens.symphonia.contactservice.generated.interf;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;

@WebServiceClient(name = "ContactserviceService", targetNamespace = "http://uc.stub/contactservice", wsdlLocation = "ContactserviceService.wsdl")
public class ContactserviceService extends Service {

    public static final QName SERVICE = new QName("http://uc.stub/contactservice", "ContactserviceService");
    public static final QName PORT = new QName("http://uc.stub/contactservice", "ContactservicePort");

    private static URL wsdl() {
        URL url = ContactserviceService.class.getClassLoader().getResource("ContactserviceService.wsdl");
        if (url == null) {
            throw new WebServiceException("ContactserviceService.wsdl not on class path");
        }
        return url;
    }

    public ContactserviceService() {
        super(wsdl(), SERVICE);
    }

    public ContactserviceService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    @WebEndpoint(name = "ContactservicePort")
    public ContactservicePortType getContactservicePort() {
        return super.getPort(PORT, ContactservicePortType.class);
    }
}

// Stand-in for the UC server's client proxy (plain JAX-WS/JAXB code written for the UC stand-in in stubs/).
package com.siemens.symphonia.contactservice.generated.interf;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;

@WebServiceClient(name = "ContactserviceConfigurationService", targetNamespace = "http://uc.stub/contactservice", wsdlLocation = "ContactserviceConfigurationService.wsdl")
public class ContactserviceConfigurationService extends Service {

    public static final QName SERVICE = new QName("http://uc.stub/contactservice", "ContactserviceConfigurationService");
    public static final QName PORT = new QName("http://uc.stub/contactservice", "ContactserviceConfigurationPort");

    private static URL wsdl() {
        URL url = ContactserviceConfigurationService.class.getClassLoader().getResource("ContactserviceConfigurationService.wsdl");
        if (url == null) {
            throw new WebServiceException("ContactserviceConfigurationService.wsdl not on class path");
        }
        return url;
    }

    public ContactserviceConfigurationService() {
        super(wsdl(), SERVICE);
    }

    public ContactserviceConfigurationService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    @WebEndpoint(name = "ContactserviceConfigurationPort")
    public ContactserviceConfigurationPortType getContactserviceConfigurationPort() {
        return super.getPort(PORT, ContactserviceConfigurationPortType.class);
    }
}

// Stand-in for the UC server's client proxy (plain JAX-WS/JAXB code written for the UC stand-in in stubs/).
package com.siemens.symphonia.presence.generated.interf;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;

@WebServiceClient(name = "PresenceService", targetNamespace = "http://uc.stub/presence", wsdlLocation = "PresenceService.wsdl")
public class PresenceService extends Service {

    public static final QName SERVICE = new QName("http://uc.stub/presence", "PresenceService");
    public static final QName PORT = new QName("http://uc.stub/presence", "PresencePort");

    private static URL wsdl() {
        URL url = PresenceService.class.getClassLoader().getResource("PresenceService.wsdl");
        if (url == null) {
            throw new WebServiceException("PresenceService.wsdl not on class path");
        }
        return url;
    }

    public PresenceService() {
        super(wsdl(), SERVICE);
    }

    public PresenceService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    @WebEndpoint(name = "PresencePort")
    public PresencePortType getPresencePort() {
        return super.getPort(PORT, PresencePortType.class);
    }
}

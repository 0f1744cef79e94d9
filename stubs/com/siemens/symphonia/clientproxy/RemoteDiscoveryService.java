// Stand-in for the UC server's client proxy (plain JAX-WS/JAXB code written for the UC stand-in in stubs/).
package com.siemens.symphonia.clientproxy;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;

@WebServiceClient(name = "RemoteDiscoveryService", targetNamespace = "http://uc.stub/clientproxy", wsdlLocation = "RemoteDiscoveryService.wsdl")
public class RemoteDiscoveryService extends Service {

    public static final QName SERVICE = new QName("http://uc.stub/clientproxy", "RemoteDiscoveryService");
    public static final QName PORT = new QName("http://uc.stub/clientproxy", "RemoteDiscoveryPort");

    private static URL wsdl() {
        URL url = RemoteDiscoveryService.class.getClassLoader().getResource("RemoteDiscoveryService.wsdl");
        if (url == null) {
            throw new WebServiceException("RemoteDiscoveryService.wsdl not on class path");
        }
        return url;
    }

    public RemoteDiscoveryService() {
        super(wsdl(), SERVICE);
    }

    public RemoteDiscoveryService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    @WebEndpoint(name = "RemoteDiscoveryPort")
    public RemoteDiscoveryPortType getRemoteDiscoveryPort() {
        return super.getPort(PORT, RemoteDiscoveryPortType.class);
    }
}

// Stand-in for the UC server's client proxy (plain JAX-WS/JAXB code written for the UC stand-in in stubs/).
package com.siemens.symphonia.userservice.generated.interf;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;

@WebServiceClient(name = "UserServiceService", targetNamespace = "http://uc.stub/userservice", wsdlLocation = "UserServiceService.wsdl")
public class UserServiceService extends Service {

    public static final QName SERVICE = new QName("http://uc.stub/userservice", "UserServiceService");
    public static final QName PORT = new QName("http://uc.stub/userservice", "UserServicePort");

    private static URL wsdl() {
        URL url = UserServiceService.class.getClassLoader().getResource("UserServiceService.wsdl");
        if (url == null) {
            throw new WebServiceException("UserServiceService.wsdl not on class path");
        }
        return url;
    }

    public UserServiceService() {
        super(wsdl(), SERVICE);
    }

    public UserServiceService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    @WebEndpoint(name = "UserServicePort")
    public UserServicePortType getUserServicePort() {
        return super.getPort(PORT, UserServicePortType.class);
    }
}

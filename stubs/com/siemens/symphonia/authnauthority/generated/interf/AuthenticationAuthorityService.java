// Stand-in for the UC server's client proxy (plain JAX-WS/JAXB code written for the UC stand-in in stubs/).
package com.siemens.symphonia.authnauthority.generated.interf;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;

@WebServiceClient(name = "AuthenticationAuthorityService", targetNamespace = "http://uc.stub/authnauthority", wsdlLocation = "AuthenticationAuthorityService.wsdl")
public class AuthenticationAuthorityService extends Service {

    public static final QName SERVICE = new QName("http://uc.stub/authnauthority", "AuthenticationAuthorityService");
    public static final QName PORT = new QName("http://uc.stub/authnauthority", "AuthenticationAuthorityPort");

    private static URL wsdl() {
        URL url = AuthenticationAuthorityService.class.getClassLoader().getResource("AuthenticationAuthorityService.wsdl");
        if (url == null) {
            throw new WebServiceException("AuthenticationAuthorityService.wsdl not on class path");
        }
        return url;
    }

    public AuthenticationAuthorityService() {
        super(wsdl(), SERVICE);
    }

    public AuthenticationAuthorityService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    @WebEndpoint(name = "AuthenticationAuthorityPort")
    public AuthenticationAuthorityPortType getAuthenticationAuthorityPort() {
        return super.getPort(PORT, AuthenticationAuthorityPortType.class);
    }
}

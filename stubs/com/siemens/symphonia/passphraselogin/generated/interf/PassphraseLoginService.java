// Stand-in for the UC server's client proxy (plain JAX-WS/JAXB code written for the UC stand-in in stubs/).
package com.siemens.symphonia.passphraselogin.generated.interf;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;

@WebServiceClient(name = "PassphraseLoginService", targetNamespace = "http://uc.stub/passphraselogin", wsdlLocation = "PassphraseLoginService.wsdl")
public class PassphraseLoginService extends Service {

    public static final QName SERVICE = new QName("http://uc.stub/passphraselogin", "PassphraseLoginService");
    public static final QName PORT = new QName("http://uc.stub/passphraselogin", "PassphraseLoginPort");

    private static URL wsdl() {
        URL url = PassphraseLoginService.class.getClassLoader().getResource("PassphraseLoginService.wsdl");
        if (url == null) {
            throw new WebServiceException("PassphraseLoginService.wsdl not on class path");
        }
        return url;
    }

    public PassphraseLoginService() {
        super(wsdl(), SERVICE);
    }

    public PassphraseLoginService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    @WebEndpoint(name = "PassphraseLoginPort")
    public PassphraseLoginPortType getPassphraseLoginPort() {
        return super.getPort(PORT, PassphraseLoginPortType.class);
    }
}

// Stand-in for the UC server's client proxy (plain JAX-WS/JAXB code written for the UC stand-in in stubs/).
package com.siemens.symphonia.passphraselogin.generated.interf;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

@WebService(name = "PassphraseLoginPortType", targetNamespace = "http://uc.stub/passphraselogin")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface PassphraseLoginPortType {

    @WebMethod
    @WebResult(name = "loginResponse", targetNamespace = "http://uc.stub/passphraselogin", partName = "result")
    LoginReply login(@WebParam(name = "login", targetNamespace = "http://uc.stub/passphraselogin", partName = "parameters") LoginRequest request);
}

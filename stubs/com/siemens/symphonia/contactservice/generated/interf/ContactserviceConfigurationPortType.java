// Stand-in for the UC server's client proxy (plain JAX-WS/JAXB code written for the UC stand-in in stubs/).
package com.siemens.symphonia.contactservice.generated.interf;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

@WebService(name = "ContactserviceConfigurationPortType", targetNamespace = "http://uc.stub/contactservice")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface ContactserviceConfigurationPortType {

    @WebMethod
    @WebResult(name = "getPrivateContactSystemDefaultResponse", targetNamespace = "http://uc.stub/contactservice", partName = "result")
    GetPrivateContactSystemDefaultReply getPrivateContactSystemDefault(@WebParam(name = "getPrivateContactSystemDefault", targetNamespace = "http://uc.stub/contactservice", partName = "parameters") GetPrivateContactSystemDefaultRequest request);

    @WebMethod
    @WebResult(name = "getGlobalContactSystemDefaultResponse", targetNamespace = "http://uc.stub/contactservice", partName = "result")
    GetGlobalContactSystemDefaultReply getGlobalContactSystemDefault(@WebParam(name = "getGlobalContactSystemDefault", targetNamespace = "http://uc.stub/contactservice", partName = "parameters") GetGlobalContactSystemDefaultRequest request);
}

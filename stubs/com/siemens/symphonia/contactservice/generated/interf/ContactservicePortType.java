// Stand-in for the UC server's client proxy (plain JAX-WS/JAXB code written for the UC stand-in in stubs/).
package com.siemens.symphonia.contactservice.generated.interf;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

@WebService(name = "ContactservicePortType", targetNamespace = "http://uc.stub/contactservice")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface ContactservicePortType {

    @WebMethod
    @WebResult(name = "findContactByNumberResponse", targetNamespace = "http://uc.stub/contactservice", partName = "result")
    FindContactByNumberReply findContactByNumber(@WebParam(name = "findContactByNumber", targetNamespace = "http://uc.stub/contactservice", partName = "parameters") FindContactByNumberRequest request);

    @WebMethod
    @WebResult(name = "findContactByNameResponse", targetNamespace = "http://uc.stub/contactservice", partName = "result")
    FindContactByNameReply findContactByName(@WebParam(name = "findContactByName", targetNamespace = "http://uc.stub/contactservice", partName = "parameters") FindContactByNameRequest request);

    @WebMethod
    @WebResult(name = "findContactByIdResponse", targetNamespace = "http://uc.stub/contactservice", partName = "result")
    FindContactByIdReply findContactById(@WebParam(name = "findContactById", targetNamespace = "http://uc.stub/contactservice", partName = "parameters") FindContactByIdRequest request);
}

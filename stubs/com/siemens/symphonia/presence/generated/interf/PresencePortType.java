// Stand-in for the UC server's client proxy (plain JAX-WS/JAXB code written for the UC stand-in in stubs/).
package com.siemens.symphonia.presence.generated.interf;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

@WebService(name = "PresencePortType", targetNamespace = "http://uc.stub/presence")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface PresencePortType {

    @WebMethod
    @WebResult(name = "getUserPresenceStatusResponse", targetNamespace = "http://uc.stub/presence", partName = "result")
    GetUserPresenceStatusReply getUserPresenceStatus(@WebParam(name = "getUserPresenceStatus", targetNamespace = "http://uc.stub/presence", partName = "parameters") GetUserPresenceStatusRequest request);

    @WebMethod
    @WebResult(name = "setUserPresenceStatusResponse", targetNamespace = "http://uc.stub/presence", partName = "result")
    SetUserPresenceStatusReply setUserPresenceStatus(@WebParam(name = "setUserPresenceStatus", targetNamespace = "http://uc.stub/presence", partName = "parameters") SetUserPresenceStatusRequest request);
}

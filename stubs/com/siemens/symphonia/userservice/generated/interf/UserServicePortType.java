// Stand-in for the UC server's client proxy (plain JAX-WS/JAXB code written for the UC stand-in in stubs/).
package com.siemens.symphonia.userservice.generated.interf;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

@WebService(name = "UserServicePortType", targetNamespace = "http://uc.stub/userservice")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface UserServicePortType {

    @WebMethod
    @WebResult(name = "getDeviceListResponse", targetNamespace = "http://uc.stub/userservice", partName = "result")
    GetDeviceListReply getDeviceList(@WebParam(name = "getDeviceList", targetNamespace = "http://uc.stub/userservice", partName = "parameters") GetDeviceListRequest request);

    @WebMethod
    @WebResult(name = "setPreferredDeviceResponse", targetNamespace = "http://uc.stub/userservice", partName = "result")
    SetPreferredDeviceReply setPreferredDevice(@WebParam(name = "setPreferredDevice", targetNamespace = "http://uc.stub/userservice", partName = "parameters") SetPreferredDeviceRequest request);

    @WebMethod
    @WebResult(name = "setPreferredTargetResponse", targetNamespace = "http://uc.stub/userservice", partName = "result")
    SetPreferredTargetReply setPreferredTarget(@WebParam(name = "setPreferredTarget", targetNamespace = "http://uc.stub/userservice", partName = "parameters") SetPreferredTargetRequest request);
}

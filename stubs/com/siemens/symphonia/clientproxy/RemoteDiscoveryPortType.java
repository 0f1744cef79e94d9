// Stand-in for the UC server's client proxy (plain JAX-WS/JAXB code written for the UC stand-in in stubs/).
package com.siemens.symphonia.clientproxy;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

@WebService(name = "RemoteDiscoveryPortType", targetNamespace = "http://uc.stub/clientproxy")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface RemoteDiscoveryPortType {

    @WebMethod
    @WebResult(name = "discoverService2Response", targetNamespace = "http://uc.stub/clientproxy", partName = "result")
    ServiceDiscoveryReply2 discoverService2(@WebParam(name = "discoverService2", targetNamespace = "http://uc.stub/clientproxy", partName = "parameters") ServiceDiscoveryRequest2 request);
}

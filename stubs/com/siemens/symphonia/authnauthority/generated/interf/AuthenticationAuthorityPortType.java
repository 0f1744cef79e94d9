// Stand-in for the UC server's client proxy (plain JAX-WS/JAXB code written for the UC stand-in in stubs/).
package com.siemens.symphonia.authnauthority.generated.interf;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

@WebService(name = "AuthenticationAuthorityPortType", targetNamespace = "http://uc.stub/authnauthority")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface AuthenticationAuthorityPortType {

    @WebMethod
    @WebResult(name = "renewStatementResponse", targetNamespace = "http://uc.stub/authnauthority", partName = "result")
    StatementReply renewStatement(@WebParam(name = "renewStatement", targetNamespace = "http://uc.stub/authnauthority", partName = "parameters") StatementRenewalRequest request);
}

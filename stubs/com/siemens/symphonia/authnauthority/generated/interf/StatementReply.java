// Stand-in for the UC server's client proxy (plain JAX-WS/JAXB code written for the UC stand-in in stubs/).
package com.siemens.symphonia.authnauthority.generated.interf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class StatementReply {
    protected String authenticationStatement;

    public String getAuthenticationStatement() {
        return authenticationStatement;
    }

    public void setAuthenticationStatement(String value) {
        this.authenticationStatement = value;
    }
}

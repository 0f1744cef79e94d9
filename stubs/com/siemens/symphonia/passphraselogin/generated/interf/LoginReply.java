// Stand-in for the UC server's client proxy (plain JAX-WS/JAXB code written for the UC stand-in in stubs/).
package com.siemens.symphonia.passphraselogin.generated.interf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class LoginReply {
    protected String statementToken;
    protected StatementContentDTO statementContent;

    public String getStatementToken() {
        return statementToken;
    }

    public void setStatementToken(String value) {
        this.statementToken = value;
    }

    public StatementContentDTO getStatementContent() {
        return statementContent;
    }

    public void setStatementContent(StatementContentDTO value) {
        this.statementContent = value;
    }
}

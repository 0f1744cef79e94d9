// Stand-in for the UC server's client proxy (plain JAX-WS/JAXB code written for the UC stand-in in stubs/).
package com.siemens.symphonia.passphraselogin.generated.interf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class StatementContentDTO {
    protected long notValidBefore;
    protected long notValidAfter;

    public long getNotValidBefore() {
        return notValidBefore;
    }

    public void setNotValidBefore(long value) {
        this.notValidBefore = value;
    }

    public long getNotValidAfter() {
        return notValidAfter;
    }

    public void setNotValidAfter(long value) {
        this.notValidAfter = value;
    }
}

// Stand-in for the UC server's client proxy (plain JAX-WS/JAXB code written for the UC stand-in in stubs/).
package com.siemens.symphonia.authnauthority.generated.interf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class StatementRenewalRequest {
    protected String toBeRenewed;

    public String getToBeRenewed() {
        return toBeRenewed;
    }

    public void setToBeRenewed(String value) {
        this.toBeRenewed = value;
    }
}

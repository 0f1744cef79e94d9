// Stand-in for the UC server's client proxy (plain JAX-WS/JAXB code written for the UC stand-in in stubs/).
package com.siemens.symphonia.contactservice.generated.interf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class GetPrivateContactSystemDefaultRequest {
    protected ConnectionDTO connectionParameter;

    public ConnectionDTO getConnectionParameter() {
        return connectionParameter;
    }

    public void setConnectionParameter(ConnectionDTO value) {
        this.connectionParameter = value;
    }
}

// Stand-in for the UC server's client proxy (plain JAX-WS/JAXB code written for the UC stand-in in stubs/).
package com.siemens.symphonia.contactservice.generated.interf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class FindContactByIdRequest {
    protected ContactId id;
    protected int maxResults;
    protected ConnectionDTO connectionParameter;

    public ContactId getId() {
        return id;
    }

    public void setId(ContactId value) {
        this.id = value;
    }

    public int getMaxResults() {
        return maxResults;
    }

    public void setMaxResults(int value) {
        this.maxResults = value;
    }

    public ConnectionDTO getConnectionParameter() {
        return connectionParameter;
    }

    public void setConnectionParameter(ConnectionDTO value) {
        this.connectionParameter = value;
    }
}

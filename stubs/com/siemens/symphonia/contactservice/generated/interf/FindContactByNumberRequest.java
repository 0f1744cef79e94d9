// Stand-in for the UC server's client proxy (plain JAX-WS/JAXB code written for the UC stand-in in stubs/).
package com.siemens.symphonia.contactservice.generated.interf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class FindContactByNumberRequest {
    protected PhoneDTO phoneNumber;
    protected int maxResults;
    protected ConnectionDTO connectionParameter;

    public PhoneDTO getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(PhoneDTO value) {
        this.phoneNumber = value;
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

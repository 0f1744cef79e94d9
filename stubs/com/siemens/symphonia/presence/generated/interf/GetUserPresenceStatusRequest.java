// Stand-in for the UC server's client proxy (plain JAX-WS/JAXB code written for the UC stand-in in stubs/).
package com.siemens.symphonia.presence.generated.interf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class GetUserPresenceStatusRequest {
    protected String subscriber;
    protected List<String> presentities = new ArrayList<String>();

    public String getSubscriber() {
        return subscriber;
    }

    public void setSubscriber(String value) {
        this.subscriber = value;
    }

    public List<String> getPresentities() {
        return presentities;
    }
}

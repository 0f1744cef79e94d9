// Stand-in for the UC server's client proxy (plain JAX-WS/JAXB code written for the UC stand-in in stubs/).
package com.siemens.symphonia.clientproxy;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import com.siemens.symphonia.runtimebase.ServiceConnectorURI2;

@XmlAccessorType(XmlAccessType.FIELD)
public class ServiceDiscoveryReply2 {
    protected List<ServiceConnectorURI2> services = new ArrayList<ServiceConnectorURI2>();

    public List<ServiceConnectorURI2> getServices() {
        return services;
    }
}

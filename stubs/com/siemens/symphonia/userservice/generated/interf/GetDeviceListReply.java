// Stand-in for the UC server's client proxy (plain JAX-WS/JAXB code written for the UC stand-in in stubs/).
package com.siemens.symphonia.userservice.generated.interf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class GetDeviceListReply {
    protected DeviceListDTO result;

    public DeviceListDTO getResult() {
        return result;
    }

    public void setResult(DeviceListDTO value) {
        this.result = value;
    }
}

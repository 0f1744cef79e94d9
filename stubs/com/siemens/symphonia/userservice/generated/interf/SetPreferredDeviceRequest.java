// Stand-in for the UC server's client proxy (plain JAX-WS/JAXB code written for the UC stand-in in stubs/).
package com.siemens.symphonia.userservice.generated.interf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import com.siemens.symphonia.coretypes.generated.interf.UserIdentityDTO;

@XmlAccessorType(XmlAccessType.FIELD)
public class SetPreferredDeviceRequest {
    protected UserIdentityDTO userId;
    protected DeviceDTO preferredDevice;

    public UserIdentityDTO getUserId() {
        return userId;
    }

    public void setUserId(UserIdentityDTO value) {
        this.userId = value;
    }

    public DeviceDTO getPreferredDevice() {
        return preferredDevice;
    }

    public void setPreferredDevice(DeviceDTO value) {
        this.preferredDevice = value;
    }
}

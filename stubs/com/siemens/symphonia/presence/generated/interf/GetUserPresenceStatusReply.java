// Stand-in for the UC server's client proxy (plain JAX-WS/JAXB code written for the UC stand-in in stubs/).
package com.siemens.symphonia.presence.generated.interf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import com.siemens.symphonia.presence.common.PresenceUserStatusDTO;

@XmlAccessorType(XmlAccessType.FIELD)
public class GetUserPresenceStatusReply {
    protected List<PresenceUserStatusDTO> userPresenceStatusList = new ArrayList<PresenceUserStatusDTO>();

    public List<PresenceUserStatusDTO> getUserPresenceStatusList() {
        return userPresenceStatusList;
    }
}

// Stand-in for the UC server's client proxy (plain JAX-WS/JAXB code written for the UC stand-in in stubs/).
package com.siemens.symphonia.contactservice.generated.interf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class BasicContactDTO {
    protected ContactId id;
    protected String displayName;
    protected List<EmailDTO> emailList = new ArrayList<EmailDTO>();
    protected List<PhoneDTO> phoneList = new ArrayList<PhoneDTO>();
    protected String symIdentityOfContact;

    public ContactId getId() {
        return id;
    }

    public void setId(ContactId value) {
        this.id = value;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String value) {
        this.displayName = value;
    }

    public List<EmailDTO> getEmailList() {
        return emailList;
    }

    public List<PhoneDTO> getPhoneList() {
        return phoneList;
    }

    public String getSymIdentityOfContact() {
        return symIdentityOfContact;
    }

    public void setSymIdentityOfContact(String value) {
        this.symIdentityOfContact = value;
    }
}

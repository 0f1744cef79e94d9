// Stand-in for the UC server's client proxy (plain JAX-WS/JAXB code written for the UC stand-in in stubs/).
package com.siemens.symphonia.passphraselogin.generated.interf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class LoginRequest {
    protected String loginType;
    protected String userInfo;
    protected String passphrase;

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String value) {
        this.loginType = value;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String value) {
        this.userInfo = value;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public void setPassphrase(String value) {
        this.passphrase = value;
    }
}

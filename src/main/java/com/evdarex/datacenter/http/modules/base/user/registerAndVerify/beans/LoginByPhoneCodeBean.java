package com.evdarex.datacenter.http.modules.base.user.registerAndVerify.beans;

/**
 * Data of the server's base.user.registerAndVerify API; the field names are the JSON names.
 */
public class LoginByPhoneCodeBean {
    private String token;
    private String register;

    public String getToken() {
        return token;
    }

    public String getRegister() {
        return register;
    }
}

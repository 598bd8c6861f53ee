package com.evdarex.datacenter.http.modules.base.user.registerAndVerify.beans;

/**
 * Data of the server's base.user.registerAndVerify API; the field names are the JSON names.
 */
public class IsTokenValidBean {
    private boolean valid;

    public boolean getValid() {
        return valid;
    }
}

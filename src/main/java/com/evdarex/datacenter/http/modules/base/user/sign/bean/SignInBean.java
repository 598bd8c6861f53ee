package com.evdarex.datacenter.http.modules.base.user.sign.bean;

/**
 * Data of the server's base.user.sign API; the field names are the JSON names.
 */
public class SignInBean {
}

package com.evdarex.datacenter.http.modules.business.moliao.user.realpersoncertify.beans;

/**
 * Data of the server's business.moliao.user.realpersoncertify API; the field names are the JSON names.
 */
public class VerifyBean {
}

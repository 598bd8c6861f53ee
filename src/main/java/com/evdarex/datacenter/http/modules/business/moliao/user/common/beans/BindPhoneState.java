package com.evdarex.datacenter.http.modules.business.moliao.user.common.beans;

/**
 * Data of the server's business.moliao.user.common API; the field names are the JSON names.
 */
public class BindPhoneState {
}

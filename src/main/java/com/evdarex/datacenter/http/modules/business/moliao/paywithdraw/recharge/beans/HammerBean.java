package com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.recharge.beans;

/**
 * Data of the server's business.moliao.paywithdraw.recharge API; the field names are the JSON names.
 */
public class HammerBean {
}

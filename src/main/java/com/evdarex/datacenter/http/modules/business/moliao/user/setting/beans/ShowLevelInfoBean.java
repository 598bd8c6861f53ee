package com.evdarex.datacenter.http.modules.business.moliao.user.setting.beans;

/**
 * Data of the server's business.moliao.user.setting API; the field names are the JSON names.
 */
public class ShowLevelInfoBean {
}

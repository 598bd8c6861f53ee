package com.evdarex.datacenter.http.modules.business.moliao.user.video.beans;

/**
 * Data of the server's business.moliao.user.video API; the field names are the JSON names.
 */
public class UploadBean {
}

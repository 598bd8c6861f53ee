package com.evdarex.datacenter.http.modules.business.moliao.user.photo.beans;

/**
 * Data of the server's business.moliao.user.photo API; the field names are the JSON names.
 */
public class UploadBean {
}

package com.evdarex.datacenter.http.modules.business.moliao.hall.like.beans;

/**
 * Data of the server's business.moliao.hall.like API; the field names are the JSON names.
 */
public class LikeBean {
}

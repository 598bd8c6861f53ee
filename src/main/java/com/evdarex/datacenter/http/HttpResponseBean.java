package com.evdarex.datacenter.http;

/**
 * The response envelope with its data parsed as T.
 */
public class HttpResponseBean<T> extends HttpResponseBaseBean {
    private T data;

    public T getData() {
        return data;
    }
}

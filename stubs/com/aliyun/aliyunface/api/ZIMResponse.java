// Stand-in for Aliyun face verification's ZIMResponse: the outcome code and reason.
package com.aliyun.aliyunface.api;

public class ZIMResponse {
    public int code;
    public String reason = "";
}

// Stand-in for the Aliyun player's ErrorInfo: the code and message of a playback error.
package com.aliyun.player.bean;

public class ErrorInfo {
    public int code;
    public String msg = "";

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

package com.evdarex.datacenter.http;

/**
 * The envelope of every API response: {"code": 0 on success, "message": text, "data": ...}.
 */
public class HttpResponseBaseBean {
    private int code;
    private String message;

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The text shown for a failure code whose server message is not shown.
     */
    public static String getCodeMessage(int code) {
        switch (code) {
            case 2:
                return "参数错误";
            case 6:
                return "请输入图形验证码";
            case 9:
                return "余额不足";
            case 10:
                return "请先完成实名认证";
            case 11:
                return "请先完成真人认证";
            case 13:
            case 19:
                return "登录已失效，请重新登录";
            case 14:
                return "请先录制语音签名";
            case 15:
                return "请先送礼物";
            case 18:
                return "账号已被封禁";
            case 20:
                return "请升级到最新版本";
            case -102:
                return "账号已被封禁";
            default:
                return "请求失败(" + code + ")";
        }
    }
}

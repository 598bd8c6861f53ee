/*
 * Holds the code and message common to every API response; isSuccess decides success from the code
 * alone, and getCodeMessage maps a failure code to the text to show.
 */
package com.evdarex.datacenter.http;

/**
 * The envelope of every API response: {"code": 0 on success, "message": text, "data": ...}.
 */
public class HttpResponseBaseBean {
    private int code;
    private String message;

    /**
     * Only code 0 counts as success; positive and negative codes alike count as failures.
     */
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
        // Codes 13 and 19 share the expired-login text, and 18 and -102 share the banned text; any
        // other code, such as 7, yields "Request failed (7)", so there is always a string to show.
        switch (code) {
            case 2:
                return "Invalid request";
            case 6:
                return "Wrong picture code, please try again";
            case 9:
                return "Not enough balance";
            case 10:
                return "Please complete the real-name verification first";
            case 11:
                return "Please complete the real-person verification first";
            case 13:
            case 19:
                return "Your login has expired, please log in again";
            case 14:
                return "Please record a voice signature first";
            case 15:
                return "Please send a gift first";
            case 18:
                return "This account is banned";
            case 20:
                return "Please update to the latest version";
            case -102:
                return "This account is banned";
            default:
                return "Request failed (" + code + ")";
        }
    }
}

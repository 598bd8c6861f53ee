/*
 * Holds a pay-order response. The outer object wraps one payInfo, which carries an order id, a
 * type number and a data string, plus a nested holder of WeChat payment parameters. Every field is
 * private and has only a getter, so values are set from outside the class. A field that is never
 * set reads as null, 0 or false.
 */
package com.evdarex.datacenter.http.modules.base.paywithdraw.virtualmall.beans;

/**
 * Data of the server's base.paywithdraw.virtualmall API; the field names are the JSON names.
 */
public class PayOrderBean {
    private PayInfoBean payInfo;

    public PayInfoBean getPayInfo() {
        return payInfo;
    }

    public static class PayInfoBean {
        private String data;
        private long orderId;
        private int type;

        public String getData() {
            return data;
        }

        public long getOrderId() {
            return orderId;
        }

        public int getType() {
            return type;
        }

        /**
         * All seven parameters are strings, timestamp included, so a caller that needs a number
         * must parse it first.
         */
        public static class WeChatPayBean {
            private String appId;
            private String partnerId;
            private String prepayId;
            private String packageValue;
            private String nonceStr;
            private String timestamp;
            private String sign;

            public String getAppId() {
                return appId;
            }

            public String getPartnerId() {
                return partnerId;
            }

            public String getPrepayId() {
                return prepayId;
            }

            public String getPackageValue() {
                return packageValue;
            }

            public String getNonceStr() {
                return nonceStr;
            }

            public String getTimestamp() {
                return timestamp;
            }

            public String getSign() {
                return sign;
            }
        }
    }
}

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

        public static class WeChatPayBean {
            private long appId;
            private long partnerId;
            private long prepayId;
            private int packageValue;
            private String nonceStr;
            private String timestamp;
            private String sign;

            public long getAppId() {
                return appId;
            }

            public long getPartnerId() {
                return partnerId;
            }

            public long getPrepayId() {
                return prepayId;
            }

            public int getPackageValue() {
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

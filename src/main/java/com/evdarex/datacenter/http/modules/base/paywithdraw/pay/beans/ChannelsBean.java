package com.evdarex.datacenter.http.modules.base.paywithdraw.pay.beans;

import java.util.List;

/**
 * Data of the server's base.paywithdraw.pay API; the field names are the JSON names.
 */
public class ChannelsBean {
    private List<ChannelBean> channels;

    public List<ChannelBean> getChannels() {
        return channels;
    }

    public static class ChannelBean {
        private String channelType;
        private int id;
        private String accountName;

        public String getChannelType() {
            return channelType;
        }

        public int getId() {
            return id;
        }

        public String getAccountName() {
            return accountName;
        }
    }
}

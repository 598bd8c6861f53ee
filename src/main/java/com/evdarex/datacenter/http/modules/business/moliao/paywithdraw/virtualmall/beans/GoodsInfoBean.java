package com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.virtualmall.beans;

import com.google.gson.annotations.SerializedName;

/**
 * Data of the server's business.moliao.paywithdraw.virtualmall API; the field names are the JSON names.
 */
public class GoodsInfoBean {
    private ItemBean[] items;
    private Double price;
    private Double originalPrice;
    private long id;
    private String name;
    private String label;
    private String desc;
    @SerializedName("default")
    private boolean defaultValue;

    public ItemBean[] getItems() {
        return items;
    }

    public Double getPrice() {
        return price;
    }

    public Double getOriginalPrice() {
        return originalPrice;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isDefault() {
        return defaultValue;
    }

    /**
     * One item a good contains: its id and, for timed items, the duration in milliseconds.
     */
    public static class ItemBean {
        private long id;
        private long time;

        public long getId() {
            return id;
        }

        public long getTime() {
            return time;
        }
    }
}

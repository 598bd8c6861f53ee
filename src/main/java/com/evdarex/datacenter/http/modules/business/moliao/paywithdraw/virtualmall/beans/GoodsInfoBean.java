package com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.virtualmall.beans;

import com.google.gson.annotations.SerializedName;

/**
 * Data of the server's business.moliao.paywithdraw.virtualmall API; the field names are the JSON names.
 */
public class GoodsInfoBean {
    private x items;
    private Double price;
    private Double originalPrice;
    private long id;
    private String name;
    private String label;
    private String desc;
    @SerializedName("default")
    private boolean defaultValue;

    public x getItems() {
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
}

package com.evdarex.datacenter.http.modules.business.moliao.user.account.beans;

/**
 * Data of the server's business.moliao.user.account API; the field names are the JSON names.
 */
public class CouponInfo {
    private Integer canUseCoupon;
    private Double discount;
    private Integer vipFree;
    private String tips;
    private String title;
    private Integer coupon;

    public Integer getCanUseCoupon() {
        return canUseCoupon;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public Integer getVipFree() {
        return vipFree;
    }

    public String getTips() {
        return tips;
    }

    public String getTitle() {
        return title;
    }

    public Integer getCoupon() {
        return coupon;
    }

    /**
     * True when the server sent no coupon, discount or free call at all.
     */
    public boolean isNull() {
        return canUseCoupon == null && discount == null && vipFree == null && coupon == null;
    }
}

package com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans;

/**
 * The hall config of the chat product: home and moment tabs, shops, gift rules, WeChat unlock limits and chat limits.
 * It extends the voice hall config, which holds the gifts, dresses, egg shop and notice settings.
 */
public class ConfigBean extends com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean {
    private int wechatVideoTimeLimit;
    private int interactionTime;
    private double withdrawRatio;
    private float giftFemaleDiscount;
    private boolean wechatSwitch;
    private double wechatIntimacy;
    private String home;
    private Integer homeIndex;
    private Boolean smash;
    private Boolean messageStorage;
    private String dynamic;
    private Integer dynamicIndex;
    private int unreadMessageCount;
    private String chatTips;
    private Integer giftTipsLimit;
    private int giftShopId;
    private int interestingGiftShopId;
    private int permanentGiftShopId;
    private int chargeShopId;
    private long vipShopId;

    public int getWechatVideoTimeLimit() {
        return wechatVideoTimeLimit;
    }

    public int getInteractionTime() {
        return interactionTime;
    }

    public double getWithdrawRatio() {
        return withdrawRatio;
    }

    public float getGiftFemaleDiscount() {
        return giftFemaleDiscount;
    }

    public boolean isWechatSwitch() {
        return wechatSwitch;
    }

    public double getWechatIntimacy() {
        return wechatIntimacy;
    }

    public String getHome() {
        return home;
    }

    public Integer getHomeIndex() {
        return homeIndex;
    }

    public Boolean getSmash() {
        return smash;
    }

    public Boolean getMessageStorage() {
        return messageStorage;
    }

    public String getDynamic() {
        return dynamic;
    }

    public Integer getDynamicIndex() {
        return dynamicIndex;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public String getChatTips() {
        return chatTips;
    }

    public Integer getGiftTipsLimit() {
        return giftTipsLimit;
    }

    public int getGiftShopId() {
        return giftShopId;
    }

    public int getInterestingGiftShopId() {
        return interestingGiftShopId;
    }

    public int getPermanentGiftShopId() {
        return permanentGiftShopId;
    }

    public int getChargeShopId() {
        return chargeShopId;
    }

    public long getVipShopId() {
        return vipShopId;
    }

    /**
     * Whether the WeChat entry may show at the given intimacy: at least the configured intimacy.
     */
    public boolean canShow(Double intimacy) {
        return intimacy != null && intimacy >= wechatIntimacy;
    }
}

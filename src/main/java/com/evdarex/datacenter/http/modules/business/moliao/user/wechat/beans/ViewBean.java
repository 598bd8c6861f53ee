/*
 * Describes one reply with an int status and three optional sub-objects, named for the not-set,
 * not-purchased and purchased cases. Nothing here ties status to which sub-object is filled, so
 * callers should null-check the one they read.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.wechat.beans;

/**
 * Data of the server's business.moliao.user.wechat API; the field names are the JSON names.
 */
public class ViewBean {
    /**
     * A plain int; this class does not fix which value goes with which sub-object.
     */
    private int status;
    private NotSetBean notSet;
    private NotPurchasedBean notPurchased;
    private PurchasedBean purchased;

    public int getStatus() {
        return status;
    }

    public NotSetBean getNotSet() {
        return notSet;
    }

    public NotPurchasedBean getNotPurchased() {
        return notPurchased;
    }

    public PurchasedBean getPurchased() {
        return purchased;
    }

    public static class NotPurchasedBean {
        private int videoTime;
        private int interactionTime;
        /**
         * A primitive int, unlike the nullable Integer price in the wechat InfoBean, so a missing
         * price reads as 0 here rather than null.
         */
        private int price;

        public int getVideoTime() {
            return videoTime;
        }

        public int getInteractionTime() {
            return interactionTime;
        }

        public int getPrice() {
            return price;
        }
    }

    public static class NotSetBean {
        private boolean invite;

        public boolean isInvite() {
            return invite;
        }
    }

    public static class PurchasedBean {
        private boolean canComplaint;
        private String wechat;

        public boolean isCanComplaint() {
            return canComplaint;
        }

        public String getWechat() {
            return wechat;
        }
    }
}

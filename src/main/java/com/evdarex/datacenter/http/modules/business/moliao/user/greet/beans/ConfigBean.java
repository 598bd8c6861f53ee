/*
 * Holds one response of per-user flags and counters for greeting, read only through getters.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans;

/**
 * Data of the server's business.moliao.user.greet API; the field names are the JSON names.
 */
public class ConfigBean {
    /**
     * callNotifySwitch is a boxed Boolean, so null means no value was sent, which differs from
     * false. The other flags are primitives and read false when absent.
     */
    private Boolean callNotifySwitch;
    private int unreadMessageCount;
    private boolean realPerson;
    private boolean certified;
    private int videoRefuseCount;
    private boolean withdraw;
    /**
     * This reads 0 when absent, and callers cannot tell that apart from a real limit of 0.
     */
    private int newRelationshipLimit;

    public Boolean getCallNotifySwitch() {
        return callNotifySwitch;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public boolean isRealPerson() {
        return realPerson;
    }

    public boolean isCertified() {
        return certified;
    }

    public int getVideoRefuseCount() {
        return videoRefuseCount;
    }

    public boolean isWithdraw() {
        return withdraw;
    }

    public int getNewRelationshipLimit() {
        return newRelationshipLimit;
    }
}

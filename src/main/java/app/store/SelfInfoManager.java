/*
 * Holds the signed-in user's state in two forms. A SelfInfo object with the token, family id and
 * profile info is persisted as JSON in MmkvStore. The user id, balance, user rows and VIP info are
 * kept only in memory. Setters post a matching event through getClient(), except setToken, which
 * only saves; the SelfInfo-backed setters also rewrite the stored JSON. clear resets each field
 * through its setter, so events fire as for any other update. Only the token is read and written
 * under lock.
 */
package app.store;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.db.entity.TUserExtendInfo;
import com.evdarex.datacenter.http.modules.base.user.vip.beans.InfoBean;
import com.evdarex.datacenter.proxy.beans.SelfInfo;

import com.google.gson.Gson;

import java.util.Objects;

import app.holder.FirstRechargeDiscountDeadlineChangedEvent;
import app.holder.SelfFamilyIdChangedEvent;
import app.holder.SelfInfoChangedEvent;
import app.holder.SelfUserInfoChangedEvent;
import app.holder.SelfUserExtendInfoChangedEvent;
import app.holder.UserIdChangedEvent;
import app.holder.VipChangedEvent;

import app.common.MmkvStore;

public final class SelfInfoManager extends CacheBase {
    public static volatile SelfInfoManager instance;

    public final Object lock = new Object();

    public long userId;
    public SelfInfo selfInfo;
    public TUser user;
    public TUserExtendInfo userExtendInfo;
    public InfoBean vipInfo;
    public long balance;

    public SelfInfoManager() {
        loadSelfInfo();
    }

    public static SelfInfoManager getInstance() {
        if (instance == null) {
            synchronized (SelfInfoManager.class) {
                if (instance == null) {
                    instance = new SelfInfoManager();
                }
            }
        }
        return instance;
    }

    public void clear() {
        setUser(null);
        setUserExtendInfo(null);
        setToken(null);
        setInfo(null);
        setFamilyId(null);
        setUserId(0);
        setBalance(0);
        setVipInfo(null);
    }

    public long getUserId() {
        return userId;
    }

    public Long getFamilyId() {
        return selfInfo.getFamilyId();
    }

    public long getBalance() {
        return balance;
    }

    public SelfInfo.SelfInfoData getInfo() {
        return selfInfo.getInfo();
    }

    public String getToken() {
        synchronized (lock) {
            return selfInfo.getToken();
        }
    }

    public TUserExtendInfo getUserExtendInfo() {
        return userExtendInfo;
    }

    public TUser getUser() {
        return user;
    }

    public InfoBean getVipInfo() {
        return vipInfo;
    }

    public final void loadSelfInfo() {
        String json = MmkvStore.getDefaultStore().decodeString("data_center_self_info");
        // With nothing stored, a blank SelfInfo is used, so the token, family id and info getters
        // start from its defaults.
        if (json == null) {
            selfInfo = new SelfInfo();
        } else {
            Gson gson = new Gson();
            selfInfo = gson.fromJson(json, SelfInfo.class);
        }
    }

    /**
     * Serializes the whole SelfInfo, so any change to the token, family id or info rewrites all
     * three in storage.
     */
    public final void saveSelfInfo() {
        Gson gson = new Gson();
        String json = gson.toJson(selfInfo);
        MmkvStore.getDefaultStore().putString("data_center_self_info", json);
    }

    /**
     * Kept only in memory, so the value is 0 after a restart until it is set again.
     */
    public void setUserId(long userId) {
        if (this.userId == userId) {
            return;
        }
        this.userId = userId;
        getClient().post(new UserIdChangedEvent(userId));
    }

    /**
     * Objects.equals treats two nulls or equal boxed ids as unchanged; a change is saved before
     * the event is posted.
     */
    public void setFamilyId(Long familyId) {
        if (Objects.equals(familyId, selfInfo.getFamilyId())) {
            return;
        }
        selfInfo.setFamilyId(familyId);
        saveSelfInfo();
        getClient().post(new SelfFamilyIdChangedEvent(familyId));
    }

    /**
     * Not persisted; an unchanged balance posts nothing.
     */
    public void setBalance(long balance) {
        if (this.balance == balance) {
            return;
        }
        this.balance = balance;
        getClient().post(new FirstRechargeDiscountDeadlineChangedEvent(balance));
    }

    public void setInfo(SelfInfo.SelfInfoData info) {
        // Only a repeated null is skipped: the repository changes the stored info in place and
        // hands the same object back here to have it saved and posted.
        if (info == null && selfInfo.getInfo() == null) {
            return;
        }
        selfInfo.setInfo(info);
        saveSelfInfo();

        getClient().post(new SelfInfoChangedEvent(info));
    }

    /**
     * Saves but posts no event; the lock pairs with getToken, so a reader sees the token either
     * before or after the whole update.
     */
    public void setToken(String token) {
        synchronized (lock) {
            if (Objects.equals(selfInfo.getToken(), token)) {
                return;
            }
            selfInfo.setToken(token);
            saveSelfInfo();
        }
    }

    /**
     * No equality check: every call, including a repeated null, posts a
     * SelfUserExtendInfoChangedEvent.
     */
    public void setUserExtendInfo(TUserExtendInfo userExtendInfo) {
        this.userExtendInfo = userExtendInfo;
        getClient().post(new SelfUserExtendInfoChangedEvent(userExtendInfo));
    }

    /**
     * No equality check: every call posts a SelfUserInfoChangedEvent.
     */
    public void setUser(TUser user) {
        this.user = user;
        getClient().post(new SelfUserInfoChangedEvent(user));
    }

    public void setVipInfo(InfoBean info) {
        // Objects.equals relies on InfoBean's equals, which is identity unless InfoBean overrides
        // it.
        if (Objects.equals(vipInfo, info)) {
            return;
        }
        vipInfo = info;
        getClient().post(new VipChangedEvent(vipInfo));
    }
}

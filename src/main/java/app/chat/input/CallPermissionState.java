/*
 * Collects a peer user and unlock, threshold and confirmation flags through its setters;
 * getCallPermission combines them with the signed-in user and the cached hall config into a code
 * of 0, 1 or 2.
 */
package app.chat.input;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;

import app.user2.MainRepository;
import app.user2.SelfRepository;

public class CallPermissionState {
    public boolean unlocked;
    public Double threshold;
    public boolean confirmed;
    public TUser user;

    public CallPermissionState() {
    }


    public int getCallPermission() {
        TUser tUser = SelfRepository.getInstance().getSelfUser();
        ConfigBean config = MainRepository.getInstance().getCachedHallConfig();
        // Returns 0 unless the self user has gender 1, the peer has gender 0, and either the state
        // is unlocked or the config switch is on and canShow accepts threshold; otherwise 1 when
        // confirmed, else 2.
        if (tUser == null || user == null || tUser.getGender() != 1 ||
                user.getGender() != 0 ||
                (!unlocked && (!config.isWechatSwitch() ||!config.canShow(threshold))))
                return 0;
        return confirmed ?  1 :
                2;
    }

    public void setUser(TUser user) { this.user = user;}

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public void setThreshold(Double threshold) {
        this.threshold = threshold;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

}

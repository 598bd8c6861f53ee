/*
 * Event that carries one TUserExtendInfo record; the final field and getUserExtendInfo give the
 * same reference the constructor received, null included.
 */
package app.holder;

import com.evdarex.datacenter.db.entity.TUserExtendInfo;

/**
 * Event bus event: self user extend info changed.
 */
public class SelfUserExtendInfoChangedEvent {
    public final TUserExtendInfo userExtendInfo;

    public SelfUserExtendInfoChangedEvent(TUserExtendInfo userExtendInfo) {
        this.userExtendInfo = userExtendInfo;
    }

    public TUserExtendInfo getUserExtendInfo() {
        return userExtendInfo;
    }
}

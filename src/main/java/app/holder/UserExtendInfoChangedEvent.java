/*
 * Event that carries a list of TUserExtendInfo records; getList, getInfos and getData return the
 * same list.
 */
package app.holder;

import com.evdarex.datacenter.db.entity.TUserExtendInfo;
import java.util.Collections;
import java.util.List;

/**
 * Event bus event: user extend info changed.
 */
public class UserExtendInfoChangedEvent {
    public final List<TUserExtendInfo> list;

    public UserExtendInfoChangedEvent(List<TUserExtendInfo> list) {
        this.list = list;
    }

    /**
     * Wraps one record in Collections.singletonList, which has size one and rejects changes; a
     * null item gives a list holding null.
     */
    public UserExtendInfoChangedEvent(TUserExtendInfo item) {
        this(Collections.singletonList(item));
    }

    public List<TUserExtendInfo> getList() {
        return list;
    }

    public List<TUserExtendInfo> getInfos() {
        return list;
    }

    public List<TUserExtendInfo> getData() {
        return list;
    }
}

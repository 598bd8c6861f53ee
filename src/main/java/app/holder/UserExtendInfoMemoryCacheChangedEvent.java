package app.holder;

import com.evdarex.datacenter.db.entity.TUserExtendInfo;
import java.util.List;

/**
 * Event bus event: user extend info memory cache changed.
 */
public class UserExtendInfoMemoryCacheChangedEvent {
    public final List<TUserExtendInfo> data;

    public UserExtendInfoMemoryCacheChangedEvent(List<TUserExtendInfo> data) {
        this.data = data;
    }

    public List<TUserExtendInfo> getData() {
        return data;
    }
}

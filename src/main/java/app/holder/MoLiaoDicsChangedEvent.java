package app.holder;

import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.DicsBean;

/**
 * Event bus event: mo liao dics changed.
 */
public class MoLiaoDicsChangedEvent {
    public final DicsBean dics;

    public MoLiaoDicsChangedEvent(DicsBean dics) {
        this.dics = dics;
    }

    public DicsBean getDics() {
        return dics;
    }
}

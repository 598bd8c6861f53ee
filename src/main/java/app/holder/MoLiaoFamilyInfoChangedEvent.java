/*
 * Carries the changed family info as a list of BaseInfoBean.FamilyBean entries; the list is held
 * by reference as passed, not copied.
 */
package app.holder;

import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.BaseInfoBean;
import java.util.List;

/**
 * Event bus event: mo liao family info changed.
 */
public class MoLiaoFamilyInfoChangedEvent {
    public final List<BaseInfoBean.FamilyBean> data;

    public MoLiaoFamilyInfoChangedEvent(List<BaseInfoBean.FamilyBean> data) {
        this.data = data;
    }

    public List<BaseInfoBean.FamilyBean> getData() {
        return data;
    }
}

/*
 * Carries the BaseInfoBean.FamilyBean list it was built with. The list is kept by reference, so
 * later changes to it show through getFamilies.
 */
package app.holder;

import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.BaseInfoBean;
import java.util.List;

/**
 * Event bus event: family info.
 */
public class FamilyInfoEvent {
    public final List<BaseInfoBean.FamilyBean> families;

    public FamilyInfoEvent(List<BaseInfoBean.FamilyBean> families) {
        this.families = families;
    }

    public List<BaseInfoBean.FamilyBean> getFamilies() {
        return families;
    }
}

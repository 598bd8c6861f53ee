/*
 * Tag bean extended with a mutable selected flag, read and written through isSelected and
 * setSelected.
 */
package app.bean;

import com.evdarex.datacenter.proxy.beans.MoLiaoUserTagsBean;

public class SelectableTag extends MoLiaoUserTagsBean.TagBean
{
    public boolean selected;

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }
}

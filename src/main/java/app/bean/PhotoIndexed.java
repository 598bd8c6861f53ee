/*
 * Adds an int index, with getter and setter, to the photo bean from ListBean.
 */
package app.bean;

import com.evdarex.datacenter.http.modules.business.moliao.user.photo.beans.ListBean;

public class PhotoIndexed extends ListBean.PhotoBean
{
    public int index;

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

}

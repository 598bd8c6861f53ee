/*
 * Resolves dress item ids from server notifications into DressBean objects from ShopManager's
 * local shop config, producing grouped collections or single seat selections. Each method reads
 * the local config once per call. An id with no matching dress is logged with a localized error
 * and left out rather than failing the whole conversion.
 */
package app.common;

import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.notify.base.DressBaseInfo;
import com.evdarex.datacenter.notify.base.SeatDressBaseInfo;

import java.util.ArrayList;
import java.util.List;

import util.CommonUtil;

import com.xiayueapp.love.R;

import app.user2.ShopManager;

import app.model2.DressCollection;
import app.model2.DressSelection;

/**
 * 获取装扮信息
 * 获取麦位装扮信息
 */
public class DressConverter {
    /**
     * 解析数据的dress为真正可用的dress
     */
    public static List<DressCollection> convertDressInfos(DressBaseInfo[] dressBaseInfo) {
        ConfigBean localConfigBean = ShopManager.getInstance().getLocalConfig();
        List<DressCollection> dressCollectionList = new ArrayList<>();
        // Each info becomes one collection whose level is the info's type, even if none of its ids
        // resolve and its dress list ends up empty.
        for (DressBaseInfo item : dressBaseInfo) {
            DressCollection dressCollection = new DressCollection();
            dressCollection.setLevel(item.getType());
            List<ConfigBean.DressBean> dress = new ArrayList<>();
            for (long itemId: item.getItemIds()) {
                ConfigBean.DressBean dressBean = localConfigBean.getDressById(itemId);
                if(dressBean == null){
                    CommonUtil.logError(com.blankj.utilcode.util.Utils.getApp().getString(R.string.error_dress_not_exist));
                }else{
                    dress.add(dressBean);
                }
            }
            dressCollection.setDresses(dress);
            dressCollectionList.add(dressCollection);
        }
        return dressCollectionList;
    }

    /**
     * 解析数据的dress为真正可用的dress
     */
    public static DressSelection convertSeatDress(SeatDressBaseInfo seatDressBaseInfo) {
        ConfigBean localConfigBean = ShopManager.getInstance().getLocalConfig();
        DressSelection items = new DressSelection();
        // The count comes from the info's type and the expiry from its end time, set before the
        // dress lookup so both are kept when the lookup fails.
        items.setCount(seatDressBaseInfo.getType());
        items.setExpireTime(seatDressBaseInfo.getEndTime());
        ConfigBean.DressBean dressBean = localConfigBean.getDressById(seatDressBaseInfo.getItemId());
        // For an unknown id the selection is still returned with no dress set, so callers must
        // allow a missing dress.
        if(dressBean == null){
            CommonUtil.logError(com.blankj.utilcode.util.Utils.getApp().getString(R.string.error_dress_not_exist));
        }else{
            items.setDress(dressBean);
        }
        return items;
    }

    /**
     * 转化成可以直接使用的服饰列表
     */
    public static List<DressSelection> convertSeatDressList(SeatDressBaseInfo[] seatDressBaseInfo) {
        ConfigBean localConfigBean = ShopManager.getInstance().getLocalConfig();
        List<DressSelection> items = new ArrayList<>();
        // Applies the same per-item conversion as convertSeatDress, but keeps one selection per
        // input even when its dress is missing.
        for (SeatDressBaseInfo seatDress : seatDressBaseInfo) {
            DressSelection dressSelection = new DressSelection();
            dressSelection.setCount(seatDress.getType());
            dressSelection.setExpireTime(seatDress.getEndTime());
            ConfigBean.DressBean dressBean = localConfigBean.getDressById(seatDress.getItemId());
            if(dressBean == null){
                CommonUtil.logError(com.blankj.utilcode.util.Utils.getApp().getString(R.string.error_dress_not_exist));
            }else{
                dressSelection.setDress(dressBean);
            }
            items.add(dressSelection);
        }
        return items;
    }
}

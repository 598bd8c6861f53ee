/*
 * Turns the backend's VIP privilege list into display items and decides whether a VIP info record
 * counts as long-lived. resolvePrivileges keeps only privileges whose id has a local icon, pairing
 * that icon with the backend name and description. isVipActive checks the vip flag and then
 * compares the expiry with ConfigManager's server time.
 */
package com.evdarex.sliao.util;

import android.util.Log;

import app.user2.ConfigManager;

import com.evdarex.datacenter.http.modules.base.user.vip.beans.InfoBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.vip.beans.PrivilegesBean;
import com.xiayueapp.love.R;

import java.util.ArrayList;
import java.util.List;

/**
 * VIP 权益资源解析器，统一 VIP 卡内权益卡片的图标/文案映射规则，并提供 VIP 状态判定
 */
public class VipPrivilegeResolver {

    /**
     * VIP 权益资源信息
     */
    public static class VipPrivilege {
        /**
         * Backend privilege id, one of the ids matched in resolvePrivileges.
         */
        public final int id;
        /**
         * Mipmap drawable chosen from the id.
         */
        public final int iconRes;
        public final String name;
        public final String description;

        public VipPrivilege(int id, int iconRes, String name, String description) {
            this.id = id;
            this.iconRes = iconRes;
            this.name = name;
            this.description = description;
        }

        public String getId() {
            return description;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * 根据后端返回的权益列表解析出本地展示使用的 VIP 权益卡片列表
     *
     * @param bean VIP 权益接口返回结果
     * @return 解析后的 VIP 权益列表，未命中映射的权益将被过滤
     */
    public static List<VipPrivilege> resolvePrivileges(PrivilegesBean bean) {
        // bean and its privilege list must be non-null; the list is sized for the input, which is
        // the most it can hold since unmatched entries are dropped.
        List<VipPrivilege> vipPrivileges = new ArrayList<>(bean.getPrivileges().size());

        for (PrivilegesBean.PrivilegeBean privilege : bean.getPrivileges()) {
            // Every entry, including ones later dropped, is logged at error level under the
            // MyVipActivity tag.
            Log.e("MyVipActivity", "resolvePrivileges: privilege id-->" + privilege.getId());
            Log.e("MyVipActivity", "resolvePrivileges: privilege name-->" + privilege.getName());
            Log.e("MyVipActivity", "resolvePrivileges: privilege des-->" + privilege.getDescription());
            // Ids 21 to 24, 26 and 27 each map to one icon; any other id, such as 25, falls
            // through the switch and is left out, while input order is kept.
            switch (privilege.getId()) {
                case 21:
                    // 推荐
                    vipPrivileges.add(new VipPrivilege(privilege.getId()
                            , R.mipmap.app_dialog_vip_intro_recommend_new
                            , privilege.getName()
                            , privilege.getDescription()));
                    break;
                case 22:
                    // 免费聊天
                    vipPrivileges.add(new VipPrivilege(privilege.getId()
                            , R.mipmap.app_dialog_vip_intro_chat_free_new
                            , privilege.getName()
                            , privilege.getDescription()));
                    break;
                case 23:
                    // 免费视频通话
                    vipPrivileges.add(new VipPrivilege(privilege.getId()
                            , R.mipmap.app_dialog_vip_intro_video_free_new
                            , privilege.getName()
                            , privilege.getDescription()));
                    break;
                case 24:
                    // 充值折扣
                    vipPrivileges.add(new VipPrivilege(privilege.getId()
                            , R.mipmap.app_dialog_vip_intro_recharge_discount_new
                            , privilege.getName()
                            , privilege.getDescription()));
                    break;
                case 26:
                    // VIP 标识
                    vipPrivileges.add(new VipPrivilege(privilege.getId()
                            , R.mipmap.app_dialog_vip_intro_vip_mark_new
                            , privilege.getName()
                            , privilege.getDescription()));
                    break;
                case 27:
                    // 查看访客
                    vipPrivileges.add(new VipPrivilege(privilege.getId()
                            , R.mipmap.app_dialog_vip_intro_view_visitor_new
                            , privilege.getName()
                            , privilege.getDescription()));
                    break;
            }
        }

        return vipPrivileges;
    }

    /**
     * 判定 VIP 是否为长期有效
     *
     * @param bean VIP 基本信息；为 null 时返回 false
     * @return true-过期时间为 0 或剩余时长不少于 1576800000000 毫秒；否则 false
     */
    public static boolean isVipActive(InfoBean bean) {
        // A non-positive vip value returns false before the expiry is examined, so an expiry of 0
        // counts only when vip is above 0.
        if (bean == null || bean.getVip() <= 0) {
            return false;
        } else if (bean.getExpireTime() == 0) {
            return true;
        } else {
            // Expiry and server time are subtracted directly, so they must share a unit and clock;
            // an expiry 1000 after the server time gives remainTime 1000, below the threshold, so
            // the result is false.
            long remainTime = bean.getExpireTime() - ConfigManager.getInstance().getServerTime();
            return remainTime >= 1576800000000L;
        }
    }

}

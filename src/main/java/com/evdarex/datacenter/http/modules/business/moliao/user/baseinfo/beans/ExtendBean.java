package com.evdarex.datacenter.http.modules.business.moliao.user.baseinfo.beans;

import com.evdarex.datacenter.db.entity.TUserExtendInfo;

/**
 * Response of the extended-profile query: one entry per requested user.
 */
public class ExtendBean {
    private UserBean[] users;

    public UserBean[] getUsers() {
        return users;
    }

    public static class UserBean extends TUserExtendInfo {
        /**
         * This entry as a stored extended profile.
         */
        public TUserExtendInfo toExtendInfo() {
            TUserExtendInfo info = new TUserExtendInfo();
            info.setUserId(getUserId());
            info.setProvince(getProvince());
            info.setCity(getCity());
            info.setHometown(getHometown());
            info.setAttributes(getAttributes());
            info.setTags(getTags());
            return info;
        }
    }
}

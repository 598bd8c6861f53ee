package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.http.modules.business.moliao.user.taskv2.beans.ListV2Bean;

/**
 * Notification UserTaskCompletedNotify as the server pushes it (MQTT or IM custom message); its payload is the data field.
 */
public class UserTaskCompletedNotify extends BaseNotify<UserTaskCompletedNotify.UserTaskCompletedData> {
    public static class UserTaskCompletedData {
        private int rewardNum;
        private ListV2Bean.TaskBean.TaskInfoBean taskInfo;

        public int getRewardNum() {
            return rewardNum;
        }

        public ListV2Bean.TaskBean.TaskInfoBean getTaskInfo() {
            return taskInfo;
        }
    }
}

// Stand-in for the Tencent IM SDK's V2TIMGroupManager: group info as this user knows it (type,
// name, receive option) and the member list that the server stand-in's IM relay keeps.
package com.tencent.imsdk.v2;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class V2TIMGroupManager {
    public static final int V2TIM_GROUP_MEMBER_FILTER_ALL = 0;

    public void getGroupsInfo(List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        ImSession.onMain(() -> {
            ImSession current = V2TIMManager.getInstance().session;
            if (current == null) {
                ImSession.error(callback, 6014, "not logged in");
                return;
            }
            List<V2TIMGroupInfoResult> results = new ArrayList<>();
            for (String groupId : groupIDList) {
                V2TIMGroupInfoResult result = new V2TIMGroupInfoResult();
                result.groupInfo = current.groupInfo(groupId);
                results.add(result);
            }
            ImSession.success(callback, results);
        });
    }

    /**
     * filter and nextSeq are ignored, and the whole list comes as one page with nextSeq 0 and
     * every member a plain member, unlike the SDK, which pages by nextSeq and reports roles.
     */
    public void getGroupMemberList(String groupID, int filter, long nextSeq, V2TIMValueCallback<V2TIMGroupMemberInfoResult> callback) {
        ImRelay.EXECUTOR.execute(() -> {
            try {
                JSONArray members = ImRelay.get("/stub/im/group/members?groupId=" + ImRelay.encode(groupID)).optJSONArray("members");
                V2TIMGroupMemberInfoResult result = new V2TIMGroupMemberInfoResult();
                for (int index = 0; members != null && index < members.length(); index++) {
                    V2TIMGroupMemberFullInfo member = new V2TIMGroupMemberFullInfo();
                    member.userID = members.optString(index);
                    member.nickName = member.userID;
                    result.memberInfoList.add(member);
                }
                ImSession.success(callback, result);
            } catch (Exception e) {
                ImSession.error(callback, 6017, String.valueOf(e.getMessage()));
            }
        });
    }
}

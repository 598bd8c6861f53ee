/*
 * Plain holder for one IM group: the SDK's V2TIMGroupInfo, a member list, a member count and a
 * remark. Each GroupMember pairs a V2TIMGroupMemberFullInfo with a role and a nickname. Fields are
 * public and the setters only assign, so inputs are never checked or copied.
 */
package group;

import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;

import java.util.List;

public class GroupDetail {
    public List<GroupMember> members;
    public V2TIMGroupInfo info;
    /**
     * Set apart from members; nothing here keeps it equal to members.size(), so callers must
     * update both.
     */
    public int memberCount;
    public String remark;

    public V2TIMGroupInfo getInfo() {
        return info;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public List<GroupMember> getMembers() {
        return members;
    }

    public void setInfo(V2TIMGroupInfo info) {
        this.info = info;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setMembers(List<GroupMember> members) {
        this.members = members;
    }


    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Static nested class, so a member can be built without a GroupDetail instance; role is a
     * plain int with no range check.
     */
    public static final class GroupMember {
        public V2TIMGroupMemberFullInfo info;
        public int role;
        public String nickname;

        public int getRole() {
            return role;
        }

        public String getNickname() {
            return nickname;
        }

        public void setInfo(V2TIMGroupMemberFullInfo info) {
            this.info = info;
        }

        public void setRole(int role) {
            this.role = role;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

    }
}

package listener;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;

import java.util.List;

/**
 * The kit's IM event listener with empty handlers for every event, so a listener overrides only
 * the events it needs: new messages, failed sends and connection events from the kit, plus
 * message, group and conversation changes.
 */
public abstract class ImListenerAdapter extends IMEventListener {

    /** A message was recalled by its sender. */
    public void onMessageRevoked(V2TIMMessage message) {
    }

    /** A message changed; modifyMsgId is the id it had before when isModified is true. */
    public void onMessageChanged(V2TIMMessage message, boolean isModified, String modifyMsgId) {
    }

    public void onGroupAdded(String groupId) {
    }

    /** The current user left the group. */
    public void onGroupQuit(String groupId) {
    }

    public void onGroupDismissed(String groupId) {
    }

    public void onMembersAdded(String groupId, List<V2TIMGroupMemberInfo> members) {
    }

    /** A member of the group was removed or changed. */
    public void onMemberUpdated(String groupId, V2TIMGroupMemberInfo member) {
    }

    public void onMemberInfoChanged(String groupId, V2TIMGroupMemberInfo member, String opUser) {
    }

    public void onConversationChanged(List<V2TIMConversation> conversations) {
    }
}

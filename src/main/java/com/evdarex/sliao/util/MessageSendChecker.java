/*
 * Decides whether a chat message may be sent and returns a code and text for the chat kit's send
 * checker. A receiver whose trailing id is in the NoticeQueue id set is rejected first, with code
 * 20007 and a fixed message. For a signed-in user whose gender value is 0, once the unread count
 * reaches the hall config's threshold, the send passes only if the receiver has a non-zero cached
 * score or the conversation's key appears in one of two pending lists. Otherwise code -1 is
 * returned. Code 0 with a null message lets the send proceed.
 */
package com.evdarex.sliao.util;

import com.tencent.qcloud.tim.uikit.modules.chat.C2CChatManagerKit;

import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.xiayueapp.love.R;

import java.util.Collections;

import app.common.CacheKeys;
import app.model2.ChatMessage;
import app.notice.NoticeQueue;
import app.user2.MainRepository;
import app.user2.SelfRepository;
import app.user2.UserInfoRepository;

import bean.StatsBean;

public class MessageSendChecker implements C2CChatManagerKit.SendChecker {

    public static MessageSendChecker instance;

    public static MessageSendChecker getInstance() {
        if (instance == null) {
            instance = new MessageSendChecker();
        }
        return instance;
    }

    @Override
    public C2CChatManagerKit.SendChecker.SendResult canSendMessage(boolean isGroup, V2TIMMessage message, String receiver, String groupId, int targetGroup, boolean isResend) {
        // These defaults mean the send is allowed; only the pending-list branch below changes
        // them.
        int code = 0;
        String errMsg = null;
        TUser user = SelfRepository.getInstance().getSelfUser();
        //黑名单
        if (!NoticeQueue.getInstance().getIds().isEmpty() && !TextUtils.isEmpty(receiver)) {
            Long userId = CacheKeys.parseTrailingId(receiver);
            if (NoticeQueue.getInstance().getIds().contains(userId)) {
                return new C2CChatManagerKit.SendChecker.SendResult(20007, "\u9ed1\u540d\u5355\u7528\u6237\u65e0\u6cd5\u4ea4\u6d41~");
            }
        }
        if (user != null && user.getGender() == 0) {
            ConfigBean config = MainRepository.getInstance().getCachedHallConfig();//查询大厅配置
            //当前消息序号超过阈值之后 需要验证是否可以继续发
            if (config != null && config.getUnreadMessageCount() > 0 && MainRepository.getInstance().getUnreadCount() >= config.getUnreadMessageCount()) {
                StatsBean statsBean = null;
                double score = 0;
                if (!TextUtils.isEmpty(receiver)) {
                    // Takes the first cached stats entry for the receiver's id; a null entry
                    // leaves score at 0. With an empty receiver the score also stays 0.
                    statsBean = UserInfoRepository.getInstance().getCachedFollowStates(Collections.singleton(CacheKeys.parseTrailingId(receiver)), false).get(0);
                    if (statsBean != null) {
                        score = statsBean.getScore();
                    }
                }
                // A non-zero score lets the send through without looking at the pending lists.
                if (score == 0) {
                    boolean notPending = true;
                    String key;
                    // Direct chats build the key from the receiver and other chats from the group
                    // id; the same key is then compared with each pending message's text.
                    if (!TextUtils.isEmpty(receiver)) {
                        key = CacheKeys.buildC2cKey(receiver);
                    } else {
                        key = CacheKeys.buildGroupKey(groupId);
                    }
                    for (ChatMessage msg : MainRepository.getInstance().getPendingList()) {
                        if (msg.getText().equals(key)) {
                            notPending = false;
                            break;
                        }
                    }
                    if (notPending) {
                        // The second list is scanned only when the first had no match.
                        for (ChatMessage msg : MainRepository.getInstance().getPendingMessages()) {
                            if (msg.getText().equals(key)) {
                                notPending = false;
                                break;
                            }
                        }
                    }
                    // With no match in either list, the send is blocked with code -1 and the
                    // localized failure text.
                    if (notPending) {
                        code = -1;
                        errMsg = Utils.getApp().getString(R.string.tuikit_send_message_failed);
                    }
                }
            }
        }
        return new C2CChatManagerKit.SendChecker.SendResult(code, errMsg);
    }
}

/*
 * Adapts IM SDK messages to the app's BaseMessageManager contract by turning raw V2TIMMessage
 * objects into preview text for conversation lists and offline pushes. It also decides which
 * messages stay hidden or count as illegal, and hands storage work (delete, insert, clear, mark
 * read) to the SDK's message manager. The constructor registers a listener that passes each SDK
 * event on to the matching forward method of the base class, so events flow only once an instance
 * exists. Custom messages carry a UTF-8 JSON body whose integer "type" field selects how
 * buildMessageText, getMessageBrief and isHiddenMessage treat them.
 */
package app.im.message2;

import com.tencent.qcloud.tim.uikit.TUIKit;

import android.text.TextUtils;

import app.navigation.AppNavigator;

import app.common.CacheKeys;

import app.user2.MainRepository;
import app.user2.SelfRepository;
import app.user2.ShopManager;
import app.user2.UserInfoRepository;

import listener.ImListenerAdapter;

import com.blankj.utilcode.util.Utils;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.notify.BaseNotify;
import com.evdarex.datacenter.notify.MoLiaoIMCallCanceledNotify;
import com.evdarex.datacenter.notify.MoLiaoIMCallFinishedNotify;
import com.evdarex.datacenter.notify.MoLiaoIMCallRefusedNotify;
import com.evdarex.datacenter.notify.MoLiaoIMCallTimeoutNotify;
import com.evdarex.datacenter.notify.MoLiaoIMGiftSentNotify;
import com.evdarex.datacenter.notify.MoLiaoIMGreetingTextNotify;
import com.evdarex.datacenter.notify.MoLiaoIMGroupGiftSentNotify;
import com.evdarex.datacenter.notify.MoLiaoIMGroupMuteNotify;
import com.evdarex.datacenter.notify.MoLiaoIMHeartbeatGiftPreSentNotify;
import com.evdarex.datacenter.notify.MoLiaoIMHeartbeatNotify;
import com.evdarex.datacenter.notify.MoLiaoIMStickerNotify;
import com.evdarex.datacenter.notify.MoLiaoIMSystemTipRichTextNotify;
import com.evdarex.datacenter.notify.MoLiaoTextNotify;
import com.evdarex.datacenter.notify.PersonalSendGiftNotify;
import com.evdarex.datacenter.proxy.beans.SelfInfo;
import com.evdarex.sliao.manager.world.message.WorldMessageManager;
import com.evdarex.sliao.util.IconResources;
import com.xiayueapp.love.R;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import text.StringFormatter;

import org.json.JSONException;
import org.json.JSONObject;

import startup.BaseMessageManager;

import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import io.reactivex.Single;

public class ImMessageManager extends BaseMessageManager {
    /**
     * Written only inside getInstance. Because it is volatile, a thread that reads it as non-null
     * also sees the fully constructed manager under the double-checked locking below.
     */
    public static volatile ImMessageManager instance;//单例模式

    /**
     * Each construction adds one more listener to TUIKit. getInstance is the path that limits
     * creation to a single instance.
     */
    public ImMessageManager() {
        // Every override calls the adapter's super method first and then passes the same arguments
        // to the base class's forward method, keeping the SDK's callback order.
        TUIKit.addIMEventListener(new ImListenerAdapter() {
            @Override
            public void onGroupDismissed(String groupID) {
                super.onGroupDismissed(groupID);
                // The open chat is closed only when chatInfo is non-null and its getId() value equals
                // groupID. The event is forwarded in every case, after the close.
                ChatInfo chatInfo = com.tencent.qcloud.tim.uikit.modules.chat.C2CChatManagerKit.getInstance().getCurrentChatInfo();
                if (chatInfo != null && chatInfo.getId().equals(groupID)) {
                    AppNavigator.getInstance().closeChat(com.blankj.utilcode.util.ActivityUtils.getTopActivity());
                }
                forwardGroupDismissed(groupID);
            }

            @Override
            public void onMemberUpdated(String groupID, V2TIMGroupMemberInfo member) {
                super.onMemberUpdated(groupID, member);
                // Uses the same close rule as onGroupDismissed: any member update in the group
                // whose chat is open closes that chat before the event is forwarded.
                ChatInfo chatInfo = com.tencent.qcloud.tim.uikit.modules.chat.C2CChatManagerKit.getInstance().getCurrentChatInfo();
                if (chatInfo != null && chatInfo.getId().equals(groupID)) {
                    AppNavigator.getInstance().closeChat(com.blankj.utilcode.util.ActivityUtils.getTopActivity());
                }
                forwardMemberUpdated(groupID, member);
            }

            @Override
            public void onMessageRevoked(V2TIMMessage v2TIMMessage) {
                super.onMessageRevoked(v2TIMMessage);
                forwardMessageRevoked(v2TIMMessage);
            }

            @Override
            public void onNewMessage(V2TIMMessage v2TIMMessage) {
                super.onNewMessage(v2TIMMessage);
                forwardMessageReceived(v2TIMMessage);
            }

            @Override
            public void onMessageChanged(V2TIMMessage v2TIMMessage, boolean isModified, String modifyMsgId) {
                super.onMessageChanged(v2TIMMessage, isModified, modifyMsgId);
                forwardMessageChanged(v2TIMMessage, isModified, modifyMsgId);
            }

            @Override
            public void onGroupAdded(String groupID) {
                super.onGroupAdded(groupID);
                forwardGroupAdded(groupID);
            }

            @Override
            public void onGroupQuit(String groupID) {
                super.onGroupQuit(groupID);
                forwardGroupQuit(groupID);
            }

            @Override
            public void onMemberInfoChanged(String groupID, V2TIMGroupMemberInfo v2TIMGroupMemberInfo, String opUser) {
                super.onMemberInfoChanged(groupID, v2TIMGroupMemberInfo, opUser);
                forwardMemberInfoChanged(groupID, v2TIMGroupMemberInfo, opUser);
            }

            @Override
            public void onConversationChanged(List<V2TIMConversation> conversations) {
                super.onConversationChanged(conversations);
                // The whole changed-conversation list is passed on in one call, not one
                // conversation at a time.
                forwardConversationList(conversations);
            }

            @Override
            public void onMembersAdded(String groupID, List<V2TIMGroupMemberInfo> memberInfoList) {
                super.onMembersAdded(groupID, memberInfoList);
                forwardMembersAdded(groupID, memberInfoList);
            }
        });
    }

    public static ImMessageManager getInstance() {
        // The outer check skips locking once the instance exists. The inner check, made while
        // holding the lock, stops two threads that both saw null from each building a manager and
        // each registering a listener.
        if (instance == null) {
            synchronized (ImMessageManager.class) {
                if (instance == null) {
                    instance = new ImMessageManager();
                }
            }
        }
        return instance;
    }

    // 离线推送的文本，返回 null 表示不推送
    public final String buildMessageText(V2TIMMessage message) {
        // Used by buildOfflinePushInfo, where null switches push off. Text elements push their raw
        // text and image, sound and video elements push fixed placeholder strings. Custom messages
        // push text only for types 1000020, 1000025, 1000026 and 1000027; every other element or
        // custom type returns null.
        switch (message.getElemType()) {
            case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT:
                return message.getTextElem().getText();
            case V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM:
                // This is null when the body is not a JSON object or has no numeric "type", so
                // such custom messages are never pushed.
                final Integer type = getCustomType(message);
                if (type == null) {
                    return null;
                }
                // type is known to be non-null here, so unboxing it for the switch cannot throw.
                switch (type) {
                    case 1000020:
                        // The body is decoded and parsed a second time, now with Gson. The sticker
                        // name from its data is inserted into the app_im_message_brief_sticker
                        // template.
                        final BaseNotify<MoLiaoIMStickerNotify.Data> stickerNotify =
                                new Gson().fromJson(new String(message.getCustomElem().getData(), StandardCharsets.UTF_8), MoLiaoIMStickerNotify.class);
                        return StringFormatter.format(Utils.getApp().getString(R.string.app_im_message_brief_sticker), stickerNotify.getData().getName());
                    case 1000025:
                        final BaseNotify<MoLiaoIMGreetingTextNotify.Data> greetingTextNotify =
                                new Gson().fromJson(new String(message.getCustomElem().getData(), StandardCharsets.UTF_8), MoLiaoIMGreetingTextNotify.class);
                        return greetingTextNotify.getData().getContent();
                    case 1000026:
                        return Utils.getApp().getString(R.string.audio_extra);
                    case 1000027:
                        return Utils.getApp().getString(R.string.picture_extra);
                    default:
                        return null;
                }
            case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE:
                // Media element types reuse the same placeholder strings as custom types 1000027
                // and 1000026.
                return Utils.getApp().getString(R.string.picture_extra);
            case V2TIMMessage.V2TIM_ELEM_TYPE_SOUND:
                return Utils.getApp().getString(R.string.audio_extra);
            case V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO:
                return Utils.getApp().getString(R.string.video_extra);
            default:
                return null;
        }
    }

    @Override
    public CharSequence getMessageBrief(V2TIMMessage message) {
        // The empty string is both the hidden result and the result when MessageInfoUtil returns
        // null.
        CharSequence brief = "";
        if (isHiddenMessage(message)) {
            return brief;
        }
        // Revocation takes precedence over content, so a revoked custom or illegal message shows
        // only a revoke notice.
        if (message.getStatus() == V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED) {
            if (message.isSelf()) {
                brief = Utils.getApp().getString(R.string.revoke_tips_you);
            } else if (!TextUtils.isEmpty(message.getGroupID())) { // 群组消息显示nickname
                // Group revocations whose sender is "administrator" or empty skip the user lookup
                // and show the plain revoke notice.
                if ("administrator".equals(message.getSender())
                        || TextUtils.isEmpty(message.getSender())) {
                    brief = Utils.getApp().getString(R.string.revoke_tips);
                } else {
                    // Reads only cached users. The sender ID is reduced with
                    // CacheKeys.parseTrailingId, and index 0 of the returned list is read; a null
                    // entry falls back to the plain notice.
                    final TUser user = UserInfoRepository
                            .getInstance()
                            .getCachedUsers(Collections.singletonList(CacheKeys.parseTrailingId(message.getSender())))
                            .get(0);
                    if (user == null) {
                        brief = Utils.getApp().getString(R.string.revoke_tips);
                    } else {
                        // Example: a cached user whose show name is N gives "N " followed by the
                        // revoke_tips text.
                        brief = user.getShowName()
                                + " "
                                + Utils.getApp().getString(R.string.revoke_tips);
                    }
                }
            } else {
                // Reached for a revocation by someone else when the message has no group ID.
                brief = Utils.getApp().getString(R.string.revoke_tips_other);
            }
        } else if (!message.isSelf() && isIllegalMessage(message)) {
            // Only the receiver sees the illegal notice. The sender still gets the normal brief
            // for their own flagged message.
            brief = Utils.getApp().getString(R.string.app_im_message_brief_illegal);
        } else if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
            // The body is decoded once here and reused by every Gson parse below, except type
            // 1000023, which decodes the bytes again.
            String data = new String(message.getCustomElem().getData(), StandardCharsets.UTF_8);
            try {
                // Unlike getCustomType, a missing or non-numeric type throws here and ends in the
                // catch, which gives the unknown brief.
                final int type = new JSONObject(data).getInt("type");
                switch (type) {
                    case 3013:
                        // The gift cases (3013, 1000017, 1000019, 1000022) look up the gift name
                        // by ID in the local shop config, falling back to the unknown-gift string.
                        // They then format the name and the amount or count; 1000022 uses the
                        // group template and the others use the personal one.
                        final BaseNotify<PersonalSendGiftNotify.PersonalSendGiftData> personalSendGiftNotify =
                                new Gson().fromJson(data, PersonalSendGiftNotify.class);
                        final ConfigBean.GiftBean giftBean = ShopManager.getInstance().getLocalConfig().getGiftById(personalSendGiftNotify.getData().getGift().getId());
                        final String personalSendGiftName = giftBean == null
                                ? Utils.getApp().getString(R.string.app_common_gift_unknown)
                                : giftBean.getName();
                        brief = StringFormatter.format(Utils.getApp().getString(R.string.app_im_message_brief_personal_send_gift), personalSendGiftName, personalSendGiftNotify.getData().getAmount());
                        break;
                    case 3025:
                        final BaseNotify<MoLiaoTextNotify.MoLiaoTextData> moLiaoTextNotify =
                                new Gson().fromJson(data, MoLiaoTextNotify.class);
                        brief = moLiaoTextNotify.getData().getContent();
                        break;
                    case 3033:
                        brief = Utils.getApp().getString(R.string.app_im_message_brief_mo_liao_pay_send_back);
                        break;
                    case 3021:
                        // The same type gives a different brief depending on whether the current
                        // user sent the message.
                        brief = message.isSelf()
                                ? Utils.getApp().getString(R.string.app_im_message_brief_mo_liao_greet_self)
                                : Utils.getApp().getString(R.string.app_im_message_brief_mo_liao_greet_other);
                        break;
                    case 3027:
                        brief = Utils.getApp().getString(R.string.app_im_message_brief_mo_liao_fate_reward);
                        break;
                    case 3028:
                        brief = Utils.getApp().getString(R.string.app_im_message_brief_mo_liao_fate_reward_send_back);
                        break;
                    case 3029:
                        brief = Utils.getApp().getString(R.string.app_im_message_brief_mo_liao_greet_reward);
                        break;
                    case 3030:
                        brief = Utils.getApp().getString(R.string.app_im_message_brief_mo_liao_greet_reward_send_back);
                        break;
                    case 3031:
                    case 1000024:
                        brief = Utils.getApp().getString(R.string.app_im_message_brief_mo_liao_fate);
                        break;
                    case 1000000:
                        brief = Utils.getApp().getString(R.string.app_im_message_brief_mo_liao_im_comment_moment);
                        break;
                    case 1000001:
                        brief = Utils.getApp().getString(R.string.app_im_message_brief_mo_liao_im_like_moment);
                        break;
                    case 1000025:
                        final BaseNotify<MoLiaoIMGreetingTextNotify.Data> greetingTextNotify =
                                new Gson().fromJson(data, MoLiaoIMGreetingTextNotify.class);
                        brief = greetingTextNotify.getData().getContent();
                        break;
                    case 1000011:
                        final BaseNotify<MoLiaoIMCallCanceledNotify.MoLiaoIMCallCanceledData> callCanceledNotify =
                                new Gson().fromJson(data, MoLiaoIMCallCanceledNotify.class);
                        // Call-event types 1000011, 1000012, 1000013 and 1000016 choose only
                        // between two briefs: data type 1 gives the audio brief and any other
                        // value gives the video brief.
                        brief = callCanceledNotify.getData().getType() == 1
                                ? Utils.getApp().getString(R.string.app_im_message_brief_mo_liao_im_call_audio)
                                : Utils.getApp().getString(R.string.app_im_message_brief_mo_liao_im_call_video);
                        break;
                    case 1000012:
                        final BaseNotify<MoLiaoIMCallFinishedNotify.MoLiaoIMCallFinishedData> callFinishedNotify =
                                new Gson().fromJson(data, MoLiaoIMCallFinishedNotify.class);
                        brief = callFinishedNotify.getData().getType() == 1
                                ? Utils.getApp().getString(R.string.app_im_message_brief_mo_liao_im_call_audio)
                                : Utils.getApp().getString(R.string.app_im_message_brief_mo_liao_im_call_video);
                        break;
                    case 1000016:
                        final BaseNotify<MoLiaoIMCallRefusedNotify.Data> callRefusedNotify =
                                new Gson().fromJson(data, MoLiaoIMCallRefusedNotify.class);
                        brief = callRefusedNotify.getData().getType() == 1
                                ? Utils.getApp().getString(R.string.app_im_message_brief_mo_liao_im_call_audio)
                                : Utils.getApp().getString(R.string.app_im_message_brief_mo_liao_im_call_video);
                        break;
                    case 1000013:
                        final BaseNotify<MoLiaoIMCallTimeoutNotify.MoLiaoIMCallTimeoutData> callTimeoutNotify =
                                new Gson().fromJson(data, MoLiaoIMCallTimeoutNotify.class);
                        brief = callTimeoutNotify.getData().getType() == 1
                                ? Utils.getApp().getString(R.string.app_im_message_brief_mo_liao_im_call_audio)
                                : Utils.getApp().getString(R.string.app_im_message_brief_mo_liao_im_call_video);
                        break;
                    case 1000020:
                        final BaseNotify<MoLiaoIMStickerNotify.Data> stickerNotify =
                                new Gson().fromJson(data, MoLiaoIMStickerNotify.class);
                        brief = StringFormatter.format(Utils.getApp().getString(R.string.app_im_message_brief_sticker), stickerNotify.getData().getName());
                        break;
                    case 1000017:
                        final BaseNotify<MoLiaoIMGiftSentNotify.Data> giftSentNotify =
                                new Gson().fromJson(data, MoLiaoIMGiftSentNotify.class);
                        final ConfigBean.GiftBean moLiaoImGiftSentNotifyGiftBean = ShopManager.getInstance().getLocalConfig().getGiftById(giftSentNotify.getData().getGiftId());
                        final String moLiaoImGiftSentNotifyGiftName = moLiaoImGiftSentNotifyGiftBean == null
                                ? Utils.getApp().getString(R.string.app_common_gift_unknown)
                                : moLiaoImGiftSentNotifyGiftBean.getName();
                        brief = StringFormatter.format(Utils.getApp().getString(R.string.app_im_message_brief_personal_send_gift), moLiaoImGiftSentNotifyGiftName, giftSentNotify.getData().getGiftNum());
                        break;
                    case 1000015:
                        final BaseNotify<MoLiaoIMSystemTipRichTextNotify.Data> systemTipRichTextNotify =
                                new Gson().fromJson(data, MoLiaoIMSystemTipRichTextNotify.class);
                        // The content is parsed as HTML and only its visible text is kept, so
                        // "<b>hi</b> there" becomes "hi there".
                        brief = org.jsoup.Jsoup.parse(systemTipRichTextNotify.getData().getContent()).text();
                        break;
                    case 1000023:
                        final BaseNotify<MoLiaoIMGroupMuteNotify.Data> groupMuteNotify =
                                new Gson().fromJson(new String(message.getCustomElem().getData(), StandardCharsets.UTF_8), MoLiaoIMGroupMuteNotify.class);
                        // The muted flag alone picks the mute or unmute resource; the user named
                        // in the notice does not appear in the brief.
                        brief = Utils.getApp().getString(groupMuteNotify.getData().isMuted()
                                ? R.string.app_im_custom_message_mute
                                : R.string.app_im_custom_message_unmute);
                        break;
                    case 1000019:
                        final BaseNotify<MoLiaoIMHeartbeatGiftPreSentNotify.Data> heartbeatGiftPreSentNotify =
                                new Gson().fromJson(data, MoLiaoIMHeartbeatGiftPreSentNotify.class);
                        final ConfigBean.GiftBean heartbeatGiftPreSentNotifyGiftBean = ShopManager.getInstance().getLocalConfig().getGiftById(heartbeatGiftPreSentNotify.getData().getGiftId());
                        final String heartbeatGiftPreSentNotifyGiftName = heartbeatGiftPreSentNotifyGiftBean == null
                                ? Utils.getApp().getString(R.string.app_common_gift_unknown)
                                : heartbeatGiftPreSentNotifyGiftBean.getName();
                        brief = StringFormatter.format(Utils.getApp().getString(R.string.app_im_message_brief_personal_send_gift), heartbeatGiftPreSentNotifyGiftName, heartbeatGiftPreSentNotify.getData().getGiftNum());
                        break;
                    case 1000018:
                        final BaseNotify<MoLiaoIMHeartbeatNotify.Data> heartbeatNotify =
                                new Gson().fromJson(data, MoLiaoIMHeartbeatNotify.class);
                        brief = heartbeatNotify.getData().getContent();
                        break;
                    case 1000022:
                        final BaseNotify<MoLiaoIMGroupGiftSentNotify.Data> groupGiftSentNotify =
                                new Gson().fromJson(data, MoLiaoIMGroupGiftSentNotify.class);
                        final ConfigBean.GiftBean groupGiftSentNotifyGiftBean = ShopManager.getInstance().getLocalConfig().getGiftById(groupGiftSentNotify.getData().getGiftId());
                        final String groupGiftSentNotifyGiftName = groupGiftSentNotifyGiftBean == null
                                ? Utils.getApp().getString(R.string.app_common_gift_unknown)
                                : groupGiftSentNotifyGiftBean.getName();
                        brief = StringFormatter.format(Utils.getApp().getString(R.string.app_im_message_brief_group_gift_sent), groupGiftSentNotifyGiftName, groupGiftSentNotify.getData().getGiftNum());
                        break;
                    case 1000026:
                        brief = Utils.getApp().getString(R.string.audio_extra);
                        break;
                    case 1000027:
                        brief = Utils.getApp().getString(R.string.picture_extra);
                        break;
                    case 1000008:
                        // The two resources are joined directly, with no separator between them.
                        brief = Utils.getApp().getString(R.string.app_im_custom_message_inv_real_person) + Utils.getApp().getString(R.string.app_real_person_certify);
                        break;
                    default:
                        // Any valid type not listed here, including 3024 and 3026, which
                        // isHiddenMessage hides only from the sender, shows the unknown brief to
                        // everyone who sees it.
                        brief = Utils.getApp().getString(R.string.app_im_message_brief_unknown);
                        break;
                }
            } catch (JSONException | JsonSyntaxException ignored) {
                // Only JSON and Gson syntax failures are caught here; each one gives the unknown
                // brief.
                brief = Utils.getApp().getString(R.string.app_im_message_brief_unknown);
            }
        } else {
            // Non-custom messages that are not revoked reuse the UI kit's conversion, whose extra
            // field holds the display text.
            final MessageInfo payload = MessageInfoUtil.TIMMessage2MessageInfo(message);
            if (payload != null) {
                // The extra value is cast to String, so the conversion must store a String or null
                // there.
                brief = (String) payload.getExtra();
            }
        }
        return brief;
    }

    @Override
    public boolean isHiddenMessage(V2TIMMessage message) {
        if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS) {
            return true;
        }
        final Integer type = getCustomType(message);
        if (type != null) {
            switch (type) {
                case 3024:
                case 3026:
                case 3027:
                case 3028:
                case 3029:
                case 3030:
                case 3031:
                case 3032:
                case 3033:
                case 1000002:
                case 1000003:
                case 1000004:
                case 1000005:
                case 1000024:
                    return message.isSelf();
                case 1000019:
                    return !message.isSelf();
                case 1000023:
                    final BaseNotify<MoLiaoIMGroupMuteNotify.Data> groupMuteNotify =
                            new Gson().fromJson(new String(message.getCustomElem().getData(), StandardCharsets.UTF_8), MoLiaoIMGroupMuteNotify.class);
                    final SelfInfo.SelfInfoData selfInfo = SelfRepository.getInstance().getSelfInfo();
                    // Example: with own user ID 7, a notice naming user 7 stays visible and one
                    // naming user 9 is hidden. With no self info loaded, the notice is always
                    // visible.
                    return selfInfo != null && selfInfo.getUserId() != groupMuteNotify.getData().getUser();
            }
        }
        return false;
    }

    @Override
    public V2TIMOfflinePushInfo buildOfflinePushInfo(String conversationId, boolean isGroup, V2TIMMessage message, String title) {
        // A push info object is returned on every path. Push is turned off through disablePush,
        // never by returning null.
        V2TIMOfflinePushInfo offlinePushInfo = new V2TIMOfflinePushInfo();
        // 世界聊天室消息不发系统通知
        if (isTalriVexRoom(conversationId)) {
            offlinePushInfo.disablePush(true);
            return offlinePushInfo;
        }

        // Follows the rules of buildMessageText, so unsupported element and custom types produce
        // no push.
        String text = buildMessageText(message);
        if (text == null) {
            // disable 之后，SDK 不会执行离线推送
            offlinePushInfo.disablePush(true);
        } else {
            // The vendor channel ID "message" is set only for pushes that will actually be sent.
            offlinePushInfo.setAndroidOPPOChannelID("message");
            // The name shown comes from the current user's own cached profile, not from the
            // message's sender field.
            final TUser user = SelfRepository.getInstance().getSelfUser();
            // For groups the given title is used, and the description is prefixed with the user's
            // own nickname and a full-width colon: nickname N and text hi give "N：hi". Without a
            // cached self user, the bare text is used.
            if (isGroup) {
                offlinePushInfo.setTitle(title);
                if (user == null) {
                    offlinePushInfo.setDesc(text);
                } else {
                    offlinePushInfo.setDesc(user.getNickName() + "：" + text);
                }
            } else {
                // For one-to-one chats the title is the user's own nickname, left unset when no
                // self user is cached, and the title argument is ignored.
                if (user != null) {
                    offlinePushInfo.setTitle(user.getNickName());
                }
                offlinePushInfo.setDesc(text);
            }
        }
        return offlinePushInfo;
    }

    @Override
    public Integer getCustomType(V2TIMMessage message) {
        if (message.getElemType() != V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
            return null;
        }
        try {
            return new JSONObject(new String(message.getCustomElem().getData(), StandardCharsets.UTF_8)).getInt("type");
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public int getVipIcon(int vipType) {
        return IconResources.getInstance().getVipIcon(vipType);
    }

    @Override
    public void deleteMessage(V2TIMMessage message, V2TIMCallback callback) {
        V2TIMManager.getMessageManager().deleteMessageFromLocalStorage(message, callback);
    }

    @Override
    public String insertC2CMessage(V2TIMMessage message, String userId, String sender, V2TIMValueCallback<V2TIMMessage> callback) {
        return V2TIMManager.getMessageManager().insertC2CMessageToLocalStorage(message, userId, sender, callback);
    }

    @Override
    public String insertGroupMessage(V2TIMMessage message, String groupId, String sender, V2TIMValueCallback<V2TIMMessage> callback) {
        return V2TIMManager.getMessageManager().insertGroupMessageToLocalStorage(message, groupId, sender, callback);
    }

    /**
     * Clears the local message history of a group conversation, such as the world chat room.
     */
    public void clearHistory(String groupId, V2TIMCallback callback) {
        V2TIMManager.getMessageManager().clearGroupHistoryMessage(groupId, callback);
    }

    @Override
    public void markC2CMessageAsRead(String id, V2TIMCallback callback) {
        V2TIMManager.getMessageManager().markC2CMessageAsRead(id, callback);
    }

    @Override
    public void markGroupMessageAsRead(String id, V2TIMCallback callback) {
        V2TIMManager.getMessageManager().markGroupMessageAsRead(id, callback);
    }

    @Override
    public boolean isIllegalMessage(V2TIMMessage message) {
        final String cloudCustomData = message.getCloudCustomData();
        // 有可能为空
        if (!TextUtils.isEmpty(cloudCustomData)) {
            try {
                final JSONObject jsonObject = new JSONObject(cloudCustomData);
                return jsonObject.getBoolean("illegal");
            } catch (JSONException ignored) {}
        }
        return false;
    }

    @Override
    public int getCharmIcon(int charmLevel) {
        return IconResources.getInstance().getCharmIcon(charmLevel);
    }

    @Override
    public boolean isTalriVexRoom(String conversationId) {
        return Objects.equals(MainRepository.getInstance().getCachedHallConfig().getTalriVexRoom(), conversationId);
    }

    @Override
    public Single<List<V2TIMMessage>> loadWorldMessages(int count, V2TIMMessage lastMessage) {
        return WorldMessageManager.getInstance().loadMessages(lastMessage, count);
    }

}

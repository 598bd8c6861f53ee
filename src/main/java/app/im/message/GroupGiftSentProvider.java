/*
 * Turns group gift custom IM messages into cards in the chat list and keeps those cards current.
 * parseMessage decodes the JSON payload into a GroupGiftSentItem using the cached hall config and
 * cached users. bindView builds the card and wires its send and avatar buttons, whose actions
 * reach a GroupGiftSentListener set from outside. When the user cache changes,
 * onUserInfoMemoryCacheChanged updates the matching items and posts payload 8, and bindView
 * answers that by redrawing only the name and avatar.
 */
package app.im.message;

import android.annotation.SuppressLint;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.notify.MoLiaoIMGroupGiftSentNotify;
import com.evdarex.datacenter.proxy.beans.SelfInfo;
import com.xiayueapp.love.R;

import app.api.Logger;
import app.holder.UserInfoMemoryCacheChangedEvent;
import app.inject.ServiceLocator;
import app.user2.MainRepository;
import app.user2.SelfRepository;
import app.user2.UserInfoRepository;
import app.util.DensityUtils;
import app.util.ImageLoader;

import org.greenrobot.eventbus.Subscribe;

import json.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import payload.BasePayload;

import org.greenrobot.eventbus.ThreadMode;

public class GroupGiftSentProvider extends MultiTypeMessageProvider<GroupGiftSentItem, GroupGiftSentViewHolder> {

    /**
     * Created lazily by getInstance and reused on later calls.
     */
    public static GroupGiftSentProvider sharedInstance;

    /**
     * Null until setListener is called; both click handlers then do nothing.
     */
    public GroupGiftSentListener listener;

    public GroupGiftSentProvider() {
        // Registers this object with the user repository's client; onUserInfoMemoryCacheChanged
        // carries the greenrobot @Subscribe annotation for main-thread delivery.
        UserInfoRepository.getInstance().getClient().register(this);
    }

    public static void handleAvatarClick(GroupGiftSentProvider provider, GroupGiftSentItem item, View v) {
        provider.onAvatarClick(item, v);
    }

    public static void handleSendClick(GroupGiftSentProvider provider, GroupGiftSentItem item, View v) {
        provider.onSendClick(item, v);
    }

    public static GroupGiftSentProvider getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new GroupGiftSentProvider();
        }
        return sharedInstance;
    }

    /**
     * Nothing is sent while own info is not loaded, or when the card's receiver is the current
     * user, which shows a short toast instead. Otherwise the receiver, gift id, count and the
     * item's isSelf flag go to the listener, with the flag landing in sendGift's isNew parameter.
     */
    private void onSendClick(GroupGiftSentItem item, View v) {
        SelfInfo.SelfInfoData selfInfo = SelfRepository.getInstance().getSelfInfo();
        if (selfInfo == null) {
            return;
        }
        if (item.getUser().getUserId() == selfInfo.getUserId()) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_group_gift_send_can_not_send_self);
            return;
        }
        if (listener != null) {
            listener.sendGift(item.getUser().getUserId(), item.getGift().getGiftId(), item.getNumber(), item.isSelf());
        }
    }

    private void onAvatarClick(GroupGiftSentItem item, View v) {
        if (listener != null) {
            listener.openProfile(item.getUser().getUserId());
        }
    }

    @Override
    public int getItemType() {
        return 100015;
    }

    /**
     * Declares custom message type 1000022 as the one this provider parses into rows of item type
     * 100015.
     */
    @Override
    public List<Integer> getMessageTypes() {
        return Collections.singletonList(1000022);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public boolean bindView(GroupGiftSentViewHolder holder, GroupGiftSentItem messageData, int position, List<Object> payloads) {
        // A non-empty payload list means a partial update: each payload is cast to an int bit set,
        // as posted by onUserInfoMemoryCacheChanged, and the full rebuild below is skipped.
        if (!payloads.isEmpty()) {
            for (Object payload : payloads) {
                int p = (int) payload;
                //检查用户信息是否发生变化
                if ((p & 8) != 0) {
                    // Payload 8 gives 8 & 8 = 8, so the name and avatar are redrawn inside the
                    // card already attached at cl_custom_root; a payload of 0 leaves the row
                    // untouched.
                    bindUserInfo(holder.itemView.findViewById(R.id.cl_custom_root), messageData.getUser());
                }
                // Only the first payload is handled
                return true;
            }
        }

        // A full bind inflates a fresh 246 by 88 dp card each time instead of reusing the previous
        // one.
        View contentView = View.inflate(holder.itemView.getContext(), R.layout.app_im_group_gift_sent_item, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(DensityUtils.dpToPx(246), DensityUtils.dpToPx(88));
        contentView.setLayoutParams(layoutParams);

        RoundRectView roundRectView = contentView.findViewById(R.id.rrv_bg);
        // The squared corner sits top right on own messages and top left on others, and the 12 dp
        // corner sits at bottom right or bottom left to match.
        if (messageData.isSelf()) {
            roundRectView.setTopLeftRadiusDp(7);
            roundRectView.setTopRightRadius(0);
            roundRectView.setBottomRightRadiusDp(12);
            roundRectView.setBottomLeftRadiusDp(7);
        } else {
            roundRectView.setTopLeftRadiusDp(0);
            roundRectView.setTopRightRadiusDp(7);
            roundRectView.setBottomRightRadiusDp(7);
            roundRectView.setBottomLeftRadiusDp(12);
        }

        ImageLoader.getInstance().loadWithSize(holder.itemView.getContext(), messageData.getGift().getIcon(), (ImageView) contentView.findViewById(R.id.iv_gift), 0, DensityUtils.dpToPx(55), DensityUtils.dpToPx(55), null);

        bindUserInfo(contentView, messageData.getUser());

        TextView tvName = contentView.findViewById(R.id.tv_gift_name);
        // No spaces are added, so a gift named Rose sent 3 times reads Rosex3.
        tvName.setText(messageData.getGift().getName() + "x" + messageData.getNumber());

        TextView tvSend = contentView.findViewById(R.id.tv_send);
        if (messageData.isSelf()) {
            tvSend.setText(com.blankj.utilcode.util.Utils.getApp().getString(R.string.app_group_gift_send_continue));
        } else {
            tvSend.setText(com.blankj.utilcode.util.Utils.getApp().getString(R.string.app_group_gift_send_send));
        }
        tvSend.setOnClickListener(new GroupGiftSendClickListener(this, messageData));

        contentView.findViewById(R.id.iv_avatar).setOnClickListener(new GroupGiftAvatarClickListener(this, messageData));
        // The card replaces the holder's content and the standard bubble is hidden, so only the
        // card shows.
        holder.setCustomView(contentView);
        holder.setBubbleVisible(false);
        return true;
    }

    @Override
    public GroupGiftSentViewHolder createViewHolder(ViewGroup parent) {
        View view = inflateContentView(parent);
        return new GroupGiftSentViewHolder(view);
    }

    @Override
    public GroupGiftSentItem parseMessage(V2TIMMessage message) {
        MoLiaoIMGroupGiftSentNotify notify = new JsonParser().fromJson(new String(message.getCustomElem().getData(), StandardCharsets.UTF_8), MoLiaoIMGroupGiftSentNotify.class);
        // Gift details come from the cached hall config alone; an id missing there yields null and
        // no item for this message.
        ConfigBean.GiftBean giftBean = MainRepository.getInstance().getCachedHallConfig().getGiftById(notify.getData().getGiftId());
        if (giftBean == null) {
            return null;
        }
        // Only the first entry of the cached lookup is used. When it is null, a bare TUser is
        // built from the receiver id, and onUserInfoMemoryCacheChanged can replace it later.
        TUser user = UserInfoRepository.getInstance().getCachedUsers(Collections.singletonList(notify.getData().getReceiver())).get(0);
        if (user == null) {
            user = TUser.newInstance(notify.getData().getReceiver());
        }
        return new GroupGiftSentItem(user, giftBean, notify.getData().getGiftNum());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoMemoryCacheChanged(UserInfoMemoryCacheChangedEvent event) {
        // Works on the chat currently shown; with none open, the event is ignored.
        com.tencent.qcloud.tim.uikit.modules.chat.base.ChatProvider adapter = com.tencent.qcloud.tim.uikit.modules.chat.C2CChatManagerKit.getInstance().getCurrentProvider();
        if (adapter == null) {
            return;
        }
        List<com.tencent.qcloud.tim.uikit.modules.message.MessageInfo> data = adapter.getDataSource();
        // Keyed by receiver id. Every row that shares a receiver is kept in that receiver's list.
        Map<Long, List<Pair<Integer, GroupGiftSentItem>>> itemMap = new HashMap<>();
        // Groups every gift row by receiver id together with its adapter position. For example,
        // rows 2 and 5 both sent to user 42 give 42 -> [(2, a), (5, b)], so one changed user
        // updates both rows.
        for (int i = 0, size = data.size(); i < size; i++) {
            com.tencent.qcloud.tim.uikit.modules.message.MessageInfo e = data.get(i);
            if (!(e instanceof GroupGiftSentItem)) {
                continue;
            }
            List<Pair<Integer, GroupGiftSentItem>> list = itemMap.get(((GroupGiftSentItem) e).getUser().getUserId());
            if (list == null) {
                list = new ArrayList<>();
                itemMap.put(((GroupGiftSentItem) e).getUser().getUserId(), list);
            }
            list.add(new Pair<>(i, ((GroupGiftSentItem) e)));
        }
        for (TUser changedUser : event.getUsers()) {
            List<Pair<Integer, GroupGiftSentItem>> pairs = itemMap.get(changedUser.getUserId());
            for (int j = 0; pairs != null && j < pairs.size(); j++) {
                Pair<Integer, GroupGiftSentItem> p = pairs.get(j);
                GroupGiftSentItem value = p.second;
                // The item takes the new user object, and its row is then notified with payload 8
                // so bindView redraws only the name and avatar.
                value.setUser(changedUser);
                int index = p.first;
                // 8: user info payload
                adapter.notifyItemChanged(index, 8);
            }
        }
    }

    public void setListener(GroupGiftSentListener listener) {
        this.listener = listener;
    }

    /**
     * Shared by the full bind, where contentView is the new card, and the payload bind, where it
     * is the card found at cl_custom_root; both must contain tv_receiver_name and iv_avatar.
     */
    public final void bindUserInfo(View contentView, TUser user) {
        TextView tvUserName = contentView.findViewById(R.id.tv_receiver_name);
        tvUserName.setText(user.getShowName());
        ImageView ivAvatar = contentView.findViewById(R.id.iv_avatar);
        ImageLoader.getInstance().load(contentView.getContext(), user.getPortrait(), ivAvatar, null);
    }

    /**
     * Receives the card's send and avatar actions; isNew gets the item's isSelf flag.
     */
    public interface GroupGiftSentListener {

        void sendGift(long uid, long giftId, int giftNum, boolean isNew);

        void openProfile(long uid);

    }

}

/*
 * Turns custom IM gift messages into chat rows. parseMessage reads the custom type and decodes the
 * UTF-8 JSON body as a sent-gift or heartbeat-gift notify. It stores the gift id, count, kind and
 * message type in a GiftMessageData. bindView switches on that message type to build a sent-gift
 * or heart-gift view. Both views look the gift up in ShopManager's local config for its icon and
 * name, and fall back to a default icon and a plain label when the id is unknown. A shared
 * instance from getInstance holds the GiftClickListener.
 */
package app.im.message;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.im.message2.ImMessageManager;
import app.user2.ShopManager;
import app.util.ImageLoader;
import app.util.SpannableTextBuilder;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.notify.MoLiaoIMGiftSentNotify;
import com.evdarex.datacenter.notify.MoLiaoIMHeartbeatGiftPreSentNotify;
import com.xiayueapp.love.R;

import text.StringFormatter;
import json.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class GiftMessageProvider extends MultiTypeMessageProvider<GiftMessageData, ItemViewHolder> {

    /**
     * Lazily created shared instance; the listener set on it serves every gift row.
     */
    public static GiftMessageProvider instance;

    public static GiftMessageProvider getInstance() {
        if (instance == null) {
            instance = new GiftMessageProvider();
        }
        return instance;
    }

    /**
     * Receives gift clicks; while it is null, clicks are ignored.
     */
    public GiftClickListener listener;

    /**
     * Static entry points let other classes trigger the private dispatchers on a given provider.
     */
    public static void onTypedGiftIconClick(GiftMessageProvider provider, GiftMessageData data, View view) {
        provider.dispatchTypedGiftClick(data, view);
    }

    public static void onGiftIconClick(GiftMessageProvider provider, GiftMessageData data, View view) {
        provider.dispatchGiftClick(data, view);
    }

    /**
     * Reports the row's stored kind, so a plain sent gift and a heart gift can be told apart.
     */
    private void dispatchTypedGiftClick(GiftMessageData data, View v) {
        if (listener != null) {
            listener.onGiftClicked(data.getGiftId(), data.getType(), data.getGiftNum(), data.isSelf());
        }
    }

    /**
     * Reports kind 1 regardless of the kind stored in the row.
     */
    private void dispatchGiftClick(GiftMessageData data, View v) {
        if (listener != null) {
            listener.onGiftClicked(data.getGiftId(), 1, data.getGiftNum(), data.isSelf());
        }
    }

    @Override
    public int getItemType() {
        // Matches the payload type GiftMessageData sets, 10008.
        return 10008;
    }

    @Override
    public List<Integer> getMessageTypes() {
        // 1000017 is the sent-gift notify and 1000019 the heartbeat gift notify; bindView and
        // parseMessage switch on the same two values.
        List<Integer> types = new ArrayList<>();
        types.add(1000017);
        types.add(1000019);
        return types;
    }

    @Override
    public boolean bindView(ItemViewHolder holder, GiftMessageData data, int position, List<Object> payloads) {
        // A partial refresh leaves the row untouched and still counts as handled.
        if (!payloads.isEmpty()) {
            return true;
        }
        switch (data.getMessageType()){
            case 1000017:
                holder.setContent(buildSentGiftView(holder, data));
                return true;
            case 1000019:
                holder.setContent(buildHeartGiftView(holder, data));
                return true;
            // Any other message type returns false without setting content.
            default:
                return false;
        }
    }

    @Override
    public ItemViewHolder createViewHolder(ViewGroup parent) {
        return new ItemViewHolder(inflateContentView(parent));
    }

    /**
     * Builds the gift bubble for a sent-gift message. Only one of the two text views is shown: own
     * messages use the right background and the self text, others the left background and the
     * other text. Kind 0 reads as send or receive, and any other kind reads as a heart gift.
     */
    public final View buildSentGiftView(ItemViewHolder holder, GiftMessageData data) {
        View content;
        content = View.inflate(holder.itemView.getContext(), R.layout.app_im_gift_item, null);
        ImageView giftIcon = content.findViewById(R.id.iv_gift_bg_icon);
        ImageView giftBg = content.findViewById(R.id.iv_gift_bg);
        TextView mine = content.findViewById(R.id.self_gift_txt);
        TextView otherText = content.findViewById(R.id.other_gift_txt);
        ConfigBean configb = ShopManager.getInstance().getLocalConfig();
        // Without a local config nothing is filled in or wired: the inflated layout is returned
        // unchanged and the icon gets no click listener.
        if (configb != null) {
            ConfigBean.GiftBean gift = configb.getGiftById(data.getGiftId());
            if (gift != null) {
                ImageLoader.getInstance().loadImage(holder.itemView.getContext(), gift.getIcon(), giftIcon, 0, null);
                //自己
                if (data.isSelf()) {
                    giftBg.setImageResource(R.mipmap.app_im_custom_gift_message_item_bg_right);
                    // The first line is the action label at size 16, then a newline, then name and
                    // count at size 13; a gift named Rose with count 3 gives Rosex3.
                    SpannableTextBuilder.with(mine).append(data.getType() == 0 ?com.blankj.utilcode.util.Utils.getApp().getString(R.string.app_im_custom_message_gift_send_gift):com.blankj.utilcode.util.Utils.getApp().getString(R.string.app_im_custom_message_gift_heart_gift)).setTextSize(16, true).append("\n").append(StringFormatter.format("%sx%d", gift.getName(), data.getGiftNum())).setTextSize(13, true).build();
                    mine.setVisibility(View.VISIBLE);
                    otherText.setVisibility(View.GONE);
                } else {
                    mine.setVisibility(View.GONE);
                    otherText.setVisibility(View.VISIBLE);
                    giftBg.setImageResource(R.mipmap.app_im_custom_gift_message_item_bg_left);
                    SpannableTextBuilder.with(otherText).append(data.getType() == 0? com.blankj.utilcode.util.Utils.getApp().getString(R.string.app_im_custom_message_gift_receive_gift):com.blankj.utilcode.util.Utils.getApp().getString(R.string.app_im_custom_message_gift_heart_gift)).setTextSize(16, true).append("\n").append(StringFormatter.format("%sx%d", gift.getName(), data.getGiftNum())).setTextSize(13, true).build();
                }
            } else {
                // For a gift id the config does not know: default icon, and both text views get
                // only the action label, with no name or count; visibility then decides which one
                // is seen.
                giftIcon.setImageResource(R.mipmap.app_user_message_default_gift_icon);
                mine.setText(data.getType() == 0 ?com.blankj.utilcode.util.Utils.getApp().getString(R.string.app_im_custom_message_gift_send_gift):com.blankj.utilcode.util.Utils.getApp().getString(R.string.app_im_custom_message_gift_heart_gift));
                otherText.setText(data.getType() == 0 ?com.blankj.utilcode.util.Utils.getApp().getString(R.string.app_im_custom_message_gift_receive_gift):com.blankj.utilcode.util.Utils.getApp().getString(R.string.app_im_custom_message_gift_heart_gift));
                if (data.isSelf()) {
                    giftBg.setImageResource(R.mipmap.app_im_custom_gift_message_item_bg_right);
                    mine.setVisibility(View.VISIBLE);
                    otherText.setVisibility(View.GONE);
                } else {
                    mine.setVisibility(View.GONE);
                    otherText.setVisibility(View.VISIBLE);
                    giftBg.setImageResource(R.mipmap.app_im_custom_gift_message_item_bg_left);
                }
            }
            // Attached in both the known-gift and unknown-gift case, built from this provider and
            // the row data.
            giftIcon.setOnClickListener(new ThrottledTaskRewardClickListener(this, data));
        }
        return content;
    }

    /**
     * Heart-gift variant of buildSentGiftView with the same layout and left/right handling. Here
     * the label is always the heart-gift string, whatever the stored kind, and a different click
     * listener class is attached to the icon.
     */
    public final View buildHeartGiftView(ItemViewHolder holder, GiftMessageData data) {
        View content;
        content = View.inflate(holder.itemView.getContext(), R.layout.app_im_gift_item, null);
        ImageView giftIcon = content.findViewById(R.id.iv_gift_bg_icon);
        ImageView giftBg = content.findViewById(R.id.iv_gift_bg);
        TextView mine = content.findViewById(R.id.self_gift_txt);
        TextView otherText = content.findViewById(R.id.other_gift_txt);
        ConfigBean configb = ShopManager.getInstance().getLocalConfig();
        if (configb != null) {
            ConfigBean.GiftBean gift = configb.getGiftById(data.getGiftId());
            if (gift != null) {
                ImageLoader.getInstance().loadImage(holder.itemView.getContext(), gift.getIcon(), giftIcon, 0, null);
                //自己
                if (data.isSelf()) {
                    giftBg.setImageResource(R.mipmap.app_im_custom_gift_message_item_bg_right);
                    SpannableTextBuilder.with(mine).append(com.blankj.utilcode.util.Utils.getApp().getString(R.string.app_im_custom_message_gift_heart_gift)).setTextSize(16, true).append("\n").append(StringFormatter.format("%sx%d", gift.getName(), data.getGiftNum())).setTextSize(13, true).build();
                    mine.setVisibility(View.VISIBLE);
                    otherText.setVisibility(View.GONE);
                } else {
                    mine.setVisibility(View.GONE);
                    otherText.setVisibility(View.VISIBLE);
                    giftBg.setImageResource(R.mipmap.app_im_custom_gift_message_item_bg_left);
                    SpannableTextBuilder.with(otherText).append(com.blankj.utilcode.util.Utils.getApp().getString(R.string.app_im_custom_message_gift_heart_gift)).setTextSize(16, true).append("\n").append(StringFormatter.format("%sx%d", gift.getName(), data.getGiftNum())).setTextSize(13, true).build();
                }
            } else {
                giftIcon.setImageResource(R.mipmap.app_user_message_default_gift_icon);
                mine.setText(com.blankj.utilcode.util.Utils.getApp().getString(R.string.app_im_custom_message_gift_heart_gift));
                otherText.setText(com.blankj.utilcode.util.Utils.getApp().getString(R.string.app_im_custom_message_gift_heart_gift));
                if (data.isSelf()) {
                    giftBg.setImageResource(R.mipmap.app_im_custom_gift_message_item_bg_right);
                    mine.setVisibility(View.VISIBLE);
                    otherText.setVisibility(View.GONE);
                } else {
                    mine.setVisibility(View.GONE);
                    otherText.setVisibility(View.VISIBLE);
                    giftBg.setImageResource(R.mipmap.app_im_custom_gift_message_item_bg_left);
                }
            }
            giftIcon.setOnClickListener(new ThrottledTaskRewardItemClickListener(this, data));
        }
        return content;
    }

    @Override
    public GiftMessageData parseMessage(V2TIMMessage data) {
        int type = ImMessageManager.getInstance().getCustomType(data);
        // The custom type is passed along so each GiftMessageData records which of the two views
        // it needs; other types return null.
        switch (type){
            case 1000017: {
                return parseGiftSentNotify(data, type);
            }
            case 1000019: {
                return parseHeartGiftNotify(data, type);
            }
        }
        return null;
    }

    public final GiftMessageData parseGiftSentNotify(V2TIMMessage data, int messageType) {
        MoLiaoIMGiftSentNotify notify = new JsonParser().fromJson(new String(data.getCustomElem().getData(), StandardCharsets.UTF_8), MoLiaoIMGiftSentNotify.class);
        // The sent notify supplies its own kind, while parseHeartGiftNotify has none to read and
        // stores kind 1.
        return new GiftMessageData(notify.getData().getType(), notify.getData().getGiftId(), notify.getData().getGiftNum(), messageType);
    }

    public final GiftMessageData parseHeartGiftNotify(V2TIMMessage data, int messageType) {
        MoLiaoIMHeartbeatGiftPreSentNotify notify = new JsonParser().fromJson(new String(data.getCustomElem().getData(), StandardCharsets.UTF_8), MoLiaoIMHeartbeatGiftPreSentNotify.class);
        return new GiftMessageData(1, notify.getData().getGiftId(), notify.getData().getGiftNum(), messageType);
    }

    public void setListener(GiftClickListener listener) {
        this.listener = listener;
    }

    /**
     * One callback serves both views; type is the gift kind and isSelf is the row's isSelf flag.
     */
    public interface GiftClickListener {
        void onGiftClicked(long giftId, int type, int giftNum, boolean isSelf);
    }
}

package app.im.message;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.notify.MoLiaoIMCallCanceledNotify;
import com.evdarex.datacenter.notify.MoLiaoIMCallFinishedNotify;
import com.evdarex.datacenter.notify.MoLiaoIMCallRefusedNotify;
import com.evdarex.datacenter.notify.MoLiaoIMCallTimeoutNotify;
import com.evdarex.sliao.util.TimeUtils;
import com.xiayueapp.love.R;

import com.tencent.qcloud.tim.uikit.modules.chat.C2CChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import app.common.CacheKeys;
import app.im.message2.ImMessageManager;
import json.JsonParser;
import text.StringFormatter;
import app.user2.SelfRepository;
import app.util.ImageLoader;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CallStateMessageProvider extends MultiTypeMessageProvider<ChatPairPayload, SystemHtmlViewHolder> {

    public static CallStateMessageProvider instance;

    public static CallStateMessageProvider getInstance() {
        if (instance == null) {
            instance = new CallStateMessageProvider();
        }
        return instance;
    }

    public CallActionListener listener;

    public void setListener(CallActionListener listener) {
        this.listener = listener;
    }

    @Override
    public List<Integer> getMessageTypes() {
        List<Integer> list = new ArrayList<>();
        list.add(1000011); // call canceled
        list.add(1000012); // call finished
        list.add(1000016); // call refused
        list.add(1000013); // call timed out
        return list;
    }

    @Override
    public int getItemType() {
        return 100005;
    }

    @Override
    public ChatPairPayload parseMessage(V2TIMMessage message) {
        Integer customType = ImMessageManager.getInstance().getCustomType(message);
        return switch (customType) {
            case 1000011:
                yield parseCallCanceled(message, customType);
            case 1000016:
                yield parseCallRefused(message, customType);
            case 1000012:
                yield parseCallFinished(message, customType);
            case 1000013:
                yield parseCallTimeout(message, customType);
            default:
                yield null;
        };
    }

    public final ChatPairPayload parseCallCanceled(V2TIMMessage message, int customType) {
        String json = new String(message.getCustomElem().getData(), StandardCharsets.UTF_8);
        MoLiaoIMCallCanceledNotify notify = new JsonParser().fromJson(json, MoLiaoIMCallCanceledNotify.class);
        return new ChatPairPayload(customType, notify.getData().getType(), notify.getData().getFrom(), notify.getData().getTo(), 0L);
    }

    public final ChatPairPayload parseCallFinished(V2TIMMessage message, int customType) {
        String json = new String(message.getCustomElem().getData(), StandardCharsets.UTF_8);
        MoLiaoIMCallFinishedNotify notify = new JsonParser().fromJson(json, MoLiaoIMCallFinishedNotify.class);
        return new ChatPairPayload(customType, notify.getData().getType(), notify.getData().getFrom(), notify.getData().getTo(), notify.getData().getDuration());
    }

    public final ChatPairPayload parseCallRefused(V2TIMMessage message, int customType) {
        String json = new String(message.getCustomElem().getData(), StandardCharsets.UTF_8);
        MoLiaoIMCallRefusedNotify notify = new JsonParser().fromJson(json, MoLiaoIMCallRefusedNotify.class);
        return new ChatPairPayload(customType, notify.getData().getType(), notify.getData().getFrom(), notify.getData().getTo(), 0L);
    }

    public final ChatPairPayload parseCallTimeout(V2TIMMessage message, int customType) {
        String json = new String(message.getCustomElem().getData(), StandardCharsets.UTF_8);
        MoLiaoIMCallTimeoutNotify notify = new JsonParser().fromJson(json, MoLiaoIMCallTimeoutNotify.class);
        return new ChatPairPayload(customType, notify.getData().getType(), notify.getData().getFrom(), notify.getData().getTo(), 0L);
    }

    @Override
    public SystemHtmlViewHolder createViewHolder(ViewGroup parent) {
        return new SystemHtmlViewHolder(inflateContentView(parent));
    }

    @Override
    public boolean bindView(SystemHtmlViewHolder holder,
                               ChatPairPayload payload,
                               int position,
                               List<Object> payloads) {
        if (!payloads.isEmpty()) return true;
        View view;
        switch (payload.getSeq()) {
            case 1000011:
                view = bindCallCanceled(holder, payload);
                holder.setContentView(view);
                return true;
            case 1000013:
                view = bindCallTimeout(holder, payload);
                holder.setContentView(view);
                return true;
            case 1000016:
                view = bindCallRefused(holder, payload);
                holder.setContentView(view);
                return true;
            case 1000012:
                view = bindCallFinished(holder, payload);
                holder.setContentView(view);
                return true;
            default:
                break;
        }
        return false;
    }

    public final View bindCallCanceled(SystemHtmlViewHolder holder, ChatPairPayload payload) {
        View view = null;
        ChatInfo currentChatInfo = C2CChatManagerKit.getInstance().getCurrentChatInfo();
        if (currentChatInfo != null
                && currentChatInfo.getType() == 1
                && !TextUtils.isEmpty(currentChatInfo.getId())) {
            long otherUserId = CacheKeys.parseTrailingId(currentChatInfo.getId());
            TUser user = SelfRepository.getInstance().getSelfUser();
            String otherHeardUrl = (user != null && payload.getReceiver().getUserId() == user.getUserId()
                    ? payload.getSender() : payload.getReceiver()).getPortrait();
            switch (payload.getCount()) {
                case 1:
                    view = payload.isSelf()
                            ? createSelfAudioCancelView(holder, otherHeardUrl, otherUserId)
                            : createOtherAudioCancelView(holder, otherHeardUrl, otherUserId);
                    break;
                case 2:
                    view = payload.isSelf()
                            ? createSelfVideoCancelView(holder, otherHeardUrl, otherUserId)
                            : createOtherVideoCancelView(holder, otherHeardUrl, otherUserId);
                    break;
            }
        }
        return view;
    }

    public final View bindCallRefused(SystemHtmlViewHolder holder, ChatPairPayload payload) {
        View view = null;
        ChatInfo currentChatInfo = C2CChatManagerKit.getInstance().getCurrentChatInfo();
        if (currentChatInfo != null
                && currentChatInfo.getType() == 1
                && !TextUtils.isEmpty(currentChatInfo.getId())) {
            long otherUserId = CacheKeys.parseTrailingId(currentChatInfo.getId());
            TUser user = SelfRepository.getInstance().getSelfUser();
            String otherHeardUrl = (user != null && payload.getReceiver().getUserId() == user.getUserId()
                    ? payload.getSender() : payload.getReceiver()).getPortrait();
            switch (payload.getCount()) {
                case 1:
                    view = payload.isSelf()
                            ? createSelfAudioRefuseView(holder, otherHeardUrl, otherUserId)
                            : createOtherAudioRefuseView(holder, otherHeardUrl, otherUserId);
                    break;
                case 2:
                    view = payload.isSelf()
                            ? createSelfVideoRefuseView(holder, otherHeardUrl, otherUserId)
                            : createOtherVideoRefuseView(holder, otherHeardUrl, otherUserId);
                    break;
            }
        }
        return view;
    }

    public final View bindCallFinished(SystemHtmlViewHolder holder, ChatPairPayload payload) {
        View view = null;
        ChatInfo currentChatInfo = C2CChatManagerKit.getInstance().getCurrentChatInfo();
        if (currentChatInfo != null
                && currentChatInfo.getType() == 1
                && !TextUtils.isEmpty(currentChatInfo.getId())) {
            long otherUserId = CacheKeys.parseTrailingId(currentChatInfo.getId());
            TUser user = SelfRepository.getInstance().getSelfUser();
            String otherHeardUrl = (user != null && payload.getReceiver().getUserId() == user.getUserId()
                    ? payload.getSender() : payload.getReceiver()).getPortrait();
            switch (payload.getCount()) {
                case 1:
                    view = payload.isSelf()
                            ? createSelfAudioFinishView(holder, payload.getTimestamp(), otherHeardUrl, otherUserId)
                            : createOtherAudioFinishView(holder, payload.getTimestamp(), otherHeardUrl, otherUserId);
                    break;
                case 2:
                    view = payload.isSelf()
                            ? createSelfVideoFinishView(holder, payload.getTimestamp(), otherHeardUrl, otherUserId)
                            : createOtherVideoFinishView(holder, payload.getTimestamp(), otherHeardUrl, otherUserId);
                    break;
            }
        }
        return view;
    }

    public final View bindCallTimeout(SystemHtmlViewHolder holder, ChatPairPayload payload) {
        View view = null;
        ChatInfo currentChatInfo = C2CChatManagerKit.getInstance().getCurrentChatInfo();
        if (currentChatInfo != null
                && currentChatInfo.getType() == 1
                && !TextUtils.isEmpty(currentChatInfo.getId())) {
            long otherUserId = CacheKeys.parseTrailingId(currentChatInfo.getId());
            TUser user = SelfRepository.getInstance().getSelfUser();
            String otherHeardUrl = (user != null && payload.getReceiver().getUserId() == user.getUserId()
                    ? payload.getSender() : payload.getReceiver()).getPortrait();
            switch (payload.getCount()) {
                case 1:
                    view = createOtherAudioTimeoutView(holder, otherHeardUrl, otherUserId);
                    break;
                case 2:
                    view = createOtherVideoTimeoutView(holder, otherHeardUrl, otherUserId);
                    break;
            }
        }
        return view;
    }

    public final void setDurationText(TextView tvHangUp, long duration) {
        tvHangUp.setText(StringFormatter.format(
                com.blankj.utilcode.util.Utils.getApp().getString(R.string.app_im_custom_message_call_finish),
                TimeUtils.formatDuration(duration)));
    }

    public final View createSelfAudioCancelView(SystemHtmlViewHolder holder, String mHeadUrl, long userId) {
        View childView = View.inflate(holder.itemView.getContext(), R.layout.app_im_call_state_item, null);
        TextView hang_up_tv = childView.findViewById(R.id.self_hang_up_tv);
        hang_up_tv.setVisibility(View.VISIBLE);
        hang_up_tv.setText(R.string.app_im_custom_message_call_cancel);
        final ImageView hang_up_image = childView.findViewById(R.id.mark_image_self_type_icon);
        hang_up_image.setImageResource(R.mipmap.app_custom_self_hang_up_audio);
        hang_up_image.setVisibility(View.VISIBLE);
        ImageView img_header = childView.findViewById(R.id.user_image);
        ImageLoader.getInstance().loadImage(holder.itemView.getContext(), mHeadUrl, img_header, null);
        img_header.setOnClickListener(v -> cancelSelfAudioClick(userId, v));
        return childView;
    }

    public final View createOtherAudioCancelView(SystemHtmlViewHolder holder, String mHeadUrl, long userId) {
        View childView = View.inflate(holder.itemView.getContext(), R.layout.app_im_call_state_item, null);
        final ImageView hang_up_image = childView.findViewById(R.id.mark_image_other_type_icon);
        TextView hang_up_tv = childView.findViewById(R.id.other_hang_up_tv);
        hang_up_tv.setVisibility(View.VISIBLE);
        hang_up_tv.setText(R.string.app_im_custom_message_call_cancel_other);
        hang_up_image.setImageResource(R.mipmap.app_custom_other_hang_up_audio);
        hang_up_image.setVisibility(View.VISIBLE);
        ImageView img_header = childView.findViewById(R.id.user_image);
        ImageLoader.getInstance().loadImage(holder.itemView.getContext(), mHeadUrl, img_header, null);
        img_header.setOnClickListener(v -> cancelOtherAudioClick(userId, v));
        return childView;
    }

    public final View createSelfVideoCancelView(SystemHtmlViewHolder holder, String mHeadUrl, long userId) {
        View childView = View.inflate(holder.itemView.getContext(), R.layout.app_im_call_state_item, null);
        TextView hang_up_tv = childView.findViewById(R.id.self_hang_up_tv);
        hang_up_tv.setVisibility(View.VISIBLE);
        hang_up_tv.setText(R.string.app_im_custom_message_call_cancel);
        final ImageView hang_up_image = childView.findViewById(R.id.mark_image_self_type_icon);
        hang_up_image.setImageResource(R.mipmap.app_custom_self_hang_up_video);
        hang_up_image.setVisibility(View.VISIBLE);
        ImageView img_header = childView.findViewById(R.id.user_image);
        ImageLoader.getInstance().loadImage(holder.itemView.getContext(), mHeadUrl, img_header, null);
        img_header.setOnClickListener(v -> cancelSelfVideoClick(userId, v));
        return childView;
    }

    public final View createOtherVideoCancelView(SystemHtmlViewHolder holder, String mHeadUrl, long userId) {
        View childView = View.inflate(holder.itemView.getContext(), R.layout.app_im_call_state_item, null);
        TextView hang_up_tv = childView.findViewById(R.id.other_hang_up_tv);
        hang_up_tv.setVisibility(View.VISIBLE);
        hang_up_tv.setText(R.string.app_im_custom_message_call_cancel_other);
        final ImageView hang_up_image = childView.findViewById(R.id.mark_image_other_type_icon);
        hang_up_image.setImageResource(R.mipmap.app_custom_other_hang_up_video);
        hang_up_image.setVisibility(View.VISIBLE);
        ImageView img_header = childView.findViewById(R.id.user_image);
        ImageLoader.getInstance().loadImage(holder.itemView.getContext(), mHeadUrl, img_header, null);
        img_header.setOnClickListener(v -> cancelOtherVideoClick(userId, v));
        return childView;
    }

    public final View createSelfAudioRefuseView(SystemHtmlViewHolder holder, String mHeadUrl, long userId) {
        View childView = View.inflate(holder.itemView.getContext(), R.layout.app_im_call_state_item, null);
        TextView hang_up_tv = childView.findViewById(R.id.self_hang_up_tv);
        hang_up_tv.setVisibility(View.VISIBLE);
        hang_up_tv.setText(R.string.app_im_custom_message_call_refuse);
        final ImageView hang_up_image = childView.findViewById(R.id.mark_image_self_type_icon);
        hang_up_image.setImageResource(R.mipmap.app_custom_self_hang_up_audio);
        hang_up_image.setVisibility(View.VISIBLE);
        ImageView img_header = childView.findViewById(R.id.user_image);
        ImageLoader.getInstance().loadImage(holder.itemView.getContext(), mHeadUrl, img_header, null);
        img_header.setOnClickListener(v -> refuseSelfAudioClick(userId, v));
        return childView;
    }

    public final View createOtherAudioRefuseView(SystemHtmlViewHolder holder, String mHeadUrl, long userId) {
        View childView = View.inflate(holder.itemView.getContext(), R.layout.app_im_call_state_item, null);
        ImageView hang_up_image = childView.findViewById(R.id.mark_image_other_type_icon);
        TextView hang_up_tv = childView.findViewById(R.id.other_hang_up_tv);
        hang_up_tv.setVisibility(View.VISIBLE);
        hang_up_tv.setText(R.string.app_im_custom_message_call_refuse_other);
        hang_up_image.setImageResource(R.mipmap.app_custom_other_hang_up_audio);
        hang_up_image.setVisibility(View.VISIBLE);
        ImageView img_header = childView.findViewById(R.id.user_image);
        ImageLoader.getInstance().loadImage(holder.itemView.getContext(), mHeadUrl, img_header, null);
        img_header.setOnClickListener(v -> refuseOtherAudioClick(userId, v));
        return childView;
    }

    public final View createSelfVideoRefuseView(SystemHtmlViewHolder holder, String mHeadUrl, long userId) {
        View childView = View.inflate(holder.itemView.getContext(), R.layout.app_im_call_state_item, null);
        TextView hang_up_tv = childView.findViewById(R.id.self_hang_up_tv);
        hang_up_tv.setVisibility(View.VISIBLE);
        hang_up_tv.setText(R.string.app_im_custom_message_call_refuse);
        ImageView hang_up_image = childView.findViewById(R.id.mark_image_self_type_icon);
        hang_up_image.setImageResource(R.mipmap.app_custom_self_hang_up_video);
        hang_up_image.setVisibility(View.VISIBLE);
        ImageView img_header = childView.findViewById(R.id.user_image);
        ImageLoader.getInstance().loadImage(holder.itemView.getContext(), mHeadUrl, img_header, null);
        img_header.setOnClickListener(v -> refuseSelfVideoClick(userId, v));
        return childView;
    }

    public final View createOtherVideoRefuseView(SystemHtmlViewHolder holder, String mHeadUrl, long userId) {
        View childView = View.inflate(holder.itemView.getContext(), R.layout.app_im_call_state_item, null);
        TextView hang_up_tv = childView.findViewById(R.id.other_hang_up_tv);
        hang_up_tv.setVisibility(View.VISIBLE);
        hang_up_tv.setText(R.string.app_im_custom_message_call_refuse_other);
        final ImageView hang_up_image = childView.findViewById(R.id.mark_image_other_type_icon);
        hang_up_image.setImageResource(R.mipmap.app_custom_other_hang_up_video);
        hang_up_image.setVisibility(View.VISIBLE);
        ImageView img_header = childView.findViewById(R.id.user_image);
        ImageLoader.getInstance().loadImage(holder.itemView.getContext(), mHeadUrl, img_header, null);
        img_header.setOnClickListener(v -> refuseOtherVideoClick(userId, v));
        return childView;
    }

    public final View createSelfAudioFinishView(SystemHtmlViewHolder holder, long timestamp, String mHeadUrl, long userId) {
        View childView = View.inflate(holder.itemView.getContext(), R.layout.app_im_call_state_item, null);
        final TextView hang_up_tv = childView.findViewById(R.id.self_hang_up_tv);
        hang_up_tv.setVisibility(View.VISIBLE);
        setDurationText(hang_up_tv, timestamp);
        final ImageView hang_up_image = childView.findViewById(R.id.mark_image_self_type_icon);
        hang_up_image.setImageResource(R.mipmap.app_custom_self_hang_up_audio);
        hang_up_image.setVisibility(View.VISIBLE);
        ImageView img_header = childView.findViewById(R.id.user_image);
        ImageLoader.getInstance().loadImage(holder.itemView.getContext(), mHeadUrl, img_header, null);
        img_header.setOnClickListener(v -> finishSelfAudioClick(userId, v));
        return childView;
    }

    public final View createOtherAudioFinishView(SystemHtmlViewHolder holder, long timestamp, String mHeadUrl, long userId) {
        View childView = View.inflate(holder.itemView.getContext(), R.layout.app_im_call_state_item, null);
        ImageView hang_up_image = childView.findViewById(R.id.mark_image_other_type_icon);
        TextView hang_up_tv = childView.findViewById(R.id.other_hang_up_tv);
        hang_up_tv.setVisibility(View.VISIBLE);
        setDurationText(hang_up_tv, timestamp);
        hang_up_image.setImageResource(R.mipmap.app_custom_other_hang_up_audio);
        hang_up_image.setVisibility(View.VISIBLE);
        ImageView img_header = childView.findViewById(R.id.user_image);
        ImageLoader.getInstance().loadImage(holder.itemView.getContext(), mHeadUrl, img_header, null);
        img_header.setOnClickListener(v -> finishOtherAudioClick(userId, v));
        return childView;
    }

    public final View createSelfVideoFinishView(SystemHtmlViewHolder holder, long timestamp, String mHeadUrl, long userId) {
        View childView = View.inflate(holder.itemView.getContext(), R.layout.app_im_call_state_item, null);
        final TextView hang_up_tv = childView.findViewById(R.id.self_hang_up_tv);
        hang_up_tv.setVisibility(View.VISIBLE);
        setDurationText(hang_up_tv, timestamp);
        final ImageView hang_up_image = childView.findViewById(R.id.mark_image_self_type_icon);
        hang_up_image.setImageResource(R.mipmap.app_custom_self_hang_up_video);
        hang_up_image.setVisibility(View.VISIBLE);
        ImageView img_header = childView.findViewById(R.id.user_image);
        ImageLoader.getInstance().loadImage(holder.itemView.getContext(), mHeadUrl, img_header, null);
        img_header.setOnClickListener(v -> finishSelfVideoClick(userId, v));
        return childView;
    }

    public final View createOtherVideoFinishView(SystemHtmlViewHolder holder, long timestamp, String mHeadUrl, long userId) {
        View childView = View.inflate(holder.itemView.getContext(), R.layout.app_im_call_state_item, null);
        TextView hang_up_tv = childView.findViewById(R.id.other_hang_up_tv);
        hang_up_tv.setVisibility(View.VISIBLE);
        setDurationText(hang_up_tv, timestamp);
        final ImageView hang_up_image = childView.findViewById(R.id.mark_image_other_type_icon);
        hang_up_image.setImageResource(R.mipmap.app_custom_other_hang_up_video);
        hang_up_image.setVisibility(View.VISIBLE);
        ImageView img_header = childView.findViewById(R.id.user_image);
        ImageLoader.getInstance().loadImage(holder.itemView.getContext(), mHeadUrl, img_header, null);
        img_header.setOnClickListener(v -> finishOtherVideoClick(userId, v));
        return childView;
    }

    public final View createOtherAudioTimeoutView(SystemHtmlViewHolder holder, String mHeadUrl, long userId) {
        View childView = View.inflate(holder.itemView.getContext(), R.layout.app_im_call_state_item, null);
        TextView hang_up_tv = childView.findViewById(R.id.other_hang_up_tv);
        hang_up_tv.setText(R.string.app_im_custom_message_call_time_out);
        ImageView hang_up_image = childView.findViewById(R.id.mark_image_other_type_icon);
        hang_up_image.setImageResource(R.mipmap.app_custom_other_hang_up_audio);
        hang_up_image.setVisibility(View.VISIBLE);
        hang_up_tv.setVisibility(View.VISIBLE);
        ImageView img_header = childView.findViewById(R.id.user_image);
        ImageLoader.getInstance().loadImage(holder.itemView.getContext(), mHeadUrl, img_header, null);
        img_header.setOnClickListener(v -> timeoutOtherAudioClick(userId, v));
        return childView;
    }

    public final View createOtherVideoTimeoutView(SystemHtmlViewHolder holder, String mHeadUrl, long userId) {
        View childView = View.inflate(holder.itemView.getContext(), R.layout.app_im_call_state_item, null);
        TextView hang_up_tv = childView.findViewById(R.id.other_hang_up_tv);
        hang_up_tv.setText(R.string.app_im_custom_message_call_time_out);
        ImageView hang_up_image = childView.findViewById(R.id.mark_image_other_type_icon);
        hang_up_image.setImageResource(R.mipmap.app_custom_other_hang_up_video);
        hang_up_image.setVisibility(View.VISIBLE);
        hang_up_tv.setVisibility(View.VISIBLE);
        ImageView img_header = childView.findViewById(R.id.user_image);
        ImageLoader.getInstance().loadImage(holder.itemView.getContext(), mHeadUrl, img_header, null);
        img_header.setOnClickListener(v -> timeoutOtherVideoClick(userId, v));
        return childView;
    }

    public void cancelOtherVideoClick(long userId, View v) {
        if (listener != null) {
            listener.onCallCancel(userId);
        }
    }

    public void finishOtherVideoClick(long userId, View v) {
        if (listener != null) {
            listener.onCallFinish(userId);
        }
    }

    public void cancelSelfVideoClick(long userId, View v) {
        if (listener != null) {
            listener.onCallCancel(userId);
        }
    }

    public void finishSelfVideoClick(long userId, View v) {
        if (listener != null) {
            listener.onCallCancel(userId);
        }
    }

    public void cancelSelfAudioClick(long userId, View v) {
        if (listener != null) {
            listener.onCallFinish(userId);
        }
    }

    public void finishSelfAudioClick(long userId, View v) {
        if (listener != null) {
            listener.onCallCancel(userId);
        }
    }

    public void cancelOtherAudioClick(long userId, View v) {
        if (listener != null) {
            listener.onCallCancel(userId);
        }
    }

    public void finishOtherAudioClick(long userId, View v) {
        if (listener != null) {
            listener.onCallFinish(userId);
        }
    }

    public void refuseOtherAudioClick(long userId, View v) {
        if (listener != null) {
            listener.onCallCancel(userId);
        }
    }

    public void refuseOtherVideoClick(long userId, View v) {
        if (listener != null) {
            listener.onCallFinish(userId);
        }
    }

    public void refuseSelfAudioClick(long userId, View v) {
        if (listener != null) {
            listener.onCallFinish(userId);
        }
    }

    public void refuseSelfVideoClick(long userId, View v) {
        if (listener != null) {
            listener.onCallCancel(userId);
        }
    }

    public void timeoutOtherAudioClick(long userId, View v) {
        if (listener != null) {
            listener.onCallFinish(userId);
        }
    }

    public void timeoutOtherVideoClick(long userId, View v) {
        if (listener != null) {
            listener.onCallFinish(userId);
        }
    }

    public interface CallActionListener {
        void onCallCancel(long userId);

        void onCallFinish(long userId);
    }
}

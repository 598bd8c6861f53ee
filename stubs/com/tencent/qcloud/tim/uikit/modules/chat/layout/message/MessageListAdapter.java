// Stand-in for the chat UI kit's MessageListAdapter: shows the open chat's rows. The app's own
// message providers plug in through ItemProvider (row data, view holders, binding); rows that no
// provider takes show as a plain bubble (right for own messages, left for others) under the
// sender's nickname: the text, or the picture of an image message, which a tap previews.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ActivityUtils;
import com.previewlibrary.GPreviewBuilder;
import com.previewlibrary.enitity.IThumbViewInfo;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.component.photoview.PhotoViewCustomActivity;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatProvider;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** The view type of the kit's own text bubble row. */
    public static final int DEFAULT_VIEW_TYPE = -1;

    /** The app's message rows: set once by the app, used by every chat. */
    public static ItemProvider itemProvider;

    public final MessageLayout messageLayout;
    public ChatProvider provider;

    public MessageListAdapter(MessageLayout messageLayout) {
        this.messageLayout = messageLayout;
    }

    public static void setItemProvider(ItemProvider provider) {
        itemProvider = provider;
    }

    /** The row for an IM message: the app's, or the kit's when the app makes none. */
    public static MessageInfo toMessageInfo(V2TIMMessage message) {
        MessageInfo info = itemProvider == null ? null : itemProvider.createMessageInfo(message);
        return info != null ? info : MessageInfoUtil.TIMMessage2MessageInfo(message);
    }

    public void setDataSource(ChatProvider provider) {
        this.provider = provider;
        notifyDataSetChanged();
        scrollToEnd();
    }

    public List<MessageInfo> getData() {
        return provider == null ? new ArrayList<>() : provider.getDataSource();
    }

    /**
     * Positions map straight to the data list here, unlike the kit's adapter, which puts a loading
     * header at position 0, counts one extra item and reads the data at position minus one.
     */
    public MessageInfo getItem(int position) {
        return getData().get(position);
    }

    public void scrollToEnd() {
        if (messageLayout != null) {
            messageLayout.post(messageLayout::scrollToEnd);
        }
    }

    @Override
    public int getItemCount() {
        return getData().size();
    }

    @Override
    public int getItemViewType(int position) {
        int type = itemProvider == null ? DEFAULT_VIEW_TYPE : itemProvider.getItemViewType(getItem(position));
        return type < 0 ? DEFAULT_VIEW_TYPE : type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = viewType == DEFAULT_VIEW_TYPE || itemProvider == null
                ? null : itemProvider.onCreateViewHolder(parent, viewType);
        return holder != null ? holder : new BubbleHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageInfo info = getItem(position);
        if (holder instanceof BubbleHolder) {
            ((BubbleHolder) holder).bind(info, position);
        } else if (itemProvider != null) {
            itemProvider.onBindViewHolder(holder, info, position);
        }
    }

    /** Opens the kit's image preview on the picture. */
    static void preview(View view, String path) {
        PreviewImage image = new PreviewImage(path);
        view.getGlobalVisibleRect(image.bounds);
        GPreviewBuilder.from(ActivityUtils.getActivityByContext(view.getContext()))
                .to(PhotoViewCustomActivity.class)
                .setData(Collections.singletonList(image))
                .setCurrentIndex(0)
                .start();
    }

    /** One picture for the preview: its file and the on-screen rectangle it opens from. */
    static final class PreviewImage implements IThumbViewInfo {
        final String path;
        final Rect bounds = new Rect();

        PreviewImage(String path) {
            this.path = path;
        }

        @Override
        public String getUrl() {
            return path;
        }

        @Override
        public Rect getBounds() {
            return bounds;
        }

        @Override
        public String getVideoUrl() {
            return null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(path);
            out.writeParcelable(bounds, flags);
        }

        public static final Parcelable.Creator<PreviewImage> CREATOR = new Parcelable.Creator<PreviewImage>() {
            @Override
            public PreviewImage createFromParcel(Parcel in) {
                PreviewImage image = new PreviewImage(in.readString());
                Rect bounds = in.readParcelable(Rect.class.getClassLoader());
                if (bounds != null) {
                    image.bounds.set(bounds);
                }
                return image;
            }

            @Override
            public PreviewImage[] newArray(int size) {
                return new PreviewImage[size];
            }
        };
    }

    /** How the app's message providers make and show rows. */
    public interface ItemProvider {
        /** The row data for a message, or null to let the kit build it. */
        MessageInfo createMessageInfo(V2TIMMessage message);

        /** The view type of a row, or a negative number for the kit's text bubble. */
        int getItemViewType(MessageInfo info);

        RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        void onBindViewHolder(RecyclerView.ViewHolder holder, MessageInfo info, int position);
    }

    /** The kit's row: the sender's nickname above a bubble with the message's brief text or its picture. */
    class BubbleHolder extends RecyclerView.ViewHolder {
        final TextView senderView;
        final TextView bubbleView;
        final ImageView imageView;

        BubbleHolder(ViewGroup parent) {
            super(new LinearLayout(parent.getContext()));
            LinearLayout row = (LinearLayout) itemView;
            row.setOrientation(LinearLayout.VERTICAL);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding / 2, padding, padding / 2);
            senderView = new TextView(parent.getContext());
            senderView.setTextSize(11);
            // White on its own dark grey ground, so the name reads on the light and the dark chats.
            senderView.setTextColor(Color.WHITE);
            senderView.setBackgroundColor(0xFF616161);
            senderView.setPadding(padding / 2, 0, padding / 2, 0);
            bubbleView = new TextView(parent.getContext());
            bubbleView.setPadding(padding, padding / 2, padding, padding / 2);
            imageView = new ImageView(parent.getContext());
            imageView.setAdjustViewBounds(true);
            imageView.setMaxWidth(padding * 20);
            imageView.setMaxHeight(padding * 20);
            row.addView(senderView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.addView(bubbleView);
            row.addView(imageView);
        }

        /**
         * Every row except an image with a local path shows only its brief text here, with "(!)"
         * in front when the send failed; the kit instead draws its own layouts for voice, video,
         * file and tips rows, with avatars and a failed-send icon.
         */
        void bind(MessageInfo info, int position) {
            MessageLayoutUI.Properties properties = MessageLayoutUI.Properties.getInstance();
            LinearLayout row = (LinearLayout) itemView;
            row.setGravity(info.isSelf() ? Gravity.END : Gravity.START);
            V2TIMMessage message = info.getTimMessage();
            senderView.setText(message == null || TextUtils.isEmpty(message.getNickName()) ? info.getFromUser() : message.getNickName());
            boolean image = info.getMsgType() == MessageInfo.MSG_TYPE_IMAGE && !TextUtils.isEmpty(info.getDataPath());
            bubbleView.setVisibility(image ? View.GONE : View.VISIBLE);
            imageView.setVisibility(image ? View.VISIBLE : View.GONE);
            imageView.setImageBitmap(image ? BitmapFactory.decodeFile(info.getDataPath()) : null);
            String text = String.valueOf(info.getExtra() == null ? "" : info.getExtra());
            if (info.getStatus() == MessageInfo.MSG_STATUS_SEND_FAIL) {
                text = "(!) " + text;
            }
            bubbleView.setText(text);
            bubbleView.setTextSize(properties.getChatContextFontSize());
            bubbleView.setTextColor(info.isSelf() ? properties.getRightChatContentFontColor() : properties.getLeftChatContentFontColor());
            GradientDrawable bubble = new GradientDrawable();
            bubble.setCornerRadius(12 * itemView.getResources().getDisplayMetrics().density);
            bubble.setColor(info.isSelf() ? 0xFFB3E5FC : 0xFFFFFFFF);
            bubbleView.setBackground(bubble);
            MessageLayout.OnItemClickListener listener = messageLayout == null ? null : messageLayout.getOnItemClickListener();
            View.OnLongClickListener longClick = view -> {
                if (listener != null) {
                    listener.onMessageLongClick(view, position, info);
                }
                return true;
            };
            bubbleView.setOnLongClickListener(longClick);
            imageView.setOnLongClickListener(longClick);
            imageView.setOnClickListener(view -> preview(view, info.getDataPath()));
            // A tap on the bubble of a failed row asks for a resend here; in the kit that tap goes
            // to the separate failed icon.
            bubbleView.setOnClickListener(view -> {
                if (listener != null && info.getStatus() == MessageInfo.MSG_STATUS_SEND_FAIL) {
                    listener.onResendClick(view, position, info);
                }
            });
            senderView.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onUserIconClick(view, position, info);
                }
            });
            senderView.setOnLongClickListener(view -> {
                if (listener != null) {
                    listener.onUserIconLongClick(view, position, info);
                }
                return true;
            });
        }
    }
}

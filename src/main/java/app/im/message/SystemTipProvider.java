package app.im.message;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.evdarex.datacenter.notify.MoLiaoIMSystemTipRichTextNotify;
import com.xiayueapp.love.R;

import json.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import numbers.NumberParser;
import richtext.RichTextView;

/**
 * Renders custom system tips (message type 1000015) as rich text in a tip row. Every rich-text
 * event goes to one shared listener.
 */
public class SystemTipProvider extends MultiTypeMessageProvider<SystemTipPayload, SystemTipViewHolder> {
    public static SystemTipProvider instance;
    /**
     * May be null or replaced at any time. Bound rows read this field on each event, so events
     * reach whichever listener is current then.
     */
    public SystemTipListener listener;

    /**
     * Each callback mirrors one in RichTextView.RichTextListener, except onUserTap. That one has
     * no argument there and gets the sender's id here, which may be null.
     */
    public interface SystemTipListener {
        void onTextClick();

        void onLinkClick();

        void onLongClick();

        void onAtUser(long userId, String nickname);

        void onUserTap(Long userId);

        void onMediaStop();

        void onImageTap(long messageId);

        void onPlay();

        void onStop();

        void onProfileTap(long userId);

        void onClose();

        void onVideoPlay(long messageId);

        void onCallStart();

        void onCallEnd();

        void onNotify();

        void onDefaultClick();

        void onGroupClick(long messageId);

        void onCancel();

        void onRetry();

        void onExpand();

        void onCollapse();

        void onCopy(String text);

        void onRecall();

        void onDelete();

        void onForward();

        void onReply(long referenceId);

        void onSelect();

        void onMention(long messageId);

        void onOpenUrl(String url, String title);

        void onResend();

        void onPause();

        void onProgress(int progress);
    }

    /**
     * Created lazily on first call. All callers share this instance and therefore its listener.
     */
    public static SystemTipProvider getInstance() {
        if (instance == null) {
            instance = new SystemTipProvider();
        }
        return instance;
    }

    /**
     * Passing null silences callbacks from rows that are already bound as well.
     */
    public void setListener(SystemTipListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemType() {
        return 100012;
    }

    @Override
    public List<Integer> getMessageTypes() {
        return Collections.singletonList(1000015);
    }

    @Override
    public boolean bindView(SystemTipViewHolder holder, SystemTipPayload payload, int holderPosition, List<Object> entities) {
        // A non-empty list is a partial refresh, so the rich-text view from the last full bind
        // stays as it is.
        if (!entities.isEmpty()) {
            return true;
        }
        View view = View.inflate(holder.itemView.getContext(), R.layout.app_im_system_html_text_item, null);
        TextView contentView = view.findViewById(R.id.content);
        // The anonymous listener captures this bind's payload, so its callbacks keep referring to
        // this payload for as long as the RichTextView holds them.
        RichTextView richTextView = new RichTextView(contentView, payload.getContent(), new RichTextView.RichTextListener() {
            @Override
            public void onDefaultClick() {
                // The null check runs on every event, not once at bind, because the listener can
                // change after the row is bound.
                if (listener != null) {
                    listener.onDefaultClick();
                }
            }

            @Override
            public void onClose() {
                if (listener != null) {
                    listener.onClose();
                }
            }

            @Override
            public void onGroupClick(long groupId) {
                if (listener != null) {
                    listener.onGroupClick(groupId);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }

            @Override
            public void onRetry() {
                if (listener != null) {
                    listener.onRetry();
                }
            }

            @Override
            public void onExpand() {
                if (listener != null) {
                    listener.onExpand();
                }
            }

            @Override
            public void onCollapse() {
                if (listener != null) {
                    listener.onCollapse();
                }
            }

            @Override
            public void onCopy(String content) {
                if (listener != null) {
                    listener.onCopy(content);
                }
            }

            @Override
            public void onRecall() {
                if (listener != null) {
                    listener.onRecall();
                }
            }

            @Override
            public void onDelete() {
                if (listener != null) {
                    listener.onDelete();
                }
            }

            @Override
            public void onForward() {
                if (listener != null) {
                    listener.onForward();
                }
            }

            @Override
            public void onReply(long referenceId) {
                if (listener != null) {
                    listener.onReply(referenceId);
                }
            }

            @Override
            public void onSelect() {
                if (listener != null) {
                    listener.onSelect();
                }
            }

            @Override
            public void onMention(long messageId) {
                if (listener != null) {
                    listener.onMention(messageId);
                }
            }

            @Override
            public void onOpenUrl(String url, String title) {
                if (listener != null) {
                    listener.onOpenUrl(url, title);
                }
            }

            @Override
            public void onResend() {
                if (listener != null) {
                    listener.onResend();
                }
            }

            public void onPause() {
                if (listener != null) {
                    listener.onPause();
                }
            }

            @Override
            public void onProgress(int progress) {
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }

            @Override
            public void onMediaStop() {
                if (listener != null) {
                    listener.onMediaStop();
                }
            }

            @Override
            public void onImageTap(long messageId) {
                if (listener != null) {
                    listener.onImageTap(messageId);
                }
            }

            @Override
            public void onPlay() {
                if (listener != null) {
                    listener.onPlay();
                }
            }

            public void onStop() {
                if (listener != null) {
                    listener.onStop();
                }
            }

            @Override
            public void onProfileTap(long userId) {
                if (listener != null) {
                    listener.onProfileTap(userId);
                }
            }

            @Override
            public void onTextClick() {
                if (listener != null) {
                    listener.onTextClick();
                }
            }

            @Override
            public void onLinkClick() {
                if (listener != null) {
                    listener.onLinkClick();
                }
            }

            @Override
            public void onLongClick() {
                if (listener != null) {
                    listener.onLongClick();
                }
            }

            @Override
            public void onAtUser(long userId, String nickname) {
                if (listener != null) {
                    listener.onAtUser(userId, nickname);
                }
            }

            @Override
            public void onVideoPlay(long messageId) {
                if (listener != null) {
                    listener.onVideoPlay(messageId);
                }
            }

            @Override
            public void onCallStart() {
                if (listener != null) {
                    listener.onCallStart();
                }
            }

            @Override
            public void onCallEnd() {
                if (listener != null) {
                    listener.onCallEnd();
                }
            }

            @Override
            public void onNotify() {
                if (listener != null) {
                    listener.onNotify();
                }
            }

            // The id is worked out on each tap from the payload captured at bind time, not when
            // the row is bound.
            @Override
            public void onUserTap() {
                if (listener != null) {
                    // The sender's id, or null when the message carries none
                    Long userId = payload.getMessage() != null && !TextUtils.isEmpty(payload.getMessage().getUserID())
                            ? Long.valueOf(NumberParser.parseLong(payload.getMessage().getUserID())) : null;
                    // A null id is still passed on; the call is not skipped.
                    listener.onUserTap(userId);
                }
            }
        });
        holder.setTipContent(view);
        return true;
    }

    @Override
    public SystemTipViewHolder createViewHolder(ViewGroup parent) {
        return new SystemTipViewHolder(inflateContentView(parent));
    }

    @Override
    public SystemTipPayload parseMessage(V2TIMMessage message) {
        // Delegates to parseRichText, which is final, so subclasses cannot change how the message
        // is decoded.
        return parseRichText(message);
    }

    public final SystemTipPayload parseRichText(V2TIMMessage message) {
        // The custom element's bytes are decoded as UTF-8 JSON.
        String json = new String(message.getCustomElem().getData(), StandardCharsets.UTF_8);
        MoLiaoIMSystemTipRichTextNotify notify = new JsonParser().fromJson(json, MoLiaoIMSystemTipRichTextNotify.class);
        // Only the content field of the data is kept; the rest of the notify is dropped.
        return new SystemTipPayload(notify.getData().getContent());
    }
}

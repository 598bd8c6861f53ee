/*
 * Parses custom IM messages holding a system tip notice into SystemTipPayload and shows the tip's
 * rich text in a tip row, routing taps on the text to a SystemTipListener. parseMessage delegates
 * to parseRichText, which decodes the custom element's bytes as UTF-8 JSON and keeps only the
 * content string. bindView hands that string to a RichTextView over the inflated TextView, along
 * with a callback object whose methods each forward to the current listener if one is set. The
 * provider is a lazily created shared instance, so its one listener field serves every row it
 * binds.
 */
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

public class SystemTipProvider extends MultiTypeMessageProvider<SystemTipPayload, SystemTipViewHolder> {
    public static SystemTipProvider instance;
    /**
     * Read inside each callback at tap time, not captured at bind time, so a listener set or
     * cleared after binding takes effect on rows already shown.
     */
    public SystemTipListener listener;

    /**
     * Receives the relayed RichTextView events, but its method names do not follow the callback
     * names: for example onIncomeStatementClick arrives as onClose and onRechargeClick as
     * onUserTap. Check the forwarding in bindView to see which event each method stands for.
     */
    public interface SystemTipListener {
        void onTextClick();

        void onLinkClick();

        void onLongClick();

        void onAtUser(long userId, String nickname);

        /**
         * Takes a boxed Long because onRechargeClick passes null when the bound payload has no
         * message or an empty user ID.
         */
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

        /**
         * Gets the referenceId given to onFamilyApplyClick.
         */
        void onReply(long referenceId);

        void onSelect();

        void onMention(long messageId);

        /**
         * Gets url and title from onWebPageClick in the same order.
         */
        void onOpenUrl(String url, String title);

        void onResend();

        void onPause();

        /**
         * Gets the int passed to onTaskActionClick, unchanged.
         */
        void onProgress(int progress);
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards, so every caller
     * shares its listener.
     */
    public static SystemTipProvider getInstance() {
        if (instance == null) {
            instance = new SystemTipProvider();
        }
        return instance;
    }

    /**
     * Replaces any previous listener for all rows of the shared instance; null stops all
     * forwarding.
     */
    public void setListener(SystemTipListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemType() {
        // Same item type that SystemTipPayload sets in its constructor.
        return 100012;
    }

    @Override
    public List<Integer> getMessageTypes() {
        // The one message-type code this provider accepts, a separate number from the item type
        // 100012.
        return Collections.singletonList(1000015);
    }

    @Override
    public boolean bindView(SystemTipViewHolder holder, SystemTipPayload payload, int holderPosition, List<Object> entities) {
        // A non-empty list returns true at once and keeps the existing tip view; only an empty
        // list rebuilds it.
        if (!entities.isEmpty()) {
            return true;
        }
        // Inflated with no parent on every full bind, so each bind builds a new tip view that
        // replaces the old one through setTipContent.
        View view = View.inflate(holder.itemView.getContext(), R.layout.app_im_system_html_text_item, null);
        TextView contentView = view.findViewById(R.id.content);
        // The anonymous callback object captures this payload, so onRechargeClick reads the
        // message bound here even when the tap comes later.
        RichTextView richTextView = new RichTextView(contentView, payload.getContent(), new RichTextView.RichTextListener() {
            @Override
            public void onIdleLinkClick() {
                // Every callback below follows this pattern: a null check, then one listener call
                // with the callback's arguments passed straight through.
                if (listener != null) {
                    listener.onDefaultClick();
                }
            }

            @Override
            public void onIncomeStatementClick() {
                if (listener != null) {
                    listener.onClose();
                }
            }

            @Override
            public void onUserHomeClick(long groupId) {
                if (listener != null) {
                    // The groupId from onUserHomeClick is passed on as the listener's messageId
                    // argument.
                    listener.onGroupClick(groupId);
                }
            }

            @Override
            public void onPlainLinkClick() {
                if (listener != null) {
                    listener.onCancel();
                }
            }

            @Override
            public void onAuthenticationClick() {
                if (listener != null) {
                    listener.onRetry();
                }
            }

            @Override
            public void onUserTaskClick() {
                if (listener != null) {
                    listener.onExpand();
                }
            }

            @Override
            public void onEditInformationClick() {
                if (listener != null) {
                    listener.onCollapse();
                }
            }

            @Override
            public void onUrlClick(String content) {
                if (listener != null) {
                    listener.onCopy(content);
                }
            }

            @Override
            public void onDynamicReleaseClick() {
                if (listener != null) {
                    listener.onRecall();
                }
            }

            @Override
            public void onAlbumEditClick() {
                if (listener != null) {
                    listener.onDelete();
                }
            }

            @Override
            public void onInertLinkClick() {
                if (listener != null) {
                    listener.onForward();
                }
            }

            @Override
            public void onFamilyApplyClick(long referenceId) {
                if (listener != null) {
                    listener.onReply(referenceId);
                }
            }

            @Override
            public void onCharmLevelClick() {
                if (listener != null) {
                    listener.onSelect();
                }
            }

            @Override
            public void onFamilyChatClick(long messageId) {
                if (listener != null) {
                    listener.onMention(messageId);
                }
            }

            @Override
            public void onWebPageClick(String url, String title) {
                if (listener != null) {
                    listener.onOpenUrl(url, title);
                }
            }

            @Override
            public void onVoiceIdentifyClick() {
                if (listener != null) {
                    listener.onResend();
                }
            }

            public void onMyLevelClick() {
                if (listener != null) {
                    listener.onPause();
                }
            }

            @Override
            public void onTaskActionClick(int progress) {
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }

            @Override
            public void onHomeFamilyClick() {
                if (listener != null) {
                    listener.onMediaStop();
                }
            }

            @Override
            public void onPrivateChatFlaggedClick(long messageId) {
                if (listener != null) {
                    listener.onImageTap(messageId);
                }
            }

            @Override
            public void onVideoMatchClick() {
                if (listener != null) {
                    listener.onPlay();
                }
            }

            public void onVoiceMatchClick() {
                if (listener != null) {
                    listener.onStop();
                }
            }

            @Override
            public void onPrivateChatClick(long userId) {
                if (listener != null) {
                    listener.onProfileTap(userId);
                }
            }

            @Override
            public void onMyVipClick() {
                if (listener != null) {
                    listener.onTextClick();
                }
            }

            @Override
            public void onVisitorListClick() {
                if (listener != null) {
                    listener.onLinkClick();
                }
            }

            @Override
            public void onModifySignClick() {
                if (listener != null) {
                    listener.onLongClick();
                }
            }

            @Override
            public void onMatchLinkClick(long userId, String nickname) {
                if (listener != null) {
                    listener.onAtUser(userId, nickname);
                }
            }

            @Override
            public void onFamilyDetailClick(long messageId) {
                if (listener != null) {
                    listener.onVideoPlay(messageId);
                }
            }

            @Override
            public void onRealAuthenticationClick() {
                if (listener != null) {
                    listener.onCallStart();
                }
            }

            @Override
            public void onMainTabClick() {
                if (listener != null) {
                    listener.onCallEnd();
                }
            }

            @Override
            public void onViolationUserListClick() {
                if (listener != null) {
                    listener.onNotify();
                }
            }

            @Override
            public void onRechargeClick() {
                if (listener != null) {
                    // The sender's id, or null when the message carries none
                    Long userId = payload.getTimMessage() != null && !TextUtils.isEmpty(payload.getTimMessage().getUserID())
                            ? Long.valueOf(NumberParser.parseLong(payload.getTimMessage().getUserID())) : null;
                    // onUserTap fires even when userId is null, so the listener has to accept
                    // null. TextUtils.isEmpty treats a null ID and a zero-length ID alike.
                    listener.onUserTap(userId);
                }
            }
        });
        // Reached only on a full bind; the tip slot receives the newly inflated view.
        holder.setTipContent(view);
        return true;
    }

    @Override
    public SystemTipViewHolder createViewHolder(ViewGroup parent) {
        return new SystemTipViewHolder(inflateContentView(parent));
    }

    @Override
    public SystemTipPayload parseMessage(V2TIMMessage message) {
        // Delegates to the final parseRichText, which callers can also use directly.
        return parseRichText(message);
    }

    public final SystemTipPayload parseRichText(V2TIMMessage message) {
        // Assumes the message has a custom element; its bytes are read as UTF-8 and parsed into
        // the rich-text notify type.
        String json = new String(message.getCustomElem().getData(), StandardCharsets.UTF_8);
        MoLiaoIMSystemTipRichTextNotify notify = new JsonParser().fromJson(json, MoLiaoIMSystemTipRichTextNotify.class);
        // Only data.content is kept; the rest of the parsed notice is not used.
        return new SystemTipPayload(notify.getData().getContent());
    }
}

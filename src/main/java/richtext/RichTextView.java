package richtext;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;

/**
 * Shows a notice's HTML in a TextView and makes its links tappable: a web link (http or https)
 * goes to {@link RichTextListener#onUrlClick}, any other link to
 * {@link RichTextListener#onPlainLinkClick}. The view is bound when it is built.
 */
public class RichTextView {

    /**
     * What a notice's links lead to. Every callback does nothing by default, so a listener
     * overrides only the ones it handles.
     */
    public interface RichTextListener {
        default void onAlbumEditClick() {}
        default void onAtUser(long userId, String nickname) {}
        default void onAuthenticationClick() {}
        default void onCallEnd() {}
        default void onCallStart() {}
        default void onCancel() {}
        default void onClose() {}
        default void onCollapse() {}
        default void onCopy(String content) {}
        default void onDefaultClick() {}
        default void onDelete() {}
        default void onDynamicReleaseClick() {}
        default void onEditInformationClick() {}
        default void onExpand() {}
        default void onFamilyApplyClick(long id) {}
        default void onFamilyChatClick(long id) {}
        default void onFamilyDetailClick(long id) {}
        default void onForward() {}
        default void onGroupClick(long groupId) {}
        default void onHomeFamilyClick() {}
        default void onIdleLinkClick() {}
        default void onImageTap(long messageId) {}
        default void onIncomeStatementClick() {}
        default void onInertLinkClick() {}
        default void onLinkClick() {}
        default void onLongClick() {}
        default void onMainTabClick() {}
        default void onMatchLinkClick(long matchId, String reason) {}
        default void onMediaStop() {}
        default void onMention(long messageId) {}
        default void onModifySignClick() {}
        default void onMyLevelClick() {}
        default void onMyLevelSecondTabClick() {}
        default void onMyVipClick() {}
        default void onNotify() {}
        default void onOpenUrl(String url, String title) {}
        default void onPlainLinkClick() {}
        default void onPlay() {}
        default void onPrivateChatClick(long userId) {}
        default void onPrivateChatFlaggedClick(long userId) {}
        default void onProfileTap(long userId) {}
        default void onProgress(int progress) {}
        default void onRealAuthenticationClick() {}
        default void onRecall() {}
        default void onRechargeClick() {}
        default void onReply(long referenceId) {}
        default void onResend() {}
        default void onRetry() {}
        default void onSelect() {}
        default void onTaskActionClick(int taskId) {}
        default void onTextClick() {}
        default void onUrlClick(String url) {}
        default void onUserHomeClick(long userId) {}
        default void onUserTap() {}
        default void onUserTaskClick() {}
        default void onVideoMatchClick() {}
        default void onVideoPlay(long messageId) {}
        default void onViolationUserListClick() {}
        default void onVisitorListClick() {}
        default void onVoiceIdentifyClick() {}
        default void onVoiceMatchClick() {}
        default void onWebPageClick(String title, String url) {}
    }

    public final TextView textView;
    public final RichTextListener listener;

    public RichTextView(TextView textView, String html, RichTextListener listener) {
        this.textView = textView;
        this.listener = listener;
        SpannableStringBuilder text = new SpannableStringBuilder(
                HtmlCompat.fromHtml(html == null ? "" : html, HtmlCompat.FROM_HTML_MODE_LEGACY));
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new LinkSpan(span.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text, TextView.BufferType.SPANNABLE);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Hands a tapped link to the listener.
     */
    public final void onLinkTap(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            listener.onUrlClick(url);
        } else {
            listener.onPlainLinkClick();
        }
    }

    public class LinkSpan extends ClickableSpan {
        public final String url;

        public LinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(@NonNull View widget) {
            onLinkTap(url);
        }
    }
}

/*
 * Parses the HTML once, in the constructor, and replaces every link span with a clickable span
 * that hands the link and its visible text to dispatch. dispatch sends a web link on whole. Any
 * other link is parsed as a URI: its host names the page, and its id, url, title and reason query
 * values become the arguments.
 */
package richtext;

import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Shows a notice's HTML content in a TextView and routes taps on its links to a
 * {@link RichTextListener}. A web link (http/https) goes to onUrlClick; an app link
 * {@code app://PAGE?id=..&title=..&url=..&reason=..} names the screen to open.
 */
public class RichTextView {
    public final TextView textView;
    public final RichTextListener listener;

    public RichTextView(TextView textView, String content, RichTextListener listener) {
        this.textView = textView;
        this.listener = listener;
        Spanned spanned = Html.fromHtml(content == null ? "" : content, Html.FROM_HTML_MODE_LEGACY);
        // The Spanned from fromHtml is read-only, so a mutable copy is made to swap the spans.
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        // getSpans returns an array, so removing and adding spans inside the loop doesn't disturb
        // the walk.
        for (URLSpan span : builder.getSpans(0, builder.length(), URLSpan.class)) {
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            String text = builder.subSequence(start, end).toString();
            String link = span.getURL();
            // Removed first, so the URLSpan's own click, which opens the link itself, never fires
            // alongside dispatch.
            builder.removeSpan(span);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    dispatch(link, text);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(builder);
        // Without a LinkMovementMethod, taps on the clickable spans are not delivered.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Calls the listener method the link names; an unknown app link is a plain link.
     */
    public void dispatch(String link, String text) {
        if (listener == null || link == null) {
            return;
        }
        if (link.startsWith("http://") || link.startsWith("https://")) {
            listener.onUrlClick(link);
            return;
        }
        Uri uri = Uri.parse(link);
        String idText = uri.getQueryParameter("id");
        long id;
        try {
            id = idText == null ? 0L : Long.parseLong(idText);
        } catch (NumberFormatException e) {
            listener.onPlainLinkClick();
            return;
        }
        String page = uri.getHost() == null ? "" : uri.getHost();
        switch (page) {
            case "income_statement": listener.onIncomeStatementClick(); break;
            case "user_home": listener.onUserHomeClick(id); break;
            case "authentication": listener.onAuthenticationClick(); break;
            case "user_task": listener.onUserTaskClick(); break;
            case "edit_information": listener.onEditInformationClick(); break;
            case "url": listener.onUrlClick(uri.getQueryParameter("url")); break;
            case "dynamic_release": listener.onDynamicReleaseClick(); break;
            case "album_edit": listener.onAlbumEditClick(); break;
            case "inert": listener.onInertLinkClick(); break;
            case "family_apply": listener.onFamilyApplyClick(id); break;
            case "my_level_second_tab": listener.onCharmLevelClick(); break;
            case "family_chat": listener.onFamilyChatClick(id); break;
            case "web": listener.onWebPageClick(uri.getQueryParameter("title") == null ? text : uri.getQueryParameter("title"), uri.getQueryParameter("url")); break;
            case "voice_identify": listener.onVoiceIdentifyClick(); break;
            case "my_level": listener.onMyLevelClick(); break;
            // The id is narrowed to int; an id beyond the int range keeps only its low 32 bits.
            case "task_action": listener.onTaskActionClick((int) id); break;
            case "home_family": listener.onHomeFamilyClick(); break;
            case "private_chat_flagged": listener.onPrivateChatFlaggedClick(id); break;
            case "video_match": listener.onVideoMatchClick(); break;
            case "voice_match": listener.onVoiceMatchClick(); break;
            case "private_chat": listener.onPrivateChatClick(id); break;
            case "my_vip": listener.onMyVipClick(); break;
            case "visitor_list": listener.onVisitorListClick(); break;
            case "modify_sign": listener.onModifySignClick(); break;
            case "idle": listener.onIdleLinkClick(); break;
            case "match": listener.onMatchLinkClick(id, uri.getQueryParameter("reason")); break;
            case "family_detail": listener.onFamilyDetailClick(id); break;
            case "real_authentication": listener.onRealAuthenticationClick(); break;
            case "main_tab": listener.onMainTabClick(); break;
            case "violation_user_list": listener.onViolationUserListClick(); break;
            case "recharge": listener.onRechargeClick(); break;
            default: listener.onPlainLinkClick(); break;
        }
    }

    /**
     * What a tap on each kind of link in the rich text asks for.
     */
    public interface RichTextListener {
        void onIncomeStatementClick();

        void onUserHomeClick(long userId);

        /**
         * Receives unknown pages and ids that don't parse as numbers, but never web links.
         */
        void onPlainLinkClick();

        void onAuthenticationClick();

        void onUserTaskClick();

        void onEditInformationClick();

        void onUrlClick(String url);

        void onDynamicReleaseClick();

        void onAlbumEditClick();

        void onInertLinkClick();

        void onFamilyApplyClick(long id);

        void onCharmLevelClick();

        void onFamilyChatClick(long id);

        void onWebPageClick(String title, String url);

        void onVoiceIdentifyClick();

        void onMyLevelClick();

        void onTaskActionClick(int taskId);

        void onHomeFamilyClick();

        void onPrivateChatFlaggedClick(long userId);

        void onVideoMatchClick();

        void onVoiceMatchClick();

        void onPrivateChatClick(long userId);

        void onMyVipClick();

        void onVisitorListClick();

        void onModifySignClick();

        void onIdleLinkClick();

        void onMatchLinkClick(long matchId, String reason);

        void onFamilyDetailClick(long id);

        void onRealAuthenticationClick();

        void onMainTabClick();

        void onViolationUserListClick();

        void onRechargeClick();
    }
}

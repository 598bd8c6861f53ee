/*
 * Turns custom IM messages of seven type codes into TextNoticeItem rows and shows each row as one
 * text view inside a placeholder holder. parseMessage asks ImMessageManager for the custom type
 * and picks a parser. Six parsers decode the custom element's bytes as UTF-8 JSON with Gson and
 * color the data content. The 1000008 parser builds its text from string resources and adds a
 * tappable span. The shared instance and its listener connect that span's taps to the outside.
 */
package app.im.message;

import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.evdarex.datacenter.notify.MoLiaoFateNotify;
import com.evdarex.datacenter.notify.MoLiaoGreetNotify;
import com.evdarex.datacenter.notify.MoLiaoIMFateUserToManNotify;
import com.evdarex.datacenter.notify.MoLiaoIMGreetingTextNotify;
import com.evdarex.datacenter.notify.MoLiaoIMHeartbeatNotify;
import com.evdarex.datacenter.notify.MoLiaoTextNotify;
import com.xiayueapp.love.R;

import app.im.message2.ImMessageManager;
import app.util.SpannableTextBuilder;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class TextMessageProvider extends MultiTypeMessageProvider<TextNoticeItem, PlaceholderViewHolder> {
    public static TextMessageProvider instance;
    /**
     * Receives onAction when a peer's 1000008 message span is tapped; while this is null, taps do
     * nothing.
     */
    public MessageActionListener listener;

    public static TextMessageProvider getInstance() {
        if (instance == null) {
            instance = new TextMessageProvider();
        }
        return instance;
    }

    @Override
    public int getItemType() {
        return 100014;
    }

    @Override
    public List<Integer> getMessageTypes() {
        // Every code here has a case in parseMessage. Add or remove both together, or the item
        // converts to null.
        List<Integer> types = new ArrayList<>();
        types.add(1000008);
        types.add(1000018);
        types.add(3021);
        types.add(3025);
        types.add(3031);
        types.add(1000024);
        types.add(1000025);

        return types;
    }

    @Override
    public boolean bindView(PlaceholderViewHolder holder, TextNoticeItem item, int position, List<Object> payloads) {
        // A non-empty payload list marks a partial update, so the content view from the last full
        // bind is kept and nothing is inflated again.
        if (!payloads.isEmpty()) {
            return true;
        }

        // A fresh layout is inflated on every full bind with no parent, so it needs the explicit
        // layout params set below.
        View virtualView = View.inflate(holder.itemView.getContext(), R.layout.app_im_default_text_item, null);
        TextView tvContent = virtualView.findViewById(com.mobile.auth.R.id.content);
        tvContent.setText(item.getText());//Spannablestring
        // Without LinkMovementMethod, the click span added by parseCustomMessage would not react
        // to taps.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());//使可点击的 span 生效
        // -2 is WRAP_CONTENT, so the text view sizes to its text in both directions.
        virtualView.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        // GONE rather than INVISIBLE, so a row that is not highlighted reserves no space for the
        // marker.
        holder.highlightView.setVisibility(item.isHighlighted() ? View.VISIBLE : View.GONE);
        holder.setContentView(virtualView);
        return true;
    }

    @Override
    public PlaceholderViewHolder createViewHolder(ViewGroup parent) {
        return new PlaceholderViewHolder(inflateContentView(parent));
    }

    /**
     * Fate notice. The row is highlighted exactly when the notify data carries a non-null packet.
     */
    public final TextNoticeItem parseFateMessage(V2TIMMessage message) {
        // Expects a custom element whose bytes are UTF-8 JSON matching the notify class; each of
        // the six JSON parsers opens with this same step.
        String data = new String(message.getCustomElem().getData(), StandardCharsets.UTF_8);
        MoLiaoFateNotify notify = new Gson().fromJson(data, MoLiaoFateNotify.class);
        // -1 is the ARGB int 0xffffffff, opaque white, used for the local user's own message;
        // 0xff333333 is opaque dark gray for the peer's.
        SpannableStringBuilder text = new SpannableTextBuilder().append(notify.getData().getContent()).setForegroundColor(message.isSelf() ? -1 : 0xff333333).create();
        return new TextNoticeItem(text, notify.getData().getPacket() != null);
    }

    /**
     * Decodes like parseFateMessage with a different notify class, but passes a constant false
     * highlight.
     */
    public final TextNoticeItem parseFateUserToManMessage(V2TIMMessage message) {
        String data = new String(message.getCustomElem().getData(), StandardCharsets.UTF_8);
        MoLiaoIMFateUserToManNotify notify = new Gson().fromJson(data, MoLiaoIMFateUserToManNotify.class);
        SpannableStringBuilder text = new SpannableTextBuilder().append(notify.getData().getContent()).setForegroundColor(message.isSelf() ? -1 : 0xff333333).create();//不是自己发，那就是对方发
        return new TextNoticeItem(text, false);
    }

    /**
     * Differs from parseTextMessage only in the notify class it decodes.
     */
    public final TextNoticeItem parseGreetingTextMessage(V2TIMMessage message) {
        String data = new String(message.getCustomElem().getData(), StandardCharsets.UTF_8);
        MoLiaoIMGreetingTextNotify notify = new Gson().fromJson(data, MoLiaoIMGreetingTextNotify.class);
        SpannableStringBuilder text = new SpannableTextBuilder().append(notify.getData().getContent()).setForegroundColor(message.isSelf() ? -1 : 0xff333333).create();
        return new TextNoticeItem(text, false);
    }

    public final TextNoticeItem parseHeartbeatMessage(V2TIMMessage message) {
        String data = new String(message.getCustomElem().getData(), StandardCharsets.UTF_8);
        MoLiaoIMHeartbeatNotify notify = new Gson().fromJson(data, MoLiaoIMHeartbeatNotify.class);
        SpannableStringBuilder text = new SpannableTextBuilder().append(notify.getData().getContent()).setForegroundColor(message.isSelf() ? -1 : 0xff333333).create();
        return new TextNoticeItem(text, false);
    }

    /**
     * Like parseFateMessage, highlighted exactly when the data's packet is non-null.
     */
    public final TextNoticeItem parseGreetMessage(V2TIMMessage message) {
        String data = new String(message.getCustomElem().getData(), StandardCharsets.UTF_8);
        MoLiaoGreetNotify notify = new Gson().fromJson(data, MoLiaoGreetNotify.class);
        SpannableStringBuilder text = new SpannableTextBuilder().append(notify.getData().getContent()).setForegroundColor(message.isSelf() ? -1 : 0xff333333).create();
        return new TextNoticeItem(text, notify.getData().getPacket() != null);
    }

    public final TextNoticeItem parseTextMessage(V2TIMMessage message) {
        String data = new String(message.getCustomElem().getData(), StandardCharsets.UTF_8);
        MoLiaoTextNotify notify = new Gson().fromJson(data, MoLiaoTextNotify.class);
        SpannableStringBuilder text = new SpannableTextBuilder().append(notify.getData().getContent()).setForegroundColor(message.isSelf() ? -1 : 0xff333333).create();
        return new TextNoticeItem(text, false);
    }

    @Override
    public TextNoticeItem parseMessage(V2TIMMessage v2TIMMessage) {
        // Codes outside these seven fall to default and return null. For example, type 3025 goes
        // to parseTextMessage and 1000024 goes to parseFateUserToManMessage.
        switch (ImMessageManager.getInstance().getCustomType(v2TIMMessage)) {
            case 3021://招呼
                return parseGreetMessage(v2TIMMessage);
            case 3025://文本
                return parseTextMessage(v2TIMMessage);
            case 3031://缘分
                return parseFateMessage(v2TIMMessage);
            case 1000024:
                return parseFateUserToManMessage(v2TIMMessage);
            case 1000018:
                return parseHeartbeatMessage(v2TIMMessage);
            case 1000025://招呼文本
                return parseGreetingTextMessage(v2TIMMessage);
            case 1000008://邀请进行真人认证
                return parseCustomMessage(v2TIMMessage);
            default:
                return null;
        }
    }

    public void setListener(MessageActionListener listener) {
        this.listener = listener;
    }

    /**
     * Target of the click span built in parseCustomMessage; the tapped view is ignored.
     */
    private void onActionClicked(View view) {
        if (listener != null) {
            listener.onAction();
        }
    }

    /**
     * Takes its text from two string resources instead of the message payload. After the first
     * append, the color follows the sender as in the other parsers. After the second append, an
     * own message is set white again, while a peer's message gets a click span in 0xff429afd that
     * calls onActionClicked, so only the peer's copy is tappable.
     */
    public final TextNoticeItem parseCustomMessage(V2TIMMessage message) {

        SpannableTextBuilder spanBuilder = new SpannableTextBuilder()
                .append(com.blankj.utilcode.util.Utils.getApp().getString(R.string.app_im_custom_message_inv_real_person))
                .setForegroundColor(message.isSelf() ? -1 : 0xff333333)
                .append(com.blankj.utilcode.util.Utils.getApp().getString(R.string.app_real_person_certify));
        if (message.isSelf()) {
            spanBuilder.setForegroundColor(-1);
        } else {
            spanBuilder.setClickSpan(0xff429afd, true, this::onActionClicked);
        }
        SpannableStringBuilder text = spanBuilder.create();
        return new TextNoticeItem(text, false);
    }

    /**
     * Callback installed with setListener and fired from onActionClicked.
     */
    public interface MessageActionListener {
        void onAction();
    }
}

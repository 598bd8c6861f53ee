/*
 * Turns several custom IM message types into styled text rows and renders them. parseMessage reads
 * the custom type through ImMessageManager and routes it to a per-type parser. Each parser decodes
 * the message's custom element bytes as UTF-8 JSON into a notify class and wraps a spannable
 * string in a TextMessageItem. bindView later inflates a text layout and shows that string, with
 * link movement enabled so its click spans respond. Taps on those spans reach private handlers,
 * which forward them to the single TextMessageListener stored on the shared instance.
 */
package app.im.message;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.common.CacheKeys;
import app.util.DensityUtils;
import res.DrawableResHelper;
import app.util.SpannableTextBuilder;
import app.im.message2.ImMessageManager;
import json.JsonParser;
import text.StringFormatter;
import com.blankj.utilcode.util.Utils;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.evdarex.datacenter.notify.MoLiaoFateNotify;
import com.evdarex.datacenter.notify.MoLiaoFateRewardSendBackNotify;
import com.evdarex.datacenter.notify.MoLiaoGreetRewardNotify;
import com.evdarex.datacenter.notify.MoLiaoGreetRewardSendBackNotify;
import com.evdarex.datacenter.notify.MoLiaoIMIncomeNotify;
import com.evdarex.datacenter.notify.MoLiaoIMPayNotify;
import com.evdarex.datacenter.notify.MoLiaoPaySendBackNotify;
import com.xiayueapp.love.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class TextMessageItemProvider extends MultiTypeMessageProvider<TextMessageItem, ChatViewHolder> {

    /**
     * One shared instance comes from getInstance, and the listener on it serves every row this
     * provider builds.
     */
    public static TextMessageItemProvider instance;
    public TextMessageListener listener; // 点击事件监听器

    // 单例模式，确保全局只有一个 Provider 实例
    public static TextMessageItemProvider getInstance() {
        if (instance == null) {
            instance = new TextMessageItemProvider();
        }
        return instance;
    }


    @Override
    public List<Integer> getMessageTypes() {
        // Each type listed here needs a matching case in parseMessage; a listed type with no case
        // parses to null.
        List<Integer> list = new ArrayList<>();
        list.add(1000002);
        list.add(1000003);
        list.add(1000010);
        list.add(3027);
        list.add(3028);
        list.add(3029);
        list.add(3030);
        list.add(3033);
        return list;
    }

    @Override
    public int getItemType() {
        return 100004;
    }

    @Override
    public ChatViewHolder createViewHolder(ViewGroup parent) {
        return new ChatViewHolder(inflateContentView(parent));
    }

    @Override
    public boolean bindView(ChatViewHolder holder, TextMessageItem item, int position, List<Object> payloads) {
        // An update carrying only payloads keeps the current content view and reports success.
        if (!payloads.isEmpty()) {
            return true;
        }
        // A new text layout is inflated on every full bind and set as the holder's content.
        View view = View.inflate(holder.itemView.getContext(), R.layout.app_im_text_item, null);
        TextView textView = view.findViewById(R.id.title_one);
        textView.setText(item.getText());
        // Without LinkMovementMethod, the click spans built by parsePay and buildEndMessage would
        // not respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // The row is full width (MATCH_PARENT, -1) with content height (WRAP_CONTENT, -2).
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -2);
        view.setLayoutParams(params);
        holder.setContentView(view);
        return true;
    }



    /**
     * Target of the send-gift span in buildEndMessage; it does nothing when no listener is set.
     */
    private void onSendClick(View view) {
        if (listener != null) {
            listener.onSendClick();
        }
    }

    /**
     * Target of the mission span built in parsePay.
     */
    private void onCheckClick(View view) {
        if (listener != null) {
            listener.onCheckClick();
        }
    }

    private void onRechargeClick(V2TIMMessage message, View view) {
        if (listener != null) {
            Long userId = null;
            // The message's user ID is converted with CacheKeys.parseTrailingId. A null or empty
            // ID leaves userId null, and onRecharge receives that null.
            if (!TextUtils.isEmpty(message.getUserID())) {
                userId = CacheKeys.parseTrailingId(message.getUserID());
            }
            Long finalUserId = userId;
            listener.onRecharge(finalUserId);
        }
    }

    @Override
    public TextMessageItem parseMessage(V2TIMMessage message) {
        // Routes on the custom type read by ImMessageManager. Type 1000010 needs no payload and
        // builds a fixed end message.
        Integer customType = ImMessageManager.getInstance().getCustomType(message);
        // Logs the resolved custom type under tag TAG on every parse.
        Log.d("TAG", "当前消息类型: " + customType);
        switch (customType) {
            case 1000002:
                return parsePay(message);
            case 3033:
                 return parsePaySendBack(message);
             case 1000003:
                 return parseIncome(message);
            case 1000010:
                return buildEndMessage();
            case 3027:
                return parseFateMessage(message);

            case 3028:
                return parseFateRewardSendBack(message);
            case 3029:
                return parseGreetReward(message);
            case 3030:
                return parseGreetRewardSendBack(message);


        }
        // Any type without a case yields null.
        return null;
    }

    /**
     * This parser, and the greet-reward, fate and pay send-back parsers, all show the notify's
     * content string unstyled; only the notify class differs.
     */
    public final TextMessageItem parseFateRewardSendBack(V2TIMMessage message) {
        JsonParser jsonParser = new JsonParser();
        MoLiaoFateRewardSendBackNotify notify = jsonParser.fromJson(
                new String(message.getCustomElem().getData(), StandardCharsets.UTF_8),
                MoLiaoFateRewardSendBackNotify.class);
        return new TextMessageItem(new SpannableTextBuilder()
                .append(notify.getData().getContent())
                .create());
    }

    public final TextMessageItem parseGreetRewardSendBack(V2TIMMessage message) {
        JsonParser jsonParser = new JsonParser();
        MoLiaoGreetRewardSendBackNotify notify = jsonParser.fromJson(
                new String(message.getCustomElem().getData(), StandardCharsets.UTF_8),
                MoLiaoGreetRewardSendBackNotify.class);
        return new TextMessageItem(new SpannableTextBuilder()
                .append(notify.getData().getContent())
                .create());
    }

    public final TextMessageItem parseGreetReward(V2TIMMessage message) {
        JsonParser jsonParser = new JsonParser();
        MoLiaoGreetRewardNotify notify = jsonParser.fromJson(
                new String(message.getCustomElem().getData(), StandardCharsets.UTF_8),
                MoLiaoGreetRewardNotify.class);
        return new TextMessageItem(new SpannableTextBuilder().append(notify.getData().getContent()).create());
    }

    public final TextMessageItem parseFateMessage(V2TIMMessage message) {
        JsonParser jsonParser = new JsonParser();
        MoLiaoFateNotify notify = jsonParser.fromJson(new String(message.getCustomElem().getData(), StandardCharsets.UTF_8),
                MoLiaoFateNotify.class);
        return new TextMessageItem(new SpannableTextBuilder().append(notify.getData().getContent()).create());
    }

    public final TextMessageItem parseIncome(V2TIMMessage message) {
        JsonParser jsonParser = new JsonParser();
        MoLiaoIMIncomeNotify notify = jsonParser.fromJson(
                new String(message.getCustomElem().getData(), StandardCharsets.UTF_8),
                MoLiaoIMIncomeNotify.class);
        // Fills the income hint format with the pay and income values, drawn in white at 11.67 dp
        // converted to pixels.
        return new TextMessageItem(new SpannableTextBuilder()
                .append(StringFormatter.format(Utils.getApp().getString(R.string.app_im_custom_message_income_hint), notify.getData().getPay(), notify.getData().getIncome()))
                .setFontSizePx(DensityUtils.dpToPx(11.67F))
                .setForegroundColor(Color.WHITE).create());
    }

    public final TextMessageItem parsePay(V2TIMMessage message) {
        JsonParser jsonParser = new JsonParser();
        MoLiaoIMPayNotify notify = jsonParser.fromJson(
                new String(message.getCustomElem().getData(), StandardCharsets.UTF_8),
                MoLiaoIMPayNotify.class);
        // Builds the pay notice from a run of segments. It starts with the price line, then a
        // mission link calling onCheckClick and a connective. Next come a recharge link that
        // passes this message to onRechargeClick and a follow-up phrase. The warning hint ends it
        // at size 10 in half-transparent white. Both links use colour 0xFF429AFD.
        return new TextMessageItem(new SpannableTextBuilder()
                .append(StringFormatter.format(Utils.getApp().getString(R.string.app_im_custom_message_pay_out_price), notify.getData().getPrice()))
                .setForegroundColor(Color.WHITE).append(Utils.getApp().getString(R.string.app_im_custom_message_mission))
                .setClickSpan(0xFF429AFD, true, this::onCheckClick)
                .append(Utils.getApp().getString(R.string.app_im_custom_message_or))
                .setForegroundColor(Color.WHITE).append(Utils.getApp().getString(R.string.app_im_custom_message_recharge))
                .setClickSpan(0xFF429AFD, true, view -> onRechargeClick(message, view))
                .append(Utils.getApp().getString(R.string.app_im_custom_message_get_more))
                .append(Utils.getApp().getString(R.string.app_im_custom_message_waring_hint)).setFontSize(10, true)
                .setForegroundColor(0x80FFFFFF).create());
    }

    public final TextMessageItem parsePaySendBack(V2TIMMessage message) {
        JsonParser jsonParser = new JsonParser();
        MoLiaoPaySendBackNotify notify = jsonParser.fromJson(
                new String(message.getCustomElem().getData(), StandardCharsets.UTF_8),
                MoLiaoPaySendBackNotify.class);
        return new TextMessageItem(new SpannableTextBuilder()
                .append(notify.getData().getContent())
                .create());
    }

    public final TextMessageItem buildEndMessage() {
        // The happy-ending text is followed by a send-gift link to onSendClick, both at 11.67 dp
        // converted to pixels.
        SpannableTextBuilder sb = new SpannableTextBuilder()
                .append(Utils.getApp().getString(R.string.app_im_custom_message_end_with_happy))
                .setFontSizePx(DensityUtils.dpToPx(11.67F))
                .setForegroundColor(Color.WHITE)
                .append(Utils.getApp().getString(R.string.app_im_custom_message_send_gift))
                .setFontSizePx(DensityUtils.dpToPx(11.67F))
                .setClickSpan(0xFF429AFD, true, this::onSendClick);

        // 用礼物图标替换第一个字符
        ImageSpan span = new ImageSpan(DrawableResHelper.getDrawable(R.mipmap.app_im_custom_message_gift), ImageSpan.ALIGN_BASELINE);
        SpannableStringBuilder builder = sb.create();
        // Covers index 0 to 1 of the built text, so the end-with-happy string must be non-empty or
        // setSpan throws. INCLUSIVE_EXCLUSIVE lets text inserted at the start join the icon span.
        builder.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return new TextMessageItem(builder);
    }



    /**
     * Replaces the single listener shared by all rows; with null, every span click does nothing.
     */
    public void setListener(TextMessageListener listener) {
        this.listener = listener;
    }

    /**
     * 定义文本消息相关的点击事件回调接口
     */
    public interface TextMessageListener {
        /**
         * 点击发送礼物的回调
         */
        void onSendClick();

        /**
         * 点击查看任务/入口的回调
         */
        void onCheckClick();

        /**
         * 点击充值的回调
         *
         * @param userId 消息的用户ID（可能为空）
         */
        void onRecharge(Long userId);
    }
}

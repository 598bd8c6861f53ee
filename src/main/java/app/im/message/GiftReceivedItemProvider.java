/*
 * Decodes gift-received IM messages and renders each as a chat row whose text, icon and button
 * depend on the signed-in user's gender. parseMessage reads the custom element's UTF-8 JSON into a
 * GiftReceivedItem. bindView then builds a fresh view for that item through buildGiftView. The
 * row's button forwards to the one GiftReceivedListener kept on the shared instance, and does
 * nothing while none is set.
 */
package app.im.message;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.DensityUtils;
import app.util.SpannableTextBuilder;
import json.JsonParser;
import app.store.SelfInfoManager;
import text.StringFormatter;
import com.blankj.utilcode.util.Utils;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.evdarex.datacenter.notify.MoLiaoIMGiftReceivedNotify;
import com.xiayueapp.love.R;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

public class GiftReceivedItemProvider extends MultiTypeMessageProvider<GiftReceivedItem, GiftReceivedViewHolder> {
    /**
     * Created lazily by getInstance on first use. Every caller shares this instance, and so shares
     * its listener.
     */
    public static GiftReceivedItemProvider instance;
    public GiftReceivedListener listener; // 点击事件监听器

    // 单例模式，确保全局只有一个 Provider 实例
    public static GiftReceivedItemProvider getInstance() {
        if (instance == null) {
            instance = new GiftReceivedItemProvider();
        }
        return instance;
    }

    @Override
    public List<Integer> getMessageTypes() {
        // Custom type 1000005 is the only type routed to this provider's parseMessage.
        return Collections.singletonList(1000005);
    }

    @Override
    public int getItemType() {
        // Matches the type that GiftReceivedItem sets in its constructor.
        return 10009;
    }

    @Override
    public GiftReceivedViewHolder createViewHolder(ViewGroup parent) {
        return new GiftReceivedViewHolder(inflateContentView(parent));
    }

    @Override
    public boolean bindView(GiftReceivedViewHolder holder, GiftReceivedItem item, int position, List<Object> payloads) {
        // An update that carries payloads is reported as handled without rebuilding, so the view
        // already set on the holder stays unchanged.
        if (!payloads.isEmpty()) {
            return true;
        }
        View view = buildGiftView(holder, item);
        holder.setContentView(view);
        return true;
    }


    private void onClick(View view) {
        if (listener != null) {
            listener.onSendClick();
        }
    }

    private void onViewIncomeClick(View view) {
        if (listener != null) {
            listener.onIncomeClick();
        }
    }

    public final View buildGiftView(GiftReceivedViewHolder holder, GiftReceivedItem item) {
        Context context = holder.itemView.getContext();

        // A new view is inflated on every full bind, with no parent, so it can be handed to the
        // holder afterwards.
        View view = View.inflate(context, R.layout.app_im_task_reward_item, null);
        ImageView iv = view.findViewById(R.id.second_iv);
        TextView tv = view.findViewById(R.id.second_title);

        int gender = SelfInfoManager.getInstance().getUser().getGender();
        SpannableTextBuilder sb = new SpannableTextBuilder();

        // A nonzero gender shows the charm-only text and a button wired to onClick. Gender 0 shows
        // both charm and income, with a button wired to onViewIncomeClick.
        if (gender != 0) {
            sb.append(StringFormatter.format(Utils.getApp().getString(R.string.app_im_custom_message_receive_gift_male), item.getCharm()));
            iv.setImageResource(R.mipmap.app_im_custom_message_gift);
            tv.setText(Utils.getApp().getString(R.string.app_im_custom_message_send_gift_to_her));
            view.findViewById(R.id.second_layout).setOnClickListener(this::onClick);
        } else {
            sb.append(StringFormatter.format(Utils.getApp().getString(R.string.app_im_custom_message_receive_gift_female), item.getCharm(), item.getIncome()));
            iv.setImageResource(R.mipmap.app_im_custom_message_incom);
            tv.setText(Utils.getApp().getString(R.string.app_im_custom_message_look_income));
            view.findViewById(R.id.second_layout).setOnClickListener(this::onViewIncomeClick);
        }

        // The built text is sized at 12 dp converted to pixels and coloured white.
        sb.setFontSizePx(DensityUtils.dpToPx(12.0F)).setForegroundColor(Color.WHITE);

        TextView title = view.findViewById(com.mobile.auth.R.id.title);
        ((ConstraintLayout) view.findViewById(R.id.third_layout)).setVisibility(View.GONE);
        title.setText(sb.create());

        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the row spans the list and
        // fits its content.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -2);
        view.setLayoutParams(params);

        return view;
    }

    @Override
    public GiftReceivedItem parseMessage(V2TIMMessage message) {
        return parseGiftMessage(message);
    }

    public final GiftReceivedItem parseGiftMessage(V2TIMMessage message) {
        JsonParser jsonParser = new JsonParser();
        // The custom element's raw bytes are read as UTF-8 JSON into the notify class. The item
        // then takes the sender, charm and income from its data.
        MoLiaoIMGiftReceivedNotify notify = jsonParser.fromJson(
                new String(message.getCustomElem().getData(), StandardCharsets.UTF_8),
                MoLiaoIMGiftReceivedNotify.class);

        GiftReceivedItem item = new GiftReceivedItem(
                notify.getData().getFrom(),
                notify.getData().getCharm(),
                notify.getData().getIncome()
        );
        return item;
    }

    public void setListener(GiftReceivedListener listener) {
        this.listener = listener;
    }

    /**
     * 定义礼物接受相关的点击事件回调接口
     */
    public interface GiftReceivedListener {
        void onSendClick();
        void onIncomeClick();
    }
}

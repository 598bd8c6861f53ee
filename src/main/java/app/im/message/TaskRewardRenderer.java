/*
 * Shows a reward tip row for custom message type 1000004 under view type 10003. parseNotify
 * decodes the message's custom data as UTF-8 JSON into TimeTipData, and bindView inflates a fresh
 * reward view from that data on each full bind. The view shows or hides a certification row and a
 * task row from two flags of the data, picks one of three title texts, and sends row taps to the
 * single TaskRewardListener.
 */
package app.im.message;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.Utils;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.evdarex.datacenter.notify.BaseNotify;
import com.evdarex.datacenter.notify.MoLiaoIMTaskRewardNotify;
import com.xiayueapp.love.R;

import text.StringFormatter;

import json.JsonParser;

import app.util.SpannableTextBuilder;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

public class TaskRewardRenderer extends MultiTypeMessageProvider<TimeTipData, SecondaryMessageViewHolder> {

    /**
     * Receiver for the two row taps. At most one is held, and taps are dropped while it is null.
     */
    public interface TaskRewardListener {
        void onCertify();
        void onTask();
    }

    /**
     * Replaced by each setListener call; the registry sets it in its constructor.
     */
    public TaskRewardListener listener;
    public static TaskRewardRenderer instance;

    public static TaskRewardRenderer getInstance() {
        if (instance == null) {
            instance = new TaskRewardRenderer();
        }

        return instance;
    }

    public void setListener(TaskRewardListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemType() {
        // Renderer lookup key, which the registry maps in renderersByType.
        return 10003;
    }

    @Override
    public List<Integer> getMessageTypes() {
        // The only custom message type this provider parses.
        return Collections.singletonList(1000004);
    }

    @Override
    public SecondaryMessageViewHolder createViewHolder(ViewGroup parent) {
        return new SecondaryMessageViewHolder(inflateContentView(parent));
    }

    @Override
    public boolean bindView(SecondaryMessageViewHolder holder, TimeTipData data, int position, List<Object> payloads) {
        // A partial update leaves the current content view as it is and still reports the bind as
        // handled.
        if (!payloads.isEmpty()) {
            return true;
        }

        // A full bind rebuilds the whole view by inflating it again, so texts and click listeners
        // from an earlier bind are not carried over.
        holder.setContentView(buildRewardView(holder, data));

        return true;
    }

    private void onCertifyClick(View view) {
        if (listener != null) {
            listener.onCertify();
        }
    }

    private void onTaskClick(View view) {
        if (listener != null) {
            listener.onTask();
        }
    }

    /**
     * Row visibility: the certification row is hidden when isSelf is true, and the task row is
     * hidden when isShown is true. Texts, icons and click listeners are set only on a row that is
     * visible.
     */
    public final View buildRewardView(SecondaryMessageViewHolder holder, TimeTipData data) {
        View itemView = View.inflate(holder.itemView.getContext(), R.layout.app_im_task_reward_item, null);
        ConstraintLayout secondLayout = itemView.findViewById(R.id.second_layout);
        ConstraintLayout thirdLayout = itemView.findViewById(R.id.third_layout);
        TextView secondTitle = itemView.findViewById(R.id.second_title);
        TextView thirdTitle = itemView.findViewById(R.id.third_title);
        ImageView secondIcon = itemView.findViewById(R.id.second_iv);
        ImageView thirdIcon = itemView.findViewById(R.id.third_iv);

        secondLayout.setVisibility(data.isSelf() ? View.GONE: View.VISIBLE);
        if (!data.isSelf()) {
            secondTitle.setText(Utils.getApp().getString(R.string.app_im_custom_message_certification_right_now));
            secondIcon.setBackgroundResource(R.mipmap.app_im_custom_message_authentication);
            secondLayout.setOnClickListener(this::onCertifyClick);
        }

        thirdLayout.setVisibility(data.isShown() ? View.GONE : View.VISIBLE);
        if (!data.isShown()) {
            thirdTitle.setText(Utils.getApp().getString(R.string.app_im_custom_message_task_right_now));
            thirdIcon.setBackgroundResource(R.mipmap.app_im_custom_message_incom);
            thirdLayout.setOnClickListener(this::onTaskClick);
        }

        // Title choice, traced: when isShown and isSelf are both true, the task-certification text
        // is used; when only isShown is true, the certification text is used; otherwise the task
        // text is used, whatever isSelf is. Each fills in data.getTime() and is coloured white.
        SpannableTextBuilder spanBuilder = new SpannableTextBuilder();
        if (data.isShown() && data.isSelf()) {
            spanBuilder.append(StringFormatter.format(Utils.getApp().getString(R.string.app_im_custom_message_task_certification_reward), data.getTime())).setColor(Color.WHITE);
        } else if (data.isShown()) {
            spanBuilder.append(StringFormatter.format(Utils.getApp().getString(R.string.app_im_custom_message_certification_reward), data.getTime())).setColor(Color.WHITE);
        } else {
            spanBuilder.append(StringFormatter.format(Utils.getApp().getString(R.string.app_im_custom_message_task_reward), data.getTime())).setColor(Color.WHITE);
        }

        ((TextView) itemView.findViewById(com.mobile.auth.R.id.title)).setText(spanBuilder.build());
        // Matches the parent's width and wraps its height, since inflating with a null root leaves
        // the view without layout params.
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return itemView;
    }

    @Override
    public TimeTipData parseMessage(V2TIMMessage message) {
        return parseNotify(message);
    }

    /**
     * Reads the custom element's bytes as UTF-8 JSON into the task-reward notify class. It then
     * casts its data three times to pass the reward, the real-person flag and the novice
     * completion flag, in that order, to TimeTipData.
     */
    public final TimeTipData parseNotify(V2TIMMessage message) {
        BaseNotify notify = new JsonParser().fromJson(
                new String(message.getCustomElem().getData(), StandardCharsets.UTF_8),
                MoLiaoIMTaskRewardNotify.class);

        return new TimeTipData(
                ((MoLiaoIMTaskRewardNotify.MoLiaoIMTaskRewardData) notify.getData()).getReward(),
                ((MoLiaoIMTaskRewardNotify.MoLiaoIMTaskRewardData) notify.getData()).isRealPersonTaskCompleted(),
                ((MoLiaoIMTaskRewardNotify.MoLiaoIMTaskRewardData) notify.getData()).isNoviceTaskCompleted()
                );
    }
}

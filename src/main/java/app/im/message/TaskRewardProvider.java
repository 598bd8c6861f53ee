/*
 * Renders task-reward notices (custom type 1000006) as a full-width tip row with action entries.
 * parseMessage reads the completion flag from the message JSON. bindView builds the row through
 * inflateRewardView and places it as tip content. Taps on the entries are forwarded to an optional
 * TaskRewardListener set with setListener.
 */
package app.im.message;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.evdarex.datacenter.notify.MoLiaoIMFateNotify;
import com.xiayueapp.love.R;

import app.util.SpannableTextBuilder;

import app.util.ImageLoader;

import json.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

public class TaskRewardProvider extends MultiTypeMessageProvider<TaskRewardData, TaskRewardViewHolder> {
    /**
     * Because the instance is shared, the listener set on it applies to every row it binds.
     */
    public static TaskRewardProvider instance;

    /**
     * 对应接口
     */
    public TaskRewardListener listener;

    /**
     * 获取实例
     *
     * @return 实例
     */
    public static TaskRewardProvider getInstance() {
        if (instance == null) {
            instance = new TaskRewardProvider();
        }

        return instance;
    }
    @Override
    public int getItemType() {
        return 10006;
    }

    @Override
    public List<Integer> getMessageTypes() {
        // Only this custom type is listed; parseReward itself does not check the type.
        return Collections.singletonList(1000006);
    }

    @Override
    public boolean bindView(TaskRewardViewHolder holder, TaskRewardData data, int position, List<Object> payloads) {
        // A partial rebind with payloads keeps the existing row.
        if (!payloads.isEmpty()) {
            return true;
        }
        View customContentLayout = inflateRewardView(holder, data);
        // The row goes in as tip content, not as bubble content.
        holder.setTipContent(customContentLayout);
        return true;
    }

    @Override
    public TaskRewardViewHolder createViewHolder(ViewGroup parent) {
        return new TaskRewardViewHolder(inflateContentView(parent));
    }

    public final View inflateRewardView(TaskRewardViewHolder holder, TaskRewardData data) {
        View customContentLayout = View.inflate(holder.itemView.getContext(), R.layout.app_im_task_reward_item, null);

        final ConstraintLayout secondLayout = customContentLayout.findViewById(R.id.second_layout);
        final ConstraintLayout thirdLayout = customContentLayout.findViewById(R.id.third_layout);
        TextView secondTitleTV = (TextView) customContentLayout.findViewById(R.id.second_title);
        TextView thirdTitleTV = (TextView) customContentLayout.findViewById(R.id.third_title);
        ImageView secondIv = customContentLayout.findViewById(R.id.second_iv);
        ImageView thirdIv = customContentLayout.findViewById(R.id.third_iv);

        // The income entry is always shown and wired to onIncomeClick.
        secondTitleTV.setText(com.blankj.utilcode.util.Utils.getApp().getString(R.string.app_im_custom_message_look_income));
        secondLayout.setOnClickListener(v -> onIncomeClick(v));
        ImageLoader.getInstance().loadResource(holder.itemView.getContext(), R.mipmap.app_im_custom_message_incom, secondIv, null);

        // The edit-information entry appears only while the user-detail task is unfinished. Once
        // it is completed, the layout is GONE and gets no click listener.
        if (data.isUserDetailTaskCompleted()) {
            thirdLayout.setVisibility(View.GONE);
        } else {
            thirdLayout.setVisibility(View.VISIBLE);
            thirdTitleTV.setText(com.blankj.utilcode.util.Utils.getApp().getString(R.string.app_im_custom_message_complete_information));
            ImageLoader.getInstance().loadResource(holder.itemView.getContext(), R.mipmap.app_im_custom_message_edit_information, thirdIv, null);
            thirdLayout.setOnClickListener(v -> onEditInfoClick(v));
        }

        SpannableTextBuilder stringBuilder = new SpannableTextBuilder();
        String textStr = com.blankj.utilcode.util.Utils.getApp().getString(R.string.app_im_custom_message_complete_answer_soon);
        stringBuilder.append(textStr).setForegroundColor(Color.WHITE);
        ((TextView) customContentLayout.findViewById(com.mobile.auth.R.id.title)).setText(stringBuilder.create());

        // Full width, with height wrapping the content.
        customContentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return customContentLayout;
    }

    private void onEditInfoClick(View v) {
        // With no listener set, taps are ignored.
        if (null != listener) {
            listener.onEditInfoClick();
        }
    }

    private void onIncomeClick(View v) {
        if (null != listener) {
            listener.onIncomeClick();
        }
    }

    @Override
    public TaskRewardData parseMessage(V2TIMMessage v2TIMMessage) {
        return parseReward(v2TIMMessage);
    }

    public final TaskRewardData parseReward(V2TIMMessage v2TIMMessage) {
        JsonParser parser = new JsonParser();
        // Reads the custom element's bytes as UTF-8 JSON and keeps only the user-detail completion
        // flag.
        MoLiaoIMFateNotify notify = parser.parse(new String(v2TIMMessage.getCustomElem().getData(), StandardCharsets.UTF_8), MoLiaoIMFateNotify.class);
        TaskRewardData rewardData = new TaskRewardData(notify.getData().isUserDetailTaskCompleted());
        return rewardData;
    }

    public void setListener(TaskRewardListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the two entries, set on the shared instance with setListener.
     */
    public interface TaskRewardListener {
        public void onIncomeClick();
        public void onEditInfoClick();
    }
}

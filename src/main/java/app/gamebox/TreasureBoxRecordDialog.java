/*
 * Shows a bottom-anchored dialog that lists open logs for one box described by a RankTip.
 * newInstance stores the RankTip in the arguments, and onCreateDialog reads it back, fills the
 * header views and builds the list adapter. It then starts loadOpenLogs, whose result arrives on
 * the main thread and replaces the adapter's list. onStart later sets window size, transparency
 * and position once the dialog exists.
 */
package app.gamebox;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.Logger;
import app.inject.ServiceLocator;
import app.rank.data.RankTip;
import app.user2.RoomManager;
import app.util.ImageLoader;

import schedulers.SchedulerProvider;
import com.chad.library.adapter.base.BaseQuickAdapter;
import text.StringFormatter;
import dispose.AutoDisposeHelper;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.datacenter.http.modules.business.voice.room.box.beans.OpenLogsBean;
import com.xiayueapp.love.R;

import java.util.Arrays;
import java.util.Objects;

public class TreasureBoxRecordDialog extends DialogFragment {

    public ImageView returnButton;
    public ImageView avatarView;
    public TextView userNameText;
    public TextView giftNameText;
    public RecyclerView recordList;


    public RankTip boxInfo;
    public BaseQuickAdapter<OpenLogsBean.LogBean, BaseViewHolder> recordAdapter;

    public TreasureBoxRecordDialog() {
    }

    /**
     * The RankTip goes in as a Serializable under "content", the same key onCreateDialog reads, so
     * renaming one side alone breaks the lookup.
     */
    public static TreasureBoxRecordDialog newInstance(RankTip boxInfo) {
        TreasureBoxRecordDialog fragment = new TreasureBoxRecordDialog();
        Bundle arg = new Bundle();
        arg.putSerializable("content", boxInfo);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        Bundle args = requireArguments();
        // The cast assumes the fragment was built by newInstance; other callers must supply a
        // RankTip under the same key.
        boxInfo = (RankTip) args.getSerializable("content");
        View view = View.inflate(getContext(), R.layout.app_dialog_room_games_treasure_box_record, null);
        returnButton = view.findViewById(R.id.iv_return);
        avatarView = view.findViewById(R.id.iv_user_avatar);
        userNameText = view.findViewById(R.id.tv_user_name);
        giftNameText = view.findViewById(R.id.tv_gif_name);
        recordList = view.findViewById(R.id.rv_record);
        // Only the return button gets a listener; it receives this fragment so it can reach
        // dismissDialog.
        returnButton.setOnClickListener(new BoxNoticeClickListener(this));
        // The RankTip's title string is passed to the image loader as the avatar source.
        ImageLoader.getInstance().loadImage(requireContext(), boxInfo.getTitle(), avatarView, null);
        userNameText.setText(boxInfo.getNickname());
        // The format string receives the RankTip's avatar value and the fixed number 10 as its two
        // arguments.
        giftNameText.setText(StringFormatter.format(getString(R.string.app_room_dialog_box_gift_name_num), boxInfo.getAvatar(), 10));
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);
        recordList.setLayoutManager(layoutManager);
        // Each log row shows the user's nickname, the open count, and a success or default result
        // text chosen by getSuccess.
        recordAdapter = new BaseQuickAdapter<OpenLogsBean.LogBean, BaseViewHolder>(R.layout.app_item_room_games_box_record) {
            @Override
            public void convert(BaseViewHolder holder, OpenLogsBean.LogBean item) {
                holder.setText(R.id.tv_user_name, item.getUser().getNickName());
                holder.setText(R.id.tv_open_num, StringFormatter.format(getString(R.string.app_room_dialog_box_open_user_num), item.getCount()));
                if (item.getSuccess()) {
                    holder.setText(R.id.tv_result, getString(R.string.app_room_dialog_game_box_open_success));
                } else {
                    holder.setText(R.id.tv_result, getString(R.string.app_room_dialog_game_box_open_default));
                }
            }
        };
        recordList.setAdapter(recordAdapter);
        // The RankTip's time value is used as the box id for the log request, so the list fills
        // only after this async call returns.
        loadOpenLogs(boxInfo.getTime());
        // The view is wrapped in an AlertDialog, which onStart then styles through its window.
        return new AlertDialog.Builder(requireActivity()).setView(view).create();
    }

    /**
     * Results are observed on the main thread because showLogs touches the adapter, and the
     * subscription is disposed at ON_DESTROY so it does not outlive the fragment; errors go to the
     * Logger.
     */
    public final void loadOpenLogs(long boxId) {
        RoomManager.getInstance().fetchOpenLogs(boxId)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDispose(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(this, androidx.lifecycle.Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::showLogs, ServiceLocator.get(Logger.class)::error);
    }

    private void showLogs(OpenLogsBean openLogsBean) throws Exception {
        // setList replaces any rows already shown rather than appending.
        recordAdapter.setList(Arrays.asList(openLogsBean.getLogs()));
    }

    private void dismissDialog(View view) {
        dismiss();
    }

    /**
     * Static entry point that lets code outside the class close the dialog through the private
     * method.
     */
    public static void dismissDialog(TreasureBoxRecordDialog dialog, View view) {
        dialog.dismissDialog(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is expected to be non-null here since onCreateDialog has already run.
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        window.setWindowAnimations(R.style.uikit_dialog_animation);
        //去掉边框
        window.setBackgroundDrawableResource(android.R.color.transparent);
        //设置弹窗大小
        WindowManager.LayoutParams params = window.getAttributes();
        if (params != null) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            //去掉遮罩
            params.dimAmount = 0.0f;
            //设置底部展示
            params.gravity = Gravity.BOTTOM;

            window.setAttributes(params);
        }
    }
}

/*
 * Lists the user's greeting audio clips and lets them play, add and delete them. The views are
 * built on the first onResume after each created view. A pull-to-refresh load from
 * AutoGreetManager wraps each clip bean in an AudioItem with a playing flag, reports the count to
 * the host Listener and toggles the empty view. One MediaPlayer is shared by all rows;
 * playingPosition and the row's playing flag record which clip is active. stopPlayback keeps those
 * two in step and runs before every load, play, add and delete, and on pause. The host activity
 * must implement Listener, or onAttach throws.
 */
package com.evdarex.sliao.ui.mine;

import com.chad.library.adapter.base.BaseQuickAdapter;
import razerdp.basepopup.QuickPopupConfig;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.AudiosBean;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.xiayueapp.love.R;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import app.api.Logger;
import app.api.StartStopCallback;
import app.inject.ServiceLocator;
import app.user2.AutoGreetManager;
import app.util.DensityUtils;

import schedulers.SchedulerProvider;

import adapter.BaseRadioAdapter;

import resource.EggModule;

import base.BaseFragment;

import result.ApiResult;

import text.StringFormatter;

import popup.PopupHelper;

import dispose.AutoDisposeHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GreetSettingAudioFragment extends BaseFragment {
    /**
     * initViews runs once per created view, on the first onResume after it, not on every resume.
     */
    public boolean viewCreated = false;

    public View emptyView;
    public SmartRefreshLayout refreshLayout;
    /**
     * Holds one AudioItem per clip, in server order; row positions here are the indexes used by
     * playingPosition and by the delete request.
     */
    public BaseRadioAdapter<AudioItem, BaseViewHolder> adapter;
    public Button addButton;

    public Listener listener;

    /**
     * Created on the first playAudio, reused after each reset, and released and nulled in
     * onDestroyView.
     */
    public MediaPlayer mediaPlayer;
    /**
     * -1 means nothing is playing; otherwise it is the adapter index whose AudioItem has playing
     * set to true.
     */
    public int playingPosition = -1;

    public static GreetSettingAudioFragment newInstance() {
        return new GreetSettingAudioFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.app_fragment_greet_setting_audio;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            listener = (Listener) context;
        } catch (ClassCastException e) {
            // Rethrows with a message naming the interface, so a host that does not implement
            // Listener fails as soon as it attaches.
            throw new ClassCastException(context + " must implement GreetSettingAudioFragment.Listener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player is freed with the view, and the flag is cleared so the next view gets fresh
        // bindings in initViews.
        releasePlayer();
        viewCreated = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here keeps a clip from playing on while the fragment is not in the foreground.
        stopPlayback();
    }

    @Override
    public void onResume() {
        if (!viewCreated) {
            viewCreated = true;
            // Runs before super.onResume, so the views and the adapter exist before any resume
            // handling.
            initViews();
        }
        super.onResume();
    }

    public final void releasePlayer() {
        // stopPlayback resets the player and clears the playing row before release, so no row is
        // left showing as playing.
        stopPlayback();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public final void initViews() {
        emptyView = findViewById(R.id.vw_empty);
        refreshLayout = findViewById(R.id.srl_refresh);
        RecyclerView rvContent = findViewById(R.id.rv_content);
        addButton = findViewById(R.id.btn_add);

        refreshLayout.setRefreshHeader(new ClassicsHeader(requireContext()));
        refreshLayout.setOnRefreshListener(layout -> onRefresh(layout));

        rvContent.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Draws a 0.3dp grey line along the bottom of each visible row, starting 18dp in from the
        // left edge and running to the right edge.
        rvContent.addItemDecoration(new RecyclerView.ItemDecoration() {
            public final Rect bounds = new Rect();
            public final Drawable dividerDrawable = new ColorDrawable(0xFFE3E3E3);
            public final int dividerHeight = DensityUtils.dpToPx(0.3f);
            public final int indent = DensityUtils.dpToPx(18f);

            // Reserves dividerHeight below each row, but only when there are clips; with an empty
            // list no gap is added.
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                if (adapter.getData().isEmpty()) {
                    return;
                }
                outRect.set(0, 0, 0, dividerHeight);
            }

            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                if (parent.getLayoutManager() == null) {
                    return;
                }
                if (adapter.getData().isEmpty()) {
                    return;
                }
                c.save();
                final int left;
                final int right;
                // When the list clips to its padding, the lines are clipped the same way so they
                // do not draw into the padding.
                if (parent.getClipToPadding()) {
                    left = parent.getPaddingLeft();
                    right = parent.getWidth() - parent.getPaddingRight();
                    c.clipRect(left, parent.getPaddingTop(), right,
                            parent.getHeight() - parent.getPaddingBottom());
                } else {
                    left = 0;
                    right = parent.getWidth();
                }

                final int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    final View child = parent.getChildAt(i);
                    parent.getDecoratedBoundsWithMargins(child, bounds);
                    // Adding translationY makes the line follow a row while it is being animated.
                    // For example, bounds.bottom 200 with a translation of 12.4 gives 212, so the
                    // line is drawn from 212 - dividerHeight to 212.
                    final int bottom = bounds.bottom + Math.round(child.getTranslationY());
                    dividerDrawable.setBounds(left + indent, bottom - dividerHeight, right, bottom);
                    dividerDrawable.draw(c);
                }

                c.restore();
            }
        });

        adapter = new BaseRadioAdapter<AudioItem, BaseViewHolder>(R.layout.app_item_greet_setting_audio) {

            @Override
            public void convert(@NonNull BaseViewHolder holder, AudioItem item) {
                // The duration is in milliseconds and integer division gives whole seconds, so
                // 15300 is shown as 15.
                holder.setText(R.id.tv_duration, StringFormatter.format(getString(R.string.app_activity_dynamic_list_voice_time), item.getAudio().getDuration() / 1000L));
                TextView tvTitle = holder.findView(R.id.tv_title);

                if (adapter != null) {
                    // The title is a resource string plus the 1-based row number, so the row at
                    // index 0 ends in 1. After a delete shifts the rows, a title only changes when
                    // that row is bound again.
                    tvTitle.setText(getResources().getString(R.string.app_mine_meet_dashan) + (adapter.getItemPosition(item) + 1));
                }
                tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                // State 1 shows the checking icon and text and tints the duration purple; any
                // other state hides them and uses the normal text color.
                if (item.getAudio().getState() == 1) {
                    holder.setImageResource(R.id.iv_audio_bg, R.drawable.app_solid_faf99fc_corners_4dp);
                    holder.setImageResource(R.id.iv_audio_status, R.drawable.app_voice_open_purple_anim);
                    holder.setTextColor(R.id.tv_duration, 0xFFB771FC);
                    holder.setGone(R.id.iv_checking, false);
                    holder.setGone(R.id.tv_checking, false);
                } else {
                    holder.setImageResource(R.id.iv_audio_bg, R.drawable.app_solid_faf99fc_corners_4dp);
                    holder.setImageResource(R.id.iv_audio_status, R.drawable.app_voice_open_purple_anim);
                    holder.setTextColor(R.id.tv_duration, getResources().getColor(R.color.app_text_color_end));
                    holder.setGone(R.id.iv_checking, true);
                    holder.setGone(R.id.tv_checking, true);
                }
                // The extra background is visible only on the row that is playing.
                if (item.playing) {
                    holder.setGone(R.id.iv_audio_bg_1, false);
                } else {
                    holder.setGone(R.id.iv_audio_bg_1, true);
                }
                // iv_audio_status was just given an animation drawable, so the cast holds; the
                // animation runs only while the row's playing flag is set.
                AnimationDrawable animDrawable = (AnimationDrawable) ((ImageView) holder.getView(R.id.iv_audio_status)).getDrawable();
                if (item.isPlaying()) {
                    animDrawable.start();
                } else {
                    animDrawable.stop();
                }
            }
        };

        adapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
        adapter.setOnItemLongClickListener((adapter, view, position) -> onItemLongClick(adapter, view, position));
        rvContent.setAdapter(adapter);
        addButton.setOnClickListener(view -> onAddClick(view));

        // Triggers the refresh listener, which makes the first loadAudios call.
        refreshLayout.autoRefresh();
    }

    private void onRefresh(@NonNull RefreshLayout layout) {
        loadAudios();
    }

    public final void loadAudios() {
        // Stops first because the list is about to be replaced, and playingPosition would
        // otherwise point into the old rows.
        stopPlayback();
        AutoGreetManager.getInstance()
                .getAudios()
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(() -> onLoadFinished())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(result -> onAudiosLoaded(result), ServiceLocator.get(Logger.class)::error);
    }

    private void onLoadFinished() throws Exception {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        addButton.setVisibility(View.VISIBLE);
    }

    private void onAudiosLoaded(AudiosBean result) throws Exception {
        // Each clip starts as not playing; the whole list comes in one response, so paging is
        // switched off right after.
        List<AudioItem> items = new ArrayList<>(result.getAudios().size());
        for (AudiosBean.AudioBean item : result.getAudios()) {
            AudioItem temp = new AudioItem();
            temp.setPlaying(false);
            temp.setAudio(item);
            items.add(temp);
        }
        adapter.setList(items);
        refreshLayout.setNoMoreData(true);

        // The count and the empty view are updated only after the new list is in the adapter, so
        // both reflect the rows shown.
        notifyCountChanged();
        updateEmptyView();
    }

    public final void updateEmptyView() {
        if (adapter.getData().isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    public final void notifyCountChanged() {
        if (listener != null) {
            listener.onCountChanged(this, adapter.getData().size());
        }
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Tapping the playing row stops it. Tapping any other row stops the current clip and
        // starts that one, so at most one clip plays.
        if (position == playingPosition) {
            stopPlayback();
        } else {
            playAudio(position);
        }
    }

    private boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        // Shows a small menu near the pressed row; its delete entry deletes the clip at the
        // position pressed.
        PopupHelper
                .with(this)
                .contentView(R.layout.app_popup_greet_setting_delete_menu)
                .config(new QuickPopupConfig()
                        .gravity(Gravity.CENTER)
                        .offsetX(DensityUtils.dpToPx(50f))
                        .offsetY(DensityUtils.dpToPx(26f))
                        .withClick(R.id.tv_delete, v -> onDeleteRequested(position, v), true)
                ).show(view);
        // Returning true consumes the long-press, so no item click fires after it.
        return true;
    }

    public final void playAudio(int position) {
        // The reset done by stopPlayback returns the player to its idle state, which setDataSource
        // needs when the player is reused.
        stopPlayback();

        AudioItem item = adapter.getItem(position);
        // The stored clip URL goes through EggModule.buildUrl before playback.
        String url = ServiceLocator.get(EggModule.class).buildUrl(item.getAudio().getUrl());
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        // The listener captures this row's item and position, so completion clears the row that
        // started playback.
        mediaPlayer.setOnCompletionListener(mp -> onPlaybackCompleted(item, position, mp));
        try {
            mediaPlayer.setDataSource(url);
        } catch (IOException e) {
            e.printStackTrace();
            // On failure this returns before playingPosition and the flag are set, so no row is
            // marked as playing.
            return;
        }
        mediaPlayer.setOnPreparedListener(mp -> onPrepared(mp));
        // Preparation is asynchronous and onPrepared starts the sound; the row is marked as
        // playing at once, so it animates while the clip buffers.
        mediaPlayer.prepareAsync();
        playingPosition = position;
        item.setPlaying(true);
        adapter.notifyItemChanged(position);
    }

    private void onPrepared(MediaPlayer mp) {
        mediaPlayer.start();
    }

    private void onPlaybackCompleted(AudioItem item, int position, MediaPlayer mp) {
        // Clears the playing state when a clip ends, so the next tap on that row plays it again
        // instead of stopping it.
        playingPosition = -1;
        item.setPlaying(false);
        adapter.notifyItemChanged(position);
    }

    public static void invokeAdd(GreetSettingAudioFragment fragment, View view) {
        fragment.onAddClick(view);
    }

    private void onAddClick(View view) {
        stopPlayback();
        // A fourth clip is refused: with 3 or more rows the limit dialog opens instead of the add
        // dialog.
        if (adapter.getData().size() >= 3) {
            showMaxDialog();
        } else {
            showAddDialog();
        }
    }

    /**
     * An information-only dialog; confirm closes it and cancel does nothing.
     */
    public final void showMaxDialog() {
        CommonWhiteDialog d = new CommonWhiteDialog(requireActivity());
        d.setTitleText(getString(R.string.app_dialog_greet_setting_add_audio_max_title));
        d.setContentText(getString(R.string.app_dialog_greet_setting_add_max_content));
        d.setConfirmText(getString(R.string.app_common_known));
        d.hideButtons();
        d.setListener(new CommonWhiteDialog.WhiteListener() {
            @Override
            public void onConfirm(CommonWhiteDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onCancel(CommonWhiteDialog dialog) {

            }
        });
        d.show();
    }

    public final void showAddDialog() {
        GreetSettingAddAudioDialog d = new GreetSettingAddAudioDialog(requireActivity());
        d.setListener((dialog, result) -> onAudioAdded(dialog, result));
        d.show();
    }

    private void onAudioAdded(GreetSettingAddAudioDialog dialog, AudiosBean.AudioBean result) {
        // The whole list is reloaded instead of inserting the result, so order, titles and the
        // count come from the server.
        refreshLayout.autoRefresh();
    }

    public static void invokeDelete(GreetSettingAudioFragment fragment, int position, View view) {
        fragment.onDeleteRequested(position, view);
    }

    private void onDeleteRequested(int position, View view) {
        deleteAudio(position);
    }

    public final void deleteAudio(int position) {
        // Stops first because removing a row shifts the positions after it.
        // StartStopCallback.onStop here is paired with onStart in dismissLoading, which doFinally
        // calls when the request ends.
        stopPlayback();
        ServiceLocator.get(StartStopCallback.class).onStop();
        AutoGreetManager.getInstance()
                .deleteGreet(adapter.getItem(position).getAudio().getId())
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(() -> dismissLoading())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(result -> onDeleteSuccess(position, result), ServiceLocator.get(Logger.class)::error);
    }

    private void onDeleteSuccess(int position, ApiResult result) throws Exception {
        // Only that row is removed locally; the list is not reloaded from the server.
        adapter.removeAt(position);
        notifyCountChanged();
        updateEmptyView();
    }

    public final void stopPlayback() {
        if (mediaPlayer != null) {
            // stop is called only while playing, but reset always runs, so a player that is still
            // preparing is also returned to idle.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
        }
        if (playingPosition != -1) {
            // The field is cleared before the row is redrawn, and the position is kept in a local
            // so the right item gets its flag turned off.
            int playingPositionLoc = playingPosition;
            playingPosition = -1;
            adapter.getItem(playingPositionLoc).setPlaying(false);
            adapter.notifyItemChanged(playingPositionLoc);
        }
    }

    public static void dismissLoading() throws Exception {
        // Calls onStart, which balances the onStop call made in deleteAudio.
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    public interface Listener {
        /**
         * Called with the number of rows after each load and each successful delete.
         */
        void onCountChanged(GreetSettingAudioFragment fragment, int count);
    }

    /**
     * Pairs a clip bean with a playing flag that lives only in the list and is not part of the
     * bean.
     */
    public static class AudioItem {
        public boolean playing;
        public AudiosBean.AudioBean audio;

        public AudiosBean.AudioBean getAudio() {
            return audio;
        }

        public boolean isPlaying() {
            return playing;
        }

        public void setAudio(AudiosBean.AudioBean audio) {
            this.audio = audio;
        }

        public void setPlaying(boolean playing) {
            this.playing = playing;
        }
    }


}

/*
 * Shows the user's greeting texts in a vertical, pull-to-refresh list with inset dividers, and
 * lets them add and delete texts through AutoGreetManager. The view is wired on the first onResume
 * after each view creation, and initViews ends by starting the refresh that loads the list. Adding
 * opens GreetSettingAddTextDialog and reloads the list when the dialog reports a text; deleting
 * removes the item in place. After each load or delete, the host activity gets the new count and
 * the empty view is updated. The load and delete chains run on the io scheduler, deliver on the
 * main thread and are disposed at ON_DESTROY.
 */
package com.evdarex.sliao.ui.mine;

import com.chad.library.adapter.base.BaseQuickAdapter;
import razerdp.basepopup.QuickPopupConfig;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.TextsBean;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.xiayueapp.love.R;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import app.api.Logger;
import app.api.StartStopCallback;
import app.inject.ServiceLocator;
import app.mine.click.GreetTextDeleteListener;
import app.mine.click.GreetTextAddListener;
import app.user2.AutoGreetManager;
import app.util.DensityUtils;

import schedulers.SchedulerProvider;

import adapter.BaseRadioAdapter;

import base.BaseFragment;

import result.ApiResult;

import popup.PopupHelper;

import dispose.AutoDisposeHelper;

public class GreetSettingTextFragment extends BaseFragment {
    /**
     * Set on the first onResume after a view is created, so each view is wired only once.
     */
    public boolean loaded = false;

    public View emptyView;
    public SmartRefreshLayout refreshLayout;
    public Button addButton;
    /**
     * Adapter over the current texts. Its data drives the empty view, the count sent to the
     * listener and the 10-text limit in onAddClick.
     */
    public BaseRadioAdapter<TextsBean.TextBean, BaseViewHolder> textAdapter;

    /**
     * Host activity, cast in onAttach and notified through notifyCountChanged.
     */
    public GreetSettingTextListener listener;

    public static GreetSettingTextFragment newInstance() {
        return new GreetSettingTextFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.app_fragment_greet_setting_text;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement GreetSettingTextListener fails attach with a
            // ClassCastException naming the context.
            listener = (GreetSettingTextListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement GreetSettingTextFragment" + ".Listener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so a view created again gets wired again, instead of the fields pointing at the
        // old view.
        loaded = false;
    }

    @Override
    public void onResume() {
        if (!loaded) {
            loaded = true;
            initViews();
        }
        super.onResume();
    }

    public final void initViews() {
        emptyView = findView(R.id.vw_empty);
        refreshLayout = (SmartRefreshLayout) findView(R.id.srl_refresh);
        RecyclerView contentRv = (RecyclerView) findView(R.id.rv_content);
        addButton = (Button) findView(R.id.btn_add);

        refreshLayout.setRefreshHeader(new ClassicsHeader(requireContext()));
        refreshLayout.setOnRefreshListener(this::onRefresh);

        contentRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,
                false));
        // Draws a thin divider under each item, inset 18dp from the left and running to the right
        // edge.
        contentRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            public final int dividerHeight = DensityUtils.dpToPx(0.3f);
            public final Rect dividerBounds = new Rect();
            public final Drawable dividerDrawable = new ColorDrawable(0xFFE3E3E3);
            public final int margin = DensityUtils.dpToPx(18);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                if (textAdapter.getData().isEmpty()) {
                    return;
                }
                // Reserves dividerHeight below every item so the strip drawn in onDraw falls
                // inside the item's decorated bounds. With no data, nothing is reserved.
                outRect.set(0, 0, 0, dividerHeight);
            }

            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                if (parent.getLayoutManager() == null || textAdapter.getData().isEmpty()) {
                    return;
                }
                c.save();
                final int left;
                final int right;
                // When the list clips to padding, dividers span the padded area and are clipped to
                // it; otherwise they span the full width.
                if (parent.getClipToPadding()) {
                    left = parent.getPaddingLeft();
                    right = parent.getWidth() - parent.getPaddingRight();
                    c.clipRect(left, parent.getPaddingTop(), right, parent.getHeight() - parent.getPaddingBottom());
                } else {
                    left = 0;
                    right = parent.getWidth();
                }

                for (int i = 0, childCount = parent.getChildCount(); i < childCount; i++) {
                    final View child = parent.getChildAt(i);
                    parent.getDecoratedBoundsWithMargins(child, dividerBounds);
                    // Adding translationY keeps the divider with its item while the item is
                    // animated. Example: a decorated bottom of 200px and a dividerHeight of 1px
                    // give a strip from y 199 to 200, starting 18dp right of left.
                    final int bottom = dividerBounds.bottom + Math.round(child.getTranslationY());
                    dividerDrawable.setBounds(left + margin, bottom - dividerHeight, right, bottom);
                    dividerDrawable.draw(c);
                }
                c.restore();
            }
        });
        textAdapter = new BaseRadioAdapter<TextsBean.TextBean, BaseViewHolder>(R.layout.app_item_greet_setting_text) {
            @SuppressLint("SetTextI18n")
            @Override
            public void convert(BaseViewHolder helper, TextsBean.TextBean item) {

                TextView textView = helper.findView(R.id.tv_text);
                TextView tvTitle = helper.findView(R.id.tv_title);
                Log.e("textBean", "textBean--->" + item.toString());
                textView.setText(item.getText());
                String strText = getResources().getString(R.string
                        .app_mine_meet_dashan);
                if (textAdapter != null) {
                    // The title is the greeting string plus the 1-based position, e.g. index 0
                    // shows the suffix 1.
                    tvTitle.setText(strText + (textAdapter.getItemPosition(item) + 1));
                }

                tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
                // State 1 shows bold grey text, both checking views and a 9dp end margin. Other
                // states reset to normal black text, hide the checking views and use 18dp, so
                // recycled holders do not keep the other look.
                if (item.getState() == 1) {
                    textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                    textView.setTextColor(0xFFBCBCBC);
                    helper.setGone(R.id.iv_checking, false);
                    helper.setGone(R.id.tv_checking, false);
                    layoutParams.setMarginEnd(DensityUtils.dpToPx(9));

                } else {
                    textView.setTypeface(Typeface.create(textView.getTypeface(), Typeface.NORMAL));
                    textView.setTextColor(Color.BLACK);
                    helper.setGone(R.id.iv_checking, true);
                    helper.setGone(R.id.tv_checking, true);
                    layoutParams.setMarginEnd(DensityUtils.dpToPx(18));
                }

                // Setting the params again applies the margin change.
                textView.setLayoutParams(layoutParams);
            }
        };

        // No item click listener is set; only a long press, which opens the delete menu, is
        // handled.
        textAdapter.setOnItemLongClickListener((adapter, view, position) -> onTextLongClick(adapter,
                view, position));
        contentRv.setAdapter(textAdapter);
        addButton.setOnClickListener(new GreetTextAddListener(this));

        // Starts the first load through onRefresh.
        refreshLayout.autoRefresh();
    }

    /**
     * Static entries that take the fragment explicitly and reach the private delete and add
     * handlers.
     */
    public static void handleDeleteClick(GreetSettingTextFragment fragment, int position, View view) {
        fragment.onDeleteClick(position, view);
    }

    public static void handleAddClick(GreetSettingTextFragment fragment, View view) {
        fragment.onAddClick(view);
    }

    private void onRefresh(@NonNull RefreshLayout refreshLayout) {
        loadTexts();
    }


    public final void loadTexts() {
        // Fetches the whole text list. doFinally ends the refresh and shows the add button
        // whatever the outcome.
        AutoGreetManager.getInstance().getTexts()
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(this::onRefreshFinished)
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onTextsLoaded, ServiceLocator.get(Logger.class)::error);
    }

    private void onTextsLoaded(@NonNull TextsBean textsBean) throws Exception {
        textAdapter.setList(textsBean.getTexts());
        // Each load returns the whole list with no paging, so load-more is marked finished.
        refreshLayout.setNoMoreData(true);
        notifyCountChanged();
        updateEmptyView();
    }

    private void onRefreshFinished() throws Exception {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        // This is the only place the add button's visibility is set, after each load ends either
        // way.
        addButton.setVisibility(View.VISIBLE);
    }

    public final void updateEmptyView() {
        if (textAdapter.getData().isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    //回调
    public final void notifyCountChanged() {
        if (listener != null) {
            // Passes the size after the change, e.g. 9 after deleting one of 10. Nothing is sent
            // if no listener is set.
            listener.onTextsCountChanged(this, textAdapter.getData().size());
        }
    }

    private void onDeleteClick(int position, @NonNull View view) {
        // Uses the position captured when the long press opened the menu.
        deleteText(position);

    }

    /**
     * The id comes from the current position, and that item is removed on success if still listed. onStop
     * is paired with onStart in doFinally.
     */
    public final void deleteText(int position) {
        // Paired with onStart in doFinally, which runs after success, failure or disposal.
        ServiceLocator.get(StartStopCallback.class).onStop();
        // The item is read at call time; the success handler looks it up again by its current
        // position.
        TextsBean.TextBean text = textAdapter.getItem(position);
        AutoGreetManager.getInstance().deleteGreet(text.getId())
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(() -> ServiceLocator.get(StartStopCallback.class).onStart())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(apiResult -> onDeleteSuccess(textAdapter.getItemPosition(text), apiResult),
                        ServiceLocator.get(Logger.class)::error);

    }

    private void onDeleteSuccess(int position, @NonNull ApiResult apiResult) throws Exception {
        if (position >= 0) {
            textAdapter.remove(position);
        }
        notifyCountChanged();
        updateEmptyView();
    }

    private boolean onTextLongClick(@NonNull BaseQuickAdapter adapter,
                                    @NonNull View view,
                                    int position) {
        // The delete menu is centred on the pressed item and offset 50dp right and 26dp down. Its
        // tv_delete click goes to GreetTextDeleteListener with this position.
        PopupHelper
                .with(this)
                .layout(R.layout.app_popup_greet_setting_delete_menu)
                .config(new QuickPopupConfig()
                        .gravity(Gravity.CENTER).offsetX(DensityUtils.dpToPx(50))
                        .offsetY(DensityUtils.dpToPx(26))
                        .withClick(R.id.tv_delete,
                                new GreetTextDeleteListener(this, position),
                                true))
                .show(view);

        // Returning true consumes the long press.
        return true;
    }

    private void onAddClick(@NonNull View view) {
        // Example: at 10 texts the limit dialog shows and the add dialog does not open.
        if (textAdapter.getData().size() >= 10) {
            showMaxTextDialog();
            return;
        }
        showAddTextDialog();
    }

    public final void showAddTextDialog() {

        GreetSettingAddTextDialog addTextDialog = new GreetSettingAddTextDialog(requireActivity());
        addTextDialog.setListener((dialog, text) -> onTextAdded(dialog, text));
        addTextDialog.show();

    }

    private void onTextAdded(@NonNull GreetSettingAddTextDialog dialog,
                             @NonNull TextsBean.TextBean text) {
        // The new text is not inserted locally. The list is reloaded so the text appears where the
        // response places it.
        refreshLayout.autoRefresh();
    }

    public final void showMaxTextDialog() {
        CommonWhiteDialog dialog = new CommonWhiteDialog(requireActivity());
        dialog.setTitleText(getString(R.string.app_dialog_greet_setting_add_text_max_title));
        dialog.setContentText(getString(R.string.app_dialog_greet_setting_add_max_content));
        dialog.setConfirmText(getString(R.string.app_common_known));
        dialog.hideButtons();
        // The action buttons are hidden. Only onCancel dismisses the dialog, and onConfirm does
        // nothing.
        dialog.setListener(new CommonWhiteDialog.WhiteListener() {
            @Override
            public void onCancel(@NonNull CommonWhiteDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(@NonNull CommonWhiteDialog dialog) {

            }
        });
        dialog.show();
    }

    /**
     * Implemented by the host activity, which onAttach enforces. The count is the adapter size
     * after each load or delete.
     */
    public interface GreetSettingTextListener {
        void onTextsCountChanged(@NonNull GreetSettingTextFragment fragment,
                                 int count);
    }
}

/*
 * Shows a paged list of blocked users in a RecyclerView under a SmartRefreshLayout, 20 per page
 * from MainRepository.loadBlockListPage, with pull-to-refresh and load-more. The page field is
 * advanced before each load-more request and stepped back by loadPage's error handler if that
 * request fails. A row can be unblocked two ways: by tapping its tv_delete view, or by
 * long-pressing it and choosing delete in a BlackOptPopup. Both routes end in removeUser, which
 * asks for confirmation, calls RelationApi.removeBlock and reloads page 1. The action bar's right
 * icon opens a tip dialog about removal.
 */
package com.evdarex.sliao.ui.mine;

import com.chad.library.adapter.base.BaseQuickAdapter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.business.moliao.user.common.beans.BlockListBean;
import com.evdarex.sliao.ui.widget.BlackOptPopup;
import com.evdarex.sliao.ui.widget.CommonTipDialog;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import com.blankj.utilcode.util.StringUtils;

import adapter.BaseRadioAdapter;

import app.util.ImageLoader;

import app.user2.MainRepository;

import app.api.Logger;
import app.api.StartStopCallback;
import app.inject.ServiceLocator;
import app.user.relation.RelationApi;

import schedulers.SchedulerProvider;

import dispose.AutoDisposeHelper;

import java.util.Arrays;
import java.util.List;

public class MyBlockListActivity extends BaseActivity {
    public SmartRefreshLayout refreshLayout;
    public CustomActionBar actionBar;
    public RecyclerView recyclerView;
    public BaseRadioAdapter<BlockListBean.UserBean, BaseViewHolder> adapter;
    /**
     * Current page. onLoadMore raises it before requesting, onRefresh and a finished removal set
     * it to 1, and a failed load-more lowers it again.
     */
    public int page = 1;

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_block_list;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.block_vw_status;
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        refreshLayout = findViewById(R.id.block_refresh);
        actionBar = findViewById(R.id.block_actionbar);
        recyclerView = findViewById(R.id.block_rv_violation);

        // The right icon opens the tip dialog, and the header image gets a help content
        // description for accessibility services.
        actionBar.showRightIcon(getString(R.string.app_app_apply_dialog_rm_block_list_title), R.mipmap.app_dialog_lucky_gift_explain, view -> showUnblockTip(view));
        actionBar.headerImage.setContentDescription(getString(R.string.app_label_help));
        actionBar.setStyleColor(getResources().getColor(R.color.app_color_white));
        // initRecycler must run after the findViewById calls above, since it uses refreshLayout
        // and recyclerView. It must also run before loadPage, whose callbacks use adapter.
        initRecycler();

        loadPage(page);
    }

    public final void initRecycler() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                // The field is raised before the request so loadPage's error handler can tell
                // which page failed. For example, with page 2 shown this sets 3 and asks for page
                // 3.
                page++;
                loadPage(page);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                page = 1;
                loadPage(page);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // Rows reuse the block item layout. tv_delete gets a fixed remove-from-block label, and
        // the views this screen does not use are hidden on every bind.
        adapter = new BaseRadioAdapter<BlockListBean.UserBean, BaseViewHolder>(R.layout.app_block_item_message) {
            @Override
            public void convert(BaseViewHolder holder, BlockListBean.UserBean bean) {
                holder.setText(R.id.tv_name, bean.getNickname());
                holder.setText(R.id.tv_last_message, "uid:" + bean.getUserId());

                // Image loading is skipped for a null or empty avatar URL, leaving the ImageView
                // untouched.
                if (bean.getAvatar() != null) {
                    if (!StringUtils.isEmpty(bean.getAvatar())) {
                        ImageLoader.getInstance().loadImage(getContext(), bean.getAvatar(), (ImageView) holder.getView(R.id.iv_avatar), null);
                    }
                }

                holder.getView(R.id.tv_time).setVisibility(View.GONE);
                holder.getView(R.id.tv_user_city).setVisibility(View.GONE);
                holder.getView(R.id.vw_unread).setVisibility(View.GONE);
                holder.getView(R.id.iv_pot).setVisibility(View.GONE);
                holder.getView(R.id.vw_online).setVisibility(View.GONE);
                holder.setText(R.id.tv_delete, R.string.app_remove_from_block);

                holder.getView(R.id.tv_is_group).setVisibility(View.GONE);
                holder.getView(R.id.tv_top).setVisibility(View.GONE);
                holder.getView(R.id.iv_next_step).setVisibility(View.GONE);
            }
        };

        // A long press on a row opens the options popup, while taps on tv_delete go through the
        // child-click listener to onDeleteClick. cl_content is also registered for child long
        // clicks.
        adapter.setOnItemLongClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
        adapter.addChildLongClickViewIds(R.id.cl_content);
        adapter.addChildClickViewIds(R.id.tv_delete);
        adapter.setOnItemChildClickListener((adapter, view, position) -> onDeleteClick(adapter, view, position));
        recyclerView.setAdapter(adapter);

    }

    /**
     * Looks the row up by position and returns true so the long press counts as handled. A null
     * item opens nothing.
     */
    private boolean onItemClick(BaseQuickAdapter adapter, View view, int position) {
        BlockListBean.UserBean item = (BlockListBean.UserBean) adapter.getItem(position);
        if (item != null) {
            showOptionsPopup(view, item);
        }

        return true;
    }

    /**
     * The id check passes only tv_delete clicks, and a position with no item is ignored.
     */
    private void onDeleteClick(BaseQuickAdapter adapter, View view, int int_position) {
        if (view.getId() == R.id.tv_delete) {
            BlockListBean.UserBean item = (BlockListBean.UserBean) adapter.getItem(int_position);
            if (item == null) {
                return;
            }
            removeUser(item.getUserId());
        }
    }

    public final void loadPage(int page) {
        // Success goes to onLoadSuccess. On error, the counter is stepped back, but only for a
        // load-more page and only if nothing has changed the field in the meantime.
        MainRepository.getInstance().loadBlockListPage(page, 20)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(() -> onLoadFinished())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> onLoadSuccess(page, bean), e -> {
                    // A failed page is requested again by the next load-more.
                    if (page > 1 && this.page == page) {
                        // Suppose page 2 was shown, load-more set 3, and page 3 failed: page
                        // returns to 2 and the next swipe asks for 3 again. If a refresh reset the
                        // field to 1 meanwhile, then this.page != 3 and nothing changes. Page 1
                        // itself is never lowered.
                        this.page = page - 1;
                    }
                    ServiceLocator.get(Logger.class).error(e);
                });
    }

    public final void removeUser(long id) {
        // Builds a confirmation dialog; nothing is sent to RelationApi until onConfirm.
        CommonWhiteDialog dialog = new CommonWhiteDialog(this);
        dialog.setContentText("继续操作将该用户移出您的黑名单,移出后TA将可以继续与您交流。确定移出吗?");
        dialog.setOnDismissListener(di -> {
            if (di != null) {
                di.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.setConfirmText(Utils.getApp().getString(R.string.app_common_confirm));
        dialog.setListener(new CommonWhiteDialog.WhiteListener() {
            @Override
            public void onConfirm(CommonWhiteDialog dialog) {
                // Paired with the onStart call in the lambda below, which also reloads page 1.
                ServiceLocator.get(StartStopCallback.class).onStop();
                // On failure, the doOnError dialog is shown and the error is logged first.
                // doFinally's reset, reload and onStart run only after that terminal signal has
                // passed downstream.
                RelationApi.removeBlock(id)
                        .observeOn(SchedulerProvider.mainThread())
                        .doFinally(() -> {
                            // Reloads the list from page 1.
                            page = 1;
                            // Setting page first keeps the field in step with the reload, so a
                            // later load-more asks for page 2. In this class, onLoadSuccess never
                            // writes the field.
                            loadPage(page);
                            ServiceLocator.get(StartStopCallback.class).onStart();
                        }).doOnError(e -> {
                            CommonWhiteDialog failDialog = new CommonWhiteDialog(MyBlockListActivity.this);
                            failDialog.setTitle(R.string.app_apply_dialog_rm_block_title);
                            failDialog.setContentText("操作失败了");
                            failDialog.show();
                        })
                        .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(MyBlockListActivity.this, Lifecycle.Event.ON_DESTROY))).subscribe(o -> {
                        }, ServiceLocator.get(Logger.class)::error);
                // The confirmation dialog closes immediately, without waiting for the removal
                // request.
                dialog.dismiss();
            }

            @Override
            public void onCancel(CommonWhiteDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Runs after success, failure or disposal, so the header and footer animations are stopped.
     * The empty view is installed only when no empty layout with children exists yet.
     */
    private void onLoadFinished() {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        if (adapter.getEmptyLayout() == null || adapter.getEmptyLayout().getChildCount() == 0) {
            adapter.setEmptyView(R.layout.app_block_empty);
        }
    }

    /**
     * Wraps the users array in a list. Page 1 replaces the rows and later pages append them. Fewer
     * than 20 users ends paging, so 20 users keep load-more on while 5 set no-more-data.
     */
    private void onLoadSuccess(int page, BlockListBean bean) {
        List<BlockListBean.UserBean> users = Arrays.asList(bean.getUsers());
        if (page == 1) {
            adapter.setList(users);
        } else {
            adapter.addData(users);
        }
        refreshLayout.setNoMoreData(users.size() >= 20 ? false : true);
    }

    // 展示操作弹出框
    public final void showOptionsPopup(View view, BlockListBean.UserBean bean) {
        if (bean == null) {
            return;
        }
        BlackOptPopup popup = new BlackOptPopup(view.getContext());
        popup.setListener(new BlackOptPopup.OptionListener() {
            @Override
            public void onTopClick() {
                popup.dismiss();
            }

            @Override
            public void onDeleteClick() {
                // Delete passes the row's user id to removeUser, which asks for confirmation
                // first. The top option only closes the popup.
                removeUser(bean.getUserId());
                Log.d("点击", "点击了删除~");
                popup.dismiss();
            }
        });

        // 设置气泡位置
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int popupY = location[1];
        // The popup is anchored at half the row's width and 20 below its top in window
        // coordinates. A row 1080 wide at y=300 gives showPopupWindow(540, 320).
        popup.showPopupWindow(view.getWidth() / 2, popupY + 20);
    }

    /**
     * Static entry point that forwards to the private showUnblockTip for callers that hold an
     * instance.
     */
    public static void callShowUnblockTip(MyBlockListActivity myBlockListActivity, View view) {
        myBlockListActivity.showUnblockTip(view);
    }

    /**
     * Shows a titled, cancelable tip dialog that dismisses itself when its listener fires. It
     * sends no request and does not touch the list.
     */
    private void showUnblockTip(View view) {
        CommonTipDialog dialog = new CommonTipDialog(this);
        dialog.setTitle(R.string.app_apply_dialog_rm_block_title);
        dialog.setContentText(getString(R.string.app_app_apply_dialog_rm_block_tips));
        dialog.setCancelable(true);
        dialog.setListener(tipDialog -> {
            if (tipDialog != null) {
                tipDialog.dismiss();
            }
        });
        dialog.show();
    }
}

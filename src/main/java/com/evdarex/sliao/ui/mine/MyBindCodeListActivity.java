/*
 * Shows a paged list of bind-code entries in a RecyclerView under a SmartRefreshLayout, fetched 20
 * at a time from MainRepository.loadBindCodeList. initWindow binds the views, initViews sets up
 * pull-to-refresh, load-more and the row adapter, and then page 1 is loaded. Every load goes
 * through loadPage: its success path writes the page field and fills the adapter, and its finally
 * path stops the refresh animations. A long press on a row opens a BlackOptPopup whose delete
 * option leads to a confirmation dialog, which calls RelationApi.removeBlock with the row's user
 * id and then reloads page 1. All subscriptions are disposed at ON_DESTROY through AutoDispose.
 */
package com.evdarex.sliao.ui.mine;

import com.chad.library.adapter.base.BaseQuickAdapter;
import android.graphics.Color;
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
import com.evdarex.datacenter.http.modules.business.moliao.user.invitation.beans.BindCodeListBean;
import com.evdarex.sliao.ui.widget.BlackOptPopup;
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

import java.util.ArrayList;
import java.util.List;

public class MyBindCodeListActivity extends BaseActivity {
    public SmartRefreshLayout refreshLayout;
    public CustomActionBar actionBar;
    public RecyclerView recyclerView;
    /**
     * Created in initViews. Rows reuse the block item layout, with unused views hidden and
     * tv_delete turned into a status badge.
     */
    public BaseRadioAdapter<BindCodeListBean.Item, BaseViewHolder> adapter;
    /**
     * Starts at 1. onRefresh resets it to 1 and onLoadMore asks for the next page; the field is
     * raised only once that page has loaded.
     */
    public int page = 1;

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_bindcode_list;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.block_vw_status;
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        // These lookups must come before initViews, which dereferences refreshLayout and
        // recyclerView.
        refreshLayout = findViewById(R.id.block_refresh);
        actionBar = findViewById(R.id.block_actionbar);
        recyclerView = findViewById(R.id.block_rv_violation);
        actionBar.setStyle("绑定申请列表");
        initViews();

        // First load. page is still 1 here, so onLoadSuccess replaces the adapter's list.
        loadPage(page);
    }

    public final void initViews() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                // Asks for page + 1 without touching the field, so a failed request leaves page as
                // it was. For example, after page 2 has loaded, a failed request for 3 keeps page
                // at 2, and the next swipe asks for 3 again.
                loadPage(page + 1);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                // Resetting the field here means a later load-more asks for page 2 even if this
                // refresh fails.
                page = 1;
                loadPage(page);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // convert runs for every bound row. Visibility and badge colour are set on each call
        // because row views are recycled.
        adapter = new BaseRadioAdapter<BindCodeListBean.Item, BaseViewHolder>(R.layout.app_block_item_message) {
            @Override
            public void convert(BaseViewHolder holder, BindCodeListBean.Item item) {
                holder.setText(R.id.tv_name, item.getNickname());
                holder.setText(R.id.tv_last_message, "uid:" + item.getUserId());

                // Image loading is skipped for a null or empty avatar URL, and the ImageView is
                // left untouched in that case.
                if (item.getAvatar() != null) {
                    if (!StringUtils.isEmpty(item.getAvatar())) {
                        ImageLoader.getInstance().loadImage(getContext(), item.getAvatar(), (ImageView) holder.getView(R.id.iv_avatar), null);
                    }
                }

                holder.getView(R.id.tv_time).setVisibility(View.GONE);
                holder.getView(R.id.tv_user_city).setVisibility(View.GONE);
                holder.getView(R.id.vw_unread).setVisibility(View.GONE);
                holder.getView(R.id.iv_pot).setVisibility(View.GONE);
                holder.getView(R.id.vw_online).setVisibility(View.GONE);
                holder.setText(R.id.tv_delete, item.getStatusStr());

                // Integer.valueOf(n).equals(...) copes with a null status by falling to the last
                // branch. Status 1 gives a green badge, -1 gives red, and 0, null or any other
                // value gives orange.
                if (Integer.valueOf(1).equals(item.getStatus())) {
                    holder.getView(R.id.tv_delete).setBackgroundColor(Color.parseColor("#4CAF50"));
                }else if (Integer.valueOf(-1).equals(item.getStatus())) {
                    holder.getView(R.id.tv_delete).setBackgroundColor(Color.RED);
                }else{
                    holder.getView(R.id.tv_delete).setBackgroundColor(Color.parseColor("#FE9C67"));
                }

                holder.getView(R.id.tv_is_group).setVisibility(View.GONE);
                holder.getView(R.id.tv_top).setVisibility(View.GONE);
                holder.getView(R.id.iv_next_step).setVisibility(View.GONE);
            }
        };

        // Only long presses open the options popup; no plain click listener is set on rows.
        adapter.setOnItemLongClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
        recyclerView.setAdapter(adapter);

    }

    /**
     * Looks the row up by adapter position and returns true so the long press counts as handled. A
     * null item opens nothing.
     */
    private boolean onItemClick(BaseQuickAdapter adapter, View view, int position) {
        BindCodeListBean.Item item = (BindCodeListBean.Item) adapter.getItem(position);
        if (item != null) {
            showOptionsPopup(view, item);
        }

        return true;
    }

    public final void loadPage(int page) {
        // Requests 20 items per page and delivers results on the main thread. Errors only reach
        // the Logger, and page stays unchanged on failure because only onLoadSuccess writes it.
        MainRepository.getInstance().loadBindCodeList(page, 20)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(() -> onLoadFinished())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> onLoadSuccess(page, bean), ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Runs after success, failure or disposal, so both the refresh header and the load-more footer
     * are stopped. The empty view is installed only when no empty layout with children exists yet.
     */
    private void onLoadFinished() {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        if (adapter.getEmptyLayout() == null || adapter.getEmptyLayout().getChildCount() == 0) {
            adapter.setEmptyView(R.layout.app_block_empty);
        }
    }

    /**
     * A null list counts as empty. The requested page becomes the current page: page 1 replaces
     * the rows and later pages append them. Fewer than 20 items marks the end, so 20 items keep
     * load-more enabled while 7 items set no-more-data.
     */
    private void onLoadSuccess(int page, BindCodeListBean bean) {
        List<BindCodeListBean.Item> users = bean.getList();
        if (users == null) {
            users = new ArrayList<>();
        }
        this.page = page;
        if (page == 1) {
            adapter.setList(users);
        } else {
            adapter.addData(users);
        }
        refreshLayout.setNoMoreData(users.size() >= 20 ? false : true);
    }

    // 展示操作弹出框
    public final void showOptionsPopup(View view, BindCodeListBean.Item bean) {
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
                // Delete passes the row's user id to removeBindCode, which asks for confirmation
                // first. The top option only closes the popup.
                removeBindCode(bean.getUserId());
                Log.d("点击", "点击了删除~");
                popup.dismiss();
            }
        });

        // 设置气泡位置
        int[] location = new int[2];
        // The popup is anchored at half the row's width and 20 below its top in window
        // coordinates. A row 1080 wide whose top sits at y=400 gives showPopupWindow(540, 420).
        view.getLocationInWindow(location);
        int popupY = location[1];
        popup.showPopupWindow(view.getWidth() / 2, popupY + 20);
    }

    public final void removeBindCode(long id) {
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
                // onStop is called before the request and onStart in the doFinally below, so the
                // two stay paired whether removal succeeds or fails.
                ServiceLocator.get(StartStopCallback.class).onStop();
                // On failure, the doOnError dialog is shown and the error is logged first.
                // doFinally's reload and onStart run only after that terminal signal has passed
                // downstream.
                RelationApi.removeBlock(id)
                        .observeOn(SchedulerProvider.mainThread())
                        .doFinally(() -> {
                            // Reloads from page 1 so the list is replaced.
                            loadPage(1);
                            // The page field only goes back to 1 once this reload succeeds,
                            // through onLoadSuccess.
                            ServiceLocator.get(StartStopCallback.class).onStart();
                        }).doOnError(e -> {
                            CommonWhiteDialog failDialog = new CommonWhiteDialog(MyBindCodeListActivity.this);
                            failDialog.setTitle(R.string.app_apply_dialog_rm_block_title);
                            failDialog.setContentText("操作失败了");
                            failDialog.show();
                        })
                        .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(MyBindCodeListActivity.this, Lifecycle.Event.ON_DESTROY))).subscribe(o -> {
                        }, ServiceLocator.get(Logger.class)::error);
                // The confirmation dialog closes immediately, without waiting for the removal
                // request to finish.
                dialog.dismiss();
            }

            @Override
            public void onCancel(CommonWhiteDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

}

/*
 * Shows a paged list of 20 users per page from getStealthList for the self user, with
 * pull-to-refresh and load-more. Removing a user calls RelationApi.editOnlineStatus and then
 * reloads from page 1, whether the call succeeded or failed. The page field is shared by the list
 * callbacks and that reload. Load-more requests page + 1, and only a successful response stores
 * the new value. initWindow binds the views, builds the adapter and then starts the first load,
 * since loadBlockList's callbacks use both.
 */
package com.evdarex.sliao.ui.mine;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import io.reactivex.android.schedulers.AndroidSchedulers;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.user.common.beans.BlockListBean;
import com.evdarex.sliao.ui.widget.BlackOptPopup;
import com.evdarex.sliao.ui.widget.CommonTipDialog;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import app.api.Logger;
import app.api.StartStopCallback;

import com.blankj.utilcode.util.StringUtils;

import app.inject.ServiceLocator;

import app.user.relation.RelationApi;

import app.user2.MainRepository;
import app.user2.SelfRepository;

import app.util.ImageLoader;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.Arrays;
import java.util.List;

import com.uber.autodispose.AutoDispose;

/**
 * Lists users from getStealthList. A user can be removed through the delete button or through the
 * long-press popup, and both paths lead to showRemoveConfirmDialog.
 */
public class MyYingShengkListActivity extends BaseActivity {


    public SmartRefreshLayout refreshLayout;
    public CustomActionBar actionBar;
    public RecyclerView recyclerView;
    public BaseQuickAdapter<BlockListBean.UserBean,BaseViewHolder> adapter;
    /**
     * The 1-based page last loaded successfully. loadBlockList's success handler writes it, and
     * both refresh and the post-removal reload reset it to 1.
     */
    public int page = 1;

    /**
     * Help dialog opened from the action bar's right icon. Its listener only dismisses it.
     */
    public void onRemoveTipClick(View view){
        CommonTipDialog tipDialog = new CommonTipDialog(this);
        tipDialog.setTitle(R.string.app_apply_dialog_rm_yingsheng_title);
        tipDialog.setContentText(getString(R.string.app_app_apply_dialog_rm_yingsheng_tips));
        tipDialog.setCancelable(true);
        tipDialog.setListener(MyYingShengkListActivity::dismissTipDialog);
        tipDialog.show();
    }

    /**
     * Dismisses the tip dialog when it is not null; used as that dialog's listener.
     */
    public static void dismissTipDialog(CommonTipDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Loads one page of 20 and fills the adapter: page 1 replaces the list and other pages append.
     * getSelfUser is dereferenced directly, so a self user must exist when this runs. Earlier
     * requests are not cancelled here.
     */
    public final void loadBlockList(int page) {
        TUser user = SelfRepository.getInstance().getSelfUser();
        MainRepository
                .getInstance()
                .getStealthList(page, 20, user.getUserId())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                       // Runs after success, error or disposal, so both indicators stop. The empty
                       // view is installed only when none with children is in place yet.
                       refreshLayout.finishRefresh();
                       refreshLayout.finishLoadMore();
                       if(adapter.getEmptyLayout() == null||adapter.getEmptyLayout().getChildCount() == 0) {
                           adapter.setEmptyView(R.layout.app_block_empty);
                       }
                })
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(userListBean -> {
                     // getUsers returns an array, which is wrapped as a List for the adapter
                     // calls.
                     List<BlockListBean.UserBean> userBeanList=  Arrays.asList(userListBean.getUsers());
                     if (page==1) {
                          adapter.setList(userBeanList);
                     }else {
                          adapter.addData(userBeanList);
                     }
                    // Stored only on success, so a failed load-more leaves page unchanged and the
                    // next load-more asks for the same page again.
                    MyYingShengkListActivity.this.page = page;
                    // Example: 20 rows keep load-more on, while 13 rows mark the end of the list.
                    refreshLayout.setNoMoreData(userBeanList.size() < 20);
                }, ServiceLocator.get(Logger.class)::error);

    }




    /**
     * Long-pressing cl_content opens the option popup and tapping tv_delete opens the confirm
     * dialog. BaseQuickAdapter fires its child listeners only for ids registered through
     * addChildLongClickViewIds and addChildClickViewIds.
     */
    public final void setupRecyclerView() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));//设置 Header 为 经典样式
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));//设置 Footer 为 经典样式
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // 加载更多监听
                loadBlockList(page + 1);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // 下拉刷新监听
                page = 1;
                loadBlockList(page);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        (adapter = new BaseQuickAdapter<BlockListBean.UserBean, BaseViewHolder>(R.layout.app_block_item_message) {
            @Override
            public void convert(@NonNull BaseViewHolder holder, @Nullable BlockListBean.UserBean item) {
                // Each row reuses a message-item layout: the nickname and uid go in the title and
                // preview lines, and the message-only views are hidden.
                holder.setText(R.id.tv_name,item.getNickname());
                holder.setText(R.id.tv_last_message,"uid:"+item.getUserId());
                // The avatar is loaded only when the URL is non-null and non-empty.
                if(item.getAvatar() != null&&!StringUtils.isEmpty(item.getAvatar())) {
                    ImageLoader.getInstance().load(getContext(), item.getAvatar(), holder.getView(R.id.iv_avatar),null);
                }
                holder.getView(R.id.tv_time).setVisibility(View.GONE);
                holder.getView(R.id.tv_user_city).setVisibility(View.GONE);
                holder.getView(R.id.vw_unread).setVisibility(View.GONE);
                holder.getView(R.id.iv_pot).setVisibility(View.GONE);
                holder.getView(R.id.vw_online).setVisibility(View.GONE);
                holder.setText(R.id.tv_delete,R.string.app_remove_from_block);
                holder.getView(R.id.tv_is_group).setVisibility(View.GONE);
                holder.getView(R.id.tv_top).setVisibility(View.GONE);
                holder.getView(R.id.iv_next_step).setVisibility(View.GONE);
            }
        }).setOnItemChildLongClickListener(this::onItemLongClick);
        adapter.addChildLongClickViewIds(R.id.cl_content);
        adapter.addChildClickViewIds(R.id.tv_delete);
        adapter.setOnItemChildClickListener(this::onItemChildClick);
        recyclerView.setAdapter(adapter);
    }

    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Only tv_delete clicks act, and a null item is ignored.
        if (view.getId() == R.id.tv_delete) {
            //展示对话框
            BlockListBean.UserBean item = (BlockListBean.UserBean) adapter.getItem(position);
            if(item==null) {
                return;
            }
            showRemoveConfirmDialog(item.getUserId());
        }
    }




    /**
     * On confirm, the StartStopCallback is stopped and editOnlineStatus is sent with the self user
     * id, the target id and 1. The dialog is then dismissed at once, without waiting for the
     * result.
     */
    public final void showRemoveConfirmDialog(long userId) {
        CommonWhiteDialog commonWhiteDialog = new CommonWhiteDialog(this);
        commonWhiteDialog.setContentText(getResources().getString(R.string.app_app_apply_dialog_rm_yingsheng_tips_2));
        commonWhiteDialog.setOnDismissListener(MyYingShengkListActivity::dismissDialog);
        commonWhiteDialog.setCancelable(true);
        commonWhiteDialog.setConfirmText(Utils.getApp().getString(R.string.app_common_confirm));
        commonWhiteDialog.setListener(new CommonWhiteDialog.WhiteListener() {
            @Override
            public void onConfirm(CommonWhiteDialog whiteDialog) {
                ServiceLocator.get(StartStopCallback.class).onStop();
                RelationApi
                        .editOnlineStatus(SelfRepository.getInstance().getSelfUser().getUserId(),userId, 1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(this::reloadAfterRemove)
                        .doOnError(this::showRemoveError)
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(MyYingShengkListActivity.this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(MyYingShengkListActivity::ignoreResult, ServiceLocator.get(Logger.class)::error);
                whiteDialog.dismiss();
            }

            // Resets page before loading, so a fresh first page replaces the whole list, then
            // restarts the callback stopped in onConfirm.
            private void reloadAfterRemove() throws Exception {
                // Reloads from page 1.
                page = 1;
                loadBlockList(page);
                ServiceLocator.get(StartStopCallback.class).onStart();
            }

            private void showRemoveError(Throwable throwable) throws Exception {
                CommonWhiteDialog errorDialog = new CommonWhiteDialog(MyYingShengkListActivity.this);
                errorDialog.setTitle(R.string.app_apply_dialog_rm_block_title);
                errorDialog.setContentText("操作失败了");
                errorDialog.show();
            }


            @Override
            public void onCancel(CommonWhiteDialog whiteDialog) {
                whiteDialog.dismiss();
            }
        });
       commonWhiteDialog.show();
    }


    /**
     * Dismisses the dialog when it is not null; used as the confirm dialog's dismiss listener.
     */
    public static void dismissDialog(DialogInterface dialog) {
        if(dialog!=null) {
            dialog.dismiss();
        }
    }


    /**
     * Success consumer that discards the result; the reload in doFinally does the visible work.
     */
    public static void ignoreResult(Object o) throws Exception {
    }


    private boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        BlockListBean.UserBean item = (BlockListBean.UserBean) adapter.getItem(position);
        if (item != null) {
           showBlackOptPopup(view,item);
        }
        // Returns true to consume the long press, even when the item is null.
        return true;
    }



    /**
     * Shows the popup near the pressed row: x is half the row's width, and y is the row's top in
     * window coordinates plus 20. Example: a row 1000 wide at window y 600 gives (500, 620). The
     * delete option leads to the same confirm dialog, and the top option only dismisses the popup.
     */
    public final void showBlackOptPopup(View view, BlockListBean.UserBean userBean) {
        if(userBean==null) {
            return;
        }
        BlackOptPopup blackOptPopup =  new BlackOptPopup(view.getContext());
        blackOptPopup.setListener(new BlackOptPopup.OptionListener() {
            @Override
            public void onTopClick() {
                blackOptPopup.dismiss();
            }

            @Override
            public void onDeleteClick() {
                showRemoveConfirmDialog(userBean.getUserId());
                Log.d("点击","点击了删除~");
                blackOptPopup.dismiss();
            }
        });
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int offset = location[1];
        blackOptPopup.showPopupWindow(view.getWidth() / 2, offset + 20);

    }

    @Override
    public int getStatusBarColor() {
        return R.id.block_vw_status;
    }


    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_yingsheng_list;
    }

    @Override
    public void initWindow(@Nullable Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        refreshLayout = findViewById(R.id.block_refresh);
        actionBar = findViewById(R.id.block_actionbar);
        recyclerView = findViewById(R.id.block_rv_violation);
        // The action bar's right icon opens onRemoveTipClick, and its header image gets a help
        // content description for accessibility services.
        actionBar.showRightIcon(getString(R.string.app_app_apply_dialog_rm_yingsheng_list_title), R.mipmap.app_dialog_lucky_gift_explain, this::onRemoveTipClick);
        actionBar.headerImage.setContentDescription(getString(R.string.app_label_help));
        setupRecyclerView();
        loadBlockList(page);
    }


}

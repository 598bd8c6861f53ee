/*
 * Shows the join requests for one family, page by page, and lets the user accept or ignore them
 * singly or in batches. familyId comes from the intent extras or from saved state, and it is
 * written back on save. loadApplies fetches pages of 20 and uses the last comment id as the
 * cursor. The header button switches selection mode, which shows the check icons and the bottom
 * bar. selectedIds is shared by row binding, child clicks, select-all, the batch buttons and both
 * success handlers. The success handlers change row types locally instead of reloading the list.
 */
package com.evdarex.sliao.ui.message.family;

import com.chad.library.adapter.base.BaseQuickAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import app.api.Logger;
import app.util.ImageLoader;
import app.inject.ServiceLocator;
import app.model2.FamilyApplyList;
import app.navigation.AppNavigator;
import adapter.BaseRadioAdapter;
import app.user2.MainRepository;
import result.ApiResult;
import dispose.AutoDisposeHelper;
import schedulers.SchedulerProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FamilyApplyListActivity extends BaseActivity
{
    /**
     * One key serves both the launch extras built by createArguments and the saved-state bundle,
     * so initBeforeView can read from either.
     */
    public final static String familyIdExtra = FamilyApplyListActivity.class.getName() + ".family_id";

    public long familyId;

    public CustomActionBar actionBar;

    public RecyclerView memberList;

    public SmartRefreshLayout refreshLayout;
    /**
     * Holds the id of the last comment in the most recent page that was not empty. Null means the
     * next load starts from the top. An empty page leaves it unchanged.
     */
    public Long nextCursor;

    public BaseRadioAdapter<FamilyApplyList.Comment, BaseViewHolder> adapter;

    public LinearLayout bottomBar;

    public TextView selectAllText;

    public Button noAgreeButton;
    public Button agreeButton;

    public boolean selectionMode = false;//区分是否为多选状态
    public boolean selectAllMode = false;//区分全选状态
    /**
     * Comment ids picked in multi-select mode. The batch buttons pass a copy of this list.
     */
    public final List<Long> selectedIds = new ArrayList<>();

    /**
     * Puts familyId under familyIdExtra, the key initBeforeView looks up in the intent extras.
     */
    public static Bundle createArguments(long familyId)
    {
        Bundle args = new Bundle();
        args.putLong(familyIdExtra, familyId);
        return args;
    }

    @Override
    public int getContentLayoutId()
    {
        return R.layout.app_activity_apply_list;
    }

    @Override
    public int getStatusBarColor()
    {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState)
    {
        super.initBeforeView(savedInstanceState);
        // Saved state wins over the intent extras. Bundle.getLong returns 0 when the key is
        // absent.
        familyId = (savedInstanceState == null ? getIntent().getExtras() : savedInstanceState).getLong(familyIdExtra);
    }

    @Override
    public void initWindow(Bundle savedInstanceState)
    {
        super.initWindow(savedInstanceState);

        actionBar = findViewById(R.id.actionbar);
        memberList = findViewById(R.id.rv_member);
        refreshLayout = findViewById(R.id.srl_refresh);
        bottomBar = findViewById(R.id.ll_bottom_btn);
        selectAllText = findViewById(R.id.tv_select_icon);
        noAgreeButton = findViewById(R.id.btn_no_agree);
        agreeButton = findViewById(R.id.btn_agree);

        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        actionBar.setStyle(getString(R.string.app_family_apply_title));

        //设置右上角按钮
        TextView headerRightBtn = actionBar.getHeaderMenuText();
        // The listener passes the header text view along, so the toggle can switch its label
        // between choose and cancel.
        View.OnClickListener l = view -> onSelectModeToggled(headerRightBtn, view);
        headerRightBtn.setOnClickListener(l);
        headerRightBtn.setVisibility(View.VISIBLE);

        refreshLayout.setOnRefreshListener(this::onRefreshStart);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);

        adapter = new BaseRadioAdapter<FamilyApplyList.Comment, BaseViewHolder>(R.layout.app_item_apply_list)
        {
            @Override
            public void convert(BaseViewHolder helper, FamilyApplyList.Comment item)
            {
                ImageLoader.getInstance().loadPortrait(FamilyApplyListActivity.this, item.getUser().getPortrait(), (ImageView) helper.getView(R.id.iv_user_avatar), null);
                helper.setText(R.id.tv_user_name, item.getUser().getNickName());
                helper.setText(R.id.tv_apply_info, item.getText());

                TextView agreeView = helper.getView(R.id.tv_agree);
                TextView noAgreeView = helper.getView(R.id.tv_no_agree);

                // Type 0 is the only state that shows both the accept and the ignore buttons.
                // Types 1, 2 and 3 hide accept and reuse the ignore view as a status label.
                switch (item.getType())
                {
                    case 0://已申请
                        agreeView.setText(getString(R.string.app_common_accept));
                        agreeView.setBackgroundResource(R.drawable.app_family_apply_list_item_agree_btn_bg);
                        noAgreeView.setText(getString(R.string.app_common_ignore));
                        agreeView.setVisibility(View.VISIBLE);
                        noAgreeView.setVisibility(View.VISIBLE);
                        break;
                    case 1://已同意
                        agreeView.setVisibility(View.GONE);
                        noAgreeView.setVisibility(View.VISIBLE);
                        noAgreeView.setText(getString(R.string.app_common_agreed));
                        break;
                    case 2://已忽略
                        agreeView.setVisibility(View.GONE);
                        noAgreeView.setVisibility(View.VISIBLE);
                        noAgreeView.setText(getString(R.string.app_common_ignored));
                        break;
                    case 3://已过期
                        agreeView.setVisibility(View.GONE);
                        noAgreeView.setVisibility(View.VISIBLE);
                        noAgreeView.setText(getString(R.string.app_common_expired));
                        break;
                }

                //是否显示已选状态
                ImageView selectIcon = helper.getView(R.id.iv_select_icon);
                if (selectionMode)
                {
                    selectIcon.setVisibility(View.VISIBLE);
                    // For pending rows, the check image is chosen by whether the comment id is in
                    // selectedIds.
                    if (item.getType() == 0)
                    {
                        selectIcon.setImageResource(selectedIds.contains(item.getCommentId()) ? R.mipmap.app_user_selection_icon_ok : R.mipmap.app_user_selection_icon_no);
                    }
                }
                else
                {
                    //隐藏选择框
                    selectIcon.setVisibility(View.GONE);
                }
            }
        };
        // Only taps on these child views reach onItemChildClick.
        adapter.addChildClickViewIds(R.id.iv_user_avatar, R.id.tv_agree, R.id.tv_no_agree, R.id.iv_select_icon);//添加子控件的点击事件
        adapter.setOnItemChildClickListener(this::onItemChildClick);
        memberList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        memberList.setAdapter(adapter);

        noAgreeButton.setOnClickListener(this::onIgnoreSelectedClick);
        agreeButton.setOnClickListener(this::onAgreeSelectedClick);
        selectAllText.setOnClickListener(this::onSelectAllClick);

        loadApplies(null);
    }

    private void onRefreshStart(RefreshLayout refreshLayout)
    {
        nextCursor = null;
        loadApplies(nextCursor);
    }

    private void onLoadMore(RefreshLayout refreshLayout)
    {
        loadApplies(nextCursor);
    }

    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position)
    {
        // Uses the field because the parameter of the same name has the wider BaseQuickAdapter
        // type.
        FamilyApplyList.Comment comment = this.adapter.getItem(position);
        int viewId = view.getId();
        if (viewId == R.id.iv_user_avatar)
        {//点击头像
            AppNavigator.getInstance().openUserHome(this, comment.getUser().getUserId());
        }
        else if (viewId == R.id.tv_agree)
        {//点击同意
            // Taps on rows that are already handled do nothing, so a request is never accepted or
            // ignored twice from the row buttons.
            if (comment.getType() != 0)
            {
                return;
            }
            // A single tap is wrapped in a one-element list, so single and batch actions share
            // agreeApplies and ignoreApplies.
            List<Long> commentIds = Collections.singletonList(comment.getCommentId());
            agreeApplies(commentIds);
        }
        else if (viewId == R.id.tv_no_agree)
        {//点击忽略
            if (comment.getType() != 0)
            {
                return;
            }
            List<Long> commentIds = Collections.singletonList(comment.getCommentId());
            ignoreApplies(commentIds);
        }
        else if (viewId == R.id.iv_select_icon)
        {
            // Toggles this row's id in the selection and redraws only this row to update its icon.
            if (selectedIds.contains(comment.getCommentId()))
            {
                selectedIds.remove(comment.getCommentId());
            }
            else
            {
                selectedIds.add(comment.getCommentId());
            }
            this.adapter.notifyItemChanged(position);
        }
    }

    public final void loadApplies(Long cursor)
    {
        // Asks for up to 20 requests after the cursor. doFinally stops both the refresh and
        // load-more indicators whether the call succeeds or fails, because this one method serves
        // both gestures.
        MainRepository
                .getInstance()
                .fetchApplyList(familyId, cursor, 20)
                .observeOn(SchedulerProvider.mainThread())
                //停止刷新和加载
                .doFinally(this::finishRefresh)
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(response -> onListLoaded(cursor, response), ServiceLocator.get(Logger.class)::error);
    }

    private void finishRefresh() throws Exception
    {
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
    }

    private void onListLoaded(Long cursor, FamilyApplyList response) throws Exception
    {
        List<FamilyApplyList.Comment> comments = response.getComments();
        // A null cursor means a first page or a pull-to-refresh, so the list is replaced.
        // Otherwise the page is appended. Example: loadApplies(null) returns 20 items, so the list
        // is set, nextCursor becomes the 20th id, and more data stays enabled. A load-more then
        // returns 7 items, which are appended, nextCursor becomes the 7th new id, and no more data
        // is set.
        if (cursor == null)
        {
            adapter.setList(comments);
        }
        else
        {
            adapter.addData(comments);
        }

        int pageSize = comments.size();
        if (pageSize > 0)
        {
            nextCursor = comments.get(pageSize - 1).getCommentId();
        }
        // A page shorter than 20 marks the end. If the last page has exactly 20 items, one more
        // request is made and it comes back empty.
        refreshLayout.setNoMoreData(pageSize < 20);
    }

    public final void ignoreApplies(List<Long> commentIds)
    {
        // Ignoring asks for confirmation in a dialog first. Accepting goes straight to the server.
        CommonWhiteDialog commonWhiteDialog = new CommonWhiteDialog(this);
        commonWhiteDialog.setContentText(getString(R.string.app_family_apply_ignore_tip));
        commonWhiteDialog.setListener(new CommonWhiteDialog.WhiteListener()
        {
            @Override
            public void onConfirm(CommonWhiteDialog dialog)
            {
                dialog.dismiss();
                MainRepository
                        .getInstance()
                        .ignoreApply(familyId, commentIds)
                        .observeOn(SchedulerProvider.mainThread())
                        .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(FamilyApplyListActivity.this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(response -> onIgnoreSuccess(commentIds, response), ServiceLocator.get(Logger.class)::error);
            }

            // Marks every listed row as type 2, removes its id from selectedIds, and redraws that
            // row. Rows not found in the loaded data are skipped.
            private void onIgnoreSuccess(List<Long> commentIds, ApiResult<Boolean> apiREsult) throws Exception
            {
                List<FamilyApplyList.Comment> comments = adapter.getData();
                for (FamilyApplyList.Comment comment : comments)
                {
                    if (commentIds.contains(comment.getCommentId()))
                    {
                        comment.setType(2);//已忽略
                        selectedIds.remove(comment.getCommentId());
                        // indexOf gives the adapter position of the row that was just changed.
                        adapter.notifyItemChanged(comments.indexOf(comment));
                    }
                }
            }

            @Override
            public void onCancel(CommonWhiteDialog dialog)
            {
                dialog.dismiss();
            }
        });
        commonWhiteDialog.show();
    }

    public final void agreeApplies(List<Long> commentIds)
    {
        // Sends all ids in one call. There is no confirmation step, unlike ignoreApplies.
        MainRepository
                .getInstance()
                .applyAgree(familyId, commentIds)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(response -> onAgreeSuccess(commentIds, response), ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Same local update as the ignore path, but sets type 1, so those rows lose their accept
     * button and drop out of select-all.
     */
    private void onAgreeSuccess(List<Long> commentIds, ApiResult<Boolean> apiResponse) throws Exception
    {
        List<FamilyApplyList.Comment> comments = adapter.getData();
        for (FamilyApplyList.Comment comment : comments)
        {
            if (commentIds.contains(comment.getCommentId()))
            {
                comment.setType(1);//已同意
                selectedIds.remove(comment.getCommentId());
                adapter.notifyItemChanged(comments.indexOf(comment));
            }
        }
    }

    //切换多选模式
    public void onSelectModeToggled(TextView selectTabText, View view)
    {
        // selectedIds is kept when selection mode is turned off, so turning it back on restores
        // the same checks.
        if (selectionMode)
        {
            //若处于选择状态则取消
            selectionMode = false;
            selectTabText.setText(getString(R.string.app_common_choose));
            bottomBar.setVisibility(View.GONE);
        }
        else
        {
            //若处于未选择状态则选择
            selectionMode = true;
            selectTabText.setText(getString(R.string.app_common_cancel));
            bottomBar.setVisibility(View.VISIBLE);
        }
        // Every row shows or hides its icon on this change, so the whole list is redrawn.
        adapter.notifyDataSetChanged();
    }

    //多选全选模式
    public void onSelectAllClick(View view)
    {
        // Turning it off clears every selected id, including ones picked by hand, and redraws all
        // rows. Turning it on adds only pending rows that are not already selected and redraws
        // just those.
        if (selectAllMode)
        {
            //若处于全选状态则取消
            selectAllMode = false;
            selectedIds.clear();
            adapter.notifyItemRangeChanged(0, adapter.getData().size());
        }
        else
        {
            selectAllMode = true;
            //将未处理的申请全部加入选项
            List<FamilyApplyList.Comment> comments = adapter.getData();
            for (FamilyApplyList.Comment comment : comments)
            {
                if (comment.getType() == 0 && !selectedIds.contains(comment.getCommentId()))
                {
                    selectedIds.add(comment.getCommentId());
                    adapter.notifyItemChanged(comments.indexOf(comment));
                }
            }
        }
    }

    //多选同意
    public void onAgreeSelectedClick(View view)
    {
        // Passes a copy, so toggles made while the request is running cannot change which rows the
        // success handler updates.
        agreeApplies(new ArrayList<>(selectedIds));

    }

    //多选忽略
    public void onIgnoreSelectedClick(View view)
    {
        ignoreApplies(new ArrayList<>(selectedIds));
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Stored under the same key that initBeforeView reads when the activity is recreated.
        outState.putLong(familyIdExtra, familyId);
    }
}

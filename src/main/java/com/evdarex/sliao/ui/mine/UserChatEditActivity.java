/*
 * Takes the partner's user id from the intent and uses it for every action on this screen.
 * initWindow binds the rows and then fetches the current remark. The pin toggle, clear and block
 * each start a one-off request that is observed on the main thread, tied to this activity's
 * lifecycle through AutoDispose, and logged through the Logger service on failure. The initial
 * fetch and a successful edit both write to the same remark view.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.UserRemarkBean;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.ui.widget.IosLikeToggleButton;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import app.api.Logger;
import app.dialog.InputDialog;
import app.inject.ServiceLocator;
import app.navigation.AppNavigator;
import app.user.relation.RelationApi;
import app.user2.MainRepository;
import app.user2.UserInfoRepository;
import dispose.AutoDisposeHelper;
import schedulers.SchedulerProvider;

/**
 * The settings of one chat partner: the remark shown for them, pinning the conversation, clearing
 * it, blocking and reporting the user.
 */
public class UserChatEditActivity extends BaseActivity {
    public static final String EXTRA_USER_ID = UserChatEditActivity.class.getName() + ".userId";

    public long userId;
    public CustomActionBar actionBar;
    public TextView remarkView;

    /**
     * Builds the extras this screen reads in initBeforeView.
     */
    public static Bundle createArguments(long userId) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_USER_ID, userId);
        return bundle;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_user_chat_edit;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // getLong returns 0 when the extra is absent, so every request would then use user id 0.
        userId = getIntent().getExtras().getLong(EXTRA_USER_ID);
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        actionBar = findViewById(R.id.actionbar);
        remarkView = findViewById(R.id.tv_user_remark);
        actionBar.setStyle(getString(R.string.app_user_chat_edit_title));
        findViewById(R.id.ll_user_remark_txt).setOnClickListener(view -> showRemarkDialog());
        IosLikeToggleButton topToggle = findViewById(R.id.tb_chat_top);
        // Each flip sends the new state at once; success has nothing to update because the toggle
        // already shows the new state.
        topToggle.setOnToggleChanged(top -> MainRepository.getInstance().setUserTop(userId, top)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(result -> { }, ServiceLocator.get(Logger.class)::error));
        // Clearing runs at once with no confirm step, and the toast appears only after the
        // repository reports success.
        findViewById(R.id.tv_clear_chat).setOnClickListener(view -> MainRepository.getInstance().deleteConversation(userId)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(result -> ToastUtils.showShort(R.string.app_user_chat_edit_cleared), ServiceLocator.get(Logger.class)::error));
        // The block request also runs without confirmation, and its toast is shown only on
        // success.
        findViewById(R.id.tv_join_block).setOnClickListener(view -> RelationApi.addBlock(userId)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(result -> ToastUtils.showShort(R.string.app_user_home_block_success), ServiceLocator.get(Logger.class)::error));
        findViewById(R.id.tv_report).setOnClickListener(view -> AppNavigator.getInstance().toReportDefault(this, userId));

        // The remark is fetched after remarkView is bound, because showRemark writes into it.
        UserInfoRepository.getInstance().getUserRemark(userId)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::showRemark, ServiceLocator.get(Logger.class)::error);
    }

    private void showRemark(UserRemarkBean remark) {
        // A null bean clears the text; otherwise the shown remark comes from getContext.
        remarkView.setText(remark == null ? null : remark.getContext());
    }

    /**
     * An empty remark keeps the dialog open; a saved one is shown at once.
     */
    public final void showRemarkDialog() {
        InputDialog inputDialog = new InputDialog();
        inputDialog.setTitle(getString(R.string.app_user_chat_edit_remark));
        inputDialog.setListener(new InputDialog.OnInputConfirmListener() {
            @Override
            public void onInputConfirm(InputDialog dialog) {
                String input = dialog.getInputText();
                if (input.isEmpty()) {
                    return;
                }
                // The dialog stays open until this request succeeds, so a failed save keeps the
                // typed text for another try.
                UserInfoRepository.getInstance().getRemarkMap(userId, input)
                        .observeOn(SchedulerProvider.mainThread())
                        .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(UserChatEditActivity.this)))
                        .subscribe(map -> {
                            // The view shows the typed input, not a value read back from the
                            // server.
                            remarkView.setText(input);
                            dialog.dismiss();
                        }, ServiceLocator.get(Logger.class)::error);
            }

            @Override
            public void onInputCancel(InputDialog dialog) {
                dialog.dismiss();
            }
        });
        // The tag names this dialog in the fragment manager.
        inputDialog.show(getSupportFragmentManager(), "UserChatEditRemark");
    }
}

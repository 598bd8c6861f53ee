/*
 * A dialog about a user's guard relationship, with three cases: the viewer's own profile, another
 * user with no guard info, or another user with guard info. setupWindow chooses which views show
 * and what the button and tip text say and do in each case, then starts a request. That request
 * fetches the user's guard value and, in the guard-info case, replaces it with a payout figure for
 * the guard's level. The number is then formatted into the description on the main thread, and the
 * request is disposed in onStop.
 */
package com.evdarex.sliao.ui.user.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.disposables.Disposable;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

import app.util.ImageLoader;

import text.StringFormatter;

import app.user2.MainRepository;
import app.user2.SelfRepository;

import app.navigation.AppNavigator;

import app.model2.IntimacyList;

import app.inject.ServiceLocator;

import io.reactivex.SingleSource;
import io.reactivex.Single;

import app.api.Logger;

import schedulers.SchedulerProvider;

public class UserGuardDialog extends BaseDialog {

    public ImageView userAvatar;
    public FrameLayout guardAvatarLayout;
    public ImageView guardAvatar;
    public TextView userNameTV;
    public TextView descTV;
    public TextView bottomTipTV;
    public Button confirmBtn;

    /**
     * Held so onStop can dispose of the request still in flight. It is set to null after disposal.
     */
    public Disposable subscription;

    public IntimacyList.IntimacyItem guardInfo;
    public TUser user;

    public UserGuardDialog(Activity activity, TUser user, IntimacyList.IntimacyItem guardInfo) {
        super(activity);
        this.guardInfo = guardInfo;
        this.user = user;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_user_guard;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);
        userAvatar = findViewById(R.id.iv_user_avatar);
        guardAvatarLayout = findViewById(R.id.clv_guard_avatar);
        guardAvatar = findViewById(R.id.iv_guard_avatar);
        userNameTV = findViewById(R.id.tv_user_name);
        descTV = findViewById(R.id.tv_desc);
        confirmBtn = findViewById(R.id.btn_confirm);
        bottomTipTV = findViewById(R.id.tv_bottom_tip);

        ImageLoader.getInstance().load(getContext(), user.getPortrait(), userAvatar, null);
        userNameTV.setText(user.getNickName());

        TUser selfUser = SelfRepository.getInstance().getSelfUser();
        // Own profile means the user's id equals the signed-in user's id. Without a signed-in
        // user, the dialog falls through to the other two cases.
        if (selfUser != null && user.getUserId() == selfUser.getUserId()) { //own profile
            guardAvatarLayout.setVisibility(View.GONE);
            bottomTipTV.setVisibility(View.GONE);
            confirmBtn.setText(R.string.app_dialog_user_guard_btn_text1);
            confirmBtn.setOnClickListener(this::onCloseClick);
        } else if (guardInfo == null) { //no guard info
            guardAvatarLayout.setVisibility(View.GONE);
            bottomTipTV.setVisibility(View.VISIBLE);
            bottomTipTV.setText(R.string.app_dialog_user_guard_tip_text1);
            // Both tip actions open a private chat with the viewed user and then close the dialog.
            bottomTipTV.setOnClickListener(this::onFirstActionClick);
            confirmBtn.setText(R.string.app_dialog_user_guard_btn_text2);
            confirmBtn.setOnClickListener(this::onDismissClick);
        } else { //has guard info
            guardAvatarLayout.setVisibility(View.VISIBLE);
            bottomTipTV.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().load(getContext(), guardInfo.getUser().getPortrait(), guardAvatar, null);
            bottomTipTV.setText(R.string.app_dialog_user_guard_tip_text2);
            bottomTipTV.setOnClickListener(this::onSecondActionClick);
            confirmBtn.setText(R.string.app_dialog_user_guard_btn_text3);
            confirmBtn.setOnClickListener(this::onDismissClick);
        }
        // The request starts at setup rather than in onStart, but it is still disposed in onStop.
        subscribeGuardData();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
            subscription = null;
        }
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onFirstActionClick(View v){
        AppNavigator.getInstance().toPrivateChat(activity,user.getUserId(),true);
        dismiss();
    }

    private void onDismissClick(View v) {
        dismiss();
    }

    private void onSecondActionClick(View v) {
        AppNavigator.getInstance().toPrivateChat(activity,user.getUserId(),true);
        dismiss();
    }

    public final void subscribeGuardData() {
        // Flow: guard value, then loadGuardData (which may swap in a payout), then the main
        // thread, then updateDescText. Errors go to the Logger.
        subscription = MainRepository.getInstance().fetchGuardValue(user.getUserId())
                .flatMap(this::loadGuardData)
                .observeOn(SchedulerProvider.mainThread())
                .subscribe(this::updateDescText, ServiceLocator.get(Logger.class)::error);
    }

    private SingleSource<Long> loadGuardData(Long data) throws Exception {
        TUser selfUser = SelfRepository.getInstance().getSelfUser();
        // Matches the guard-info branch of setupWindow: another user's profile (or no signed-in
        // user) with guardInfo present. The other cases pass the guard value through unchanged.
        if ((selfUser == null || user.getUserId() != selfUser.getUserId()) && guardInfo != null) {
            return MainRepository.getInstance().fetchPayout(user.getUserId(),guardInfo.getLevelInfo().getLevelNo());
        } else {
            return Single.just(data);
        }
    }

    private void updateDescText(Long data) throws Exception {
        TUser selfUser = SelfRepository.getInstance().getSelfUser();
        // Uses the same three-way split as setupWindow, and each case fills its own description
        // template with the fetched number.
        if (selfUser != null && user.getUserId() == selfUser.getUserId()) { //own profile
            descTV.setText(StringFormatter.format(getContext().getString(R.string.app_dialog_user_guard_desc_text1), data));
        } else if (guardInfo == null){ //no guard info
            descTV.setText(StringFormatter.format(getContext().getString(R.string.app_dialog_user_guard_desc_text2), data));
        } else { //has guard info
            descTV.setText(StringFormatter.format(getContext().getString(R.string.app_dialog_user_guard_desc_text3), data));
        }
    }
}

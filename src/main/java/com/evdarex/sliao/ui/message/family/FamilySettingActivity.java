/*
 * Runs a family settings screen for the family id passed in the launch bundle. On every start it
 * loads the family's details and hands the returned card to bindFamilyState, which shows or hides
 * rows by the card's tag and sets each toggle from one of its flags. Each toggle or row then sends
 * a single change through MainRepository: info fields go through updateFamilyInfo, while pinning,
 * do-not-disturb, quitting and dissolving have their own calls, some behind confirmation dialogs.
 * Name, description and notice are edited on another screen opened with request codes 101–103, and
 * onActivityResult sends the returned text back through updateFamilyInfo.
 */
package com.evdarex.sliao.ui.message.family;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import dialog.NoticeDialogFragment;
import functions.Consumers;
import app.inject.ServiceLocator;
import dispose.AutoDisposeHelper;
import app.media.MediaSourceProvider;
import app.model2.IntRangeItem;
import app.model2.UserCard;
import app.navigation.AppNavigator;
import permission.PermissionHelper;
import app.user2.MainRepository;
import result.ApiResult;
import schedulers.SchedulerProvider;
import app.api.Logger;
import app.api.StartStopCallback;
import app.util.DensityUtils;
import app.util.ViewUtil;

import com.luck.picture.lib.entity.LocalMedia;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.ui.widget.IosLikeToggleButton;
import com.evdarex.sliao.util.MediaUploadInfoConverter;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

/**
 * 家族设置页
 */
public class FamilySettingActivity extends BaseActivity {

    /**
     * Also written by onSaveInstanceState, so a recreated activity reads back the same id it was
     * started with.
     */
    public static final String EXTRA_FAMILY_ID = FamilySettingActivity.class.getName() + ".familyId";
    public static final String EXTRA_PREFIX = FamilyDetailActivity.class.getName() + "_";
    /**
     * Fragment tag that showNoticeDialog looks up to tell whether a notice dialog is already
     * attached.
     */
    public static final String FAMILY_NAME_TAG = EXTRA_PREFIX + "family_name";

    public CustomActionBar actionBar;
    public FrameLayout familyApplyLayout;
    public TextView applyNumText;
    public FrameLayout familyNameLayout;
    public FrameLayout familyDescLayout;
    public FrameLayout familyBadgeLayout;
    public FrameLayout reportLayout;
    public FrameLayout exchangePatriarchLayout;
    public FrameLayout publicFamilyLayout;
    public FrameLayout prohibitVisitorSpikingLayout;
    public FrameLayout noCheckJoinLayout;
    public FrameLayout silenceLayout;
    public LinearLayout familyNoticeLayout;
    public LinearLayout dissolutionFamilyLayout;
    public LinearLayout editFamilyLayout;
    public LinearLayout topLayout;
    public IosLikeToggleButton publicFamilyToggle;
    public IosLikeToggleButton prohibitVisitorSpikingToggle;
    public IosLikeToggleButton noCheckJoinToggle;
    public IosLikeToggleButton topMessageToggle;
    public IosLikeToggleButton noDisturbToggle;

    public View applyLine;
    public View nameLine;
    public View descLine;
    public View badgeLine;
    public View publicLine;
    public View shutUpVisitorLine;
    public View freeJoinLine;
    public View quietLine;
    public View reportLine;
    public View transferLine;
    /**
     * Set in initBeforeView and used by every repository call and navigation on this screen;
     * Bundle.getLong yields 0 when the key is absent.
     */
    public long familyId;
    /**
     * These four dialogs are built on first use and then kept and reused for the life of the
     * activity.
     */
    public CommonWhiteDialog publicDialog;
    public CommonWhiteDialog visitorChatDialog;
    public CommonWhiteDialog dismissDialog;
    public CommonWhiteDialog quitDialog;

    /**
     * Opens the default report screen for the user id carried on the loaded card.
     */
    public void openReport(UserCard card, View view) {
        AppNavigator.getInstance().toReportDefault(FamilySettingActivity.this, card.getUser().getUserId());
    }

    /**
     * Applies a loaded card to the screen: the tag picks which rows are visible and what tapping
     * the notice does, and the card's flags set the badge count and toggles.
     */
    private void bindFamilyState(UserCard card) throws Exception {
        // A card without a tag cannot pick a row layout, so the screen closes instead.
        if (card.getTag() == null) {
            finish();
            return;
        }
        // A tag other than 0, 1 or 2 matches no case, so visibility stays as the layout declares
        // it and the notice row gets no click listener.
        switch (card.getTag()) {
            // Tag 2 shows only the notice, pin, silence, report and edit rows, and tapping the
            // notice only displays it in a dialog.
            case 2:
                familyApplyLayout.setVisibility(View.GONE);
                familyNameLayout.setVisibility(View.GONE);
                familyDescLayout.setVisibility(View.GONE);
                familyBadgeLayout.setVisibility(View.GONE);
                familyNoticeLayout.setVisibility(View.VISIBLE);
                publicFamilyLayout.setVisibility(View.GONE);
                prohibitVisitorSpikingLayout.setVisibility(View.GONE);
                noCheckJoinLayout.setVisibility(View.GONE);
                topLayout.setVisibility(View.VISIBLE);
                silenceLayout.setVisibility(View.VISIBLE);
                reportLayout.setVisibility(View.VISIBLE);
                exchangePatriarchLayout.setVisibility(View.GONE);
                dissolutionFamilyLayout.setVisibility(View.GONE);
                editFamilyLayout.setVisibility(View.VISIBLE);
                familyNoticeLayout.setOnClickListener(v -> showFamilyNotice(card, v));
                break;
            // Tag 1 adds the apply, description and no-check-join rows to tag 2's set, and tapping
            // the notice opens the editor.
            case 1:
                familyApplyLayout.setVisibility(View.VISIBLE);
                familyNameLayout.setVisibility(View.GONE);
                familyDescLayout.setVisibility(View.VISIBLE);
                familyBadgeLayout.setVisibility(View.GONE);
                familyNoticeLayout.setVisibility(View.VISIBLE);
                publicFamilyLayout.setVisibility(View.GONE);
                prohibitVisitorSpikingLayout.setVisibility(View.GONE);
                noCheckJoinLayout.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.VISIBLE);
                silenceLayout.setVisibility(View.VISIBLE);
                reportLayout.setVisibility(View.VISIBLE);
                exchangePatriarchLayout.setVisibility(View.GONE);
                dissolutionFamilyLayout.setVisibility(View.GONE);
                editFamilyLayout.setVisibility(View.VISIBLE);
                familyNoticeLayout.setOnClickListener(v -> editFamilyNoticeAsManager(card, v));
                break;
            // Tag 0 shows every row except editFamilyLayout, and tapping the notice opens the
            // editor.
            case 0:
                familyApplyLayout.setVisibility(View.VISIBLE);
                familyNameLayout.setVisibility(View.VISIBLE);
                familyDescLayout.setVisibility(View.VISIBLE);
                familyBadgeLayout.setVisibility(View.VISIBLE);
                familyNoticeLayout.setVisibility(View.VISIBLE);
                publicFamilyLayout.setVisibility(View.VISIBLE);
                prohibitVisitorSpikingLayout.setVisibility(View.VISIBLE);
                noCheckJoinLayout.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.VISIBLE);
                silenceLayout.setVisibility(View.VISIBLE);
                reportLayout.setVisibility(View.VISIBLE);
                exchangePatriarchLayout.setVisibility(View.VISIBLE);
                dissolutionFamilyLayout.setVisibility(View.VISIBLE);
                editFamilyLayout.setVisibility(View.GONE);
                familyNoticeLayout.setOnClickListener(v -> editFamilyNoticeAsPatriarch(card, v));
                break;
        }

        // The count is capped for display, e.g. 150 shows "99+", 7 shows "7"; a count of 0 or
        // below hides the badge.
        applyNumText.setText(card.getCount() > 99 ? "99+" : String.valueOf(card.getCount()));
        applyNumText.setVisibility(card.getCount() > 0 ? View.VISIBLE : View.GONE);
        // Each toggle mirrors one card flag: selected for public, visible for no-check-join,
        // enabled for prohibit visitors, hidden for do-not-disturb, locked for pin.
        if (card.isSelected()) {
            publicFamilyToggle.setChecked();
        } else {
            publicFamilyToggle.setUnchecked();
        }
        if (card.isVisible()) {
            noCheckJoinToggle.setChecked();
        } else {
            noCheckJoinToggle.setUnchecked();
        }
        if (card.isEnabled()) {
            prohibitVisitorSpikingToggle.setChecked();
        } else {
            prohibitVisitorSpikingToggle.setUnchecked();
        }
        if (card.isHidden()) {
            noDisturbToggle.setChecked();
        } else {
            noDisturbToggle.setUnchecked();
        }
        if (card.isLocked()) {
            topMessageToggle.setChecked();
        } else {
            topMessageToggle.setUnchecked();
        }
        // Rebound on every load so the editors are opened with the most recently loaded card's
        // current values.
        familyNameLayout.setOnClickListener(v -> editFamilyName(card, v));
        familyDescLayout.setOnClickListener(v -> editFamilyDesc(card, v));
        reportLayout.setOnClickListener(v -> openReport(card, v));
    }

    public void onMemberListClick(View view) {
        AppNavigator.getInstance().toFamilyApplyList(this, familyId);
    }

    public void onBadgeClick(View view) {
        pickBadgeImage();
    }

    /**
     * Asks before changing the public setting and sends only isPublic, leaving every other
     * argument null.
     */
    private void confirmPublicChange(boolean isPublic) {
        showPublicDialog(isPublic, new CommonWhiteDialog.WhiteListener() {
            @Override
            public void onConfirm(CommonWhiteDialog dialog) {
                updateFamilyInfo(null, null, null, null, isPublic, null, null);
            }

            @Override
            public void onCancel(CommonWhiteDialog dialog) {
                // On cancel the toggle is flipped back, e.g. switching on then cancelling restores
                // the unchecked state.
                if (isPublic) {
                    publicFamilyToggle.setUnchecked();
                } else {
                    publicFamilyToggle.setChecked();
                }
            }
        });
    }

    /**
     * Only turning the restriction on asks for confirmation; cancelling it unchecks the toggle
     * again.
     */
    private void confirmProhibitVisitorChange(boolean isProhibit) {
        if (isProhibit) {
            showVisitorChatDialog(new CommonWhiteDialog.WhiteListener() {
                @Override
                public void onConfirm(CommonWhiteDialog dialog) {
                    updateFamilyInfo(null, null, null, null, null, true, null);
                }

                @Override
                public void onCancel(CommonWhiteDialog dialog) {
                    prohibitVisitorSpikingToggle.setUnchecked();
                }
            });
        } else {
            // Turning the restriction off is sent at once with no dialog.
            updateFamilyInfo(null, null, null, null, null, false, null);
        }
    }

    /**
     * Sends only the isEnter flag, with no confirmation step.
     */
    private void updateNoCheckJoin(boolean isEnter) {
        updateFamilyInfo(null, null, null, null, null, null, isEnter);
    }

    /**
     * Success is ignored and failures are only logged, so the toggle keeps whatever state the user
     * left it in; the call is disposed at ON_DESTROY.
     */
    private void setTopMessage(boolean isTop) {
        MainRepository.getInstance().setFamilyOnTop(familyId, isTop)
                .subscribeOn(SchedulerProvider.io())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(Consumers.noOp(), ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Works like setTopMessage but for do-not-disturb, with the same ON_DESTROY disposal and
     * log-only error handling.
     */
    private void setNoDisturb(boolean isNoDisturb) {
        MainRepository.getInstance().setFamilyNoDisturb(familyId, isNoDisturb)
                .subscribeOn(SchedulerProvider.io())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(Consumers.noOp(), ServiceLocator.get(Logger.class)::error);
    }

    public void onApplyClick(View view) {
        AppNavigator.getInstance().toFamilyMemberList(this, familyId, false, true);
    }

    public void onDismissClick(View view) {
        showDismissDialog();
    }

    public void onQuitClick(View view) {
        showQuitDialog();
    }

    /**
     * Success handler for exitFamily; the screen navigates to the main page.
     */
    private void onFamilyUpdated(ApiResult data) throws Exception {
        AppNavigator.getInstance().toMain(FamilySettingActivity.this);
    }

    /**
     * Counterpart to the onStop call in startBadgePick, run from its doFinally.
     */
    public static void closeFamilyPage() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    /**
     * An unsuccessful pick is dropped; otherwise the picked LocalMedia is converted to upload info
     * and sent as the badge.
     */
    private void onBadgePicked(ApiResult data) throws Exception {
        if (!data.isSuccess()) {
            return;
        }
        IntRangeItem info = MediaUploadInfoConverter.toUploadInfo((LocalMedia) data.getData());
        updateFamilyInfo(null, info, null, null, null, null, null);
    }

    private void onFamilyTransferred(ApiResult data) throws Exception {
        AppNavigator.getInstance().toMain(this);
    }

    /**
     * Success handler for updateFamilyInfo; shows the short "setting successful" string.
     */
    public static void showSettingSuccess(ApiResult data) throws Exception {
        ServiceLocator.get(Logger.class).showShort(R.string.app_room_dialog_setting_successful);
    }

    /**
     * Passes 103, the code onActivityResult maps to the notice field, with the card's title as the
     * current text.
     */
    public void editFamilyNoticeAsPatriarch(UserCard card, View view) {
        AppNavigator.getInstance().toModifyCommon(this, 12, 103, getString(R.string.app_room_family_notice), card.title);
    }

    /**
     * Identical to editFamilyNoticeAsPatriarch; the two are kept separate only so bindFamilyState
     * can bind each tag to its own handler.
     */
    public void editFamilyNoticeAsManager(UserCard card, View view) {
        AppNavigator.getInstance().toModifyCommon(this, 12, 103, getString(R.string.app_room_family_notice), card.title);
    }

    /**
     * Read-only path: the card's title is shown in a dialog instead of an editor.
     */
    public void showFamilyNotice(UserCard card, View view) {
        showNoticeDialog(card.title);
    }

    /**
     * Passes 101, which onActivityResult maps to the name argument of updateFamilyInfo.
     */
    public void editFamilyName(UserCard card, View view) {
        AppNavigator.getInstance().toModifyCommon(this, 10, 101, getString(R.string.app_family_name), card.getNickname());
    }

    /**
     * Passes 102, which onActivityResult maps to the desc argument of updateFamilyInfo.
     */
    public void editFamilyDesc(UserCard card, View view) {
        AppNavigator.getInstance().toModifyCommon(this, 11, 102, getString(R.string.app_family_desc), card.getDesc());
    }

    /**
     * The id is stored under EXTRA_FAMILY_ID, the key initBeforeView reads.
     */
    public static Bundle createBundle(long familyId) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_FAMILY_ID, familyId);
        return bundle;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_famify_setting;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // Saved state wins over the launch intent, so the id written in onSaveInstanceState is
        // used after recreation.
        familyId = (savedInstanceState == null ? getIntent().getExtras() : savedInstanceState).getLong(EXTRA_FAMILY_ID);
        ServiceLocator.get(MediaSourceProvider.class).releaseActivity(this);
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        actionBar = findViewById(R.id.actionbar);
        familyApplyLayout = findViewById(R.id.fl_family_apply);
        applyNumText = findViewById(R.id.tv_apply_num);
        familyNameLayout = findViewById(R.id.fl_family_name);
        familyDescLayout = findViewById(R.id.fl_family_desc);
        familyBadgeLayout = findViewById(R.id.fl_family_badge);
        familyNoticeLayout = findViewById(R.id.ll_family_notice);
        publicFamilyLayout = findViewById(R.id.fl_public_family);
        publicFamilyToggle = findViewById(R.id.toggle_public_family);
        prohibitVisitorSpikingLayout = findViewById(R.id.fl_prohibit_visitor_spiking);
        prohibitVisitorSpikingToggle = findViewById(R.id.toggle_prohibit_visitor_spiking);
        noCheckJoinLayout = findViewById(R.id.fl_no_check_join);
        topLayout = findViewById(R.id.ll_top);
        silenceLayout = findViewById(R.id.fl_silence);
        noCheckJoinToggle = findViewById(R.id.toggle_no_check_join);
        topMessageToggle = findViewById(R.id.toggle_top_message);
        noDisturbToggle = findViewById(R.id.toggle_no_disturb);
        reportLayout = findViewById(R.id.fl_report);
        exchangePatriarchLayout = findViewById(R.id.fl_exchange_patriarch);
        dissolutionFamilyLayout = findViewById(R.id.ll_dissolution_family);
        editFamilyLayout = findViewById(R.id.ll_edit_family);
        applyLine = findViewById(R.id.vw_line_apply);
        nameLine = findViewById(R.id.vw_line_name);
        descLine = findViewById(R.id.vw_line_desc);
        badgeLine = findViewById(R.id.vw_line_badge);
        publicLine = findViewById(R.id.vw_line_public);
        shutUpVisitorLine = findViewById(R.id.vw_line_shut_up_visitor);
        freeJoinLine = findViewById(R.id.vw_line_free_join);
        quietLine = findViewById(R.id.vw_line_quiet);
        reportLine = findViewById(R.id.vw_line_report);
        transferLine = findViewById(R.id.vw_line_transfer);
        // Gives every divider between rows the same line height and total height.
        styleDividerLine(applyLine);
        styleDividerLine(nameLine);
        styleDividerLine(descLine);
        styleDividerLine(badgeLine);
        styleDividerLine(publicLine);
        styleDividerLine(shutUpVisitorLine);
        styleDividerLine(freeJoinLine);
        styleDividerLine(quietLine);
        styleDividerLine(reportLine);
        styleDividerLine(transferLine);
        actionBar.setStyle(getString(R.string.app_activity_family_setting));
        familyApplyLayout.setOnClickListener(this::onMemberListClick);
        familyBadgeLayout.setOnClickListener(this::onBadgeClick);
        // Toggle callbacks receive the new checked state, so each confirm or update call gets the
        // value the user just chose.
        publicFamilyToggle.setOnToggleChanged(on -> confirmPublicChange(on));
        prohibitVisitorSpikingToggle.setOnToggleChanged(on -> confirmProhibitVisitorChange(on));
        noCheckJoinToggle.setOnToggleChanged(on -> updateNoCheckJoin(on));
        topMessageToggle.setOnToggleChanged(on -> setTopMessage(on));
        noDisturbToggle.setOnToggleChanged(on -> setNoDisturb(on));
        // The exchange row opens the member list; the apply row above opens the apply list.
        exchangePatriarchLayout.setOnClickListener(this::onApplyClick);
        dissolutionFamilyLayout.setOnClickListener(this::onDismissClick);
        editFamilyLayout.setOnClickListener(this::onQuitClick);
    }

    /**
     * startBadgePick runs only through the permission helper's callback.
     */
    public void pickBadgeImage() {
        PermissionHelper.requestPermissions(this, this::startBadgePick);
    }

    /**
     * The title and text are set once; the listener is replaced on every call so the latest
     * caller's callbacks are the ones that run.
     */
    public final void showVisitorChatDialog(CommonWhiteDialog.WhiteListener listener) {
        if (visitorChatDialog == null) {
            visitorChatDialog = new CommonWhiteDialog(this);
            visitorChatDialog.setTitleText(getString(R.string.app_family_forbidden_visitor_chat));
            visitorChatDialog.setContentText(getString(R.string.app_family_allow_visitor_chat));
        }
        // The wrapper dismisses the dialog before forwarding, so callers never have to close it
        // themselves.
        visitorChatDialog.setListener(new CommonWhiteDialog.WhiteListener() {
            @Override
            public void onConfirm(CommonWhiteDialog dialog) {
                dialog.dismiss();
                listener.onConfirm(dialog);
            }

            @Override
            public void onCancel(CommonWhiteDialog dialog) {
                dialog.dismiss();
                listener.onCancel(dialog);
            }
        });
        visitorChatDialog.show();
    }

    /**
     * The title is fixed at creation, but the content text is set on every call because it depends
     * on the direction of the change.
     */
    public final void showPublicDialog(boolean isPublic, CommonWhiteDialog.WhiteListener listener) {
        if (publicDialog == null) {
            publicDialog = new CommonWhiteDialog(this);
            publicDialog.setTitleText(getString(R.string.app_family_public));
        }
        // Switching to public shows the public tip; switching away shows the non-public tip.
        publicDialog.setContentText(isPublic ? getString(R.string.app_family_public_tip) : getString(R.string.app_family_unpublic_tip));
        publicDialog.setListener(new CommonWhiteDialog.WhiteListener() {
            @Override
            public void onConfirm(CommonWhiteDialog dialog) {
                dialog.dismiss();
                listener.onConfirm(dialog);
            }

            @Override
            public void onCancel(CommonWhiteDialog dialog) {
                dialog.dismiss();
                listener.onCancel(dialog);
            }
        });
        publicDialog.show();
    }

    /**
     * Quits the family and, on success, goes to the main page through onFamilyUpdated; errors are
     * only logged.
     */
    public final void exitFamily() {
        MainRepository.getInstance().quitFamily(familyId).subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::onFamilyUpdated, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Skips showing when a fragment with FAMILY_NAME_TAG already exists, so repeated taps do not
     * stack dialogs.
     */
    public final void showNoticeDialog(String notice) {
        if (getSupportFragmentManager().findFragmentByTag(FAMILY_NAME_TAG) == null) {
            NoticeDialogFragment dialog = NoticeDialogFragment.newInstance(notice);
            // showNow commits at once, so the next tap's findFragmentByTag already sees this
            // dialog.
            dialog.showNow(getSupportFragmentManager(), FAMILY_NAME_TAG);
        }
    }

    /**
     * Loads media from this activity's media source and feeds the result to onBadgePicked.
     */
    public void startBadgePick() {
        // onStop is called before loading, and doFinally calls closeFamilyPage (onStart) whether
        // the load succeeds, fails or is disposed, so the two always come in pairs.
        ServiceLocator.get(StartStopCallback.class).onStop();
        ServiceLocator.get(MediaSourceProvider.class).sourceForActivity(this).loadAllMedia()
                .subscribeOn(SchedulerProvider.io())
                .doFinally(FamilySettingActivity::closeFamilyPage)
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onBadgePicked, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Dissolves the family and, on success, returns to the main page through onFamilyTransferred.
     */
    public final void dissolveFamily() {
        MainRepository.getInstance().dismissFamily(familyId).subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::onFamilyTransferred, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Unlike the public and visitor dialogs, the listener is set once at creation because confirm
     * always means dissolve.
     */
    public final void showDismissDialog() {
        if (dismissDialog == null) {
            dismissDialog = new CommonWhiteDialog(this);
            dismissDialog.setTitleText(getString(R.string.app_family_dismiss));
            dismissDialog.setContentText(getString(R.string.app_family_dismiss_tip));
            dismissDialog.setListener(new CommonWhiteDialog.WhiteListener() {
                @Override
                public void onConfirm(CommonWhiteDialog dialog) {
                    dialog.dismiss();
                    dissolveFamily();
                }

                @Override
                public void onCancel(CommonWhiteDialog dialog) {
                    dialog.dismiss();
                }
            });
        }
        dismissDialog.show();
    }

    /**
     * Receives text back from the common edit screen and sends it as the one field that matches
     * the request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed edit changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 101:
                // The returned text is read from the "modify_return_data" extra, so a missing
                // intent is skipped.
                if (data != null) {
                    updateFamilyInfo(data.getStringExtra("modify_return_data"), null, null, null, null, null, null);
                }
                break;
            case 102:
                if (data != null) {
                    updateFamilyInfo(null, null, data.getStringExtra("modify_return_data"), null, null, null, null);
                }
                break;
            case 103:
                if (data != null) {
                    updateFamilyInfo(null, null, null, data.getStringExtra("modify_return_data"), null, null, null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with initBeforeView, which prefers this bundle over the launch intent.
        outState.putLong(EXTRA_FAMILY_ID, familyId);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading on each start also refreshes the screen after returning from the edit or list
        // screens.
        loadFamilyDetail();
    }

    /**
     * Has no title, only content text; its listener is set once and confirm always calls
     * exitFamily.
     */
    public final void showQuitDialog() {
        if (quitDialog == null) {
            quitDialog = new CommonWhiteDialog(this);
            quitDialog.setContentText(getString(R.string.app_family_quit_tip));
            quitDialog.setListener(new CommonWhiteDialog.WhiteListener() {
                @Override
                public void onConfirm(CommonWhiteDialog dialog) {
                    dialog.dismiss();
                    exitFamily();
                }

                @Override
                public void onCancel(CommonWhiteDialog dialog) {
                    dialog.dismiss();
                }
            });
        }
        quitDialog.show();
    }

    /**
     * Sends one settings change; each caller fills exactly one argument and passes null for the
     * rest, and the Boolean wrappers let null differ from false.
     */
    public final void updateFamilyInfo(String name, IntRangeItem badge, String desc, String notice, Boolean isPublic, Boolean isProhibit, Boolean isEnter) {
        // Runs on the io scheduler, reports on the main thread, and is disposed by AutoDispose at
        // the lifecycle event matching the one it subscribed in.
        MainRepository.getInstance().saveFamilySettings(familyId, name, badge, desc, notice, isPublic, isProhibit, isEnter).subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(FamilySettingActivity::showSettingSuccess, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * The height is 53 dp minus one pixel, e.g. at density 2 that is 106 − 1 = 105 px.
     */
    public final void styleDividerLine(View divider) {
        ViewUtil.setLineHeight(divider, 1);
        ViewUtil.setHeight(divider, DensityUtils.dpToPx(53.0F) - 1);
    }

    /**
     * Delivers the card to bindFamilyState on the main thread; errors are only logged, so the rows
     * keep their previous state.
     */
    public final void loadFamilyDetail() {
        MainRepository.getInstance().loadSelfFamilyInfo(familyId)
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::bindFamilyState, ServiceLocator.get(Logger.class)::error);
    }
}

/*
 * Shows the signed-in user's income screen: a coin balance with its cash value, today's income and
 * a rating badge, plus entries for withdrawal, coin exchange, records and a guide. initWindow
 * binds views, wires click listeners and sets visibility from the cached self user. onResume calls
 * refreshData, which starts repository requests whose results arrive on the main thread and fill
 * the views. Withdrawal runs a chain: fetch the user, require real-person and certified status,
 * fetch the withdraw state, then either show a blocking dialog or open the withdraw web page.
 * Rating, today's income and the level views are only loaded and shown when the user's gender is
 * 0.
 */
package com.evdarex.sliao.ui.mine;

import com.blankj.utilcode.util.ActivityUtils;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.Lifecycle;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.base.user.account.beans.CoinNumBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.withdraw.beans.StateBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.account.beans.TodayItemInfo;
import com.evdarex.datacenter.http.modules.business.moliao.user.mine.beans.RatingBean;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.util.UserSession;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import app.api.Logger;
import app.api.StartStopCallback;
import app.inject.ServiceLocator;
import app.mine.click.MyIncomeClickListener;
import app.mine.click.MyIncomeCoinExchangeListener;
import app.mine.click.MyIncomeGuideListener;
import app.mine.click.MyIncomeEarningsRecordsListener;
import app.mine.click.MyIncomeWithdrawListener;
import app.navigation.AppNavigator;
import app.notify.CertifyDialogManager;
import app.user2.ConfigManager;
import app.user2.MainRepository;
import app.user2.SelfRepository;
import app.util.ImageLoader;

import schedulers.SchedulerProvider;

import java.util.Calendar;

import text.StringFormatter;

import dispose.AutoDisposeHelper;

public class MyIncomeActivity extends BaseActivity {
    public CustomActionBar actionBar;
    public CardView withdrawalCard;
    public ViewGroup levelLayout;
    public ImageView levelBadge;
    public ImageView explainIcon;
    public ImageView levelIcon;
    public TextView levelTipText;
    public Group ratioGroup;
    public TextView withdrawalText;
    public TextView coinText;
    public TextView canWithdrawalText;
    public Button withdrawalButton;
    public Button coinExchangeButton;
    public TextView guideText;
    /**
     * Last coin count received in showCoinNum, used as the numerator for the withdrawable cash
     * amount.
     */
    public long coinNum;

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_my_wallet;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        actionBar = findViewById(R.id.actionbar);

        withdrawalCard = findViewById(R.id.cl_withdrawal);
        levelLayout = findViewById(R.id.cl_level);
        levelBadge = findViewById(R.id.iv_level);

        explainIcon = findViewById(R.id.iv_explain);
        levelIcon = findViewById(R.id.iv_level);
        levelTipText = findViewById(R.id.tv_level_tip);

        ratioGroup = findViewById(R.id.gp_ratio);
        withdrawalText = findViewById(R.id.tv_withdrawal);
        canWithdrawalText = findViewById(R.id.tv_can_withdrawal);
        coinText = findViewById(R.id.tv_coin_liao);
        withdrawalButton = findViewById(R.id.btn_withdrawal);
        coinExchangeButton = findViewById(R.id.btn_coin_exchange);
        guideText = findViewById(R.id.tv_guide);

        // Each listener is given this activity; the static on...Click methods below forward to the
        // private handlers.
        explainIcon.setOnClickListener(new MyIncomeClickListener(this));
        withdrawalButton.setOnClickListener(new MyIncomeWithdrawListener(this));
        actionBar.showRightIcon(getString(R.string.app_my_wallet_title), R.mipmap.app_mine_user_guard_explain_icon_why1, new MyIncomeEarningsRecordsListener(this));
        actionBar.headerImage.setContentDescription(getString(R.string.app_label_records));
        actionBar.getHeaderMenuText().setTextColor(getResources().getColor(R.color.app_color_white));
        actionBar.setStyleColor(getResources().getColor(R.color.app_color_white));
        coinExchangeButton.setOnClickListener(new MyIncomeCoinExchangeListener(this));
        guideText.setOnClickListener(new MyIncomeGuideListener(this));

        // The cached self user may be null, which takes the hidden branch below.
        TUser user = SelfRepository.getInstance().getSelfUser();
        // 根据用户状态设置初始可见性
        if (user != null && user.getIsRealPerson() && user.getIsCertified()) {
            // Real-person and certified users see the ratio group, withdraw card and exchange
            // button. updateViewsVisibility, called right after this branch, sets withdrawalCard
            // again by gender, so gender decides its final state.
            ratioGroup.setVisibility(View.VISIBLE);
            withdrawalCard.setVisibility(View.VISIBLE);
            coinExchangeButton.setVisibility(View.VISIBLE);
        } else {
            // coinExchangeButton is not touched in this branch, so it keeps whatever visibility
            // the layout gives it.
            ratioGroup.setVisibility(View.GONE);
            withdrawalCard.setVisibility(View.GONE);
        }
        // 刷新界面元素可见性
        updateViewsVisibility(user);
    }
    /**
     * Runs on every onResume, so balances reload each time the screen returns to the front.
     * AutoDispose's lifecycle provider disposes subscriptions made during onResume at the matching
     * ON_PAUSE, so a result that arrives after the screen pauses is dropped.
     */
    public final void refreshData(){
        // 检查用户类型
        TUser user = SelfRepository.getInstance().getSelfUser();

        // Only gender-0 users fetch a rating; applyRating fills the level icon and the countdown
        // tip.
        if (user != null && user.getGender() == 0) {
            SelfRepository.getInstance()
                    .fetchRating()
                    .observeOn(SchedulerProvider.mainThread())
                    .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(this::applyRating, ServiceLocator.get(Logger.class)::error);
        }

        // The coin count is fetched for every user; showCoinNum displays it and derives the cash
        // value.
        SelfRepository.getInstance()
                .fetchCoinNum(2)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::showCoinNum, ServiceLocator.get(Logger.class)::error);

        // Gender 0 also loads today's income and shows the level layout and badge; other users get
        // both hidden.
        if (user != null && user.getGender() == 0) {
            loadTodayIncome();
            levelLayout.setVisibility(View.VISIBLE);
            levelBadge.setVisibility(View.VISIBLE);
        } else {
            levelLayout.setVisibility(View.GONE);
            levelBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Errors go to handleError, which only logs them, so the income text keeps its previous value.
     */
    @SuppressLint("SetTextI18n")
    public final void loadTodayIncome() {
        SelfRepository.getInstance()
                .fetchTodayItem(2)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::showTodayIncome, MyIncomeActivity::handleError);

    }

    /**
     * Passing null makes it re-read the cached self user; if that is still null, the user is
     * treated like a non-zero gender and every listed view is hidden.
     */
    public final void updateViewsVisibility(TUser user) {
        if (user == null) {
            user = SelfRepository.getInstance().getSelfUser();
        }

        if (user != null && user.getGender() == 0) {
            // 女性用户
            guideText.setVisibility(View.VISIBLE);
            withdrawalCard.setVisibility(View.VISIBLE);
            levelLayout.setVisibility(View.VISIBLE);
            levelBadge.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_level).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_explain).setVisibility(View.VISIBLE);
        } else {
            // 男性用户
            guideText.setVisibility(View.GONE);
            withdrawalCard.setVisibility(View.GONE);
            levelLayout.setVisibility(View.GONE);
            levelBadge.setVisibility(View.GONE);
            findViewById(R.id.tv_level).setVisibility(View.GONE);
            findViewById(R.id.iv_explain).setVisibility(View.GONE);
        }
    }

    /**
     * These static methods let code that holds the activity reach its private click handlers; each
     * only forwards the view.
     */
    public static void onEarningsRecordsClick(MyIncomeActivity activity, View v) {
        activity.openEarningsRecords(v);
    }

    public static void onCoinExchangeClick(MyIncomeActivity activity, View v) {
        activity.openCoinExchange(v);
    }

    public static void onWithdrawButtonClick(MyIncomeActivity activity, View v) {
        activity.onWithdrawClick(v);
    }

    public static void onRatingIntroClick(MyIncomeActivity activity, View v) {
        activity.openRatingIntro(v);
    }

    public static void onGuideClick(MyIncomeActivity activity, View v) {
        activity.openGuidePage(v);
    }

    /**
     * StartStopCallback.onStop is called before the user fetch, and hideLoading calls onStart in
     * doFinally, so the pair stays balanced on success, error or disposal. The request is bound to
     * ON_DESTROY instead of the default pause event, so it keeps running while the screen is
     * paused.
     */
    public final void checkWithdrawEligibility() {
        ServiceLocator.get(StartStopCallback.class).onStop();
        SelfRepository.getInstance()
                .fetchSelfUser()
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(MyIncomeActivity::hideLoading)
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::checkWithdrawPermission, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Confirm dismisses the dialog and then opens customer service on the top activity; cancel
     * only dismisses.
     */
    public final void showWithdrawForbiddenDialog() {
        CommonWhiteDialog dialog = new CommonWhiteDialog(this);
        dialog.setContentText(getString(R.string.app_withdraw_forbidden));
        dialog.setConfirmText(getString(R.string.app_common_customer_service));
        dialog.setListener(new CommonWhiteDialog.WhiteListener() {
            @Override
            public void onConfirm(CommonWhiteDialog dialog) {
                dialog.dismiss();
                UserSession.getInstance().openCustomerService(ActivityUtils.getTopActivity(), null);
            }

            @Override
            public void onCancel(CommonWhiteDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A false state shows the forbidden dialog; a true state opens the withdraw URL from the
     * cached API config in a web page.
     */
    private void handleWithdrawState(StateBean sb) throws Exception {
        if (!sb.isState()) {
            showWithdrawForbiddenDialog();
        } else {
            com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.ConfigBean configBean = ConfigManager.getInstance().getCachedApiConfig();
            AppNavigator.getInstance().toWeb(this, configBean.getWithdrawUrl());
        }
    }

    /**
     * Static so it can serve as a doFinally method reference; it is the onStart half of the pair
     * begun in checkWithdrawEligibility.
     */
    public static void hideLoading() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    /**
     * The checks run in order. A user who is not a real person gets the real-person dialog. A real
     * person who is not certified gets the certify dialog. Only a user passing both moves on to
     * the withdraw-state request, which has its own onStop and onStart pair around it.
     */
    private void checkWithdrawPermission(TUser user) throws Exception {
        if (!user.getIsRealPerson()) {
            CertifyDialogManager.getInstance().showRealPersonDialog(this);
        } else if (!user.getIsCertified()) {
            CertifyDialogManager.getInstance().showCertifyDialog(this, false);
        } else {
            ServiceLocator.get(StartStopCallback.class).onStop();
            MainRepository.getInstance()
                    .fetchWithdrawState()
                    .observeOn(SchedulerProvider.mainThread())
                    .doFinally(()->ServiceLocator.get(StartStopCallback.class).onStart())
                    .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(this::handleWithdrawState, ServiceLocator.get(Logger.class)::error);
        }
    }

    /**
     * The guide URL comes from the cached server config and is opened in a web page.
     */
    private void openGuidePage(View v) {
        AppNavigator.getInstance().toWeb(this, ConfigManager.getInstance().getCachedServerConfig().getData().getGuidePage());
    }

    private void openCoinExchange(View v) {
        AppNavigator.getInstance().toCoinExchange(this);
    }

    /**
     * The records entry in the action bar opens the coin detail screen.
     */
    private void openEarningsRecords(View v) {
        AppNavigator.getInstance().toCoinDetailLiaobi(this);
    }

    private void onWithdrawClick(View v) {
        checkWithdrawEligibility();
    }

    /**
     * A null result shows "-"; otherwise the value is shown in its string form.
     */
    private void showTodayIncome(TodayItemInfo todayItemInfo) throws Exception {
        if (todayItemInfo != null) {
            withdrawalText.setText("" + todayItemInfo.getValue());
        } else {
            withdrawalText.setText("-");
        }
    }

    /**
     * Static so it can be passed as an error-consumer method reference; it only logs.
     */
    public static void handleError(Throwable throwable) throws Exception {
        ServiceLocator.get(Logger.class).error(throwable);
    }

    /**
     * The count is shown as is. The cash value is coinNum divided by the hall config's withdraw
     * ratio in floating point, e.g. 1500 coins at ratio 100 gives ￥15.00. If no hall config is
     * cached yet, the cash text keeps its previous content.
     */
    private void showCoinNum(CoinNumBean coinNumBean) throws Exception {
        coinText.setText(String.valueOf(coinNumBean.getNum()));
        coinNum = coinNumBean.getNum();
        ConfigBean config = MainRepository.getInstance().getCachedHallConfig();

        if (config != null) {
            double price = coinNum * 1.0 / config.getWithdrawRatio();
            canWithdrawalText.setText(StringFormatter.format("￥%.2f", price));
        }
    }

    /**
     * The countdown runs from midnight of the server day to the next rating time. It is rounded up
     * to whole days and clamped to at least one day. Example: a next rating 36 hours after
     * midnight gives ceil(1.5) = 2, the tomorrow tip, and 4 days gives the general tip with 3. A
     * next rating time at or before midnight clamps to 1 ms, which rounds up to 1 day and shows
     * the today tip.
     */
    private void applyRating(RatingBean ratingBean) throws Exception {
        ImageLoader.getInstance().loadWithPlaceholder(this, ratingBean.getIcon(), levelIcon, 0, null);
        // Midnight is taken in the device's default time zone, because Calendar.getInstance uses
        // it.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ConfigManager.getInstance().getServerTime());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        int remainDays = (int) Math.ceil(Math.max(1, ratingBean.getNextRatingTime() - calendar.getTimeInMillis()) / 1.0 / (1000 * 60 * 60 * 24));
        if (remainDays == 1) {
            levelTipText.setText(getString(R.string.app_my_wallet_level_tip_today));

        } else if (remainDays == 2) {
            levelTipText.setText(getString(R.string.app_my_wallet_level_tip_tomorrow));

        } else {
            levelTipText.setText(StringFormatter.format(getString(R.string.app_my_wallet_level_tip), remainDays - 1));
        }
    }

    /**
     * The rating intro URL comes from the cached API config and is opened in a web page.
     */
    private void openRatingIntro(View v) {
        com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.ConfigBean configBean = ConfigManager.getInstance().getCachedApiConfig();
        AppNavigator.getInstance().toWeb(this, configBean.getUserRatingIntroUrl());
    }
    /**
     * refreshData runs after super.onResume, so every return to this screen reloads the rating,
     * coins and today's income.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }
}

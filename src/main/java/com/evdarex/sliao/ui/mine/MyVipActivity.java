/*
 * Shows the signed-in user's VIP status, a two-column grid of privileges and a two-column grid of
 * purchasable VIP goods, and starts a recharge for the chosen goods. initWindow binds the views
 * and adapters, builds the agreement links, starts the privilege and VIP-info requests, renders
 * the cached user and VIP info, and then registers for user and VIP change events. updateVipInfo
 * sets the status text and button label and, in its non-lifelong branches, reloads the goods
 * unless a load is already running. The selection state in defaultGoods and selectedGoods is
 * shared by the goods adapter, the click handlers and the recharge flow.
 */
package com.evdarex.sliao.ui.mine;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.blankj.utilcode.util.ActivityUtils;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.base.user.vip.beans.InfoBean;
import com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.virtualmall.beans.GoodsBean;
import com.evdarex.datacenter.http.modules.business.moliao.paywithdraw.virtualmall.beans.GoodsInfoBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.vip.beans.PrivilegesBean;
import com.evdarex.sliao.ui.mine.widget.MyVipPrivilegeDescPopupWindow;
import com.evdarex.sliao.ui.mine.widget.RechargeChannelDialog;
import com.evdarex.sliao.util.RechargeUtil;
import com.evdarex.sliao.util.UserSession;
import com.evdarex.sliao.util.VipPrivilegeResolver;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import adapter.BaseRadioAdapter;

import org.greenrobot.eventbus.Subscribe;

import app.decor.GridSpacingDecoration;

import dispose.AutoDisposeHelper;

import app.holder.SelfUserInfoChangedEvent;
import app.holder.VipChangedEvent;

import format.NumberFormatUtil;
import text.StringFormatter;

import functions.Consumers;

import app.inject.ServiceLocator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.model2.ConfigItem;

import app.navigation.AppNavigator;

import org.greenrobot.eventbus.ThreadMode;

import app.user2.ConfigManager;
import app.user2.MainRepository;
import app.user2.SelfRepository;
import app.user2.UserRepository;

import schedulers.SchedulerProvider;

import app.api.Logger;
import app.api.StartStopCallback;

import app.util.DensityUtils;
import app.util.ImageLoader;

public class MyVipActivity extends BaseActivity {

    /**
     * Guards loadGoods against overlapping requests: set to true when a load starts, and cleared
     * by the dispose and error callbacks.
     */
    public boolean loading = false;

    //View
    public ImageView backIcon;
    public LinearLayout titleRightLayout;
    public View topBgView;
    public NestedScrollView contentScrollView;
    public ImageView avatarView;
    public TextView nameText;
    public TextView vipInfoText;
    public TextView explainText;
    public TextView explainNoGoodsText;
    public RecyclerView privilegeList;
    public RecyclerView goodsList;
    public Button confirmButton;

    /**
     * Privilege grid adapter; its list is replaced whole each time privileges load.
     */
    public BaseRadioAdapter<VipPrivilegeResolver.VipPrivilege, BaseViewHolder> privilegeAdapter;
    public BaseRadioAdapter<GoodsInfoBean, BaseViewHolder> goodsAdapter;

    /**
     * The last goods item in the server list, moved to the top of the grid; it is the only row
     * that shows the tags and original price, matched by reference.
     */
    public GoodsInfoBean defaultGoods;
    /**
     * The goods item whose row is drawn selected and whose id is sent to recharge; it stays null
     * until goods first load, so the confirm button does nothing before then.
     */
    public GoodsInfoBean selectedGoods;

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_my_vip;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        backIcon = findViewById(R.id.iv_back);
        titleRightLayout = findViewById(R.id.ll_title_right);
        topBgView = findViewById(R.id.vw_top_bg);
        contentScrollView = findViewById(R.id.nsv_content);
        avatarView = findViewById(R.id.iv_avatar);
        nameText = findViewById(R.id.tv_name);
        vipInfoText = findViewById(R.id.tv_vip_info);
        explainText = findViewById(R.id.tv_explain);
        explainNoGoodsText = findViewById(R.id.tv_explain_no_goods);
        privilegeList = findViewById(R.id.rv_privilege);
        goodsList = findViewById(R.id.rv_goods);
        confirmButton = findViewById(R.id.btn_confirm);

        backIcon.setOnClickListener(this::closePage);
        titleRightLayout.setOnClickListener(this::openVipRules);
        // The scroll offset drives the top background's translation in onContentScrolled.
        contentScrollView.setOnScrollChangeListener(this::onContentScrolled);

        (privilegeAdapter = new BaseRadioAdapter<VipPrivilegeResolver.VipPrivilege, BaseViewHolder>(R.layout.app_activity_my_vip_privilege_item) {
            @Override
            public void convert(BaseViewHolder holder, VipPrivilegeResolver.VipPrivilege item) {
                ImageView iconView = holder.getView(R.id.iv_icon);
                ImageLoader.getInstance().loadImage(MyVipActivity.this, item.getIconRes(), iconView, null);
                holder.setText(R.id.tv_name, item.getName());
                // The info icon is hidden for every item; the text beside it shows the privilege
                // id and is also hidden when the id is empty.
                holder.setGone(R.id.iv_info, true);
                holder.setText(R.id.tv_info, item.getId());
                if (TextUtils.isEmpty(item.getId())) {
                    holder.setGone(R.id.tv_info, true);
                }
            }
        }).addChildClickViewIds(R.id.iv_info);
        privilegeAdapter.setOnItemChildClickListener(this::showPrivilegeDesc);
        privilegeList.setLayoutManager(new GridLayoutManager(this, 2));
        // Horizontal and vertical spacing are given in dp and converted to pixels for the current
        // screen density.
        privilegeList.addItemDecoration(
                new GridSpacingDecoration(DensityUtils.dpToPxWithContext(this, 10.0F),
                        DensityUtils.dpToPxWithContext(this, 20.0F))
        );
        privilegeList.setAdapter(privilegeAdapter);

        (goodsAdapter = new BaseRadioAdapter<GoodsInfoBean, BaseViewHolder>(R.layout.app_activity_my_vip_goods_item) {
            @Override
            public void convert(BaseViewHolder holder, GoodsInfoBean item) {
                RelativeLayout layout = holder.getView(R.id.cl_root);
                // Selection is compared by reference, so selectGoods must refresh both the old and
                // the new row for the highlight to move.
                layout.setSelected(item == selectedGoods);
                holder.setText(R.id.tv_name, item.getName());
                holder.setText(R.id.tv_price, StringFormatter.format(getString(R.string.app_dialog_limited_time_offer_recharge_item_price), NumberFormatUtil.format(item.getPrice(), 2)));
                // Only the default goods shows the left tag, right tag, placeholder and
                // original-price views; every other row hides them, so recycled holders never keep
                // a stale tag.
                if (item == defaultGoods) {
                    holder.setGone(R.id.rl_tag_left, false);
                    holder.setGone(R.id.iv_tag_right, false);
                    holder.setGone(R.id.view_place_holder, false);
                    holder.setGone(R.id.rl_original_price, false);
                } else {
                    holder.setGone(R.id.rl_tag_left, true);
                    holder.setGone(R.id.iv_tag_right, true);
                    holder.setGone(R.id.view_place_holder, true);
                    holder.setGone(R.id.rl_original_price, true);
                }
                // Shows a per-day price taken from the first item's duration in milliseconds, with
                // days rounded up. Example: 30 days plus 1 hour gives 31 days, and a price of 30.0
                // gives 30/31 ≈ 0.968, times 10 ≈ 9.68, rounded to 10, shown as 1.0. A positive
                // time guarantees at least one day, so the division never sees zero.
                if (item.getItems().length > 0 && item.getItems()[0].getTime() > 0) {
                    int days =  (int) (item.getItems()[0].getTime() / (24 * 60 * 60 * 1000));
                    if ((item.getItems()[0].getTime() % (24 * 60 * 60 * 1000)) > 0) {
                        days++;
                    }
                    // Floors the daily price at 0.1 and rounds it to one decimal place, so very
                    // cheap long plans still show a non-zero figure.
                    double price = Math.round(Math.max((item.getPrice() / days), 0.1) * 10) / 10.0;
                    holder.setGone(R.id.tv_info, false);
                    holder.setText(R.id.tv_info, StringFormatter.format(getString(R.string.app_activity_my_vip_goods_price_intro), NumberFormatUtil.format(price, 1)));
                } else {
                    holder.setGone(R.id.tv_info, true);
                }
            }
        }).setOnItemClickListener(this::selectGoods);
        goodsList.setLayoutManager(new GridLayoutManager(this, 2));
        goodsList.setAdapter(goodsAdapter);

        // The same clickable explanation text goes into both explain views, with and without
        // goods.
        setupAgreementLinks(explainText, explainNoGoodsText);
        confirmButton.setOnClickListener(this::showRechargeDialog);

        // Both requests run asynchronously, while the two update calls below render at once from
        // the repository's cached values; updateVipInfo also triggers the first goods load.
        loadVipPrivileges();
        refreshVipInfo();
        updateUserInfo(SelfRepository.getInstance().getSelfUser());
        updateVipInfo(SelfRepository.getInstance().getVipInfo());
        // Registration comes after the views are ready, because the subscriber methods write to
        // them; it is undone in onViewDestroyed.
        SelfRepository.getInstance().getClient().register(this);
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        SelfRepository.getInstance().getClient().unregister(this);
    }

    /**
     * Delivered on the main thread, so views can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelfUserInfoChanged(SelfUserInfoChangedEvent event) {
        updateUserInfo(event.getUser());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipChanged(VipChangedEvent event) {
        updateVipInfo(event.getInfo());
    }

    /**
     * The subscription is disposed at ON_DESTROY, and failures go to the shared Logger instead of
     * the UI.
     */
    public final void loadVipPrivileges() {
        MainRepository.getInstance()
                .fetchPrivileges()
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onPrivilegesLoaded, ServiceLocator.get(Logger.class)::error);
    }

    //拉取特权回调
    private void onPrivilegesLoaded(PrivilegesBean privilegesBean) throws Exception {
        Log.e("MyVipActivity", "getVipPrivileges: 获取到的会员特权-->" + privilegesBean);
        privilegeAdapter.setList(VipPrivilegeResolver.resolvePrivileges(privilegesBean));
    }

    /**
     * Sets the flag before subscribing, so an updateVipInfo call arriving mid-request skips
     * starting a second load.
     */
    public final void loadGoods() {
        loading = true;
        UserRepository.getInstance().fetchVipGoods()
                .observeOn(SchedulerProvider.mainThread())
                .doOnDispose(this::onVipFetchFinished)
                .doOnError(this::onVipFetchError)
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onGoodsLoaded, ServiceLocator.get(Logger.class)::error);

    }

    private void onVipFetchFinished() throws Exception {
        loading = false;
    }

    private void onVipFetchError(Throwable throwable) throws Exception {
        loading = false;
    }

    //拉取商品回调
    private void onGoodsLoaded(GoodsBean goods) throws Exception {
        // Copies the array into a mutable list so it can be indexed and reordered.
        List<GoodsInfoBean> tempGoods = new ArrayList<>(Arrays.asList(goods.getGoods()));
        for (GoodsInfoBean tempItem : tempGoods) {
            Log.e("MyVipActivity", "getGoods: tempGoods --> " + tempItem.toString());
        }

        // An empty response leaves the previous defaultGoods, selectedGoods and grid contents
        // unchanged.
        if (tempGoods.isEmpty()) {
            return;
        }

        // Reorders the list with the last item first, followed by all items except the last two.
        // Example: [A, B, C, D] becomes [D, A, B], so C is dropped. [A] becomes [A] and [A, B]
        // becomes [B], because the loop bound goes to zero or below. Every reload also resets the
        // selection to the default item.
        List<GoodsInfoBean> filteredGoods = new ArrayList<>();
        // 取出原列表最后一项的数据
        defaultGoods = tempGoods.get(tempGoods.size() - 1);
        selectedGoods = defaultGoods;
        // 添加到新列表顶部
        filteredGoods.add(defaultGoods);

        // 添加除最后两项外的其他项
        for (int i = 0; i < tempGoods.size() - 2; i++) {
            filteredGoods.add(tempGoods.get(i));
        }

        goodsAdapter.setList(filteredGoods);
    }

    /**
     * The fetched value itself is ignored here; only errors are logged. The screen updates through
     * VipChangedEvent or later updateVipInfo calls.
     */
    public final void refreshVipInfo() {
        SelfRepository.getInstance().fetchVipInfo()
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(Consumers.empty(), ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Makes up to three phrases of the explanation string clickable; a phrase that is not in the
     * string is skipped.
     */
    public final void setupAgreementLinks(TextView... textViews) {
        String fullText = getString(R.string.app_activity_my_vip_explain);
        SpannableString spannableString = new SpannableString(fullText);
        String targetText = getString(R.string.app_about_us_user_agreement);
        int startIndex = fullText.indexOf(targetText);
        if (startIndex != -1) {
            // Each span reaches one character past both ends of the matched phrase.
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The URL is read from the cached server config when the link is tapped, not
                    // when the span is built.
                    AppNavigator.getInstance().toWebWithTitle(ActivityUtils.getTopActivity(), ConfigManager.getInstance().getCachedServerConfig().getData().getUserAgreement(), getString(R.string.app_about_us_user_agreement));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Opaque grey (alpha FF, RGB 666666).
                    ds.setColor(0xFF666666);  //设置文字颜色
                    ds.setUnderlineText(false);  //去掉下划线
                }
            }, startIndex - 1, startIndex + targetText.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        targetText = getString(R.string.app_about_us_privacy_policy);
        startIndex = fullText.indexOf(targetText);
        if (startIndex != -1) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    AppNavigator.getInstance().toWebWithTitle(ActivityUtils.getTopActivity(), ConfigManager.getInstance().getCachedServerConfig().getData().getPrivacyPolicy(), getString(R.string.app_about_us_privacy_policy));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(0xFF666666);  //设置文字颜色
                    ds.setUnderlineText(false);  //去掉下划线
                }
            }, startIndex - 1, startIndex + targetText.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        targetText = getString(R.string.app_about_us_privacy_customer);
        startIndex = fullText.indexOf(targetText);
        if (startIndex != -1) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    AppNavigator.getInstance().toWebWithTitle(ActivityUtils.getTopActivity(), ConfigManager.getInstance().getCachedServerConfig().getData().getVipAgreement(), getString(R.string.app_about_us_privacy_customer));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(0xFF666666);  //设置文字颜色
                    ds.setUnderlineText(false);  //去掉下划线
                }
            }, startIndex - 1, startIndex + targetText.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // All views share one SpannableString; LinkMovementMethod is needed for the ClickableSpans
        // to receive taps.
        for (TextView textView : textViews) {
            textView.setText(spannableString);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Dismisses the channel dialog, shows a toast, then refetches VIP info.
     */
    private void onRechargeSuccess(RechargeChannelDialog dialog, Boolean aBoolean) throws Exception {
        dialog.dismiss();
        ServiceLocator.get(Logger.class).showShort(R.string.app_common_recharge_success);
        refreshVipInfo();
    }

    /**
     * Runs from doFinally, so it fires after success, error or disposal, and pairs with the onStop
     * call at the start of doRecharge.
     */
    public static void hideLoading() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    /**
     * Called by the channel dialog with the chosen channel; relies on selectedGoods being
     * non-null, which showRechargeDialog checks before opening the dialog.
     */
    private void doRecharge(RechargeChannelDialog dialog, ConfigItem configItem) {
        ServiceLocator.get(StartStopCallback.class).onStop();
        RechargeUtil.recharge(this, selectedGoods.getId(), configItem, null)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(MyVipActivity::hideLoading)
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(aBoolean -> this.onRechargeSuccess(dialog, aBoolean), ServiceLocator.get(Logger.class)::error);
    }

    //特权 Item Click
    public static void invokePrivilegeDesc(MyVipActivity activity, BaseQuickAdapter adapter, View view, int position) {
        activity.showPrivilegeDesc(adapter, view, position);
    }

    /**
     * The popup shows the tapped privilege's id and is anchored to the tapped view, shifted 28dp
     * along the x axis and 7dp up.
     */
    private void showPrivilegeDesc(BaseQuickAdapter adapter, View view, int position) {
        new MyVipPrivilegeDescPopupWindow(this)
                .setContent(privilegeAdapter.getItem(position).getId())
                .setPopupGravity(Gravity.START | Gravity.BOTTOM)
                .setOffsetX(DensityUtils.dpToPxWithContext(this, 28.0F))
                .setOffsetY(-DensityUtils.dpToPxWithContext(this, 7.0F))
                .showPopupWindow(view);
    }

    //商品展示 Item Click
    public static void onGoodsChildClick(MyVipActivity activity, BaseQuickAdapter adapter, View view, int position) {
        activity.selectGoods(adapter, view, position);
    }

    /**
     * The tapped view is marked selected before the same-item check; the lasting highlight comes
     * from convert after the rows are refreshed.
     */
    private void selectGoods(BaseQuickAdapter adapter, View view, int position) {
        view.setSelected(true);
        GoodsInfoBean goods = goodsAdapter.getItem(position);
        // Tapping the row that is already selected changes nothing.
        if (selectedGoods == goods) {
            return;
        }
        // Looks up the old position before reassigning; -1 means the previous selection is not in
        // the current list, so only the new row is refreshed.
        final int lastSelectedPosition = goodsAdapter.getData().indexOf(selectedGoods);
        selectedGoods = goods;
        if (lastSelectedPosition != -1) {
            goodsAdapter.notifyItemChanged(lastSelectedPosition);
        }
        goodsAdapter.notifyItemChanged(position);
    }

    //充值 Button Click
    public static void onConfirmClick(MyVipActivity activity, View view) {
        activity.showRechargeDialog(view);
    }

    /**
     * Does nothing until goods have loaded and a selection exists.
     */
    private void showRechargeDialog(View view) {
        if (selectedGoods == null) {
            return;
        }
        RechargeChannelDialog dialog = new RechargeChannelDialog(this);
        dialog.setListener(this::doRecharge);
        dialog.show();
    }

    public static void onBackClick(MyVipActivity activity, View view) {
        activity.closePage(view);
    }

    private void closePage(View view) {
        finish();
    }

    public static void onTitleRightClick(MyVipActivity activity, View view) {
        activity.openVipRules(view);
    }

    private void openVipRules(View view) {
        UserSession.getInstance().openCustomerService(this, null);
    }

    /**
     * A null user is ignored, so the previous avatar and name stay on screen.
     */
    public final void updateUserInfo(TUser user) {
        if (user == null) {
            return;
        }
        ImageLoader.getInstance().loadAvatar(this, user.getPortrait(), avatarView, null);
        nameText.setText(user.getNickName());
    }

    /**
     * Has three cases. If the resolver reports active VIP, it shows the lifelong text and returns
     * without touching the button or loading goods. With no info, a zero VIP flag, or an expiry at
     * or before server time, it shows the not-VIP text and a buy label. Otherwise it shows the
     * expiry date in the device's time zone with a recharge label.
     */
    public final void updateVipInfo(InfoBean info) {
        if (VipPrivilegeResolver.isVipActive(info)) {
            vipInfoText.setText(R.string.app_activity_my_vip_vip_lifelong);
            return;
        } else if (info == null || info.getVip() == 0 || info.getExpireTime() <= ConfigManager.getInstance().getServerTime()) {
            vipInfoText.setText(R.string.app_activity_my_vip_not_vip);
            confirmButton.setText(R.string.app_activity_my_vip_confirm_buy);
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(info.getExpireTime());
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, hence month + 1 when formatting.
            int month  = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DATE);
            vipInfoText.setText(StringFormatter.format(getString(R.string.app_activity_my_vip_vip_time), year, month + 1, day));
            confirmButton.setText(R.string.app_activity_my_vip_confirm_recharge);
        }
        // The goods load is reached only in the two non-lifelong cases, and is skipped while a
        // load is in flight.
        if (!loading) {
            loadGoods();
        }
    }

    private void onContentScrolled(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Moves the background up by the scroll offset, so it scrolls with the content: scrollY
        // 120 gives translationY -120 px.
        topBgView.setTranslationY(-scrollY);
    }
}

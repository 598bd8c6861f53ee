/*
 * Shows and edits the user's chat prices for letters, voice and video, a match toggle, a
 * price-resetting toggle and a WeChat entry. initWindow binds the views and builds the three
 * option pickers, whose rows arrive later from MainRepository. It then requests the current
 * settings, and onResume refreshes the WeChat status each time the screen returns. A picker
 * selection is mapped back to its source entry through visibleEntry, which must skip admin entries
 * exactly as the apply*Options methods do, and the chosen entry's time value is sent as the new
 * price. Every repository result is observed on the main thread and bound to the activity
 * lifecycle through AutoDispose.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.wechat.beans.InfoBean;
import com.evdarex.sliao.ui.mine.widget.WechatCertifyDialog;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.ui.widget.IosLikeToggleButton;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import app.api.Logger;
import text.StringFormatter;
import functions.Consumers;
import app.inject.ServiceLocator;
import item.PickerItem;
import app.model4.ThirdPartyModel;
import app.model2.MemberList;
import app.navigation.AppNavigator;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import app.user2.ConfigManager;
import app.user2.MainRepository;
import app.user2.SelfRepository;
import result.ApiResult;
import dispose.AutoDisposeHelper;
import schedulers.SchedulerProvider;
import app.util.ClipboardUtils;
import app.util.SpannableTextBuilder;

import java.util.ArrayList;
import java.util.List;

public class RechargeSettingActivity extends BaseActivity {

    public CustomActionBar actionBar;
    public IosLikeToggleButton matchToggle;
    public IosLikeToggleButton resetPriceToggle;
    public LinearLayout detailSettingLayout;
    public LinearLayout greetLayout;
    public LinearLayout wechatPriceLayout;
    public TextView wechatPriceText;
    public View wechatPriceLine;
    public LinearLayout letterPriceLayout;
    public TextView letterPriceText;
    public LinearLayout voicePriceLayout;
    public TextView voicePriceText;
    public LinearLayout videoPriceLayout;
    public TextView videoPriceText;
    public TextView tipText;

    public OptionsPickerView<PickerItem> letterPricePicker;
    public OptionsPickerView<PickerItem> voicePricePicker;
    public OptionsPickerView<PickerItem> videoPricePicker;
    /**
     * Latest WeChat info from loadWechatInfo. It stays null until the first response arrives, and
     * handleWechatCertify only shows a busy toast while it is null.
     */
    public InfoBean wechatInfo;

    /**
     * Full source lists behind each picker, admin entries included, so a picker index is not a
     * list index. Each stays null until its load completes, and the matching selection handler
     * returns without action while it is null.
     */
    public MemberList letterPriceOptions;
    public MemberList voicePriceOptions;
    public MemberList videoPriceOptions;

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_recharge_setting;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        actionBar = findViewById(R.id.actionbar);
        matchToggle = findViewById(R.id.toggle_btn_match);
        resetPriceToggle = findViewById(R.id.toggle_btn_reseting);
        detailSettingLayout = findViewById(R.id.ll_detail_setting);
        greetLayout = findViewById(R.id.ll_greet);
        wechatPriceLayout = findViewById(R.id.ll_wechat_price);
        wechatPriceText = findViewById(R.id.tv_wechat_price);
        wechatPriceLine = findViewById(R.id.vw_wechat_price_line);
        letterPriceLayout = findViewById(R.id.ll_letter_price);
        letterPriceText = findViewById(R.id.tv_letter_price);
        voicePriceLayout = findViewById(R.id.ll_voice_price);
        voicePriceText = findViewById(R.id.tv_voice_price);
        videoPriceLayout = findViewById(R.id.ll_video_price);
        videoPriceText = findViewById(R.id.tv_video_price);
        tipText = findViewById(R.id.tv_tip);

        // The title and its color are applied before any listeners are attached.
        actionBar.setStyle(getString(R.string.app_activity_recharge_setting));
        actionBar.setStyleColor(getResources().getColor(R.color.app_color_white));

        // Layout clicks go straight to the private handlers; the static on*Click methods further
        // down forward to the same handlers.
        greetLayout.setOnClickListener(view -> openGreetSetting(view));
        ConfigBean configBean = MainRepository.getInstance().getCachedHallConfig();
        // The WeChat row and its divider line are shown only when the cached hall config enables
        // WeChat. A view set to GONE receives no clicks, so the listener on the next line only
        // acts while the row is visible.
        wechatPriceLayout.setVisibility(configBean.isWechatSwitch() ? View.VISIBLE : View.GONE);
        wechatPriceLine.setVisibility(configBean.isWechatSwitch() ? View.VISIBLE : View.GONE);
        wechatPriceLayout.setOnClickListener(view -> handleWechatCertify(view));
        letterPriceLayout.setOnClickListener(view -> showLetterPicker(view));
        voicePriceLayout.setOnClickListener(view -> showVoicePicker(view));
        videoPriceLayout.setOnClickListener(view -> showVideoPicker(view));

        matchToggle.setOnToggleChanged(on -> setMatchEnabled(on));
        resetPriceToggle.setOnToggleChanged(on -> setPriceResetting(on));

        // Each init call builds its picker once and starts an asynchronous load of its rows. Until
        // that load lands, the picker has no rows and the stored option list is null.
        initLetterPricePicker();
        initVideoPricePicker();
        initVoicePricePicker();

        TUser tUser = SelfRepository.getInstance().getSelfUser();
        // A transparent highlight keeps a tap on the clickable WeChat number from leaving a
        // colored background behind.
        tipText.setHighlightColor(getResources().getColor(android.R.color.transparent));
        // The detail price settings and the tip appear only for a loaded user with gender 0 who is
        // flagged as a real person. A null user or any other case hides both.
        if(tUser != null && tUser.getGender() == 0 && tUser.getIsRealPerson()){
            detailSettingLayout.setVisibility(View.VISIBLE);
            // The tip is shown only when the cached server config has both a non-empty tips text
            // and a non-empty WeChat number; otherwise only the tip is hidden and the detail
            // settings stay visible.
            if(!TextUtils.isEmpty(ConfigManager.getInstance().getCachedServerConfig().getData().getWechatTips())
                    && !TextUtils.isEmpty(ConfigManager.getInstance().getCachedServerConfig().getData().getWechatNumber())){
                // The WeChat number is rendered as a clickable span that copies it
                SpannableTextBuilder.with(tipText)
                        .append(ConfigManager.getInstance().getCachedServerConfig().getData().getWechatTips() + " ")
                        .append(ConfigManager.getInstance().getCachedServerConfig().getData().getWechatNumber())
                        .setClickSpan(-9654022, false,
                                view -> copyWechatNumber(view))
                        .create();
                tipText.setVisibility(View.VISIBLE);
            } else {
                tipText.setVisibility(View.GONE);
            }
        }else{
            detailSettingLayout.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
        }

        // The first fetch of the current settings; updatePriceTexts fills the price texts and both
        // toggles from the response.
        loadPriceSettings();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running on every resume lets the WeChat row reflect changes made on the setting or
        // authentication screens opened from here.
        loadWechatInfo();
    }

    public final void loadPriceSettings() {
        // Errors from the fetch are only logged, so the texts keep their layout defaults if it
        // fails.
        MainRepository.getInstance()
                .fetchChatSettingInfo()
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::updatePriceTexts, ServiceLocator.get(Logger.class)::error);
    }

    public final void loadWechatInfo() {
        MainRepository.getInstance()
                .getWechatInfo()
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::updateWechatStatus, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Status precedence is: a pending audit first, then an existing WeChat, then not set. For
     * example, if both getAuditWechat and getWechat are non-null, the row shows the auditing text.
     */
    private void updateWechatStatus(InfoBean info) throws Exception {
        wechatInfo = info;
        if (info.getAuditWechat() != null) {
            wechatPriceText.setText(R.string.app_common_auditing);
            return;
        }
        if (info.getWechat() != null) {
            wechatPriceText.setText(R.string.app_activity_recharge_setting_wechat_set);
            return;
        }
        wechatPriceText.setText(R.string.app_activity_recharge_setting_wechat_not_set);
    }

    /**
     * Takes the chat-settings InfoBean, a different type from the WeChat InfoBean field. A price
     * of 0 shows the "null price" string; any other price is inserted into a format string, so a
     * letter price of 30 shows the letter format filled with 30.
     */
    private void updatePriceTexts(com.evdarex.datacenter.http.modules.business.moliao.im.setting.beans.InfoBean info) throws Exception {
        letterPriceText.setText(info.getGeneral().getPrice() == 0 ?
                getString(R.string.app_activity_recharge_setting_show_input_price_null) :
                StringFormatter.format(getString(R.string.app_activity_recharge_setting_show_input_price), info.getGeneral().getPrice()));
        voicePriceText.setText(info.getVoice().getPrice() == 0 ?
                getString(R.string.app_activity_recharge_setting_show_input_price_null) :
                StringFormatter.format(getString(R.string.app_activity_recharge_setting_show_input_voice), info.getVoice().getPrice()));
        videoPriceText.setText(info.getVideo().getPrice() == 0 ?
                getString(R.string.app_activity_recharge_setting_show_input_price_null) :
                StringFormatter.format(getString(R.string.app_activity_recharge_setting_show_input_voice), info.getVideo().getPrice()));

        // The toggles are set from the response so their state matches the server settings.
        if (info.getIsOpenMatch()) {
            matchToggle.setChecked();
        } else {
            matchToggle.setUnchecked();
        }

        // Boolean.TRUE.equals makes a null price-resetting flag count as off.
        if (Boolean.TRUE.equals(info.getPriceresetting())) {
            resetPriceToggle.setChecked();
        } else {
            resetPriceToggle.setUnchecked();
        }
    }

    /**
     * The picker is built only once, guarded by the null check. Its callback forwards the selected
     * first-wheel index to onLetterPriceSelected. It shows five visible rows and starts on row 0.
     */
    public final void initLetterPricePicker() {
        if (letterPricePicker == null) {
            letterPricePicker = new OptionsPickerBuilder(this, (options1, option2, options3, v) -> RechargeSettingActivity.this.onLetterPriceSelected(options1, option2, options3, v))
                    .setItemVisibleCount(5)
                    .setSelectOptions(0)
                    .build();
            // Disposal is tied explicitly to ON_DESTROY, so the row load keeps running through
            // pause and stop and only ends when the activity is destroyed.
            MainRepository.getInstance()
                    .loadSelfPrices()
                    .observeOn(SchedulerProvider.mainThread())
                    .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(this::applyLetterPriceOptions, ServiceLocator.get(Logger.class)::error);
        }
    }

    /**
     * Same pattern as the letter picker, but the rows come from loadRatedPrices and selections go
     * to onVideoPriceSelected.
     */
    public final void initVideoPricePicker() {
        if (videoPricePicker == null) {
            videoPricePicker = new OptionsPickerBuilder(this, (options1, option2, options3, v) -> RechargeSettingActivity.this.onVideoPriceSelected(options1, option2, options3, v))
                    .setItemVisibleCount(5)
                    .setSelectOptions(0)
                    .build();
            MainRepository.getInstance()
                    .loadRatedPrices()
                    .observeOn(SchedulerProvider.mainThread())
                    .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(this::applyVideoPriceOptions, ServiceLocator.get(Logger.class)::error);
        }
    }

    /**
     * Same pattern as the letter picker, but the rows come from loadPricesWithRating and
     * selections go to onVoicePriceSelected.
     */
    public final void initVoicePricePicker() {
        if (voicePricePicker == null) {
            voicePricePicker = new OptionsPickerBuilder(this, (options1, option2, options3, v) -> RechargeSettingActivity.this.onVoicePriceSelected(options1, option2, options3, v))
                    .setItemVisibleCount(5)
                    .setSelectOptions(0)
                    .build();
            MainRepository.getInstance()
                    .loadPricesWithRating()
                    .observeOn(SchedulerProvider.mainThread())
                    .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(this::applyVoicePriceOptions, ServiceLocator.get(Logger.class)::error);
        }
    }

    /**
     * Converts each entry into a picker row, copying its verified flag, name and time. Entries
     * whose admin flag is TRUE are dropped; a null flag counts as non-admin. For example, [A,
     * admin B, C] produces the rows A and C.
     */
    private void applyLetterPriceOptions(MemberList letters) throws Exception {
        List<MemberList.MemberEntry> src = letters.getMembers();
        List<PickerItem> options = new ArrayList<>(src.size());
        for (MemberList.MemberEntry item : src) {
            if (Boolean.TRUE.equals(item.getAdmin())) {
                continue;
            }
            PickerItem copy = new PickerItem();
            copy.setVerified(item.isVerified());
            copy.setName(item.getName());
            copy.setTime(item.getTime());
            options.add(copy);
        }
        // The rows are set first and the full list is stored afterwards. Until this point,
        // onLetterPriceSelected sees a null list and returns.
        letterPricePicker.setPicker(options);
        letterPriceOptions = letters;
    }

    private void applyVideoPriceOptions(MemberList videoList) throws Exception {
        List<MemberList.MemberEntry> src = videoList.getMembers();
        List<PickerItem> options = new ArrayList<>(src.size());
        for (MemberList.MemberEntry item : src) {
            if (Boolean.TRUE.equals(item.getAdmin())) {
                continue;
            }
            PickerItem copy = new PickerItem();
            copy.setVerified(item.isVerified());
            copy.setName(item.getName());
            copy.setTime(item.getTime());
            options.add(copy);
        }
        videoPricePicker.setPicker(options);
        videoPriceOptions = videoList;
    }

    private void applyVoicePriceOptions(MemberList voiceList) throws Exception {
        List<MemberList.MemberEntry> src = voiceList.getMembers();
        List<PickerItem> options = new ArrayList<>(src.size());
        for (MemberList.MemberEntry item : src) {
            if (Boolean.TRUE.equals(item.getAdmin())) {
                continue;
            }
            PickerItem copy = new PickerItem();
            copy.setVerified(item.isVerified());
            copy.setName(item.getName());
            copy.setTime(item.getTime());
            options.add(copy);
        }
        voicePricePicker.setPicker(options);
        voicePriceOptions = voiceList;
    }

    /**
     * Static forwarder that lets code holding an activity reference trigger the letter picker.
     */
    public static void onLetterPriceClick(RechargeSettingActivity activity, View view) {
        activity.showLetterPicker(view);
    }

    /**
     * Rebuilds the picker if it is null before showing it.
     */
    private void showLetterPicker(View view) {
        if (letterPricePicker == null) {
            initLetterPricePicker();
        }
        letterPricePicker.show();
    }

    public static void onVoicePriceClick(RechargeSettingActivity activity, View view) {
        activity.showVoicePicker(view);
    }

    private void showVoicePicker(View view) {
        if (voicePricePicker == null) {
            initVoicePricePicker();
        }
        voicePricePicker.show();
    }

    public static void onVideoPriceClick(RechargeSettingActivity activity, View view) {
        activity.showVideoPicker(view);
    }

    private void showVideoPicker(View view) {
        if (videoPricePicker == null) {
            initVideoPricePicker();
        }
        videoPricePicker.show();
    }

    /**
     * Sends the new match state to the server. The success value is ignored, errors are only
     * logged, and the toggle keeps the position the user chose.
     */
    private void setMatchEnabled(boolean open) {
        MainRepository.getInstance()
                .updateMatchOpen(open)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(Consumers.empty(), ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Sends the price-resetting toggle state the same way as setMatchEnabled: the result is
     * ignored and errors are logged.
     */
    private void setPriceResetting(boolean open) {
        MainRepository.getInstance()
                .resetMatchOpen(open)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(Consumers.empty(), ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Resolves the chosen row to its source entry. An unverified entry is refused with a toast,
     * whose text depends on the entry's VIP flag being TRUE. A verified entry's time value is sent
     * as the new letter price.
     */
    private void onLetterPriceSelected(int options1, int option2, int options3, View v) {
        MemberList list = letterPriceOptions;
        if (list == null) {
            return;
        }
        // visibleEntry throws if the index is beyond the non-admin entries, so the stored list
        // must match the rows the picker was given.
        MemberList.MemberEntry item = visibleEntry(list, options1);
        if (!item.isVerified()) {
            if (Boolean.TRUE.equals(item.getVip())) {
                ServiceLocator.get(Logger.class).showShort(R.string.app_activity_recharge_setting_show_input_out_ratting);
            } else {
                ServiceLocator.get(Logger.class).showShort(R.string.app_activity_recharge_setting_show_input_out);
            }
            return;
        }
        loadLetterPrice(item.getTime());
    }

    /**
     * Same rules as onLetterPriceSelected, applied to the voice list, ending in loadVoicePrice.
     */
    private void onVoicePriceSelected(int options1, int option2, int options3, View v) {
        MemberList list = voicePriceOptions;
        if (list == null) {
            return;
        }
        MemberList.MemberEntry item = visibleEntry(list, options1);
        if (!item.isVerified()) {
            if (Boolean.TRUE.equals(item.getVip())) {
                ServiceLocator.get(Logger.class).showShort(R.string.app_activity_recharge_setting_show_input_out_ratting);
            } else {
                ServiceLocator.get(Logger.class).showShort(R.string.app_activity_recharge_setting_show_input_out);
            }
            return;
        }
        loadVoicePrice(item.getTime());
    }

    /**
     * Same rules as onLetterPriceSelected, applied to the video list, ending in loadVideoPrice.
     */
    private void onVideoPriceSelected(int options1, int option2, int options3, View v) {
        MemberList list = videoPriceOptions;
        if (list == null) {
            return;
        }
        MemberList.MemberEntry item = visibleEntry(list, options1);
        if (!item.isVerified()) {
            if (Boolean.TRUE.equals(item.getVip())) {
                ServiceLocator.get(Logger.class).showShort(R.string.app_activity_recharge_setting_show_input_out_ratting);
            } else {
                ServiceLocator.get(Logger.class).showShort(R.string.app_activity_recharge_setting_show_input_out);
            }
            return;
        }
        loadVideoPrice(item.getTime());
    }

    /**
     * Maps a picker row index to its source entry, skipping admin entries as the picker does.
     */
    private static MemberList.MemberEntry visibleEntry(MemberList list, int index) {
        // Counts only non-admin entries, and the post-increment compares before counting. For
        // index 1 and [A, admin B, C]: A is compared as 0, then B is skipped, then C is compared
        // as 1 and returned.
        int visible = 0;
        for (MemberList.MemberEntry entry : list.getMembers()) {
            if (Boolean.TRUE.equals(entry.getAdmin())) {
                continue;
            }
            if (visible++ == index) {
                return entry;
            }
        }
        // Reached when the index is negative or at least the number of non-admin entries.
        throw new IndexOutOfBoundsException("Index: " + index);
    }

    /**
     * Sends the new letter price. On success the text is redrawn from the requested price, not
     * from anything in the ApiResult.
     */
    public final void loadLetterPrice(long price) {
        MainRepository.getInstance()
                .updateGeneralPrice(price)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(result -> updateLetterPriceText(price, result), ServiceLocator.get(Logger.class)::error);
    }

    public final void loadVoicePrice(long price) {
        MainRepository.getInstance()
                .updateVoicePrice(price)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(result -> updateVoicePriceText(price, result), ServiceLocator.get(Logger.class)::error);
    }

    public final void loadVideoPrice(long price) {
        MainRepository.getInstance()
                .updateVideoPrice(price)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(result -> updateVideoPriceText(price, result), ServiceLocator.get(Logger.class)::error);
    }

    /**
     * A price of 0 shows the "null price" string, matching the display rule in updatePriceTexts.
     */
    private void updateLetterPriceText(long price, ApiResult result) throws Exception {
        letterPriceText.setText(price == 0 ?
                getString(R.string.app_activity_recharge_setting_show_input_price_null) :
                StringFormatter.format(getString(R.string.app_activity_recharge_setting_show_input_price), price));
    }

    /**
     * Uses the voice format string for a non-zero price.
     */
    private void updateVoicePriceText(long price, ApiResult result) throws Exception {
        voicePriceText.setText(price == 0 ?
                getString(R.string.app_activity_recharge_setting_show_input_price_null) :
                StringFormatter.format(getString(R.string.app_activity_recharge_setting_show_input_voice), price));
    }

    /**
     * Uses the same format string as the voice price for a non-zero price.
     */
    private void updateVideoPriceText(long price, ApiResult result) throws Exception {
        videoPriceText.setText(price == 0 ?
                getString(R.string.app_activity_recharge_setting_show_input_price_null) :
                StringFormatter.format(getString(R.string.app_activity_recharge_setting_show_input_voice), price));
    }

    public static void onGreetSettingClick(RechargeSettingActivity activity, View view) {
        activity.openGreetSetting(view);
    }

    /**
     * Opens the greeting setting screen; nothing on this screen changes.
     */
    private void openGreetSetting(View view) {
        AppNavigator.getInstance().toGreetSetting(this);
    }

    public static void onWechatCertifyClick(RechargeSettingActivity activity, View view) {
        activity.handleWechatCertify(view);
    }

    /**
     * Shows a busy toast until loadWechatInfo has answered, and returns silently with no self
     * user. A user who is both certified and a real person goes to the WeChat setting screen;
     * anyone else gets the certification dialog.
     */
    private void handleWechatCertify(View view) {
        if (wechatInfo == null) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_common_busy);
            return;
        }
        TUser tUser = SelfRepository.getInstance().getSelfUser();
        if (tUser == null) {
            return;
        }
        if (tUser.getIsCertified() && tUser.getIsRealPerson()) {
            AppNavigator.getInstance().toWechatSetting(this);
            return;
        }
        showWechatCertifyDialog();
    }

    /**
     * Static so it can serve as the handler for the clickable span. It reads the number from the
     * cached config at click time, then copies it, shows a toast and notifies ThirdPartyModel.
     */
    public static void copyWechatNumber(View view) {
        ClipboardUtils.copyText(ConfigManager.getInstance().getCachedServerConfig().getData().getWechatNumber());
        ServiceLocator.get(Logger.class).showShort(R.string.app_common_copy_wechat_success);
        ThirdPartyModel.getInstance().onWechatCopied();
    }

    /**
     * The real-person and confirm choices both dismiss the dialog and open the authentication
     * screen; the real-name choice only dismisses it.
     */
    public final void showWechatCertifyDialog() {
        WechatCertifyDialog dialog = new WechatCertifyDialog(this);
        dialog.setListener(new WechatCertifyDialog.CertifyListener() {
            @Override
            public void onRealPersonSelected(WechatCertifyDialog certifyDialog) {
                certifyDialog.dismiss();
                AppNavigator.getInstance().toMyAuthentication(RechargeSettingActivity.this);
            }

            @Override
            public void onRealNameSelected(WechatCertifyDialog certifyDialog) {
                certifyDialog.dismiss();
            }

            @Override
            public void onConfirmSelected(WechatCertifyDialog certifyDialog) {
                certifyDialog.dismiss();
                AppNavigator.getInstance().toMyAuthentication(RechargeSettingActivity.this);
            }
        });
        dialog.show();
    }
}

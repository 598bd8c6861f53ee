/*
 * Lets the user edit a FilterParams (gender sort type, two three-way verification flags, an age
 * range and a province/city) and search for users by code or ID. The filter comes from the launch
 * extras or saved state under KEY_USER_SCREEN. Each picker, dialog callback or choice writes into
 * the filter and updates its label and color at once. Confirm and reset return the filter as a
 * RESULT_OK extra and finish. Typing runs a live search that replaces the previous one. The search
 * button runs a separate lookup, and for a numeric ID it opens the profile directly.
 */
package com.evdarex.sliao.ui.home;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.home.list.ItemViewHolder;
import app.home.list.LayoutItemAdapter;
import app.api.Logger;
import app.dialog.PhoneAndWeixinDialog;
import app.dialog.DoubleChoiceDialog;
import app.util.ImageLoader;
import app.inject.ServiceLocator;
import app.model.AgeOption;
import app.model.FilterParams;
import app.model.RegionOption;
import app.navigation.AppNavigator;
import app.user2.SelfRepository;
import app.user2.UserInfoRepository;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import schedulers.SchedulerProvider;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import dispose.AutoDisposeHelper;

import text.StringFormatter;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RoomUserScreenActivity extends BaseActivity implements PhoneAndWeixinDialog.PhoneAndWeixinDialogListener, DoubleChoiceDialog.ChoiceListener {

    /**
     * The same key carries the filter in the launch arguments (createArgs), the saved instance
     * state and the result intent.
     */
    public static final String KEY_USER_SCREEN = RoomUserScreenActivity.class.getName() + ".user_screen";
    /**
     * Tags start with the class name so fragment lookups stay unique. The same tags stop a dialog
     * from being shown twice and route onChoiceSelected.
     */
    public static final String TAG_PREFIX = RoomUserScreenActivity.class.getName() + "_";
    public static final String TAG_PHONE_WECHAT = TAG_PREFIX + "phone_wechat";
    public static final String TAG_IS_AUTHENTICATION = TAG_PREFIX + "is_authentication";
    public static final String TAG_REAL_PERSON = TAG_PREFIX + "real_person";


    public FilterParams filter;
    public LinearLayout genderLayout, authLayout, realPersonLayout, ageLayout, cityLayout;
    public TextView genderText, authText, realPersonText, ageText, cityText;
    public Button confirmButton, searchButton, resetButton;
    public OptionsPickerView<RegionOption> cityPicker;
    public OptionsPickerView<AgeOption> agePicker;
    public String selectedProvince, selectedCity;
    //身份认证/真人认证的选项 1是已认证 2是未认证 其他是全部
    public int authStatus = -1, realPersonStatus = -1;
    public EditText searchEditText;
    public ImageView cleanButton;
    public LayoutItemAdapter<TUser> searchAdapter;
    public RecyclerView searchList;
    public LinearLayout hintSearchLayout;
    /**
     * Holds only the live search from triggerSearch. Subscriptions from performSearch are not
     * stored here, so cancelPendingSearch does not stop them.
     */
    private Disposable searchDisposable;
    public static final String TAG = "com.evdarex.sliao.ui.home.RoomUserScreenActivity";


    /**
     * Static entry point that forwards to the private handler; initWindow wires the views to the
     * private handlers directly.
     */
    public static void handleConfirmClick(RoomUserScreenActivity roomUserScreenActivity, View v) {
        roomUserScreenActivity.onConfirmClick(v);
    }

    /**
     * The result carries only the filter; search input and results are not returned.
     */
    private void onConfirmClick(View v) {
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_USER_SCREEN, filter);
        resultIntent.putExtras(bundle);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    public static void handleCityClick(RoomUserScreenActivity roomUserScreenActivity, View v) {
        roomUserScreenActivity.onCityClick(v);
    }

    /**
     * The picker is built on the first click and reused afterwards, so it reopens on the last
     * selection.
     */
    private void onCityClick(View v) {
        if (cityPicker == null) {
            showCityPicker();
        } else {
            cityPicker.show();
        }
    }

    public static void handleResetClick(RoomUserScreenActivity roomUserScreenActivity, View v) {
        roomUserScreenActivity.onResetClick(v);
    }

    /**
     * The default sort type is 1 only when the self user is known and has gender 0; otherwise,
     * including when there is no self user, it is 0. For example, gender 0 gives 1, which is
     * labeled male. The reset filter is returned immediately, like a confirm.
     */
    private void onResetClick(View v) {
        TUser self = SelfRepository.getInstance().getSelfUser();
        filter.setSortType(self!=null && self.getGender() == 0 ? 1 : 0);
        filter.setOnlineOnly(null);
        filter.setVerifiedOnly(null);
        filter.setMinAge(null);
        filter.setMaxAge(null);
        filter.setCity(null);
        filter.setProvince(null);

        ageText.setText(getString(R.string.app_home_user_screen_age_all));
        cityText.setText(getString(R.string.app_home_user_screen_age_all));
        authText.setText(getString(R.string.app_home_user_screen_age_all));
        realPersonText.setText(getString(R.string.app_home_user_screen_age_all));
        genderText.setText(getString(filter.getSortType() == 0 ? R.string.app_common_female : R.string.app_common_male));
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_USER_SCREEN, filter);
        resultIntent.putExtras(bundle);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    public static void handleAgeClick(RoomUserScreenActivity roomUserScreenActivity, View v) {
        roomUserScreenActivity.onAgeClick(v);
    }

    private void onAgeClick(View v) {
        if (agePicker == null) {
            showAgePicker();
        } else {
            agePicker.show();
        }
    }

    public static void handleRealPersonClick(RoomUserScreenActivity roomUserScreenActivity, View v) {
        roomUserScreenActivity.onRealPersonClick(v);
    }

    private void onRealPersonClick(View v) {
        showRealPersonDialog(realPersonStatus, getString(R.string.app_common_certified), getString(R.string.app_common_not_certified));
    }

    public static void handleAuthClick(RoomUserScreenActivity roomUserScreenActivity, View v) {
        roomUserScreenActivity.onAuthClick(v);
    }

    private void onAuthClick(View v) {
        showAuthDialog(authStatus, getString(R.string.app_common_certified), getString(R.string.app_common_not_certified));
    }

    public static void handleGenderClick(RoomUserScreenActivity roomUserScreenActivity, View v) {
        roomUserScreenActivity.onGenderClick(v);
    }

    /**
     * The dialog's checked state comes from the label on screen, not from the filter: it is true
     * when the label equals the female string.
     */
    private void onGenderClick(View v) {
        showGenderDialog(genderText.getText().toString().equals(getString(R.string.app_common_female)),
                getString(R.string.app_common_male), getString(R.string.app_common_female));
    }

    public static void dispatchScreenClick(RoomUserScreenActivity roomUserScreenActivity, View v) {
        roomUserScreenActivity.onBackClick(v);
    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_user_screen;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // After recreation the saved state wins over the launch extras. The launch intent must
        // carry a FilterParams under KEY_USER_SCREEN, as createArgs builds, or filter is null when
        // initWindow first reads it.
        Bundle bundle = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        filter = bundle.getParcelable(KEY_USER_SCREEN);
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        findViewById(R.id.iv_return).setOnClickListener(v -> onBackClick(v));
        genderLayout = findViewById(R.id.ll_screen_gender);
        genderText = findViewById(R.id.tv_gender);
        authLayout = findViewById(R.id.ll_user_authentication);
        authText = findViewById(R.id.tv_user_authentication);
        realPersonLayout = findViewById(R.id.ll_real_person);
        realPersonText = findViewById(R.id.tv_real_person);
        ageLayout = findViewById(R.id.ll_user_age);
        ageText = findViewById(R.id.tv_user_age);
        cityLayout = findViewById(R.id.ll_user_city);
        cityText = findViewById(R.id.tv_user_city);
        confirmButton = findViewById(R.id.btn_confirm);
        searchEditText = findViewById(R.id.et_search_user);
        searchButton = findViewById(R.id.btn_search);
        resetButton = findViewById(R.id.btn_reset);
        searchList = findViewById(R.id.search_list);
        cleanButton = findViewById(R.id.iv_search_clean);
        hintSearchLayout = findViewById(R.id.ll_hint_search);

        /**
         * 搜索结果列表
         */
        searchAdapter = new LayoutItemAdapter<TUser>() {
            @Override
            public int getLayoutId(int viewType) {
                return R.layout.app_item_my_contact_search;
            }

            @Override
            public void bindItem(ItemViewHolder holder, int position, TUser user) {
                View llItem = holder.itemView.findViewById(R.id.ll_item);
                TextView userTitle = holder.itemView.findViewById(R.id.conversation_title);
                TextView userSubTitle = holder.itemView.findViewById(R.id.conversation_sub_title);
                ImageView userHeader = holder.itemView.findViewById(R.id.ivAvatar);
                userTitle.setText(user.getNickName());
                userSubTitle.setText(user.getUserId() + "");
                ImageLoader.getInstance().load(RoomUserScreenActivity.this, user.getPortrait(), userHeader, null);
                llItem.setOnClickListener(v1 -> {
                    AppNavigator.getInstance().openUserHome(RoomUserScreenActivity.this, user.getUserId());
                });
            }
        };
        searchList.setAdapter(searchAdapter);
        searchList.setLayoutManager(new LinearLayoutManager(this));;

        ageLayout.setOnClickListener(v -> onAgeClick(v));
        cityLayout.setOnClickListener(v -> onCityClick(v));

        // 展示默认值
        genderText.setText(getString(
                filter.getSortType() == 0 ? R.string.app_common_female : R.string.app_common_male
        ));

        //筛选认证用户
        authText.setText(filter.getOnlineOnly() == null ? getString(R.string.app_home_user_screen_age_all)
                : (filter.getOnlineOnly() ? getString(R.string.app_common_certified) : getString(R.string.app_common_not_certified)));
        authText.setTextColor(filter.getOnlineOnly() == null ? 0xFF999999 : 0xFF242A38);
        // Maps the flag to the dialog status: null to -1, true to 1 and false to 2, so the dialog
        // reopens on the current choice.
        authStatus = filter.getOnlineOnly() == null ? -1 : (filter.getOnlineOnly() ? 1 : 2);

        //筛选真人
        realPersonText.setText(filter.getVerifiedOnly() == null ? getString(R.string.app_home_user_screen_age_all)
                : (filter.getVerifiedOnly() ? getString(R.string.app_common_certified) : getString(R.string.app_common_not_certified)));
        realPersonText.setTextColor(filter.getVerifiedOnly() == null ? 0xFF999999 : 0xFF242A38);
        realPersonStatus = filter.getVerifiedOnly() == null ? -1 : (filter.getVerifiedOnly() ? 1 : 2);

        //筛选地区
        cityText.setTextColor(TextUtils.isEmpty(filter.getProvince()) ? 0xFF999999 : 0xFF242A38);

        //筛选年龄
        ageText.setTextColor(filter.getMinAge() == null ? 0xFF999999 : 0xFF242A38);

        // Label cases: no province gives "all", a province alone gives the province, and both give
        // "Province-City", for example "A-B".
        if (TextUtils.isEmpty(filter.getProvince())) {
            cityText.setText(getString(R.string.app_home_user_screen_age_all));
        } else if (TextUtils.isEmpty(filter.getCity())) {
            cityText.setText(filter.getProvince());
        } else {
            cityText.setText(filter.getProvince().concat("-").concat(filter.getCity()));
        }
        // Any set minimum shows as "min~max", for example 18 and 25 give "18~25".
        if (filter.getMinAge() == null) {
            ageText.setText(getString(R.string.app_home_user_screen_age_all));
        } else {
            ageText.setText(StringFormatter.format("%d~%d", filter.getMinAge(), filter.getMaxAge()));
        }

        genderLayout.setOnClickListener(v -> onGenderClick(v));
        authLayout.setOnClickListener(v -> onAuthClick(v));
        realPersonLayout.setOnClickListener(v -> onRealPersonClick(v));

        cleanButton.setOnClickListener(v -> {
            clearSearchText(v);
        });

        // Every edit updates the screen. Empty text shows the hint, hides the clear button, stops
        // any live search and empties the results. Any other text hides the hint and starts a new
        // live search.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.e(TAG, "beforeTextChanged: s-->" + s.toString());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e(TAG, "onTextChanged: s-->" + s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                String trim = s.toString();
                Log.e(TAG, "afterTextChanged: s-->" + trim);
                if (TextUtils.isEmpty(trim)) {
                    hintSearchLayout.setVisibility(View.VISIBLE);
                    cleanButton.setVisibility(View.GONE);
                    cancelPendingSearch();
                    searchAdapter.clear();
                } else {
                    hintSearchLayout.setVisibility(View.GONE);
                    cleanButton.setVisibility(View.VISIBLE);
                    triggerSearch();

                }

            }
        });
        searchButton.setOnClickListener(v -> performSearch(v));
        resetButton.setOnClickListener(v -> onResetClick(v));
        confirmButton.setOnClickListener(v -> onConfirmClick(v));
    }

    /**
     * The flag true means female, so it maps to sort type 0, the same mapping initWindow uses for
     * the label.
     */
    @Override
    public void onWechatSelected(boolean isWechatSelected) {
        genderText.setText(getString(isWechatSelected ? R.string.app_common_female : R.string.app_common_male));
        filter.setSortType(isWechatSelected ? 0 : 1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves edits not yet confirmed so they survive recreation; initBeforeView reads them back
        // under the same key.
        outState.putParcelable(KEY_USER_SCREEN, filter);
    }

    private void cancelPendingSearch() {
        if (searchDisposable != null) {
            searchDisposable.dispose();
            // Nulling the field makes repeated calls do nothing.
            searchDisposable = null;
        }
    }

    private void clearSearchText(View v) {
        // Emptying the field triggers afterTextChanged, which cancels the live search and clears
        // the list.
        searchEditText.setText("");

    }

    private void showSearchResults(List<TUser> user) throws Exception {
        Log.d("TAG", "onViewCreated: 当前用户" + JSON.toJSONString(user));
        // A null list becomes empty, so the adapter is cleared rather than left with old rows.
        if (user == null) {
            user = new ArrayList<>();
        }
        searchAdapter.setData(user);
    }

    private void showUserResult(TUser user) throws Exception {
        // A null user changes nothing, so earlier rows stay visible.
        if (user != null) {
            TUser userInfo = SelfRepository.getInstance().getSelfUser();
            if (userInfo != null) {
                // A result with the same gender as the user is only logged, and it is not shown.
                // With no self user the check is skipped.
                if (user.getGender() == userInfo.getGender()) {
                    ServiceLocator.get(Logger.class).debug("该用户不存在!");
                    return;
                }
            }
            // The found user is the one row of the results, as in the code search; its row opens
            // the profile.
            showSearchResults(Collections.singletonList(user));
        }
    }

    // 点击搜索按钮
    public static void handleSearchClick(RoomUserScreenActivity roomUserScreenActivity, View v) {
        roomUserScreenActivity.performSearch(v);
    }

    /**
     * The search button's lookup. Text that Long.parseLong accepts, including a sign such as "-5",
     * is treated as a user ID with no minimum length, and a found user opens directly. Any other
     * text is searched as a one-item code list and the rows are shown. Each subscription ends with
     * the activity's destroy event.
     */
    private void performSearch(View v) {
        String content = searchEditText.getText().toString();
        if (TextUtils.isEmpty(content)) {
            return;
        } else {
            Long searchedUserId = 0L;
            boolean isNumber = false;
            try {
                searchedUserId = Long.valueOf(Long.parseLong((content)));
                isNumber = true;
            } catch (Exception ignore) {
            }
            if (!isNumber) {//按字符串搜索
                UserInfoRepository.getInstance().loadUsersByCodes(Arrays.asList(content))
                        .observeOn(SchedulerProvider.get())
                        .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(this::showSearchResultsAfterSearch, ServiceLocator.get(Logger.class)::error);

            } else {//搜索用户ID
                UserInfoRepository.getInstance().loadUser(searchedUserId)
                        .observeOn(SchedulerProvider.get())
                        .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(this::openUserDetailFromResult, ServiceLocator.get(Logger.class)::error);
            }

        }
    }

    // 输入变化时搜索，纯数字时至少6位才按用户ID搜索
    public final void triggerSearch() {
        // Cancelling first means only the latest input's result arrives. For example, when typing
        // "1234567": "1" to "12345" start nothing, "123456" loads user 123456, and "1234567"
        // cancels that and loads 1234567.
        cancelPendingSearch();
        String content = searchEditText.getText().toString();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        boolean isNumber = false;
        try {
            // Digit strings too long for a long fail to parse here, so they fall into the code
            // search.
            Long.parseLong(content);
            isNumber = true;
        } catch (Exception ignore) {
        }
        if (!isNumber) {
            searchDisposable = UserInfoRepository.getInstance().loadUsersByCodes(Arrays.asList(content))
                    .observeOn(SchedulerProvider.get())
                    .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(this::showSearchResults, ServiceLocator.get(Logger.class)::error);
            return;
        }
        // Numbers shorter than six digits start no search. The list is not cleared, so earlier
        // results stay.
        if (content.length() < 6) {
            return;
        }
        searchDisposable = UserInfoRepository.getInstance().loadUser(Long.parseLong(content))
                .observeOn(SchedulerProvider.get())
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::showUserResult, ServiceLocator.get(Logger.class)::error);
    }


    public final void showAgePicker() {
        // Both columns list the same age options, and index 0 means no limit, as applyAgeSelection
        // shows. The picker starts on 0,0 with five items visible.
        agePicker = new OptionsPickerBuilder(this, this::applyAgeSelection)
                .setOptionsSelectChangeListener(this::onAgeOptionChanged)
                .setItemVisibleCount(5)
                .setSelectOptions(0, 0)
                .build();
        // Non-linked mode lets each column scroll on its own; the third column is absent.
        agePicker.setNPicker(AgeOption.createAgeOptions(), AgeOption.createAgeOptions(), null);
        agePicker.show();
    }
    public final void showCityPicker() {
        // Province index 0 stands for all regions and city index 0 for the whole province, as
        // applyCitySelection shows. The picker starts on province 0, city 1.
        List<List<RegionOption>> cityOptions = RegionOption.buildCityOptions(true);
        List<RegionOption> provinceOptions = RegionOption.buildProvinceOptions(true);
        cityPicker = new OptionsPickerBuilder(this, (option1, option2, option3, v) ->
                applyCitySelection(provinceOptions, cityOptions, option1, option2, option3, v))
                .setContentTextSize(20)
                .setSelectOptions(0, 1)
                .isRestoreItem(true)
                .isCenterLabel(false)
                .setOutSideColor(0)
                .build();
        cityPicker.setPicker(provinceOptions, cityOptions);
        cityPicker.show();
    }

    private void applyAgeSelection(int option1, int option2, int option3, View v) {
        List<AgeOption> ageOptions = AgeOption.createAgeOptions();
        String label;
        // Cases: a first column of 0 gives "all" and no minimum; equal indexes give one label, for
        // example "25"; otherwise "a~b". The maximum is cleared only when the second column is 0.
        // onAgeOptionChanged keeps that column at 0 whenever the first is 0.
        if (option1 == 0) {
            label = getString(R.string.app_home_user_screen_age_all);
        } else if (option1 == option2) {
            label = ageOptions.get(option1).getLabel();
        } else {
            label = ageOptions.get(option1).getLabel() + "~" + ageOptions.get(option2).getLabel();
        }

        ageText.setText(label);
        filter.setMinAge(option1 == 0 ?  null : ageOptions.get(option1).getValue());
        filter.setMaxAge(option2 == 0 ? null : ageOptions.get(option2).getValue());
        ageText.setTextColor(filter.getMinAge() == null ? 0xFF999999 : 0xFF242A38);
    }

    private void onAgeOptionChanged(int option1, int option2, int option3) {
        // Keeps the second index at or above the first: (3,1) becomes (3,3), and any first index
        // of 0 resets to (0,0), so the maximum never falls below the minimum.
        agePicker.setSelectOptions(option1, option1 == 0 ? 0 : Math.max(option2, option1));
    }

    private void applyCitySelection(List<RegionOption> provinceOptions, List<List<RegionOption>> cityOptions, int option1, int option2, int option3, View v) {
        // Index 0 clears both fields. A city index of 0 keeps only the province. Otherwise
        // province and city are both set, except for the four named municipalities, whose city is
        // dropped and whose province is shown alone.
        if (option1 == 0) {
            selectedProvince = null;
            selectedCity = null;
            cityText.setText(getString(R.string.app_home_user_screen_age_all));
        } else if (option2 == 0) {
            selectedProvince = provinceOptions.get(option1).getName();
            cityText.setText(selectedProvince);
            selectedCity = null;
        } else {
            selectedProvince = provinceOptions.get(option1).getName();
            if (selectedProvince.contains(getString(R.string.app_user_home_city_beijing))
                    || selectedProvince.contains(getString(R.string.app_user_home_city_shanghai))
                    || selectedProvince.contains(getString(R.string.app_user_home_city_chongqing))
                    || selectedProvince.contains(getString(R.string.app_user_home_city_tianjin))) {
                cityText.setText(selectedProvince);
                selectedCity = null;
            } else {
                selectedCity = cityOptions.get(option1).get(option2).getName();
                cityText.setText(selectedProvince + "-" + selectedCity);
            }
        }
        // The filter is written after every branch, so a null value clears that part of the
        // filter.
        filter.setProvince(selectedProvince);
        filter.setCity(selectedCity);
        cityText.setTextColor(TextUtils.isEmpty(filter.getProvince()) ? 0xFF999999 : 0xFF242A38);
    }


    // 从搜索结果打开用户主页
    private void openUserDetailFromResult(TUser user) throws Exception {
        // A null user does nothing, and the screen stays as it was.
        if (user != null) {
            TUser userInfo = SelfRepository.getInstance().getSelfUser();
            if (userInfo != null) {
                // Same gender rule as showUserResult: same-gender results are only logged, and the
                // check is skipped when the self user is null.
                if (user.getGender() == userInfo.getGender()) {
                    ServiceLocator.get(Logger.class).debug("该用户不存在!");
                    return;
                }
            }

            AppNavigator.getInstance().openUserHome(this, user.getUserId());
        }
    }

    // 展示搜索结果
    private void showSearchResultsAfterSearch(List<TUser> user) throws Exception {
        Log.d("TAG", "onViewCreated: 当前用户" + JSON.toJSONString(user));
        // Same null handling as showSearchResults, used for results from the search button.
        if (user == null) {
            user = new ArrayList<>();
        }
        searchAdapter.setData(user);
    }

    public final void showGenderDialog(boolean isChecked, String text1, String text2) {
        FragmentManager fm = getSupportFragmentManager();
        // Checking the tag first keeps a quick double tap from stacking two dialogs. showNow
        // commits at once, so the tag can be found right after.
        Fragment fragment = fm.findFragmentByTag(TAG_PHONE_WECHAT);
        if (fragment == null) {
            PhoneAndWeixinDialog.newInstance(isChecked, text1, text2)
                    .showNow(getSupportFragmentManager(), TAG_PHONE_WECHAT);
        }
    }

    public final void showRealPersonDialog(int checkedItem, String gainStatus, String lostStatus) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(TAG_REAL_PERSON);
        if (fragment == null) {
            // The current status is passed so the dialog opens on the current choice, with "all"
            // as the option alongside the two states.
            DoubleChoiceDialog.newInstance(checkedItem, getString(R.string.app_home_user_screen_age_all), gainStatus, lostStatus)
                    .showNow(getSupportFragmentManager(), TAG_REAL_PERSON);
        }
    }

    public final void showAuthDialog(int checkedItem, String gainStatus, String lostStatus) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(TAG_IS_AUTHENTICATION);
        if (fragment == null) {
            DoubleChoiceDialog.newInstance(checkedItem, getString(R.string.app_home_user_screen_age_all), gainStatus, lostStatus)
                    .showNow(getSupportFragmentManager(), TAG_IS_AUTHENTICATION);
        }
    }

    public final void updateAuthText(int checkedItem){
        // The inverse of the mapping in initWindow: 1 sets true, 2 sets false, and anything else,
        // such as -1, sets null and the "all" label.
        switch (checkedItem) {
            case 1:
                filter.setOnlineOnly(true);
                authText.setText(R.string.app_common_certified);
                break;
            case 2:
                filter.setOnlineOnly(false);
                authText.setText(R.string.app_common_not_certified);
                break;
            default:
                filter.setOnlineOnly(null);
                authText.setText(R.string.app_home_user_screen_age_all);
                break;
        }
        authText.setTextColor(filter.getOnlineOnly() == null ? 0xFF999999 : 0xFF242A38);
    }

    public final void updateRealPersonText(int checkedItem){
        switch (checkedItem) {
            case 1:
                filter.setVerifiedOnly(true);
                realPersonText.setText(R.string.app_common_certified);
                break;
            case 2:
                filter.setVerifiedOnly(false);
                realPersonText.setText(R.string.app_common_not_certified);
                break;
            default:
                filter.setVerifiedOnly(null);
                realPersonText.setText(getString(R.string.app_home_user_screen_age_all));
                break;
        }
        realPersonText.setTextColor(filter.getVerifiedOnly() == null ? 0xFF999999 : 0xFF242A38);
    }

    @Override
    public void onChoiceSelected(DoubleChoiceDialog dialog, int checkedItem) {
        // Both choice dialogs share this callback, so the fragment tag decides which status and
        // filter field the choice updates.
        String tag = dialog.getTag();
        if (tag.equals(TAG_IS_AUTHENTICATION)) {
            authStatus = checkedItem;
            updateAuthText(checkedItem);
        } else if (tag.equals(TAG_REAL_PERSON)) {
            realPersonStatus = checkedItem;
            updateRealPersonText(checkedItem);
        }
    }

    /**
     * Builds the launch extras this screen needs; initBeforeView reads them under the same key.
     */
    public static Bundle createArgs(FilterParams filterParams) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_USER_SCREEN, filterParams);
        return args;
    }
}

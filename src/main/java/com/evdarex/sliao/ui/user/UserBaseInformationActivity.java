/*
 * Shows a read-only profile for the user whose id arrives in the launching intent or the saved
 * state. initBeforeView reads the id, and initWindow finds the views, hides the region rows, sets
 * up a wrapping tag list and then starts loadUserInfo. That call zips the user record with its
 * extended info and passes the pair, on the main thread, through bindUserPair to showUserInfo,
 * which fills each row. The id is written back in onSaveInstanceState so a recreated activity
 * reloads the same user, and the system back action reports RESULT_OK with userEdit set to false.
 */
package com.evdarex.sliao.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.Logger;
import app.common.DicUtils;
import app.inject.ServiceLocator;
import app.model2.DicSelections;
import app.model2.NamePair;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.db.entity.TUserExtendInfo;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import schedulers.SchedulerProvider;

import app.time.DateFormatter;

import adapter.BaseRadioAdapter;

import java.util.Collections;
import java.util.List;

import app.user2.SelfRepository;
import app.user2.UserInfoRepository;

import dispose.AutoDisposeHelper;

import io.reactivex.Single;

public class UserBaseInformationActivity extends BaseActivity {

    /**
     * Key for the user id in both the launching extras and the saved-state bundle; the class-name
     * prefix keeps it apart from other extras.
     */
    public static final String EXTRA_USER_ID = UserBaseInformationActivity.class.getName() + ".userId";

    public CustomActionBar actionBar;
    public TextView nicknameView;
    public TextView genderView;
    public TextView birthdayView;
    public LinearLayout regionLayout;//地区
    public View regionLine;
    public TextView regionView;
    public TextView innerMonologueView;//内心独白
    public TextView hometownView;   //家乡
    public TextView occupationView; //职业
    public TextView heightView;     //身高
    public TextView weightView;     //体重
    public TextView charmPartView;  //魅力部位
    public TextView yearIncomeView;  //年收入
    public TextView educationView; //学历
    public TextView emotionStateView;//情感
    public TextView heartBeatTypeView; //心动类型

    public TextView myBodyView;
    public TextView bodyView;


    public RecyclerView personalitySignList;   //个性标签
    public TextView  personalitySignView;

    public TextView liveSituationView; //生活状况
    public TextView trialMarriageView;
    public TextView acceptAppointmentView;
    public TextView haveResidenceView;//购房
    public TextView haveCarView;//购车
    public TextView haveDrinkView;//饮酒
    public TextView haveSmokingView;//吸烟
    /**
     * Id of the profile being shown; set in initBeforeView, before any view exists, and saved
     * across recreation.
     */
    public long userId;
    /**
     * Adapter for the personality tags, created in initWindow and refilled by showUserInfo.
     */
    public BaseRadioAdapter<NamePair, BaseViewHolder> signAdapter;

    @Override
    public int getContentLayoutId(){
        return R.layout.app_activity_user_base_information;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // On first launch the id comes from the intent extras, after recreation from the bundle
        // written in onSaveInstanceState; Bundle.getLong gives 0 when the key is absent.
        Bundle args = savedInstanceState==null?getIntent().getExtras():savedInstanceState;
        userId = args.getLong(EXTRA_USER_ID);
    }

    @Override
    public void initWindow(Bundle savedInstanceState){
        super.initWindow(savedInstanceState);

        //初始化控件
        initView();

        // The action bar's back button goes to onBackClick, which finishes directly rather than
        // going through onBackPressed.
        actionBar.setBackClickListener(this::onBackClick);

        // Region rows start hidden; showUserInfo reveals them only when the signed-in user's
        // gender is 0.
        regionLayout.setVisibility(View.GONE);
        regionLine.setVisibility(View.GONE);

        // Each tag cell shows only the first part of its NamePair.
        signAdapter = new BaseRadioAdapter<NamePair, BaseViewHolder>(R.layout.app_item_user_home_sign_txt) {
            @Override
            public void convert(BaseViewHolder helper, NamePair item) {
                helper.setText(R.id.tv_user_sign, item.getFirst());
            }
        };
        // Row direction with wrapping lays the tags out left to right and moves them onto a new
        // line when the width runs out, with items aligned to the start.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        flexboxLayoutManager.canScrollVertically();
        flexboxLayoutManager.setFlexDirection(0);
        flexboxLayoutManager.setFlexWrap(1);
        flexboxLayoutManager.setAlignItems(0);
        flexboxLayoutManager.setJustifyContent(0);
        flexboxLayoutManager.setAlignItems(0);
        personalitySignList.setLayoutManager(flexboxLayoutManager);
        personalitySignList.setAdapter(signAdapter);
        // Loading starts only after the adapter is attached, so the tag list can take data as soon
        // as it arrives.
        loadUserInfo();
    }

    /**
     * Every field must be assigned here before the rest of initWindow touches it.
     */
    private void initView() {
        actionBar = findViewById(R.id.actionbar);
        nicknameView = findViewById(R.id.tv_nickname);
        genderView = findViewById(R.id.tv_gender);
        birthdayView = findViewById(R.id.tv_birthday);
        regionLayout = findViewById(R.id.ll_region);
        regionLine = findViewById(R.id.vw_line_region);
        regionView = findViewById(R.id.tv_region);
        innerMonologueView = findViewById(R.id.tv_inner_monologue);
        hometownView = findViewById(R.id.tv_hometown);  //家乡
        occupationView = findViewById(R.id.tv_occupation);//职业
        heightView = findViewById(R.id.tv_height);//身高
        weightView = findViewById(R.id.tv_weight);//体重
        bodyView = findViewById(R.id.tv_body);
        charmPartView = findViewById(R.id.tv_charm_part);//魅力部位
        yearIncomeView = findViewById(R.id.tv_year_income);//年收入
        educationView = findViewById(R.id.tv_education);//教育程度
        emotionStateView = findViewById(R.id.tv_emotion_state);//情感状态
        heartBeatTypeView = findViewById(R.id.tv_heart_beat_type);//心动类型
        myBodyView = findViewById(R.id.tv_my_body);
        personalitySignList = findViewById(R.id.rv_personality_sign);//个性标签
        personalitySignView = findViewById(R.id.tv_personality_sign);
        liveSituationView = findViewById(R.id.tv_live_situation);//生活状况
        trialMarriageView = findViewById(R.id.tv_trial_marriage);
        acceptAppointmentView = findViewById(R.id.tv_accept_appointment);
        haveResidenceView = findViewById(R.id.tv_have_residence);//购房
        haveCarView = findViewById(R.id.tv_have_car);//购车
        haveDrinkView = findViewById(R.id.tv_have_drink);//饮酒
        haveSmokingView = findViewById(R.id.tv_have_smoking);//吸烟
    }

    /**
     * Called once from initWindow; the user and extend-info requests run together and the screen
     * is updated in a single pass.
     */
    public final void loadUserInfo(){
        // zip emits once both sources have emitted. A field whose new value is null keeps the text
        // it was given earlier. The subscription is disposed with this activity's lifecycle.
        Single
                .zip(
                        UserInfoRepository.getInstance().loadUser(userId),
                        UserInfoRepository.getInstance().loadExtendInfos(Collections.singletonList(userId)),
                        Pair::new
                )
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::bindUserPair, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Most rows are written only when their value is non-null or non-empty, so a missing value
     * leaves the text already in the view; the nickname, gender, birthday and tag rows are set on
     * every call.
     */
    public final void showUserInfo(TUser user, TUserExtendInfo extendInfo) {
        //标题
        actionBar.setStyle(user.getNickName());

        //内心独白
        if (!TextUtils.isEmpty(user.getSign())) {
            innerMonologueView.setText(user.getSign());
        }

        //昵称
        nicknameView.setText(user.getNickName());

        //性别
        if (user.getGender() == 0) {
            // Gender 0 is shown as female and 1 as male; any other value shows unknown and leaves
            // myBodyView unchanged.
            genderView.setText(getString(R.string.app_common_female));
            myBodyView.setText(R.string.app_mine_edit_info_heart_my_beat_type);
        } else if (user.getGender() == 1) {
            genderView.setText(getString(R.string.app_common_male));
            myBodyView.setText(R.string.app_mine_edit_info_heart_beat_type);
        } else {
            genderView.setText(getString(R.string.app_mine_edit_info_unknown));
        }

        //生日
        if (user.getBirthday() != null) {
            // The birthday is formatted with the pattern held in the app_common_date_format
            // string.
            birthdayView.setText(DateFormatter.format(user.getBirthday(),
                    getString(R.string.app_common_date_format)));
        } else {
            birthdayView.setText(R.string.app_activity_user_base_information);
        }

        //职业
        if (user.getJob() != null) {
            occupationView.setText(user.getJob());
        }

        // Read on every call; when no signed-in user is available the region rows stay hidden.
        TUser selfUser = SelfRepository.getInstance().getSelfUser(); //自己是否为女性
        //地区
        if (selfUser != null && selfUser.getGender() == 0) {
            regionLayout.setVisibility(View.VISIBLE);
            regionLine.setVisibility(View.VISIBLE);
            // An extend info without a city leaves the region row visible with its earlier text.
            if (extendInfo != null && extendInfo.getCity() != null) {
                regionView.setText(extendInfo.getCity()); //现在所在地
            }
        }

        if (extendInfo != null) {
            //家乡
            if (extendInfo.getHometown() != null) {
                hometownView.setText(extendInfo.getHometown());
            }

            // The attribute data is turned into dictionary selections; a null result skips all the
            // rows below, and otherwise each non-null selection supplies the display name for the
            // one row on its line, so check a pairing before moving it.
            DicSelections selections = DicUtils.buildDicSet(extendInfo.getAttributes());
            if (selections != null) {
                if (selections.getGenderDic() != null) {  //身高
                    heightView.setText(selections.getGenderDic().getName());
                }
                if (selections.getRegionDic() != null) {    //体重
                    weightView.setText(selections.getRegionDic().getName());
                }
                if (selections.getCareerDic() != null) {
                    bodyView.setText(selections.getCareerDic().getName());
                }
                if (selections.getHeightDic() != null) {   //魅力部位
                    charmPartView.setText(selections.getHeightDic().getName());
                }
                if (selections.getIncomeDic() != null) {   //年收入
                    yearIncomeView.setText(selections.getIncomeDic().getName());
                }
                if (selections.getEducationDic() != null) {   //学历
                    educationView.setText(selections.getEducationDic().getName());
                }
                if (selections.getZodiacDic() != null) {   //情感
                    emotionStateView.setText(selections.getZodiacDic().getName());
                }
                if (selections.getSmokeDic() != null) {   //心动类型
                    heartBeatTypeView.setText(selections.getSmokeDic().getName());
                }
                if (selections.getHobbyDic() != null) {   //生活状况
                    liveSituationView.setText(selections.getHobbyDic().getName());
                }
                if (selections.getEthnicDic() != null) {
                    trialMarriageView.setText(selections.getEthnicDic().getName());
                }
                if (selections.getMarriageDic() != null) {
                    acceptAppointmentView.setText(selections.getMarriageDic().getName());
                }
                if (selections.getEmotionDic() != null) {   //购房
                    haveResidenceView.setText(selections.getEmotionDic().getName());
                }
                if (selections.getLanguageDic() != null) {   //购车
                    haveCarView.setText(selections.getLanguageDic().getName());
                }
                if (selections.getPetDic() != null) {   //饮酒
                    haveDrinkView.setText(selections.getPetDic().getName());
                }
                if (selections.getDrinkDic() != null) {   //是否抽烟
                    haveSmokingView.setText(selections.getDrinkDic().getName());
                }
            }
        }

        //个性标签
        if (extendInfo != null && extendInfo.getTags() != null && !extendInfo.getTags().isEmpty()) { //个性标签
            // With at least one tag the placeholder text is hidden and the chip list shown; null
            // or empty tags take the else branch and show the placeholder instead.
            personalitySignView.setVisibility((View.GONE));
            personalitySignList.setVisibility(View.VISIBLE);
            List<NamePair> list = DicUtils.buildItemList(extendInfo.getTags());
            // setList replaces the adapter's items, so a reload shows only the new tags.
            signAdapter.setList(list);
        } else {
            personalitySignView.setVisibility((View.VISIBLE));
            personalitySignList.setVisibility(View.GONE);
        }
    }

    private void bindUserPair(Pair<TUser, List<TUserExtendInfo>> pair) throws Exception {
        // The extend-info request was made for a single id, so the first entry is this user's; the
        // list must hold at least one entry.
        showUserInfo(pair.first, pair.second.get(0));
    }

    @Override
    public void onBackPressed() {
        // The caller receives RESULT_OK with userEdit false on this path.
        Intent intent = new Intent();
        intent.putExtra("userEdit",false);
        setResult(RESULT_OK,intent);
        super.onBackPressed();
    }

    /**
     * Static entry that forwards to the given activity's onBackClick; the view argument is passed
     * along unused.
     */
    public static void handleBackClick(UserBaseInformationActivity userBaseInformationActivity, View ignored) {
        userBaseInformationActivity.onBackClick(ignored);
    }

    private void onBackClick(View ignored) {
        // Calling finish() here skips onBackPressed, so this path sets no activity result.
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key initBeforeView reads, so a recreated activity loads the same
        // profile.
        outState.putLong(EXTRA_USER_ID, userId);
    }
}

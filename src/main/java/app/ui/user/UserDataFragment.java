/*
 * Shows a user's profile details: a wrapped list of base-info rows, colored personality tags, an
 * editable remark and a four-column wall of received gifts. The user id comes from the fragment
 * arguments in onCreate. onViewCreated binds the views, builds the three adapters, and loads the
 * gift wall and the first remark once. onResume reloads the user info and the remark on every
 * resume. Each load is an RxJava chain observed on the main thread and tied to the lifecycle
 * through AutoDispose, so its subscription ends at the bound lifecycle event. Tapping a gift
 * fetches its price details and opens a detail dialog.
 */
package app.ui.user;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.db.entity.TUserExtendInfo;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.UserRemarkBean;
import com.evdarex.sliao.ui.widget.ChildClickableLinearLayout;
import com.evdarex.sliao.util.ViewUtils;
import com.xiayueapp.love.R;

import app.api.StartStopCallback;
import app.api.Logger;
import base.BaseFragment;
import app.chat.input.GiftDetailDialog;
import app.common.DicUtils;
import app.bean.UserBaseInfo;
import app.dialog.InputDialog;
import text.StringFormatter;
import app.inject.ServiceLocator;
import app.model2.DicSelections;
import app.model2.GiftList;
import app.model2.GiftPriceInfo;
import app.model2.NamePair;
import com.blankj.utilcode.util.StringUtils;
import app.user2.SelfRepository;
import app.user2.UserRepository;
import app.user2.UserInfoRepository;
import app.util.DensityUtils;
import app.util.ImageLoader;
import app.util.SpannableTextBuilder;
import app.util.ThrottleClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.uber.autodispose.AutoDispose;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserDataFragment extends BaseFragment {
    /**
     * Argument key for the viewed user's id, written by newInstance and read in onCreate.
     */
    private static final String KEY_USER_ID = "user_id";
    /**
     * Id of the profile shown; it is 0 if the argument was absent, because Bundle.getLong defaults
     * to 0.
     */
    public long userId;
    public TextView giftWallTitleView;
    public RecyclerView redGiftList;
    public LinearLayout personalitySignLayout;
    public RecyclerView baseInfoList;
    public RecyclerView personalitySignList;
    public ChildClickableLinearLayout baseInfoLayout;
    public TextView personalitySignView;
    public TextView signView;
    public LinearLayout signLayout;
    public LinearLayout remarkLayout;
    public BaseQuickAdapter<UserBaseInfo, BaseViewHolder> userBaseInfoAdapter;
    public BaseQuickAdapter<NamePair, BaseViewHolder> signAdapter;
    /**
     * Reused buffer for base-info rows; showUserInfo clears and refills it on each call before
     * handing it to userBaseInfoAdapter.
     */
    public final List<UserBaseInfo> userBaseInfoList = new ArrayList<>();
    public TextView remarkView;
    public BaseQuickAdapter<GiftList.GiftSlot, BaseViewHolder> giftWallAdapter;

    /**
     * Stores the id in the arguments bundle, which the framework restores with the fragment after
     * recreation, unlike a constructor field.
     */
    public static UserDataFragment newInstance(long userId) {
        UserDataFragment fragment = new UserDataFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.app_fragment_user_data;
    }

    @Nullable
    @Override
    public View getHeaderView() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws IllegalStateException when the fragment was created without
        // arguments, so instances must come from newInstance.
        Bundle args = requireArguments();
        userId = args.getLong(KEY_USER_ID);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not once, so profile data and remark are fetched again each time
        // the fragment comes back to the foreground; the views are already bound, because
        // onViewCreated precedes onResume.
        loadUserInfo();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        signView = (TextView) findView(R.id.tv_user_sign);
        signLayout = (LinearLayout) findView(R.id.ll_user_sign_txt);
        remarkLayout = (LinearLayout) findView(R.id.ll_user_remark_txt);
        baseInfoList = (RecyclerView) findView(R.id.rv_user_base_info);
        personalitySignView = (TextView) findView(R.id.tv_personality_sign);
        baseInfoLayout = (ChildClickableLinearLayout) findView(R.id.ll_user_base_info);
        personalitySignList = (RecyclerView) findView(R.id.rv_personality_sign);
        personalitySignLayout = (LinearLayout) findView(R.id.ll_personality_sign);
        redGiftList = (RecyclerView) findView(R.id.rv_red_gift);
        giftWallTitleView = (TextView) findView(R.id.tv_gift_wall_title);
        remarkView = (TextView) findView(R.id.tv_user_remark);

        baseInfoLayout.setChildClickable(false);
        baseInfoLayout.setOnClickListener(new ViewClickListener());
        remarkLayout.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View view) {
                InputDialog inputDialog = new InputDialog();
                inputDialog.setTitle("修改备注");
                inputDialog.setListener(new InputDialog.OnInputConfirmListener() {
                    @Override
                    public void onInputConfirm(InputDialog dialog) {
                        String input = dialog.getInputText();
                        // Empty input shows a prompt and returns without dismissing, so the dialog
                        // stays open for another try.
                        if (input.isEmpty()) {
                            ServiceLocator.get(Logger.class).showShort(R.string.app_login_dialog_please_enter);
                            return;
                        }
                        // Sends the new remark for this user. The shown text is updated and the
                        // dialog closed only when a non-null map comes back; on error the failure
                        // is logged and the dialog stays open.
                        UserInfoRepository.getInstance().getRemarkMap(getUserId(UserDataFragment.this), input)
                                .observeOn(AndroidSchedulers.mainThread())
                                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(UserDataFragment.this, Lifecycle.Event.ON_DESTROY)))
                                .subscribe( map -> {
                                    if (map != null) {
                                        getRemarkView(UserDataFragment.this).setText(input);
                                        dialog.dismiss();
                                    }
                                }, ServiceLocator.get(Logger.class)::error);
                    }

                    @Override
                    public void onInputCancel(InputDialog dialog) {
                        dialog.dismiss();
                    }
                });
                inputDialog.show(UserDataFragment.this.getParentFragmentManager(), "MyInputDialog1");
            }
        });
        // First remark fetch. bindInitialRemark leaves the text unchanged on a null bean, while
        // the fetch in loadUserInfo clears it.
        UserInfoRepository.getInstance().getUserRemark(userId).observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(UserDataFragment.this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::bindInitialRemark, ServiceLocator.get(Logger.class)::error);

        // Renders each base-info row as one spannable line: a dimmed title, then white content,
        // with a leading image when imageDate is non-zero. Rows built without setImageDate, such
        // as the career and height dictionary entries, keep imageDate 0 and take the text-only
        // branch.
        userBaseInfoAdapter = new BaseQuickAdapter<UserBaseInfo, BaseViewHolder>(R.layout.app_item_user_home_sign_txt) {
            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            public void convert(@NonNull BaseViewHolder holder, UserBaseInfo userBaseInfoBean) {
                if (userBaseInfoBean == null || userBaseInfoBean.getTitle() == null || userBaseInfoBean.getImageDate() == 0) {
                    SpannableTextBuilder.with((TextView) holder.getView(R.id.tv_user_sign)).append("  " + userBaseInfoBean.getTitle()).setForegroundColor(Color.parseColor("#99FFFFFF")).append(" " + userBaseInfoBean.getContent()).setForegroundColor(Color.parseColor("#FFFFFF")).create();
                } else {
                    SpannableTextBuilder.with((TextView) holder.getView(R.id.tv_user_sign)).appendImage(userBaseInfoBean.getImageDate(), 1).append("  " + userBaseInfoBean.getTitle()).setForegroundColor(Color.parseColor("#99FFFFFF")).append(" " + userBaseInfoBean.getContent()).setForegroundColor(Color.parseColor("#FFFFFF")).create();
                }
                Log.e("TAG", "-----userBaseInfoBean-->" + userBaseInfoBean);
            }
        };
        // Flexbox set to row direction with wrapping, and items packed at the start, so rows flow
        // left to right and break onto new lines.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(requireContext());
        flexboxLayoutManager.canScrollVertically();
        flexboxLayoutManager.setFlexDirection(0);
        flexboxLayoutManager.setFlexWrap(1);
        flexboxLayoutManager.setAlignItems(0);
        flexboxLayoutManager.setJustifyContent(0);
        flexboxLayoutManager.setAlignItems(0);
        baseInfoList.setLayoutManager(flexboxLayoutManager);
        baseInfoList.setAdapter(userBaseInfoAdapter);

        // Each tag's second value is a color string used for both text and background;
        // Color.parseColor throws IllegalArgumentException if it is not a valid color.
        signAdapter = new BaseQuickAdapter<NamePair, BaseViewHolder>(R.layout.app_item_user_home_sign_txt) {
            @Override
            public void convert(@NonNull BaseViewHolder holder, NamePair bean) {
                TextView item = holder.getView(R.id.tv_user_sign);
                item.setText(bean.getFirst());
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(Color.parseColor(bean.getSecond()));
                gradientDrawable.setCornerRadius(DensityUtils.dpToPx(25.0F));
                // Drawable alpha runs from 0 to 255, so 18 gives about 7% opacity: a faint tint of
                // the tag color behind full-color text.
                gradientDrawable.setAlpha(18);
                item.setBackground(gradientDrawable);
                item.setTextColor(Color.parseColor(bean.getSecond()));
            }
        };
        // Same wrapping row layout as the base-info list, used for the personality tags.
        FlexboxLayoutManager flexboxLayoutManagerDic = new FlexboxLayoutManager(requireContext());
        flexboxLayoutManagerDic.canScrollVertically();
        flexboxLayoutManagerDic.setFlexDirection(0);
        flexboxLayoutManagerDic.setFlexWrap(1);
        flexboxLayoutManagerDic.setAlignItems(0);
        flexboxLayoutManagerDic.setJustifyContent(0);
        flexboxLayoutManagerDic.setAlignItems(0);
        personalitySignList.setLayoutManager(flexboxLayoutManagerDic);
        personalitySignList.setAdapter(signAdapter);

        // Four gift slots per row.
        redGiftList.setLayoutManager(new GridLayoutManager(requireActivity(), 4));
        giftWallAdapter = new BaseQuickAdapter<GiftList.GiftSlot, BaseViewHolder>(R.layout.app_item_gift_wall) {
            @Override
            public void convert(@NonNull BaseViewHolder holder, GiftList.GiftSlot giftSlot) {
                ImageView giftImg = holder.getView(R.id.iv_gift);
                if (giftSlot.getGift() == null) {
                    return;
                }
                holder.setText(R.id.tv_gift_name, giftSlot.getGift().getName());
                holder.setText(R.id.tv_gift_num, StringFormatter.format("x%d", giftSlot.getCount()));
                ImageLoader.getInstance().loadImage(getContext(), giftSlot.getGift().getIcon(), giftImg, 0, null);
                // Zero-count slots are drawn faded at 30% alpha, with a grey name and no count.
                // Other slots restore full alpha, dark text and the count; both branches set every
                // property because item views are recycled between slots.
                if (giftSlot.getCount() == 0) {
                    ViewUtils.setFilterMode(giftImg, 3);
                    giftImg.setAlpha(0.3f);
                    holder.setTextColor(R.id.tv_gift_name, Color.parseColor("#999999"));
                    holder.setVisible(R.id.tv_gift_num, false);
                } else {
                    ViewUtils.setFilterMode(giftImg, 0);
                    giftImg.setAlpha(1f);
                    holder.setTextColor(R.id.tv_gift_name, Color.parseColor("#333333"));
                    holder.setVisible(R.id.tv_gift_num, true);
                }
            }
        };
        giftWallAdapter.setOnItemClickListener(this::onGiftItemClick);
        redGiftList.setAdapter(giftWallAdapter);
        loadGiftWall();
    }

    public static void consumeClick(View view) {
    }

    public static void onEmptyClick(View view) {
        consumeClick(view);
    }

    /**
     * Fetches price details for the tapped gift's id, then opens the detail dialog with the slot's
     * count. The loading service's onStop is called before the request and its onStart in
     * doFinally through hideLoading, which runs on success, on error or on disposal.
     */
    private void onGiftItemClick(BaseQuickAdapter adapter, View view, int position) {
        GiftList.GiftSlot giftBean = giftWallAdapter.getItem(position);
        final StartStopCallback loadingService = ServiceLocator.get(StartStopCallback.class);
        loadingService.onStop();
        UserRepository.getInstance().getGifts(Collections.singletonList(giftBean.getGift().getGiftId()))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> hideLoading())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(list -> onGiftDetailsLoaded(giftBean, list), ServiceLocator.get(Logger.class)::error);
    }


    /**
     * Calls onStart on the loading service; used as the doFinally step of the gift detail request.
     */
    public static void hideLoading() {
        final StartStopCallback loadingService = ServiceLocator.get(StartStopCallback.class);
        loadingService.onStart();
    }

    /**
     * Only the first price entry is used, since exactly one gift id was requested.
     */
    private void onGiftDetailsLoaded(GiftList.GiftSlot gift, List<GiftPriceInfo> list) {
        showGiftDialog(list.get(0), gift.getCount());
    }

    /**
     * Rebuilds the base-info rows from the user and the first extended-info record in a fixed
     * order: age, job, hometown, city, then attributes derived from the dictionary. Each row is
     * added only when its source value is non-null. The tag section is then shown or hidden.
     */
    public final void showUserInfo(Pair<TUser, List<TUserExtendInfo>> userInfo) {
        TUser user = userInfo.first;
        userBaseInfoList.clear();

        // The age row depends on a birthday being present, but its content is the user's age
        // formatted with the age string.
        if (user.getBirthday() != null) {
            UserBaseInfo baseInfoBean = new UserBaseInfo();
            baseInfoBean.setTitle(getString(R.string.app_user_home_user_age));
            baseInfoBean.setImageDate(R.mipmap.app_birthday);
            baseInfoBean.setContent(StringFormatter.format(getString(R.string.app_common_format_age), user.getAge()));
            userBaseInfoList.add(baseInfoBean);
        }
        if (user.getJob() != null) {
            UserBaseInfo baseInfoBean = new UserBaseInfo();
            baseInfoBean.setTitle(getString(R.string.app_user_home_user_job));
            baseInfoBean.setImageDate(R.mipmap.app_zhiye);
            baseInfoBean.setContent(user.getJob());
            userBaseInfoList.add(baseInfoBean);
        }
        TUserExtendInfo details = userInfo.second.get(0);
        if (details != null) {
            if (details.getHometown() != null) {
                UserBaseInfo baseInfoBean = new UserBaseInfo();
                baseInfoBean.setTitle(getString(R.string.app_user_home_user_hometown));
                baseInfoBean.setImageDate(R.mipmap.app_adress);
                baseInfoBean.setContent(details.getHometown());
                userBaseInfoList.add(baseInfoBean);
            }

            TUser self = SelfRepository.getInstance().getSelfUser();
            // The city row appears only when the viewing user (not the profile owner) has gender 0
            // and the owner's city is set.
            if (self != null && self.getGender() == 0 && details.getCity() != null) {
                UserBaseInfo baseInfoBean = new UserBaseInfo();
                baseInfoBean.setTitle(getString(R.string.app_user_home_user_city));
                baseInfoBean.setImageDate(R.mipmap.app_adress);
                baseInfoBean.setContent(details.getCity());
                userBaseInfoList.add(baseInfoBean);
            }

            // The owner's attributes are turned into dictionary selections; a null result skips
            // every dictionary row.
            final DicSelections dic = DicUtils.buildDicSet(details.getAttributes());
            if (dic != null) {
                if (dic.getGenderDic() != null) {
                    UserBaseInfo baseInfoBean = new UserBaseInfo();
                    baseInfoBean.setTitle(getString(R.string.app_user_home_user_height));
                    baseInfoBean.setImageDate(R.mipmap.app_height);
                    baseInfoBean.setContent(dic.getGenderDic().getName());
                    userBaseInfoList.add(baseInfoBean);
                }
                if (dic.getRegionDic() != null) {
                    UserBaseInfo baseInfoBean = new UserBaseInfo();
                    baseInfoBean.setTitle(getString(R.string.app_user_home_user_weight));
                    baseInfoBean.setImageDate(R.mipmap.app_weight);
                    baseInfoBean.setContent(dic.getRegionDic().getName());
                    userBaseInfoList.add(baseInfoBean);
                }
                if (dic.getCareerDic() != null) {
                    UserBaseInfo baseInfoBean = new UserBaseInfo();
                    baseInfoBean.setTitle(getString(R.string.app_user_home_user_body));
                    baseInfoBean.setContent(dic.getCareerDic().getName());
                    userBaseInfoList.add(baseInfoBean);
                }
                if (dic.getHeightDic() != null) {
                    UserBaseInfo baseInfoBean = new UserBaseInfo();
                    baseInfoBean.setTitle(getString(R.string.app_user_home_user_charm_part));
                    baseInfoBean.setContent(dic.getHeightDic().getName());
                    userBaseInfoList.add(baseInfoBean);
                }
                if (dic.getIncomeDic() != null) {
                    UserBaseInfo baseInfoBean = new UserBaseInfo();
                    baseInfoBean.setTitle(getString(R.string.app_user_home_user_year_income));
                    baseInfoBean.setImageDate(R.mipmap.app_dollar);
                    baseInfoBean.setContent(dic.getIncomeDic().getName());
                    userBaseInfoList.add(baseInfoBean);
                }
                if (dic.getEducationDic() != null) {
                    UserBaseInfo baseInfoBean = new UserBaseInfo();
                    baseInfoBean.setTitle(getString(R.string.app_user_home_user_education));
                    baseInfoBean.setImageDate(R.mipmap.app_vector);
                    baseInfoBean.setContent(dic.getEducationDic().getName());
                    userBaseInfoList.add(baseInfoBean);
                }
                if (dic.getZodiacDic() != null) {
                    UserBaseInfo baseInfoBean = new UserBaseInfo();
                    baseInfoBean.setTitle(getString(R.string.app_user_home_user_love_state));
                    baseInfoBean.setImageDate(R.mipmap.app_my_self_love);
                    baseInfoBean.setContent(dic.getZodiacDic().getName());
                    userBaseInfoList.add(baseInfoBean);
                }
                if (dic.getSmokeDic() != null) {
                    UserBaseInfo baseInfoBean = new UserBaseInfo();
                    // The title depends on the profile owner's gender: gender 0 picks the
                    // my-beat-type string, any other value the beat-type string.
                    baseInfoBean.setTitle(getString(user.getGender() == 0 ? R.string.app_mine_edit_info_heart_my_beat_type : R.string.app_mine_edit_info_heart_beat_type));
                    baseInfoBean.setContent(dic.getSmokeDic().getName());
                    userBaseInfoList.add(baseInfoBean);
                }
            }
        }
        userBaseInfoAdapter.setList(userBaseInfoList);
        // The tag section is hidden when there are no extended details, no tags, or the tags map
        // to a null or empty list.
        if (details == null || details.getTags() == null || details.getTags().isEmpty()) {
            personalitySignLayout.setVisibility(View.GONE);
        } else {
            List<NamePair> signs = DicUtils.buildItemList(details.getTags());
            if (signs != null && signs.size() > 0) {
                personalitySignLayout.setVisibility(View.VISIBLE);
                signAdapter.setList(signs);
            } else {
                personalitySignLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Used only for the first fetch: a null bean leaves the current text untouched.
     */
    private void bindInitialRemark(UserRemarkBean remark) throws Exception {
        if (remark != null) {
            remarkView.setText(remark.getContext());
        }
    }

    /**
     * Used for the fetch on resume: a null bean or empty content clears the remark text, so a
     * removed remark does not stay on screen.
     */
    private void bindRemark(UserRemarkBean bean) throws Exception {
        if (bean == null || StringUtils.isEmpty(bean.getContext())) {
            remarkView.setText("");
        } else {
            remarkView.setText(bean.getContext());
        }
    }

    // Keeps only the gifts that were received at least once.
    public static List filterOwnedGifts(GiftList result) throws Exception {
        // Runs inside map before observeOn, so it executes on whatever thread getGiftWall emits
        // on. Order is kept: counts 2, 0, 1 give the slots with 2 and 1.
        List<GiftList.GiftSlot> gifts = result.getGifts();
        List filtered = new ArrayList();

        for (GiftList.GiftSlot giftBean : gifts) {
            if (giftBean.getCount() > 0) filtered.add(giftBean);
        }

        return filtered;
    }

    /**
     * Title and grid share one visibility rule: both are shown when at least one gift remains, and
     * both are hidden for an empty list.
     */
    private void updateGiftWall(List<GiftList.GiftSlot> gifts) throws Exception {
        giftWallAdapter.setList(gifts);
        int count = gifts.size();
        giftWallTitleView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        redGiftList.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Called from onViewCreated after giftWallAdapter is created, since updateGiftWall writes to
     * it.
     */
    public final void loadGiftWall() {
        UserInfoRepository.getInstance().getGiftWall(userId)
                .map(UserDataFragment::filterOwnedGifts)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::updateGiftWall, ServiceLocator.get(Logger.class)::error);
    }

    public final void loadUserInfo() {
        // Loads the user row and its extended info in parallel and pairs them; showUserInfo runs
        // only when both succeed, and an error from either is logged. With no explicit event,
        // AutoDispose ends this at the event matching the current state, which is ON_PAUSE when
        // called from onResume.
        Single.zip(
                UserInfoRepository.getInstance().loadUser(userId),
                UserInfoRepository.getInstance().loadExtendInfos(Collections.singletonList(userId)),
                Pair::new
        ).observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::showUserInfo, ServiceLocator.get(Logger.class)::error);

        // The remark section is hidden on the viewer's own profile; otherwise it is shown and the
        // remark fetched again.
        TUser selfUser = SelfRepository.getInstance().getSelfUser();
        if (selfUser != null && userId == selfUser.getUserId()) {
            remarkLayout.setVisibility(View.GONE);
        } else {
            UserInfoRepository.getInstance().getUserRemark(userId).observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(UserDataFragment.this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(this::bindRemark, ServiceLocator.get(Logger.class)::error);
            remarkLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Opens the gift detail dialog only when no fragment with this tag exists, so repeated taps do
     * not stack dialogs. showNow commits at once, so the tag check sees the dialog on the very
     * next tap. The boolean tells the dialog whether the profile belongs to the viewer.
     */
    public final void showGiftDialog(GiftPriceInfo giftInfo, int giftCount) {
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        String giftTag = "show_gift_detail_dialog";
        if (fragmentManager.findFragmentByTag(giftTag) == null) {
            TUser selfUser = SelfRepository.getInstance().getSelfUser();
            GiftDetailDialog dialog = GiftDetailDialog.newInstance(0, giftCount, giftInfo,
                    userId, selfUser != null && userId == selfUser.getUserId(),
                    false);
            dialog.showNow(requireActivity().getSupportFragmentManager(), giftTag);
        }
    }

    /**
     * Static accessors used from the anonymous remark callbacks to reach this fragment's fields.
     */
    public static TextView getRemarkView(UserDataFragment fragment) {
        return fragment.remarkView;
    }

    public static long getUserId(UserDataFragment fragment) {
        return fragment.userId;
    }
}

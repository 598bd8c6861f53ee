/*
 * Shows a ranking screen with the first three entries on a podium of fixed views and every later
 * entry in a vertical RecyclerView. The "flag" argument becomes rankType, which picks the list
 * source (wealth 10-12, charm 20-22, intimacy 50-52), the podium look and which of two row
 * adapters is installed. onViewCreated binds the views and then calls loadRankData; the matching
 * repository call delivers a list, and an apply method splits it into topThreeList and
 * restRankList before handing the rest to the adapter and binding the podium in updateRankButtons.
 * Click handlers and row binding read those two shared lists by index, so they must be filled
 * before rows or podium slots are used. One lazily created MediaPlayer plays row voice clips, with
 * playingUrl and playingView tracking the last requested row; it is paused in onPause and released
 * in onDestroyView.
 */
package app.rank;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import io.github.florent37.shapeofview.shapes.CircleView;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.ConfigBean;
import com.xiayueapp.love.R;

import adapter.BaseRadioAdapter;
import base.BaseFragment;
import app.rank2.HomeRankListBean;
import app.user2.ConfigManager;
import app.user2.MainRepository;
import app.util.DensityUtils;
import app.util.ImageLoader;
import app.inject.ServiceLocator;
import app.model2.ContactList;
import app.model2.RankedUserList;
import app.model2.RelationList;
import app.navigation.AppNavigator;
import res.DrawableResHelper;
import dispose.AutoDisposeHelper;
import schedulers.SchedulerProvider;
import app.api.Logger;
import util.CommonUtil;
import text.StringFormatter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * All view fields are public and null until onViewCreated looks them up, so no method that touches
 * them may run before that.
 */
public class RankFragment extends BaseFragment {
    /**
     * The rankN fields are the podium slots for the entry's main user at positions 1 to 3;
     * rankNNum carries the score gap or intimacy text.
     */
    public ImageView rank1Avatar;
    public TextView rank1Name;
    public TextView rank1Num;
    public ImageView rank1Vip;
    public ImageView rank1RealAuth;
    public ImageView rank2Avatar;
    public TextView rank2Name;
    public TextView rank2Num;
    public ImageView rank2Vip;
    public ImageView rank2RealAuth;
    public ImageView rank3Avatar;
    public TextView rank3Name;
    public TextView rank3Num;
    public ImageView rank3Vip;
    public ImageView rank3RealAuth;
    /**
     * The other and rankNOther fields are the partner slots of the podium; bindTopRankItem fills
     * them and click handlers are attached only for intimacy types 50-52.
     */
    public ImageView other1Avatar;
    public TextView other1Name;
    public ImageView other1Vip;
    public ImageView other1RealAuth;
    public ImageView other2Avatar;
    public TextView other2Name;
    public ImageView rank2OtherVip;
    public ImageView rank2OtherRealAuth;
    public ImageView rank3OtherAvatar;
    public TextView other3Name;
    public ImageView rank3OtherVip;
    public ImageView rank3OtherRealAuth;
    /**
     * The clvAvatar wrappers are resized and the clvOtherAvatar wrappers made visible only for
     * intimacy types, in updateRankButtons.
     */
    public CircleView clvAvatar1;
    public CircleView clvAvatar2;
    public CircleView clvAvatar3;
    public CircleView clvOtherAvatar1;
    public CircleView clvOtherAvatar2;
    public CircleView clvOtherAvatar3;
    /**
     * The rankNCrown views are hidden for intimacy types and the rankNUserCrown views for every
     * other type, so each screen shows one crown set.
     */
    public ImageView rank3Crown;
    public ImageView rank2Crown;
    public ImageView rank1Crown;
    public ImageView rank3UserCrown;
    public ImageView rank2UserCrown;
    public ImageView rank1UserCrown;

    /**
     * Only one of the two adapters is created, chosen by rankType in onViewCreated; the other
     * stays null, and each apply method uses the one matching its own rank types.
     */
    public BaseRadioAdapter<HomeRankListBean, BaseViewHolder> rankAdapter;
    public BaseRadioAdapter<HomeRankListBean, BaseViewHolder> intimacyAdapter;
    public RecyclerView rankList;
    /**
     * Set from the "flag" argument; with no arguments it stays 0, which takes the default view
     * setup and makes loadRankData load nothing.
     */
    public int rankType;
    /**
     * Holds entries ranked 4 and below, in order, so index i is rank i + 4; the adapter is given
     * this list, and both row click handlers and the rank-gap calculation index it by position.
     */
    public final List<HomeRankListBean> restRankList = new ArrayList<>();
    /**
     * Holds at most three entries, ranks 1 to 3 at indices 0 to 2; podium click handlers read
     * these indices directly.
     */
    public final List<HomeRankListBean> topThreeList = new ArrayList<>(3);
    /**
     * Created on the first playVoice call and set back to null by releaseVoicePlayer, so it is
     * null before any clip was tapped and after the view is destroyed.
     */
    public MediaPlayer player;
    /**
     * The row text view whose animation was last started for a new source; it is not cleared on
     * release.
     */
    public TextView playingView;
    /**
     * Full URL of the last requested clip; equality with a new request decides between toggling
     * and loading a new source.
     */
    public String playingUrl;

    @Override
    public int getLayoutId() {
        return R.layout.app_fragment_rank_list_item;
    }

    /**
     * Order matters here: rankType is read first because the colour and adapter choice depend on
     * it, and every view is bound before loadRankData, whose results write into these views.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            rankType = getArguments().getInt("flag");
        }

        rank1Avatar = findView(R.id.iv_user_avatar1);
        rank1Name = findView(R.id.tv_user_name1);
        rank1Num = findView(R.id.tv_user_num1);
        rank1Vip = findView(R.id.iv_is_vip1);
        rank1RealAuth = findView(R.id.iv_real_authentication1);
        rank2Avatar = findView(R.id.iv_user_avatar2);
        rank2Name = findView(R.id.tv_user_name2);
        rank2Num = findView(R.id.tv_user_num2);
        rank2Vip = findView(R.id.iv_is_vip2);
        rank2RealAuth = findView(R.id.iv_real_authentication2);
        rank3Avatar = findView(R.id.iv_user_avatar3);
        rank3Name = findView(R.id.tv_user_name3);
        rank3Num = findView(R.id.tv_user_num3);
        rank3Vip = findView(R.id.iv_is_vip3);
        rank3RealAuth = findView(R.id.iv_real_authentication3);

        {
            // applyRankColors writes to rank1Num through rank3Num, so it has to run after those
            // three lookups above.
            applyRankColors(rankType);
        }

        other1Avatar = findView(R.id.iv_other_user_avatar1);
        other1Name = findView(R.id.tv_other_user_name1);
        other1Vip = findView(R.id.iv_other_is_vip1);
        other1RealAuth = findView(R.id.iv_other_real_authentication1);
        other2Avatar = findView(R.id.iv_other_user_avatar2);
        other2Name = findView(R.id.tv_other_user_name2);
        rank2OtherVip = findView(R.id.iv_other_is_vip2);
        rank2OtherRealAuth = findView(R.id.iv_other_real_authentication2);
        rank3OtherAvatar = findView(R.id.iv_other_user_avatar3);
        other3Name = findView(R.id.tv_other_user_name3);
        rank3OtherVip = findView(R.id.iv_other_is_vip3);
        rank3OtherRealAuth = findView(R.id.iv_other_real_authentication3);

        clvAvatar1 = findView(R.id.clv_avatar1);
        clvAvatar2 = findView(R.id.clv_avatar2);
        clvAvatar3 = findView(R.id.clv_avatar3);
        clvOtherAvatar1 = findView(R.id.clv_other_avatar1);
        clvOtherAvatar2 = findView(R.id.clv_other_avatar2);
        clvOtherAvatar3 = findView(R.id.clv_other_avatar3);

        rank3Crown = findView(R.id.iv_crown3);
        rank2Crown = findView(R.id.iv_crown2);
        rank1Crown = findView(R.id.iv_crown1);
        rank3UserCrown = findView(R.id.iv_user_crown3);
        rank2UserCrown = findView(R.id.iv_user_crown2);
        rank1UserCrown = findView(R.id.iv_user_crown1);

        rankList = findView(R.id.rv_rank);
        rankList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Intimacy types install the two-user row adapter and keep the user crowns; every other
        // value, including an unmatched one, installs the single-user adapter and keeps the plain
        // crowns.
        switch (rankType) {
            case 50, 51, 52 -> {
                rank3Crown.setVisibility(View.GONE);
                rank2Crown.setVisibility(View.GONE);
                rank1Crown.setVisibility(View.GONE);
                initIntimacyAdapter();
            }
            default -> {
                rank3UserCrown.setVisibility(View.GONE);
                rank2UserCrown.setVisibility(View.GONE);
                rank1UserCrown.setVisibility(View.GONE);
                initRankAdapter();
            }
        }

        // Runs last so that whichever adapter the result will be given already exists.
        loadRankData();
    }

    // 10-12: wealth, 20-22: charm, 50-52: intimacy; the last digit is passed on as the list kind
    public final void loadRankData() {
        // Any rankType outside these nine values, such as 0 or a value in the 30s, starts no
        // request and leaves the list empty.
        switch (rankType) {
            case 10 -> loadWealthRank(0);
            case 11 -> loadWealthRank(1);
            case 12 -> loadWealthRank(2);
            case 20 -> loadCharmRank(0);
            case 21 -> loadCharmRank(1);
            case 22 -> loadCharmRank(2);
            case 50 -> loadIntimacyRank(0);
            case 51 -> loadIntimacyRank(1);
            case 52 -> loadIntimacyRank(2);
        }
    }

    /**
     * Wealth types get a gold number colour and charm types purple; intimacy and other types keep
     * the colour from the layout.
     */
    public final void applyRankColors(int type) {
        switch (type) {
            case 10, 11, 12 -> {
                rank1Num.setTextColor(Color.parseColor("#d0ac6c"));
                rank2Num.setTextColor(Color.parseColor("#d0ac6c"));
                rank3Num.setTextColor(Color.parseColor("#d0ac6c"));
            }
            case 20, 21, 22 -> {
                rank1Num.setTextColor(Color.parseColor("#7d6ef3"));
                rank2Num.setTextColor(Color.parseColor("#7d6ef3"));
                rank3Num.setTextColor(Color.parseColor("#7d6ef3"));
            }
        }
    }

    /**
     * Results are delivered on the main thread and disposed at ON_DESTROY. Load errors go to
     * Logger.error.
     */
    public final void loadCharmRank(int kind) {
        // Because the subscriber is a pair of lambdas, an exception thrown by applyCharmRank is
        // passed to the same error consumer as a failed request.
        MainRepository.getInstance().fetchHallCharmRank(kind)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(homePriceDetailsBean -> applyCharmRank(homePriceDetailsBean), ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Rebuilds both shared lists from scratch: entries 0 to 2 go to topThreeList and the rest to
     * restRankList, each with rank = index + 1. With five contacts, the podium gets ranks 1 to 3
     * and the list gets ranks 4 and 5; with none, both lists end empty and updateRankButtons
     * disables every podium avatar.
     */
    private void applyCharmRank(ContactList contactList) throws Exception {
        topThreeList.clear();
        restRankList.clear();
        // The i != 3 test caps the podium at three entries even when more contacts arrive.
        for (int i = 0; (i < contactList.getContacts().size()) && (i != 3); i++) {
            ContactList.ContactEntry contactBean = contactList.getContacts().get(i);
            HomeRankListBean homeRankListBean = new HomeRankListBean();
            homeRankListBean.setRank(i + 1);
            // The shown ID is the chat number, falling back to the numeric user ID when the chat
            // number is null or empty.
            final String showId = TextUtils.isEmpty(contactBean.getUser().getChatNo()) ? String.valueOf(contactBean.getUser().getUserId()) : contactBean.getUser().getChatNo();
            homeRankListBean.setShowId(showId);
            homeRankListBean.setUser(contactBean.getUser());
            // Voice URL and duration come only from a present extra; otherwise they stay at the
            // bean's defaults.
            if (contactBean.getExtra() != null) {
                homeRankListBean.setUrl(contactBean.getExtra().getUrl());
                homeRankListBean.setDuration(contactBean.getExtra().getDuration());
            }
            // The "since" value becomes num, the score from which the podium and row gaps are
            // computed.
            homeRankListBean.setNum(contactBean.getSince());
            topThreeList.add(homeRankListBean);
        }
        if (contactList.getContacts().size() > 3) {
            for (int i = 3; i < contactList.getContacts().size(); i++) {
                HomeRankListBean homeRankListBean = new HomeRankListBean();
                final ContactList.ContactEntry homePriceDetailsListBean = contactList.getContacts().get(i);
                homeRankListBean.setRank(i + 1);
                final String showId = TextUtils.isEmpty(homePriceDetailsListBean.getUser().getChatNo())
                        ? String.valueOf(homePriceDetailsListBean.getUser().getUserId())
                        : homePriceDetailsListBean.getUser().getChatNo();
                homeRankListBean.setShowId(showId);
                homeRankListBean.setUser(homePriceDetailsListBean.getUser());
                if (homePriceDetailsListBean.getExtra() != null) {
                    homeRankListBean.setUrl(homePriceDetailsListBean.getExtra().getUrl());
                    homeRankListBean.setDuration(homePriceDetailsListBean.getExtra().getDuration());
                }
                homeRankListBean.setNum(homePriceDetailsListBean.getSince());
                restRankList.add(homeRankListBean);
            }
        }
        // Visibility is only switched on here; an empty result leaves the list in whatever state
        // it already had.
        if (restRankList.size() > 0) {
            rankList.setVisibility(View.VISIBLE);
        }
        // topThreeList is already filled at this point, which the row binder needs because rank 4
        // reads topThreeList.get(2).
        rankAdapter.setList(restRankList);
        updateRankButtons();
    }

    public final void loadIntimacyRank(int kind) {
        MainRepository.getInstance().fetchHallIntimacyRank(kind)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(homeWinningListBean -> applyIntimacyRank(homeWinningListBean), ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Builds pairs instead of single users: when the entry's own user has gender 0 it goes to the
     * otherUser slot and the partner to the user slot, otherwise the reverse. Only intimacy is
     * set, so num and showId stay unset for these entries.
     */
    private void applyIntimacyRank(RankedUserList rankedList) throws Exception {
        topThreeList.clear();
        restRankList.clear();
        for (int i = 0; (i < rankedList.getEntries().size()) && i != 3; i++) {
            final RankedUserList.RankedUserEntry homeWinningListListBean = rankedList.getEntries().get(i);
            HomeRankListBean homeRankListBean = new HomeRankListBean();
            homeRankListBean.setRank(i + 1);
            // Only the entry user's gender is checked; the partner takes whichever slot is left.
            if (homeWinningListListBean.getUser().getGender() == 0) {
                homeRankListBean.setOtherUser(homeWinningListListBean.getUser());
                homeRankListBean.setUser(homeWinningListListBean.getPartner());
            } else {
                homeRankListBean.setOtherUser(homeWinningListListBean.getPartner());
                homeRankListBean.setUser(homeWinningListListBean.getUser());
            }
            homeRankListBean.setIntimacy(homeWinningListListBean.getScore());
            topThreeList.add(homeRankListBean);
        }
        if (rankedList.getEntries().size() > 3) {
            for (int i = 3; i < rankedList.getEntries().size(); i++) {
                HomeRankListBean homeRankListBean = new HomeRankListBean();
                final RankedUserList.RankedUserEntry homeWinningListListBean = rankedList.getEntries().get(i);
                homeRankListBean.setRank(i + 1);
                if (homeWinningListListBean.getUser().getGender() == 0) {
                    homeRankListBean.setOtherUser(homeWinningListListBean.getUser());
                    homeRankListBean.setUser(homeWinningListListBean.getPartner());
                } else {
                    homeRankListBean.setOtherUser(homeWinningListListBean.getPartner());
                    homeRankListBean.setUser(homeWinningListListBean.getUser());
                }
                homeRankListBean.setIntimacy(homeWinningListListBean.getScore());
                restRankList.add(homeRankListBean);
            }
        }
        if (restRankList.size() > 0) {
            rankList.setVisibility(View.VISIBLE);
        }
        // Intimacy results go to intimacyAdapter, the only adapter created for types 50-52.
        intimacyAdapter.setList(restRankList);
        updateRankButtons();
    }


    public final void loadWealthRank(int kind) {
        MainRepository.getInstance().fetchHallWealthRank(kind)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(homeGiftRankBean -> applyWealthRank(homeGiftRankBean), ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Same split and field mapping as applyCharmRank, but reading relations, for wealth types
     * 10-12.
     */
    private void applyWealthRank(RelationList relationList) throws Exception {
        topThreeList.clear();
        restRankList.clear();
        for (int i = 0; (i < relationList.getRelations().size()) && (i != 3); i++) {
            final RelationList.RelationEntry homeGiftRankListBean = relationList.getRelations().get(i);
            HomeRankListBean homeRankListBean = new HomeRankListBean();
            homeRankListBean.setRank(i + 1);
            homeRankListBean.setUser(homeGiftRankListBean.getUser());
            // The chat number is read through the list and through the local variable; both refer
            // to the same entry.
            final String showId = TextUtils.isEmpty(relationList.getRelations().get(i).getUser().getChatNo()) ? String.valueOf(homeGiftRankListBean.getUser().getUserId()) : homeGiftRankListBean.getUser().getChatNo();
            homeRankListBean.setShowId(showId);
            if (homeGiftRankListBean.getExtra() != null) {
                homeRankListBean.setUrl(homeGiftRankListBean.getExtra().getUrl());
                homeRankListBean.setDuration(homeGiftRankListBean.getExtra().getDuration());
            }
            homeRankListBean.setNum(homeGiftRankListBean.getSince());
            topThreeList.add(homeRankListBean);
        }
        if (relationList.getRelations().size() > 3) {
            for (int i = 3; i < relationList.getRelations().size(); i++) {
                final RelationList.RelationEntry homeGiftRankListBean = relationList.getRelations().get(i);
                HomeRankListBean homeRankListBean = new HomeRankListBean();
                homeRankListBean.setRank(i + 1);
                homeRankListBean.setUser(homeGiftRankListBean.getUser());
                final String showId = TextUtils.isEmpty(relationList.getRelations().get(i).getUser().getChatNo())
                        ? String.valueOf(homeGiftRankListBean.getUser().getUserId())
                        : homeGiftRankListBean.getUser().getChatNo();
                homeRankListBean.setShowId(showId);
                if (homeGiftRankListBean.getExtra() != null) {
                    homeRankListBean.setUrl(homeGiftRankListBean.getExtra().getUrl());
                    homeRankListBean.setDuration(homeGiftRankListBean.getExtra().getDuration());
                }
                homeRankListBean.setNum(homeGiftRankListBean.getSince());
                restRankList.add(homeRankListBean);
            }
        }
        if (restRankList.size() > 0) {
            rankList.setVisibility(View.VISIBLE);
        }
        rankAdapter.setList(restRankList);
        updateRankButtons();
    }

    /**
     * Enables as many podium avatars as there are top entries and binds only those positions. With
     * two entries, slots 1 and 2 are bound and slot 3 is disabled and keeps whatever it showed
     * before. A disabled view does not deliver taps, which keeps the listeners below from indexing
     * past the end of topThreeList.
     */
    public final void updateRankButtons() {
        switch (topThreeList.size()) {
            case 0:
                rank1Avatar.setEnabled(false);
                rank2Avatar.setEnabled(false);
                rank3Avatar.setEnabled(false);
                other1Avatar.setEnabled(false);
                other2Avatar.setEnabled(false);
                rank3OtherAvatar.setEnabled(false);
                break;
            case 1:
                rank1Avatar.setEnabled(true);
                rank2Avatar.setEnabled(false);
                rank3Avatar.setEnabled(false);
                other1Avatar.setEnabled(true);
                other2Avatar.setEnabled(false);
                rank3OtherAvatar.setEnabled(false);

                // First place has no one above it, so its number view is hidden whenever any entry
                // exists.
                rank1Num.setVisibility(View.GONE);
                bindRankItem(1, topThreeList.get(0), rank1Avatar, rank1Vip, rank1RealAuth, rank1Name, rank1Num);
                break;
            case 2:
                rank1Avatar.setEnabled(true);
                rank2Avatar.setEnabled(true);
                rank3Avatar.setEnabled(false);
                other1Avatar.setEnabled(true);
                other2Avatar.setEnabled(true);
                rank3OtherAvatar.setEnabled(false);

                rank1Num.setVisibility(View.GONE);
                bindRankItem(1, topThreeList.get(0), rank1Avatar, rank1Vip, rank1RealAuth, rank1Name, rank1Num);
                bindRankItem(2, topThreeList.get(1), rank2Avatar, rank2Vip, rank2RealAuth, rank2Name, rank2Num);
                break;
            case 3:
                rank1Avatar.setEnabled(true);
                rank2Avatar.setEnabled(true);
                rank3Avatar.setEnabled(true);
                other1Avatar.setEnabled(true);
                other2Avatar.setEnabled(true);
                rank3OtherAvatar.setEnabled(true);

                rank1Num.setVisibility(View.GONE);
                bindRankItem(1, topThreeList.get(0), rank1Avatar, rank1Vip, rank1RealAuth, rank1Name, rank1Num);
                bindRankItem(2, topThreeList.get(1), rank2Avatar, rank2Vip, rank2RealAuth, rank2Name, rank2Num);
                bindRankItem(3, topThreeList.get(2), rank3Avatar, rank3Vip, rank3RealAuth, rank3Name, rank3Num);
                break;
        }

        // For intimacy, first place is 66dp and second and third 56dp, and the partner avatars and
        // names are shown.
        switch (rankType) {
            case 50, 51, 52 -> {
                ViewGroup.LayoutParams params2 = clvAvatar2.getLayoutParams();
                params2.width = (DensityUtils.dpToPx(56.0F));
                params2.height = (DensityUtils.dpToPx(56.0F));
                clvAvatar2.setLayoutParams(params2);
                ViewGroup.LayoutParams params1 = clvAvatar1.getLayoutParams();
                params1.width = (DensityUtils.dpToPx(66.0F));
                params1.height = (DensityUtils.dpToPx(66.0F));
                clvAvatar1.setLayoutParams(params1);
                ViewGroup.LayoutParams params3 = clvAvatar3.getLayoutParams();
                params3.width = (DensityUtils.dpToPx(56.0F));
                params3.height = (DensityUtils.dpToPx(56.0F));
                clvAvatar3.setLayoutParams(params3);
                clvOtherAvatar1.setVisibility(View.VISIBLE);
                clvOtherAvatar2.setVisibility(View.VISIBLE);
                clvOtherAvatar3.setVisibility(View.VISIBLE);
                other1Name.setVisibility(View.VISIBLE);
                other2Name.setVisibility(View.VISIBLE);
                other3Name.setVisibility(View.VISIBLE);
                // Partner click listeners are attached only for intimacy types; elsewhere these
                // views keep no listener from this code.
                other1Avatar.setOnClickListener(this::openFirstFemaleProfile);
                other2Avatar.setOnClickListener(this::openSecondFemaleProfile);
                rank3OtherAvatar.setOnClickListener(this::openThirdFemaleProfile);
            }
        }
        // Listeners are attached on every call, even with an empty list, because enablement above
        // decides which ones can fire.
        rank1Avatar.setOnClickListener(this::openFirstMaleProfile);
        rank2Avatar.setOnClickListener(this::openSecondMaleProfile);
        rank3Avatar.setOnClickListener(this::openThirdMaleProfile);
    }

    /**
     * Opens the home page of the otherUser of the first podium entry.
     */
    private void openFirstFemaleProfile(View v) {
        AppNavigator.getInstance().openUserHome(getActivity(), topThreeList.get(0).getOtherUser().getUserId());
    }

    /**
     * Opens the home page of the otherUser of the second podium entry.
     */
    private void openSecondFemaleProfile(View v) {
        AppNavigator.getInstance().openUserHome(getActivity(), topThreeList.get(1).getOtherUser().getUserId());
    }

    /**
     * Opens the home page of the otherUser of the third podium entry.
     */
    private void openThirdFemaleProfile(View v) {
        AppNavigator.getInstance().openUserHome(getActivity(), topThreeList.get(2).getOtherUser().getUserId());
    }

    /**
     * Opens the home page of the main user of the first podium entry.
     */
    private void openFirstMaleProfile(View v) {
        AppNavigator.getInstance().openUserHome(getActivity(), topThreeList.get(0).getUser().getUserId());
    }

    /**
     * Opens the home page of the main user of the second podium entry.
     */
    private void openSecondMaleProfile(View v) {
        AppNavigator.getInstance().openUserHome(getActivity(), topThreeList.get(1).getUser().getUserId());
    }

    /**
     * Opens the home page of the main user of the third podium entry.
     */
    private void openThirdMaleProfile(View v) {
        AppNavigator.getInstance().openUserHome(getActivity(), topThreeList.get(2).getUser().getUserId());
    }

    /**
     * Fills one podium slot: the avatar is loaded at 59dp, VIP shows from the user flag, the
     * real-name badge is always hidden, and the number text depends on rankType.
     */
    public final void bindRankItem(int position, HomeRankListBean item, ImageView avatarView, ImageView vipView, ImageView realAuthView, TextView nameView, TextView numView) {
        // Types 30-39 load the item's cover with a different placeholder; every other type loads
        // the user's portrait.
        if (rankType >= 30 && rankType < 40) {
            ImageLoader.getInstance().loadSized(requireContext(), item.getCover(), avatarView, R.mipmap.app_home_type_moren, DensityUtils.dpToPx(59.0F), DensityUtils.dpToPx(59.0F), null);
        } else {
            ImageLoader.getInstance().loadSized(requireContext(), item.getUser().getPortrait(), avatarView, R.mipmap.app_tx_moren, DensityUtils.dpToPx(59.0F), DensityUtils.dpToPx(59.0F), null);
        }
        vipView.setVisibility(item.getUser().isVip() ? View.VISIBLE : View.GONE);
        realAuthView.setVisibility(View.GONE);
        nameView.setText(item.getUser().getNickName());

        // For wealth and charm, the number is the gap to the entry above, read from topThreeList
        // rather than from item. With nums 500, 320 and 300, second place shows 180 and third
        // shows 20; position 1 sets no text.
        switch (rankType) {
            case 10, 11, 12 -> {
                if (position == 2) {
                    numView.setText(StringFormatter.format("%s%s",
                            getString(R.string.app_home_rank_item_wealth_value_1),
                            StringFormatter.formatNumber(topThreeList.get(0).getNum() - topThreeList.get(1).getNum())
                    ));
                } else if (position == 3) {
                    numView.setText(StringFormatter.format("%s%s",
                            getString(R.string.app_home_rank_item_wealth_value_1),
                            StringFormatter.formatNumber(topThreeList.get(1).getNum() - topThreeList.get(2).getNum())
                    ));
                }
            }
            case 20, 21, 22 -> {
                if (position == 2) {
                    numView.setText(StringFormatter.format("%s%s",
                            getString(R.string.app_home_rank_item_charm_value_1),
                            StringFormatter.formatNumber(topThreeList.get(0).getNum() - topThreeList.get(1).getNum())
                    ));
                } else if (position == 3) {
                    numView.setText(StringFormatter.format("%s%s",
                            getString(R.string.app_home_rank_item_charm_value_1),
                            StringFormatter.formatNumber(topThreeList.get(1).getNum() - topThreeList.get(2).getNum())
                    ));
                }
            }
            // For intimacy, the partner slot of the same position is bound and the number shows
            // the intimacy value with a °C suffix; position 1 also gets this text, but its number
            // view was hidden in updateRankButtons.
            case 50, 51, 52 -> {
                switch (position) {
                    case 1 -> bindTopRankItem(item, other1Avatar, other1Vip, other1RealAuth, other1Name);
                    case 2 -> bindTopRankItem(item, other2Avatar, rank2OtherVip, rank2OtherRealAuth, other2Name);
                    case 3 -> bindTopRankItem(item, rank3OtherAvatar, rank3OtherVip, rank3OtherRealAuth, other3Name);
                }
                final String intimacyText = StringFormatter.format("%s%s°C",
                        getString(R.string.app_home_rank_item_intimacy_value),
                        StringFormatter.formatIntimacy(item.getIntimacy())
                );
                numView.setText(intimacyText);
            }
        }
    }

    /**
     * Same as the main-user part of bindRankItem, but reads the otherUser of the item.
     */
    public final void bindTopRankItem(HomeRankListBean item, ImageView sceneAvatarView, ImageView vipView, ImageView realPersonView, TextView nameView) {
        ImageLoader.getInstance().loadSized(requireContext(), item.getOtherUser().getPortrait(), sceneAvatarView, R.mipmap.app_tx_moren, DensityUtils.dpToPx(59.0F), DensityUtils.dpToPx(59.0F), null);
        vipView.setVisibility(item.getOtherUser().isVip() ? View.VISIBLE : View.GONE);
        realPersonView.setVisibility(View.GONE);
        nameView.setText(item.getOtherUser().getNickName());
    }

    /**
     * Builds the two-user row adapter: each row shows both people of a pair with their VIP and
     * real-person badges and the intimacy value, and taps on either avatar are delivered as child
     * clicks.
     */
    public final void initIntimacyAdapter() {
        (intimacyAdapter = new BaseRadioAdapter<HomeRankListBean, BaseViewHolder>(R.layout.app_home_rank_list2) {
            @Override
            public void convert(BaseViewHolder helper, HomeRankListBean item) {
                helper.setText(R.id.tv_rank_num, String.valueOf(item.getRank()));
                ImageLoader.getInstance().
                        load(RankFragment.this.requireContext(), item.getOtherUser().getPortrait(), (ImageView) helper.getView(R.id.iv_user_avatar_nv), null);
                ImageLoader.getInstance().load(RankFragment.this.requireContext(), item.getUser().getPortrait(), (ImageView) helper.getView(R.id.iv_user_avatar_nan), null);
                helper.setText(R.id.tv_user_name_nan, item.getUser().getNickName());
                helper.setText(R.id.tv_user_name_nv, item.getOtherUser().getNickName());
                helper.setGone(R.id.iv_is_vip_nan, !item.getUser().isVip());
                helper.setGone(R.id.iv_is_vip_nv, !item.getOtherUser().isVip());
                helper.setGone(R.id.iv_real_person_nan, !item.getUser().getIsRealPerson());
                helper.setGone(R.id.iv_real_person_nv, !item.getOtherUser().getIsRealPerson());
                // Intimacy rows get a °C suffix and a pink value colour, set on every bind since
                // rows are reused.
                helper.setText(R.id.tv_contribution_num, StringFormatter.format("%s°C", StringFormatter.formatIntimacy(item.getIntimacy())));
                helper.setTextColor(R.id.tv_contribution_num, Color.parseColor("#FD7192"));
                helper.setText(R.id.tv_contribution_title, RankFragment.this.getString(R.string.app_home_rank_item_intimacy_title));
            }
        }).addChildClickViewIds(R.id.iv_user_avatar_nan, R.id.iv_user_avatar_nv);
        intimacyAdapter.setOnItemChildClickListener(this::onIntimacyItemClick);
        rankList.setAdapter(intimacyAdapter);
    }

    /**
     * The adapter position is used as an index into restRankList, which lines up because that list
     * is what applyIntimacyRank passes to setList.
     */
    private void onIntimacyItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        HomeRankListBean item = restRankList.get(position);
        if (view.getId() == R.id.iv_user_avatar_nan) {
            AppNavigator.getInstance().openUserHome(getActivity(), item.getUser().getUserId());
        } else if (view.getId() == R.id.iv_user_avatar_nv) {
            AppNavigator.getInstance().openUserHome(getActivity(), item.getOtherUser().getUserId());
        }
    }

    /**
     * Builds the single-user row adapter used by wealth, charm and all other non-intimacy types.
     */
    public final void initRankAdapter() {
        Log.e("DATA", "Rank()----->initUserAdapter");
        (rankAdapter = new BaseRadioAdapter<HomeRankListBean, BaseViewHolder>(R.layout.app_home_rank_list) {
            @Override
            public void convert(BaseViewHolder helper, HomeRankListBean item) {
                helper.setText(R.id.tv_rank_num, String.valueOf(item.getRank()));
                ImageLoader.getInstance().loadSized(getContext(), item.getUser().getPortrait(), (ImageView) helper.getView(R.id.iv_user_avatar), R.mipmap.app_tx_moren, DensityUtils.dpToPx(44.0F), DensityUtils.dpToPx(44.0F), null);
                // Title and value colour match the type; for types outside these two groups both
                // keep the layout defaults.
                switch (rankType) {
                    case 10, 11, 12 -> {
                        helper.setText(R.id.tv_contribution_title, RankFragment.this.getString(R.string.app_home_rank_item_wealth_value_1));
                        helper.setTextColor(R.id.tv_contribution_num, Color.parseColor("#D0AC6C"));
                    }
                    case 20, 21, 22 -> {
                        helper.setText(R.id.tv_contribution_title, RankFragment.this.getString(R.string.app_home_rank_item_charm_value_1));
                        helper.setTextColor(R.id.tv_contribution_num, Color.parseColor("#7D6EF3"));
                    }
                }
                final TextView ageView = helper.getView(R.id.tv_age);
                ageView.setText(String.valueOf(item.getUser().getAge()));
                ageView.setVisibility(View.VISIBLE);
                // Gender 0 and 1 each get their own icon, background and text colour; any other
                // value hides the age view entirely.
                if (item.getUser().getGender() == 0) {
                    Drawable nvDrawable = DrawableResHelper.getDrawable(R.mipmap.app_dynamic_age_sex_nv);
                    // Minimum width is used for both bounds, so the icon is drawn as a square.
                    nvDrawable.setBounds(0, 0, nvDrawable.getMinimumWidth(), nvDrawable.getMinimumWidth());
                    ageView.setCompoundDrawables(nvDrawable, null, null, null);
                    ageView.setBackgroundResource(R.drawable.app_user_home_sex_bg);
                    ageView.setTextColor(Color.parseColor("#FE909A"));
                } else if (item.getUser().getGender() == 1) {
                    Drawable nanDrawable = DrawableResHelper.getDrawable(R.mipmap.app_dynamic_age_sex_nan);
                    nanDrawable.setBounds(0, 0, nanDrawable.getMinimumWidth(), nanDrawable.getMinimumWidth());
                    ageView.setCompoundDrawables(nanDrawable, null, null, null);
                    ageView.setBackgroundResource(R.drawable.app_user_home_sex_nan_bg);
                    ageView.setTextColor(Color.parseColor("#88BCF3"));
                } else {
                    ageView.setVisibility(View.GONE);
                }
                // Real-person badge, voice button, VIP badge and signature are all hidden in these
                // rows.
                helper.setGone(R.id.iv_real_person, true);
                final TextView voiceView = (TextView) helper.getView(R.id.tv_voice);
                voiceView.setVisibility(View.GONE);
                helper.setGone(R.id.iv_is_vip, true);
                helper.setText(R.id.tv_user_name, item.getUser().getNickName());
                helper.setGone(R.id.tv_user_sign, true);

                Log.e("DATA", "Rank()----->" + item.getRank());
                // the value shown is the gap to the entry ranked directly above; rank 4 is the first entry of restRankList
                if (item.getRank() == 4) {
                    // Rank 4 compares with the third podium entry, which exists whenever
                    // restRankList has rows because rows start only after three podium entries.
                    // With podium third at 300 and rows 250 and 240, rank 4 shows 50 and rank 5
                    // shows 250 - 240 = 10.
                    helper.setText(R.id.tv_contribution_num, StringFormatter.formatNumber(topThreeList.get(2).getNum() - restRankList.get(item.getRank() - 4).getNum()));
                } else {
                    helper.setText(R.id.tv_contribution_num, StringFormatter.formatNumber(restRankList.get(item.getRank() - 5).getNum() - restRankList.get(item.getRank() - 4).getNum()));
                }
            }
        }).addChildClickViewIds(R.id.iv_user_avatar, R.id.tv_voice);
        rankAdapter.setOnItemChildClickListener(this::onRankItemClick);

        rankList.setAdapter(rankAdapter);
    }

    /**
     * Position indexes restRankList, which the rank adapter was given; the voice child passes its
     * own text view so its animation can be switched.
     */
    private void onRankItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        HomeRankListBean item = restRankList.get(position);
        if (view.getId() == R.id.iv_user_avatar) {
            AppNavigator.getInstance().openUserHome(getActivity(), item.getUser().getUserId());
        } else if (view.getId() == R.id.tv_voice) {
            playVoice(item.getUrl(), (TextView) view);
        }
    }

    /**
     * The drawable resource must be an AnimationDrawable or the cast throws; it is sized 7 by 8 dp
     * and started after it is attached.
     */
    public final void startVoiceAnimation(TextView timeTextView) {
        Drawable voiceDrawable = DrawableResHelper.getDrawable(R.drawable.app_rank_user_item_voice_anim);
        AnimationDrawable voiceAnim = (AnimationDrawable) voiceDrawable;
        voiceDrawable.setBounds(0, 0, DensityUtils.dpToPx(7.0F), DensityUtils.dpToPx(8.0F));
        timeTextView.setCompoundDrawables(voiceDrawable, null, null, null);
        timeTextView.setTextColor(Color.parseColor("#ffffffff"));
        timeTextView.setBackgroundResource(R.mipmap.app_user_rank_list_voice_stop_bg);
        voiceAnim.start();
    }

    /**
     * Replaces the animated icon with a static wave icon and restores the idle background and
     * colour.
     */
    public final void stopVoiceAnimation(TextView timeTextView) {
        Drawable voiceDrawable = DrawableResHelper.getDrawable(R.mipmap.app_user_rank_list_voice_wave);
        voiceDrawable.setBounds(0, 0, DensityUtils.dpToPx(7.0F), DensityUtils.dpToPx(8.0F));
        timeTextView.setCompoundDrawables(voiceDrawable, null, null, null);
        timeTextView.setBackgroundResource(R.mipmap.app_user_rank_list_voice_bg);
        timeTextView.setTextColor(Color.parseColor("#ffc37bfa"));
    }

    /**
     * Builds the full clip URL from the cached config's file server URL; with no cached config,
     * requireNonNull throws. A repeat tap on the same URL toggles pause and play; a new URL resets
     * the shared player and loads the new source, and the prepared listener starts playback once
     * loading finishes.
     */
    public final void playVoice(String voiceUrl, TextView voiceView) {
        final ConfigBean behaviorConfig = ConfigManager.getInstance().getCachedApiConfig();
        final String remoteVoiceUrl = CommonUtil.joinUrl(Objects.requireNonNull(behaviorConfig).getFileServerUrl(), voiceUrl);

        // Listeners are set once when the player is created and survive reset calls.
        if (player == null) {
            player = new MediaPlayer();
            player.setOnErrorListener(RankFragment::onVoicePlayError);
            player.setOnCompletionListener(this::onVoicePlayCompletion);
            player.setOnPreparedListener(MediaPlayer::start);
        }

        if (Objects.equals(playingUrl, remoteVoiceUrl)) {
            if (player.isPlaying()) {
                player.pause();
                // Stops the animation on the view stored for the current clip, which may differ
                // from the view just tapped if rows were rebound.
                stopVoiceAnimation(playingView);
            } else {
                // Resuming always restarts from the beginning instead of continuing from the pause
                // point.
                player.seekTo(0);
                player.start();
                startVoiceAnimation(voiceView);
            }
        } else {
            // reset puts the player back in the idle state, which setDataSource requires after an
            // earlier clip.
            player.reset();
            try {
                player.setDataSource(remoteVoiceUrl);
                player.prepareAsync();
            } catch (IOException e) {
                // On a failed source, a short message is shown and return leaves playingUrl and
                // playingView unchanged.
                ServiceLocator.get(Logger.class).showShort(R.string.app_common_voice_play_failed);
                return;
            }
            // The animation of the row that was playing before is stopped before the new row's
            // starts, so only one row looks active.
            if (playingView != null) {
                stopVoiceAnimation(playingView);
            }
            startVoiceAnimation(voiceView);

            // These are recorded only after playback was requested, so the next tap on the same row
            // takes the toggle branch above.
            playingUrl = remoteVoiceUrl;
            playingView = voiceView;
        }
    }

    /**
     * Returning false lets MediaPlayer go on to call the completion listener, which stops the row
     * animation after an error.
     */
    public static boolean onVoicePlayError(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }

    /**
     * The completion callback only comes after a start, and playingView is set as soon as each
     * new source is requested.
     */
    private void onVoicePlayCompletion(MediaPlayer mediaPlayer) {
        stopVoiceAnimation(playingView);
    }

    /**
     * Keeps the player, playingUrl and playingView, so tapping the same row again takes the toggle
     * branch and restarts the clip from the start.
     */
    public final void pauseVoicePlayback() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        if (playingView != null) {
            stopVoiceAnimation(playingView);
        }
    }

    /**
     * Clearing playingUrl forces the next tap into the new-source branch, which then creates a
     * fresh player since player is null.
     */
    public final void releaseVoicePlayer() {
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            }
            player.release();
            player = null;
            playingUrl = null;
            if (playingView != null) {
                stopVoiceAnimation(playingView);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops whenever the fragment leaves the foreground, not only when its view goes
        // away.
        pauseVoicePlayback();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the player with the view, since the row views it animates are destroyed here;
        // rank requests are tied to ON_DESTROY instead.
        releaseVoicePlayer();
    }

    /**
     * The index is stored under "flag" and read back in onViewCreated as rankType; only 10-12,
     * 20-22 and 50-52 load a list.
     */
    public static RankFragment newInstance(int index) {
        RankFragment rankFragment = new RankFragment();
        Bundle args = new Bundle();
        args.putInt("flag", index);
        rankFragment.setArguments(args);
        return rankFragment;
    }
}

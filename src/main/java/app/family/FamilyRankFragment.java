/*
 * Shows one of three paged family rankings (wealth, charm or intimacy), chosen by the "flag"
 * argument, in a RecyclerView inside a SmartRefreshLayout. onViewCreated reads the arguments, sets
 * up the refresh header and footer, then calls the matching init method, which builds that list's
 * adapter and requests page 1. Pull-to-refresh resets pageIndex to 1 and load-more raises it; each
 * load method fetches 20 entries from MainRepository and passes them, on the main thread, to a
 * show method. On page 1 the first entry fills a separate header view and the rest fill the list,
 * while later pages are appended.
 */
package app.family;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.sliao.util.IconResources;
import com.xiayueapp.love.R;

import app.api.Logger;
import app.inject.ServiceLocator;
import app.model2.RankList;
import app.model2.FamilyCharmRankList;
import app.model2.FamilyWealthRankList;
import app.navigation.AppNavigator;
import app.user2.MainRepository;
import app.util.ImageLoader;

import base.BaseFragment;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import com.uber.autodispose.AutoDispose;

import text.StringFormatter;

public class FamilyRankFragment extends BaseFragment {

    /**
     * 1-based page of the latest request: onRefresh sets it to 1, onLoadMore raises it before
     * fetching, and restorePageIndex lowers it again when that fetch fails.
     */
    public int pageIndex = 1;
    /**
     * In every switch here, 0 selects wealth, 1 charm and 2 intimacy; any other value builds no
     * adapter and loads nothing.
     */
    public int rankType;
    /**
     * Sent with every fetch; it stays 0 when no arguments were set.
     */
    public long familyId;
    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    /**
     * Header shared by the wealth and charm lists; the intimacy list uses loveHeaderView instead.
     * Both are inflated with no parent, so getParent() stays null until an adapter adds them.
     */
    public View headerView;
    public View loveHeaderView;

    /**
     * The two values are read back in onViewCreated, so they take effect when the view is built.
     */
    public static FamilyRankFragment newInstance(int flag, long familyId) {
        final FamilyRankFragment fragment = new FamilyRankFragment();
        final Bundle args = new Bundle();
        args.putInt("flag", flag);
        args.putLong("family_id", familyId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.app_fragment_family_rank_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments, rankType keeps its default of 0, so the wealth list is shown for
        // family id 0.
        if (getArguments() != null) {
            rankType = getArguments().getInt("flag");
            familyId = getArguments().getLong("family_id", 0L);
        }
        recyclerView = findViewById(R.id.rv_family_rank);
        refreshLayout = findViewById(R.id.srl_refresh);
        headerView = View.inflate(requireContext(), R.layout.app_item_family_rank_list_header, null);
        loveHeaderView = View.inflate(requireContext(), R.layout.app_item_family_rank_list_header_love, null);
        // Pull-down and pull-up each get a classic header or footer; onRefresh and onLoadMore
        // receive the layout but do not use it.
        final ClassicsHeader header = new ClassicsHeader(requireContext());
        final ClassicsFooter footer = new ClassicsFooter(requireContext());
        header.setAccentColor(-1);
        footer.setAccentColor(-1);
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setRefreshFooter(footer);
        refreshLayout.setOnRefreshListener((v) -> onRefresh(v));
        refreshLayout.setOnLoadMoreListener((v) -> onLoadMore(v));
        // Only the adapter for the chosen type is created and the other two adapter fields stay
        // null, so only the matching load method may run, since each show method uses its own
        // adapter.
        switch (rankType) {
            case 0:
                initWealthRankList();
                break;
            case 1:
                initCharmRankList();
                break;
            case 2:
                initIntimacyRankList();
                break;
            default:
                break;
        }
    }

    /**
     * Starts over at page 1 for the active type; showing page 1 replaces the list instead of
     * appending to it.
     */
    private void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refresh) {
        pageIndex = 1;
        switch (rankType) {
            case 0:
                loadWealthRank(pageIndex);
                break;
            case 1:
                loadCharmRank(pageIndex);
                break;
            case 2:
                loadIntimacyRank(pageIndex);
                break;
            default:
                break;
        }
    }

    /**
     * Undoes a failed load-more only when the failed page is above 1 and nothing has moved
     * pageIndex since. Example: load-more moves it from 1 to 2 and page 2 fails, so it returns to
     * 1. If a refresh had already reset it to 1, then 2 != 1 and nothing changes.
     */
    private void restorePageIndex(int page) {
        if (page > 1 && pageIndex == page) {
            pageIndex--;
        }
    }

    /**
     * pageIndex is raised first, so the request asks for the next page: after page 1, a pull-up
     * requests page 2.
     */
    private void onLoadMore(com.scwang.smart.refresh.layout.api.RefreshLayout refresh) {
        pageIndex++;
        switch (rankType) {
            case 0:
                loadWealthRank(pageIndex);
                break;
            case 1:
                loadCharmRank(pageIndex);
                break;
            case 2:
                loadIntimacyRank(pageIndex);
                break;
            default:
                break;
        }
    }

    /**
     * Only the adapter that matches rankType is ever assigned; the rest remain null.
     */
    public BaseQuickAdapter<FamilyCharmRankList.UserEntry, BaseViewHolder> charmAdapter;
    public BaseQuickAdapter<FamilyWealthRankList.UserEntry, BaseViewHolder> wealthAdapter;
    public BaseQuickAdapter<RankList.RankEntry, BaseViewHolder> intimacyAdapter;

    /**
     * Creates the charm adapter with a whole-row click that opens the user's home page, puts it in
     * a vertical list, and requests the current page, which is 1 on the first call.
     */
    public final void initCharmRankList() {
        (charmAdapter = new BaseQuickAdapter<FamilyCharmRankList.UserEntry, BaseViewHolder>(R.layout.app_item_family_rank_list) {
            @Override
            public void convert(BaseViewHolder helper, FamilyCharmRankList.UserEntry item) {
                ImageLoader.getInstance().loadImage(requireContext(), item.getUser().getPortrait(), helper.getView(R.id.iv_user_avatar), null);
                // Ranks 2 and 3 get their own number colour and avatar frame; every other rank
                // gets the dim colour and no frame.
                switch (item.getRank()) {
                    case 2:
                        helper.setTextColor(R.id.tv_rank_num, 0xffdbebff);
                        helper.setImageResource(R.id.iv_user_frame, R.mipmap.app_family_rank_list_user_avatar_frame2);
                        break;
                    case 3:
                        helper.setTextColor(R.id.tv_rank_num, 0xfffbdfc3);
                        helper.setImageResource(R.id.iv_user_frame, R.mipmap.app_family_rank_list_user_avatar_frame3);
                        break;
                    default:
                        helper.setTextColor(R.id.tv_rank_num, 0x3dffffff);
                        // Resource 0 clears the frame. A recycled row may still show the frame of
                        // an earlier rank 2 or 3 row.
                        helper.setImageResource(R.id.iv_user_frame, 0);
                        break;
                }
                helper.setText(R.id.tv_rank_num, String.valueOf(item.getRank()));
                helper.setText(R.id.tv_user_name, item.getUser().getNickName());
                final TextView tv_age = helper.getView(R.id.tv_age);
                tv_age.setText(String.valueOf(item.getUser().getAge()));
                // Visibility is set back to VISIBLE on each bind, because an earlier row in this
                // holder may have hidden it.
                tv_age.setVisibility(View.VISIBLE);
                if (item.getUser().getGender() == 0) {
                    final Drawable drawable = com.blankj.utilcode.util.ResourceUtils.getDrawable(R.mipmap.app_mine_fan_and_follow_nv);
                    // setCompoundDrawables draws with the drawable's own bounds, so they must be
                    // set first; the minimum width is used for both sides, which gives a square.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
                    tv_age.setCompoundDrawables(drawable, null, null, null);
                    tv_age.setBackgroundResource(R.drawable.app_solid_ffffe9eb_corners_25dp);
                    tv_age.setTextColor(Color.parseColor("#FE909A"));
                } else if (item.getUser().getGender() == 1) {
                    final Drawable drawable = com.blankj.utilcode.util.ResourceUtils.getDrawable(R.mipmap.app_mine_fan_and_follow_nan);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
                    tv_age.setCompoundDrawables(drawable, null, null, null);
                    tv_age.setBackgroundResource(R.drawable.app_solid_ffe7f2fd_corners_25dp);
                    tv_age.setTextColor(Color.parseColor("#88BCF3"));
                } else {
                    // A gender other than 0 or 1 hides the age label entirely.
                    tv_age.setVisibility(View.GONE);
                }
                // setGone with true hides the badge, so it shows only for VIP users.
                helper.setGone(R.id.iv_is_vip, !item.getUser().isVip());
                helper.setImageResource(R.id.iv_level, IconResources.getInstance().getCharmIcon(item.getUser().getCharmLvl()));
                // Values of ten thousand or more are shown in units of "w"
                String vd;
                // Float division keeps the decimals: getSince 25000 becomes "2.5w", 10000 becomes
                // "1.0w", and 9999 stays "9999".
                if (item.getSince() >= 10_000L) {
                    vd = item.getSince() / 10_000F + "w";
                } else {
                    vd = String.valueOf(item.getSince());
                }
                // The value is appended directly after the charm label string, with no separator
                // added here.
                helper.setText(R.id.tv_int_num, getString(R.string.app_home_rank_item_charm_value) + vd);

            }
        }).setOnItemClickListener((adapter, view, position) -> onCharmItemClick(adapter, view, position));
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(charmAdapter);
        // Runs after the adapter is attached, so showCharmRank finds it in place.
        loadCharmRank(pageIndex);
    }

    private void onCharmItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Opens the home page of the clicked row's user.
        final FamilyCharmRankList.UserEntry model = charmAdapter.getItem(position);
        AppNavigator.getInstance().openUserHome(requireActivity(), model.getUser().getUserId());
    }

    public final void initWealthRankList() {
        (wealthAdapter = new BaseQuickAdapter<FamilyWealthRankList.UserEntry, BaseViewHolder>(R.layout.app_item_family_rank_list) {
            @Override
            public void convert(BaseViewHolder helper, FamilyWealthRankList.UserEntry item) {
                ImageLoader.getInstance().loadImage(requireContext(), item.getUser().getPortrait(), helper.getView(R.id.iv_user_avatar), null);
                // Wealth rows take their rank from getPosition and their value from getTimestamp,
                // where charm rows use getRank and getSince; the styling rules are otherwise the
                // same.
                switch (item.getPosition()) {
                    case 2:
                        helper.setTextColor(R.id.tv_rank_num, 0xffdbebff);
                        helper.setImageResource(R.id.iv_user_frame, R.mipmap.app_family_rank_list_user_avatar_frame2);
                        break;
                    case 3:
                        helper.setTextColor(R.id.tv_rank_num, 0xfffbdfc3);
                        helper.setImageResource(R.id.iv_user_frame, R.mipmap.app_family_rank_list_user_avatar_frame3);
                        break;
                    default:
                        helper.setTextColor(R.id.tv_rank_num, 0x3dffffff);
                        helper.setImageResource(R.id.iv_user_frame, 0);
                        break;
                }
                helper.setText(R.id.tv_rank_num, String.valueOf(item.getPosition()));
                helper.setText(R.id.tv_user_name, item.getUser().getNickName());
                final TextView tv_age = helper.getView(R.id.tv_age);
                tv_age.setText(String.valueOf(item.getUser().getAge()));
                tv_age.setVisibility(View.VISIBLE);
                if (item.getUser().getGender() == 0) {
                    final Drawable drawable = com.blankj.utilcode.util.ResourceUtils.getDrawable(R.mipmap.app_mine_fan_and_follow_nv);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
                    tv_age.setCompoundDrawables(drawable, null, null, null);
                    tv_age.setBackgroundResource(R.drawable.app_solid_ffffe9eb_corners_25dp);
                    tv_age.setTextColor(Color.parseColor("#FE909A"));
                } else if (item.getUser().getGender() == 1) {
                    final Drawable drawable = com.blankj.utilcode.util.ResourceUtils.getDrawable(R.mipmap.app_mine_fan_and_follow_nan);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
                    tv_age.setCompoundDrawables(drawable, null, null, null);
                    tv_age.setBackgroundResource(R.drawable.app_solid_ffe7f2fd_corners_25dp);
                    tv_age.setTextColor(Color.parseColor("#88BCF3"));
                } else {
                    tv_age.setVisibility(View.GONE);
                }
                helper.setGone(R.id.iv_is_vip, !item.getUser().isVip());
                // The level badge here comes from the VIP icon set, keyed by getLevel, while charm
                // rows use the charm icon keyed by getCharmLvl.
                helper.setImageResource(R.id.iv_level, IconResources.getInstance().getVipIcon(item.getUser().getLevel()));
                String vd;
                // Same scaling as the charm rows: 15000 shows as "1.5w" and 500 as "500".
                if (item.getTimestamp() >= 10_000L) {
                    vd = item.getTimestamp() / 10_000F + "w";
                } else {
                    vd = String.valueOf(item.getTimestamp());
                }
                helper.setText(R.id.tv_int_num, getString(R.string.app_home_rank_item_wealth_value) + vd);

            }
        }).setOnItemClickListener((adapter, view, position) -> onWealthItemClick(adapter, view, position));
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(wealthAdapter);
        loadWealthRank(pageIndex);
    }

    private void onWealthItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        final FamilyWealthRankList.UserEntry model = wealthAdapter.getItem(position);
        AppNavigator.getInstance().openUserHome(requireActivity(), model.getUser().getUserId());
    }

    /**
     * Builds the intimacy adapter, whose rows show a pair of users and their score. Clicks are
     * taken only from the two avatars, not from the whole row.
     */
    public final void initIntimacyRankList() {
        (intimacyAdapter = new BaseQuickAdapter<RankList.RankEntry, BaseViewHolder>(R.layout.app_item_family_rank_list_initemcy) {
            @Override
            public void convert(BaseViewHolder helper, RankList.RankEntry item) {
                helper.setText(R.id.tv_rank_num, String.valueOf(item.getRank()));
                ImageLoader.getInstance().loadImage(requireContext(), item.getUser().getPortrait(), helper.getView(R.id.iv_user_avatar_nan), null);
                ImageLoader.getInstance().loadImage(requireContext(), item.getTarget().getPortrait(), helper.getView(R.id.iv_user_avatar_nv), null);
                helper.setText(R.id.tv_user_name_nan, item.getUser().getNickName());
                helper.setText(R.id.tv_user_name_nv, item.getTarget().getNickName());
                // The score is formatted by StringFormatter.formatNumber and then placed into the
                // intimacy value template.
                helper.setText(R.id.tv_intimacy_num, StringFormatter.format(getString(R.string.app_home_rank_header_intimacy_value), StringFormatter.formatNumber(item.getScore())));
                // Ranks 2 and 3 get a crown, a bottom frame image (the same one for both) and
                // visible avatar frames. Other ranks clear the crown and bottom image and hide
                // both frames, which undoes what a recycled row may have set.
                switch (item.getRank()) {
                    case 2:
                        helper.setTextColor(R.id.tv_rank_num, 0xffdbebff);
                        helper.setImageResource(R.id.iv_corwn, R.mipmap.app_family_rank_list_user_love_corwn2);
                        helper.setImageResource(R.id.iv_user_frame_bottom, R.mipmap.app_family_rank_list_user_love_frame_bottom2);
                        helper.setGone(R.id.vw_avatar_frame_nv, false);
                        helper.setImageResource(R.id.vw_avatar_frame_nv, R.drawable.app_family_rank_avatar_frame_00);
                        helper.setGone(R.id.vw_avatar_frame_nan, false);
                        helper.setImageResource(R.id.vw_avatar_frame_nan, R.drawable.app_family_rank_avatar_frame_00);
                        break;
                    case 3:
                        helper.setTextColor(R.id.tv_rank_num, 0xfffbdfc3);
                        helper.setImageResource(R.id.iv_corwn, R.mipmap.app_family_rank_list_user_love_corwn3);
                        helper.setImageResource(R.id.iv_user_frame_bottom, R.mipmap.app_family_rank_list_user_love_frame_bottom2);
                        helper.setGone(R.id.vw_avatar_frame_nv, false);
                        helper.setImageResource(R.id.vw_avatar_frame_nv, R.drawable.app_family_rank_avatar_frame_01);
                        helper.setGone(R.id.vw_avatar_frame_nan, false);
                        helper.setImageResource(R.id.vw_avatar_frame_nan, R.drawable.app_family_rank_avatar_frame_01);
                        break;
                    default:
                        helper.setTextColor(R.id.tv_rank_num, 0x3dffffff);
                        helper.setImageResource(R.id.iv_corwn, 0);
                        helper.setImageResource(R.id.iv_user_frame_bottom, 0);
                        helper.setGone(R.id.vw_avatar_frame_nv, true);
                        helper.setGone(R.id.vw_avatar_frame_nan, true);
                        break;
                }
            }
        }).addChildClickViewIds(R.id.iv_user_avatar_nan, R.id.iv_user_avatar_nv);
        // Fires only for the two avatar ids registered with addChildClickViewIds above.
        intimacyAdapter.setOnItemChildClickListener((adapter, view, position) -> onIntimacyItemClick(adapter, view, position));

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(intimacyAdapter);
        loadIntimacyRank(pageIndex);
    }

    // Opens the profile of whichever avatar of the pair was tapped
    private void onIntimacyItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        final RankList.RankEntry model = intimacyAdapter.getItem(position);
        // iv_user_avatar_nan opens the home page of getUser and iv_user_avatar_nv opens that of
        // getTarget; no other id is registered, so nothing else reaches here.
        if (view.getId() == R.id.iv_user_avatar_nan) {
            AppNavigator.getInstance().openUserHome(getActivity(), model.getUser().getUserId());
        } else if (view.getId() == R.id.iv_user_avatar_nv) {
            AppNavigator.getInstance().openUserHome(getActivity(), model.getTarget().getUserId());
        }
    }

    /**
     * Fills headerView for the wealth and charm lists from the first entry of page 1. m is that
     * entry's ranking value, shown with the same "w" scaling as the rows, so 32000 becomes "3.2w".
     */
    @SuppressLint("SetTextI18n")
    public final void bindTopUser(TUser user, long m) {
        final ImageView iv_header_avatar = headerView.findViewById(R.id.iv_header_avatar);
        final TextView tv_user_name = headerView.findViewById(R.id.tv_user_name);
        final TextView tv_age = headerView.findViewById(R.id.tv_age);
        final ImageView iv_is_vip = headerView.findViewById(R.id.iv_is_vip);
        final ImageView iv_level = headerView.findViewById(R.id.iv_level);
        final TextView tv_int_num = headerView.findViewById(R.id.tv_int_num);
        ImageLoader.getInstance().loadImage(requireContext(), user.getPortrait(), iv_header_avatar, null);
        tv_user_name.setText(user.getNickName());
        tv_age.setText(String.valueOf(user.getAge()));
        tv_age.setVisibility(View.VISIBLE);
        if (user.getGender() == 0) {
            final Drawable drawable = com.blankj.utilcode.util.ResourceUtils.getDrawable(R.mipmap.app_mine_fan_and_follow_nv);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
            tv_age.setCompoundDrawables(drawable, null, null, null);
            tv_age.setBackgroundResource(R.drawable.app_solid_ffffe9eb_corners_25dp);
            tv_age.setTextColor(Color.parseColor("#FE909A"));
        } else if (user.getGender() == 1) {
            final Drawable drawable = com.blankj.utilcode.util.ResourceUtils.getDrawable(R.mipmap.app_mine_fan_and_follow_nan);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
            tv_age.setCompoundDrawables(drawable, null, null, null);
            tv_age.setBackgroundResource(R.drawable.app_solid_ffe7f2fd_corners_25dp);
            tv_age.setTextColor(Color.parseColor("#88BCF3"));
        } else {
            tv_age.setVisibility(View.GONE);
        }
        iv_is_vip.setVisibility(user.isVip() ? View.VISIBLE : View.GONE);
        // Unlike the rows, the level icon here depends on gender, not on rank type: gender 0 gets
        // the charm icon from getCharmLvl, and any other gender gets the VIP icon from getLevel.
        iv_level.setImageResource(user.getGender() == 0 ? IconResources.getInstance().getCharmIcon(user.getCharmLvl()) : IconResources.getInstance().getVipIcon(user.getLevel()));
        String vd;
        if (m >= 10_000L) {
            vd = m / 10_000F + "w";
        } else {
            vd = String.valueOf(m);
        }
        // Rank type 2 leaves tv_int_num untouched, because the intimacy list fills loveHeaderView
        // through bindIntimacyHeader instead.
        switch (rankType) {
            case 0:
                tv_int_num.setText(getString(R.string.app_home_rank_item_wealth_value) + vd);
                break;
            case 1:
                tv_int_num.setText(getString(R.string.app_home_rank_item_charm_value) + vd);
                break;
            case 2:
                break;
        }
    }

    /**
     * Fills loveHeaderView with the top pair of page 1: each user's avatar and nickname, plus
     * their score in the intimacy value template.
     */
    public final void bindIntimacyHeader(TUser user, TUser target, double score) {
        final ImageView iv_header_avatar = loveHeaderView.findViewById(R.id.iv_header_avatar);
        final ImageView iv_header_avatar2 = loveHeaderView.findViewById(R.id.iv_header_avatar2);
        final TextView tv_user_name = loveHeaderView.findViewById(R.id.tv_user_name);
        final TextView tv_user_name2 = loveHeaderView.findViewById(R.id.tv_user_name2);
        final TextView tv_int_num = loveHeaderView.findViewById(R.id.tv_int_num);
        ImageLoader.getInstance().loadImage(requireContext(), user.getPortrait(), iv_header_avatar, null);
        ImageLoader.getInstance().loadImage(requireContext(), target.getPortrait(), iv_header_avatar2, null);
        tv_user_name.setText(user.getNickName());
        tv_user_name2.setText(target.getNickName());
        tv_int_num.setText(StringFormatter.format(getString(R.string.app_home_rank_header_intimacy_value), StringFormatter.formatNumber(score)));
    }

    /**
     * Runs from doFinally after either success or error, and ends both the load-more and the
     * refresh animation, because either gesture may have started the request.
     */
    private void finishWealthLoading() throws Exception {
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
    }

    // The first page shows its top entry in the header and the rest in the list
    private void showWealthRank(int pageIndex, FamilyWealthRankList wealthRank) throws Exception {
        final List<FamilyWealthRankList.UserEntry> entries = wealthRank.getEntries();
        final int size = entries.size();
        // Page 1 replaces both the list and the header; any other page only appends.
        if (pageIndex == 1) {
            // On an empty first page the header view is removed. The empty-rank layout is set only
            // when getEmptyLayout() is null or has no children.
            if (size == 0) {
                // Without this, a refresh that comes back empty would keep showing the previous
                // top user in the header.
                wealthAdapter.removeHeaderView(headerView);
                wealthAdapter.setList(null);
                // The check stops setEmptyView from replacing an empty view that is already in
                // place on a repeated empty refresh.
                if (wealthAdapter.getEmptyLayout() == null || wealthAdapter.getEmptyLayout().getChildCount() == 0) {
                    wealthAdapter.setEmptyView(R.layout.app_widget_family_rank_empty);
                }
            } else {
                // getParent() is null only while the header is detached, so a refresh does not add
                // it a second time; once an empty page has removed it, it gets added again.
                if (headerView.getParent() == null) {
                    wealthAdapter.addHeaderView(headerView);
                }
                // Entry 0 feeds the header, with getTimestamp as its value, so the list starts at
                // entry 1. With a single entry, the list is cleared.
                bindTopUser(entries.get(0).getUser(), entries.get(0).getTimestamp());
                if (size > 1) {
                    // subList is a view of the fetched list; for example, 20 entries give the
                    // header plus 19 rows.
                    wealthAdapter.setList(entries.subList(1, size));
                } else {
                    wealthAdapter.setList(null);
                }
            }
        } else {
            // Later pages are appended whole, with no entry moved to the header.
            wealthAdapter.addData(entries);
        }
        // A page shorter than the requested 20 marks the end: 20 entries keep load-more on, 7 turn
        // it off, and so does an empty later page.
        refreshLayout.setNoMoreData(size < 20);
    }

    /**
     * The parameter shadows the field. The final copy ties every callback to the page this call
     * requested, even if the field changes before the reply.
     */
    public final void loadWealthRank(int pageIndex) {
        final int _pageIndex = pageIndex;
        // Results arrive on the main thread, where the views are touched. On error, doOnError runs
        // restorePageIndex before doFinally ends the animations, and the error goes to
        // Logger.error. AutoDispose drops the subscription at ON_DESTROY.
        MainRepository.getInstance().fetchWealthRank(familyId, _pageIndex, 20)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnError((e) -> restorePageIndex(_pageIndex))
                .doFinally(() -> finishWealthLoading())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe((m) -> showWealthRank(_pageIndex, m), ServiceLocator.get(Logger.class)::error);
    }

    private void finishCharmLoading() throws Exception {
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
    }

    /**
     * Same flow as showWealthRank, but it reads getUsers and passes the top entry's getSince to
     * the header.
     */
    private void showCharmRank(int pageIndex, FamilyCharmRankList charmRank) throws Exception {
        final List<FamilyCharmRankList.UserEntry> entries = charmRank.getUsers();
        final int size = entries.size();
        if (pageIndex == 1) {
            if (size == 0) {
                charmAdapter.removeHeaderView(headerView);
                charmAdapter.setList(null);
                if (charmAdapter.getEmptyLayout() == null || charmAdapter.getEmptyLayout().getChildCount() == 0) {
                    charmAdapter.setEmptyView(R.layout.app_widget_family_rank_empty);
                }
            } else {
                if (headerView.getParent() == null) {
                    charmAdapter.addHeaderView(headerView);
                }
                bindTopUser(entries.get(0).getUser(), entries.get(0).getSince());
                if (size > 1) {
                    charmAdapter.setList(entries.subList(1, size));
                } else {
                    charmAdapter.setList(null);
                }
            }
        } else {
            charmAdapter.addData(entries);
        }
        refreshLayout.setNoMoreData(size < 20);
    }

    /**
     * Same request chain as loadWealthRank, run against the charm ranking.
     */
    public final void loadCharmRank(int pageIndex) {
        final int _pageIndex = pageIndex;
        MainRepository.getInstance().fetchCharmRank(familyId, _pageIndex, 20)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnError((e) -> restorePageIndex(_pageIndex))
                .doFinally(() -> finishCharmLoading())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe((m) -> showCharmRank(_pageIndex, m), ServiceLocator.get(Logger.class)::error);
    }

    private void finishIntimacyLoading() throws Exception {
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
    }

    /**
     * Same flow as showWealthRank, but it uses loveHeaderView and bindIntimacyHeader, which also
     * receives the top entry's target and score.
     */
    private void showIntimacyRank(int pageIndex, RankList rankList) throws Exception {
        final List<RankList.RankEntry> entries = rankList.getEntries();
        final int size = entries.size();
        if (pageIndex == 1) {
            if (size == 0) {
                intimacyAdapter.removeHeaderView(loveHeaderView);
                intimacyAdapter.setList(null);
                if (intimacyAdapter.getEmptyLayout() == null || intimacyAdapter.getEmptyLayout().getChildCount() == 0) {
                    intimacyAdapter.setEmptyView(R.layout.app_widget_family_rank_empty);
                }
            } else {
                if (loveHeaderView.getParent() == null) {
                    intimacyAdapter.addHeaderView(loveHeaderView);
                }
                bindIntimacyHeader(entries.get(0).getUser(), entries.get(0).getTarget(), entries.get(0).getScore());
                if (size > 1) {
                    intimacyAdapter.setList(entries.subList(1, size));
                } else {
                    intimacyAdapter.setList(null);
                }
            }
        } else {
            intimacyAdapter.addData(entries);
        }
        refreshLayout.setNoMoreData(size < 20);
    }

    /**
     * Same chain as the other loads, except the AutoDispose scope names no end event, so
     * AutoDispose picks one from the lifecycle state at the moment of subscription.
     */
    public final void loadIntimacyRank(int pageIndex) {
        final int _pageIndex = pageIndex;
        MainRepository.getInstance().fetchIntimacyRank(familyId, _pageIndex, 20)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnError((e) -> restorePageIndex(_pageIndex))
                .doFinally(() -> finishIntimacyLoading())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe((m) -> showIntimacyRank(_pageIndex, m), ServiceLocator.get(Logger.class)::error);
    }
}

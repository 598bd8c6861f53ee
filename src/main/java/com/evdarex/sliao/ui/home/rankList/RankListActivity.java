/*
 * Shows two ranking pages in a ViewPager2, one RankListFragment per entry in titles, with a
 * MagicIndicator tab strip above them. The launch type arrives as an int under EXTRA_TYPE (see
 * createArguments), is read in initBeforeView and then used in initWindow as the first page index,
 * so initBeforeView has to run before initWindow. Tapping a tab moves the pager, the back icon
 * finishes the activity, and the explain icon opens the rules screen for whichever page is
 * showing.
 */
package com.evdarex.sliao.ui.home.rankList;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.indicator.ViewPagerHelper;
import app.navigation.AppNavigator;
import app.rank.RankListFragment;
import tab.CommonNavigatorAdapter;
import app.util.DensityUtils;

import com.blankj.utilcode.util.Utils;
import com.evdarex.sliao.magicindicator.CommonNavigator;
import com.evdarex.sliao.magicindicator.LinePagerIndicator;
import com.evdarex.sliao.magicindicator.MagicIndicator;
import com.evdarex.sliao.magicindicator.title.SimplePagerTitleView;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import java.util.Arrays;

public class RankListActivity extends BaseActivity {

    /**
     * Key built from the class name; used both for the launch extras and for the saved state, so
     * either source is read the same way.
     */
    public static final String EXTRA_TYPE = RankListActivity.class.getName() + ".type";
    public int rankType;
    public ImageView backButton;
    public ViewPager2 viewPager;
    public MagicIndicator magicIndicator;
    public ImageView explainButton;

    public CommonNavigatorAdapter<String> titleAdapter;
    /**
     * Resolved from the application context when the activity object is created. The order sets
     * page indexes, so index 0 is the wealth list and 1 the charm list, and the length of 2 drives
     * both the page count and the offscreen limit.
     */
    public final String[] titles = new String[]{
            Utils.getApp().getString(R.string.app_home_rank_list_title_wealth),
            Utils.getApp().getString(R.string.app_home_rank_list_title_charm),
    };


    /**
     * Builds the extras that initBeforeView reads; rankType is the starting page index, 0 for
     * wealth or 1 for charm.
     */
    public static Bundle createArguments(int rankType) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, rankType);
        return args;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_rank_list;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(@Nullable Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // A saved state wins over the launch intent, so after recreation the type stored by
        // onSaveInstanceState is used. rankType is only set here; switching pages later does not
        // change it.
        Bundle bundle = (savedInstanceState != null) ? savedInstanceState : getIntent().getExtras();
        rankType = bundle.getInt(EXTRA_TYPE);
    }

    @Override
    public void initWindow(@Nullable Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        backButton = findViewById(R.id.iv_return);
        viewPager = findViewById(R.id.vp_rank_type);
        magicIndicator = findViewById(R.id.md_title);
        explainButton = findViewById(R.id.iv_explain);
        backButton.setOnClickListener(this::onBackClick);
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // The page position itself is handed to the fragment, so reordering titles also
                // changes what each fragment receives.
                return RankListFragment.newInstance(position);
            }

            @Override
            public int getItemCount() {
                return titles.length;
            }
        });
        // Jumps straight to the launch type without a scroll animation; for example, rankType 1
        // opens on the charm page.
        viewPager.setCurrentItem(rankType, false);
        // With a limit equal to the page count, both fragments are kept once created instead of
        // being recreated when swiped away.
        viewPager.setOffscreenPageLimit(titles.length);
        explainButton.setOnClickListener(this::onExplainClick);

        initIndicator();
    }

    public final void initIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setScrollPivotX(0.65F);
        (titleAdapter = new CommonNavigatorAdapter<String>() {

            @Override
            public void bindTitleView(SimplePagerTitleView titleView, String s) {
                titleView.setText(s);
                titleView.setNormalColor(Color.parseColor("#1A1A1A"));
                titleView.setmNormalSize(15);
                titleView.setmSelectedSize(17);
                titleView.setSelectedColor(Color.parseColor("#FF1A1A1A"));
                int padding = DensityUtils.dpToPx(40.0F);
                titleView.setPadding(padding, 0, padding, 0);
            }

            @Override
            public void decorateIndicator(LinePagerIndicator indicator) {
                indicator.setLineHeight(DensityUtils.dpToPx(2.67F));
                indicator.setLineWidth(DensityUtils.dpToPx(16.67F));
                indicator.setRoundRadius(DensityUtils.dpToPx(1.33F));
                indicator.setColors(Color.parseColor("#1A1A1A"));
            }
        }).setOnItemSelectListener(this::onTitleSelected);
        // Wiring order: the adapter goes into the navigator, the navigator into the indicator, the
        // indicator is tied to the pager, and then the titles list is supplied.
        commonNavigator.setAdapter(titleAdapter);
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);
        titleAdapter.setDataList(Arrays.asList(titles));
    }

    /**
     * Called when a tab title is tapped. Besides moving the pager without animation, it pushes a
     * selection and a zero-offset scroll for the same index into the indicator, so the highlight
     * and underline are placed on that tab immediately.
     */
    private void onTitleSelected(SimplePagerTitleView titleView, int index) {
        viewPager.setCurrentItem(index, false);
        magicIndicator.onPageSelected(index);
        magicIndicator.onPageScrolled(index, 0.0F, 0);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_TYPE, rankType);
    }

    public static void handleBackClick(RankListActivity rankListActivity, View view) {
        rankListActivity.onBackClick(view);
    }

    private void onBackClick(View view) {
        finish();
    }

    public static void handleExplainClick(RankListActivity rankListActivity, View view) {
        rankListActivity.onExplainClick(view);
    }

    private void onExplainClick(View view) {
        // Passes the current page index, 0 for wealth or 1 for charm, as the type for the rules
        // screen.
        AppNavigator.getInstance().toRankListRuler(this, viewPager.getCurrentItem());
    }
}

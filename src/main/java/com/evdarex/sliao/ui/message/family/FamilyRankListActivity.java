/*
 * Shows a family's rankings as three swipeable pages, one per entry in titles, each a
 * FamilyRankFragment built from its page position and the family id. The id is read in
 * initBeforeView from saved state or, failing that, from the launch extras, and is written back in
 * onSaveInstanceState under the same key. initWindow finds the pager and indicator views, attaches
 * the page adapter and then calls setupIndicator, which needs both views already found.
 * setupIndicator builds a title strip over the same titles array and binds it to the pager, so
 * swipes and title taps move together.
 */
package com.evdarex.sliao.ui.message.family;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.blankj.utilcode.util.Utils;
import com.evdarex.sliao.magicindicator.CommonNavigator;
import com.evdarex.sliao.magicindicator.LinePagerIndicator;
import com.evdarex.sliao.magicindicator.MagicIndicator;
import com.evdarex.sliao.magicindicator.title.SimplePagerTitleView;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import app.family.FamilyRankFragment;

import app.indicator.ViewPagerHelper;

import java.util.Arrays;

import tab.CommonNavigatorAdapter;

import app.util.DensityUtils;

public class FamilyRankListActivity extends BaseActivity {
    /**
     * One key serves both the launch extras built by buildArguments and the saved-state bundle, so
     * a restored activity reads the id the same way as a fresh one.
     */
    public static final String EXTRA_FAMILY_ID = FamilyRankListActivity.class.getName() + ".family_id";

    public ViewPager2 viewPager;
    public MagicIndicator magicIndicator;

    public long familyId;
    /**
     * The strings are resolved through the application context when the activity object is
     * created. Their order fixes the page positions: the wealth title is position 0, which
     * FamilyRankFragment.newInstance receives.
     */
    public final String[] titles = {
            Utils.getApp().getString(R.string.app_home_rank_list_title_wealth),
            Utils.getApp().getString(R.string.app_home_rank_list_title_charm),
            Utils.getApp().getString(R.string.app_home_rank_list_title_intimacy)
    };

    public CommonNavigatorAdapter<String> titleAdapter;

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_famify_rank_list;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // Saved state takes precedence so a recreated activity keeps the id it saved.
        // Bundle.getLong returns 0 when the key is absent.
        familyId = (savedInstanceState != null ? savedInstanceState : getIntent().getExtras()).getLong(EXTRA_FAMILY_ID);
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        findViewById(R.id.iv_return).setOnClickListener(this::closeActivity);

        viewPager = findViewById(R.id.vp_rank_type);
        magicIndicator = findViewById(R.id.md_title);

        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                // familyId is read when each page is created, not when the adapter is attached.
                return FamilyRankFragment.newInstance(position, familyId);
            }

            @Override
            public int getItemCount() {
                return titles.length;
            }
        });
        // A limit equal to the page count keeps all three pages alive beside the visible one, so
        // switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(titles.length);
        setupIndicator();
    }

    public final void setupIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setScrollPivotX(0.65f);
        titleAdapter = new CommonNavigatorAdapter<String>() {

            @Override
            public void decorateIndicator(LinePagerIndicator indicator) {
                indicator.setLineHeight(DensityUtils.dpToPx(2.67f));
                indicator.setLineWidth(DensityUtils.dpToPx(16.67f));
                indicator.setRoundRadius(DensityUtils.dpToPx(1.33f));
                indicator.setColors(Color.parseColor("#FFFFFF"));
            }

            @Override
            public void bindTitleView(SimplePagerTitleView simplePagerTitleView, String s) {
                simplePagerTitleView.setText(s);
                simplePagerTitleView.setNormalColor(Color.parseColor("#CCFFFFFF"));
                simplePagerTitleView.setmNormalSize(15);
                simplePagerTitleView.setmSelectedSize(17);
                simplePagerTitleView.setSelectedColor(Color.parseColor("#FFFFFFFF"));
                simplePagerTitleView.setPadding(DensityUtils.dpToPx(20.0f), 0, DensityUtils.dpToPx(20.0f), 0);
            }
        };
        // Tapping a title goes through onTitleSelected, which moves both the pager and the
        // indicator.
        titleAdapter.setOnItemSelectListener((simplePagerTitleView, index) -> onTitleSelected(simplePagerTitleView, index));
        commonNavigator.setAdapter(titleAdapter);
        magicIndicator.setNavigator(commonNavigator);
        // Pager scroll and selection events are passed to the indicator from here on.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        // The title list is the same array that sizes the pager, so tab index and page index
        // always match.
        titleAdapter.setDataList(Arrays.asList(titles));
    }


    private void onTitleSelected(SimplePagerTitleView v, int index) {
        // Passing false jumps straight to the page with no smooth scroll.
        viewPager.setCurrentItem(index, false);
        // Move the indicator to the tapped title right away
        magicIndicator.onPageSelected(index);
        magicIndicator.onPageScrolled(index, 0.0f, 0);
    }


    public void closeActivity(View view) {
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXTRA_FAMILY_ID, familyId);
    }

    /**
     * Produces the extras that initBeforeView reads when the activity is launched.
     */
    public static Bundle buildArguments(long familyId) {
        Bundle b = new Bundle();
        b.putLong(EXTRA_FAMILY_ID, familyId);
        return b;
    }
}

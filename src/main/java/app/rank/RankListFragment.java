/*
 * Hosts one ranking board split into three time tabs, today, week and month, each backed by a
 * RankFragment page in a ViewPager2. The integer given to newInstance travels through the
 * arguments bundle into rankType, and in onViewCreated it chooses the page codes and the tab
 * colour scheme. Tab taps arrive through TodayTabClick, WeekTabClick and MonthTabClick, which call
 * the static tab hooks here, and those jump the pager to page 0, 1 or 2. A page-change callback
 * then keeps the tab text selection and the underline visibility in step with the shown page,
 * whether it was reached by a tap or a swipe.
 */
package app.rank;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.evdarex.sliao.ui.party.view.MyViewPager2;
import com.xiayueapp.love.R;

import base.BaseFragment;

public class RankListFragment extends BaseFragment {


    public TextView todayText, weekText, monthText;
    public ViewPager2 viewPager;
    public ImageView topBackground;
    /**
     * Board selector read from the "flag" argument. It stays 0 when the fragment has no arguments,
     * so onViewCreated then builds the case-0 pages.
     */
    public int rankType;
    public View todayLine, weekLine, monthLine;
    /**
     * Pattern shared by the three lists below: a view in the selected state takes the listed
     * accent colour and any other state falls back to black, so calling setSelected on a tab
     * recolours its text.
     */
    public final ColorStateList wealthColors = new ColorStateList(
            new int[][]{new int[]{android.R.attr.state_selected}, new int[]{-android.R.attr.state_selected}}
            , new int[]{Color.parseColor("#D0AC6C"), Color.BLACK}
    );

    public final ColorStateList charmColors = new ColorStateList(
            new int[][]{new int[]{android.R.attr.state_selected}, new int[]{-android.R.attr.state_selected}}
            , new int[]{Color.parseColor("#C271FD"), Color.BLACK}
    );

    public final ColorStateList pinkColors = new ColorStateList(
            new int[][]{new int[]{android.R.attr.state_selected}, new int[]{-android.R.attr.state_selected}}
            , new int[]{Color.parseColor("#FD7192"), Color.BLACK}
    );

    @Override
    public int getLayoutId() {
        // The layout must contain every id looked up in onViewCreated, because each findView
        // result is cast and used without a null check.
        return R.layout.app_fragment_rank_list;
    }

    @Override
    public View getStatusBarView() {
        return findView(R.id.vw_status);
    }

    /**
     * Stores flag under the "flag" key, and onViewCreated reads that same key, so the two names
     * must match. Example: newInstance(1) gives rankType 1 and the pages coded 20, 21 and 22.
     */
    public static RankListFragment newInstance(int flag) {
        RankListFragment f = new RankListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("flag", flag);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pager adapter is built on this fragment, so its RankFragment pages live in this
        // fragment's child manager. That is why the loop searches there, and it skips pages that
        // are already paused.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof RankFragment && fragment.isResumed()) {//过滤出你想要的fragment
                fragment.onPause();//调用fragment中的onPause方法。
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments the read is skipped and rankType keeps its default of 0.
        if (getArguments() != null)
            rankType = getArguments().getInt("flag");
        todayText = (TextView) findView(R.id.tv_today);
        weekText = (TextView) findView(R.id.tv_week);
        monthText = (TextView) findView(R.id.tv_month);
        topBackground = (ImageView) findView(R.id.iv_rank_top_bg);
        // The pager in use is the ViewPager2 that the MyViewPager2 layout view wraps, reached
        // through getmViewPager2.
        viewPager = ((MyViewPager2) findView(R.id.vp_rank_time)).getmViewPager2();
        todayLine = findView(R.id.view_today);
        weekLine = findView(R.id.view_week);
        monthLine = findView(R.id.view_month);

        // Each tab gets its own listener object holding this fragment. A tap later reaches
        // onTodayTabClick, onWeekTabClick or onMonthTabClick.
        todayText.setOnClickListener(new TodayTabClick(this));

        weekText.setOnClickListener(new WeekTabClick(this));

        monthText.setOnClickListener(new MonthTabClick(this));
        // Each case installs a three-page adapter whose page code is a per-board base plus the
        // position, so 0 gives 10 to 12, 1 gives 20 to 22, 2 gives 50 to 52 and 3 gives 30 to 32.
        // Cases 0 to 2 also colour the tab text and underlines, case 3 leaves them as the layout
        // set them, and any other value sets no adapter.
        switch (rankType) {
            case 0://富豪榜
                viewPager.setAdapter(new FragmentStateAdapter(this) {
                    @Override
                    public int getItemCount() {
                        return 3;
                    }

                    @NonNull
                    @Override
                    public Fragment createFragment(int position) {
                        // Positions 0, 1 and 2 match the today, week and month tabs. For example,
                        // position 1 here yields RankFragment.newInstance(11).
                        switch (position) {
                            case 2:
                                return RankFragment.newInstance(10 + position);
                            case 1:
                                return RankFragment.newInstance(10 + position);
                            case 0:
                                return RankFragment.newInstance(10 + position);
                            default:
                                return new Fragment();
                        }
                    }
                });
                todayText.setTextColor(wealthColors);
                weekText.setTextColor(wealthColors);
                monthText.setTextColor(wealthColors);
                todayLine.setBackgroundResource(R.drawable.app_rankings_wealth_selection_line);
                weekLine.setBackgroundResource(R.drawable.app_rankings_wealth_selection_line);
                monthLine.setBackgroundResource(R.drawable.app_rankings_wealth_selection_line);

                break;
            case 1://魅力榜
                viewPager.setAdapter(new FragmentStateAdapter(this) {
                    @Override
                    public int getItemCount() {
                        return 3;
                    }

                    @NonNull
                    @Override
                    public Fragment createFragment(int position) {
                        switch (position) {
                            case 2:
                                return RankFragment.newInstance(20 + position);
                            case 1:
                                return RankFragment.newInstance(20 + position);
                            case 0:
                                return RankFragment.newInstance(20 + position);
                            default:
                                return new Fragment();
                        }
                    }
                });
                todayText.setTextColor(charmColors);
                weekText.setTextColor(charmColors);
                monthText.setTextColor(charmColors);
                todayLine.setBackgroundResource(R.drawable.app_rankings_charm_selection_line);
                weekLine.setBackgroundResource(R.drawable.app_rankings_charm_selection_line);
                monthLine.setBackgroundResource(R.drawable.app_rankings_charm_selection_line);
                break;
            case 2:
                viewPager.setAdapter(new FragmentStateAdapter(this) {
                    @Override
                    public int getItemCount() {
                        return 3;
                    }

                    @NonNull
                    @Override
                    public Fragment createFragment(int position) {
                        switch (position) {
                            case 2:
                                return RankFragment.newInstance(50 + position);
                            case 1:
                                return RankFragment.newInstance(50 + position);
                            case 0:
                                return RankFragment.newInstance(50 + position);
                            default:
                                return new Fragment();
                        }
                    }
                });
                // This board takes its own pink text colours but uses the same underline drawable
                // as case 0.
                todayText.setTextColor(pinkColors);
                weekText.setTextColor(pinkColors);
                monthText.setTextColor(pinkColors);
                todayLine.setBackgroundResource(R.drawable.app_rankings_wealth_selection_line);
                weekLine.setBackgroundResource(R.drawable.app_rankings_wealth_selection_line);
                monthLine.setBackgroundResource(R.drawable.app_rankings_wealth_selection_line);
                break;

            case 3:
                viewPager.setAdapter(new FragmentStateAdapter(this) {
                    @Override
                    public int getItemCount() {
                        return 3;
                    }

                    @NonNull
                    @Override
                    public Fragment createFragment(int position) {
                        switch (position) {
                            case 2:
                                return RankFragment.newInstance(30 + position);
                            case 1:
                                return RankFragment.newInstance(30 + position);
                            case 0:
                                return RankFragment.newInstance(30 + position);
                            default:
                                return new Fragment();
                        }
                    }
                });
                break;
        }
        // Runs on every page change, from a swipe or a tab jump, and leaves exactly one tab
        // selected with only its underline visible. INVISIBLE, rather than GONE, keeps each hidden
        // line's space so the tab row does not shift.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                switch (position) {
                    case 0:
                        todayText.setSelected(true);
                        weekText.setSelected(false);
                        monthText.setSelected(false);
                        todayLine.setVisibility(View.VISIBLE);
                        weekLine.setVisibility(View.INVISIBLE);
                        monthLine.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        todayText.setSelected(false);
                        weekText.setSelected(true);
                        monthText.setSelected(false);
                        todayLine.setVisibility(View.INVISIBLE);
                        weekLine.setVisibility(View.VISIBLE);
                        monthLine.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        todayText.setSelected(false);
                        weekText.setSelected(false);
                        monthText.setSelected(true);
                        todayLine.setVisibility(View.INVISIBLE);
                        weekLine.setVisibility(View.INVISIBLE);
                        monthLine.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        // A limit of 3 reaches past both other pages of this three-page pager, so all three pages
        // are laid out and kept, not just the visible one.
        viewPager.setOffscreenPageLimit(3);
    }

    /**
     * Static bridges for the tab listener classes, which cannot call the private page selectors
     * below. The view is passed on as received.
     */
    public static void onTodayTabClick(RankListFragment fragment, View view) {
        fragment.selectTodayPage(view);
    }

    public static void onWeekTabClick(RankListFragment fragment, View view) {
        fragment.selectWeekPage(view);
    }

    public static void onMonthTabClick(RankListFragment fragment, View view) {
        fragment.selectMonthPage(view);
    }

    private void selectTodayPage(View view) {
        // false jumps with no smooth scroll. If the page actually changes, the registered callback
        // still fires and moves the tab highlight.
        viewPager.setCurrentItem(0, false);
    }

    private void selectWeekPage(View view) {
        viewPager.setCurrentItem(1, false);

    }

    private void selectMonthPage(View view) {
        viewPager.setCurrentItem(2, false);
    }

}

/*
 * Shows a ranking list inside a ViewPager2 that holds exactly one RankListFragment, chosen by the
 * signed-in user's gender. Gender 1 gets list type 1 with only the charm tab visible. Anything
 * else, including no user, gets type 0 with only the wealth tab. currentTab records which tab is
 * styled as selected, and updateTabs applies that styling on tab clicks and on page selection. The
 * explain button opens the ranking rules screen through AppNavigator; because onExplainClick is
 * private, other classes reach it through the static forwarding methods.
 */
package app.home;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.evdarex.datacenter.db.entity.TUser;
import com.xiayueapp.love.R;

import base.BaseFragment;
import app.navigation.AppNavigator;
import app.rank.RankListFragment;
import app.user2.SelfRepository;

import java.util.ArrayList;
import java.util.List;

public class RankingsFragment extends BaseFragment {

    public ViewPager2 viewPager;
    public ImageView explainButton;
    public TextView wealthTab;
    public TextView charmTab;

    public List<Fragment> fragments = new ArrayList<>();
    public int currentTab;

    // Entry point for the explain button's throttled click listener.
    public static void dispatchExplainClick(RankingsFragment fragment, View view) {
        fragment.onExplainClick(view);
    }

    /**
     * Forwards exactly as dispatchExplainClick does, giving other classes a second static path to
     * the private onExplainClick.
     */
    public static void callExplainClick(RankingsFragment rankingsFragment, View v) {
        rankingsFragment.onExplainClick(v);
    }

    private void onExplainClick(View v) {
        // Passes the pager's current item as the rule page index; with one page and swiping
        // disabled, it is 0 on every call.
        AppNavigator.getInstance().toRankListRuler(getActivity(), viewPager.getCurrentItem());
    }

    private void onWealthTabClick(View view) {
        // Only the tab styling and currentTab change here; the pager stays on its single page,
        // whose list type was fixed in onViewCreated.
        currentTab = 0;
        updateTabs(currentTab);
        viewPager.setCurrentItem(0, false);
    }

    private void onCharmTabClick(View view) {
        currentTab = 1;
        updateTabs(currentTab);
        viewPager.setCurrentItem(0, false);

    }

    /**
     * Stores flag in the arguments Bundle under the key "flag"; setArguments must run before the
     * fragment is attached.
     */
    public static RankingsFragment newInstance(int flag) {
        Bundle args = new Bundle();
        args.putInt("flag", flag);
        RankingsFragment fragment = new RankingsFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public int getLayoutId() {
        return R.layout.app_fragment_rankings;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager =  (ViewPager2) findView(R.id.vp_rank_type);
          explainButton =  (ImageView) findView(R.id.iv_explain);
          wealthTab =  (TextView) findView(R.id.tv_wealth);
       charmTab = (TextView) findView(R.id.tv_charm);

        TUser user = SelfRepository.getInstance().getSelfUser();
        // Cleared first because the fragment instance, and with it this list, can outlive its
        // view; a recreated view would otherwise append a second page.
        fragments.clear();
        if(user!=null && user.getGender() == 1){
            currentTab = 1;
            fragments.add(RankListFragment.newInstance(1));
            wealthTab.setVisibility(View.GONE);
            charmTab.setVisibility(View.VISIBLE);
        }else {
            currentTab = 0;
            fragments.add(RankListFragment.newInstance(0));
            wealthTab.setVisibility(View.VISIBLE);
            charmTab.setVisibility(View.GONE);
        }

        // The adapter reads the fragments list on every call, so the list decides both the page
        // count and the page content.
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                return fragments.get(position);
            }

            @Override
            public int getItemCount() {
                return fragments.size();
            }
        });
        viewPager.setCurrentItem(0, false);
        updateTabs(currentTab);
        // Keeps fragments.size() pages (here 1) alive offscreen; with user input disabled below,
        // pages change only through setCurrentItem.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setUserInputEnabled(false);
        explainButton.setOnClickListener(new RankingsExplainClickListener(this));
        wealthTab.setOnClickListener(v -> onWealthTabClick(v));
        charmTab.setOnClickListener(v -> onCharmTabClick(v));

        // Restyles the tabs when the page is selected. The single page holds the list of
        // currentTab's type, so its position (always 0) does not name the tab.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageSelected(final int position) {
                super.onPageSelected(position);
                updateTabs(currentTab);
            }
        });
    }

    public final void updateTabs(int tab){

        // Handles 0 and 1 only; any other value leaves both tabs' styling unchanged.
        switch (tab) {
            case 0:

                wealthTab.setSelected(true);
                wealthTab.setBackgroundResource(R.drawable.app_splash_experience_btn_bg);
                charmTab.setSelected(false);
                charmTab.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 1:

                wealthTab.setSelected(false);
                wealthTab.setBackgroundColor(Color.TRANSPARENT);
                charmTab.setSelected(true);
                charmTab.setBackgroundResource(R.drawable.app_splash_experience_btn_bg);
                break;
        }
    }
}

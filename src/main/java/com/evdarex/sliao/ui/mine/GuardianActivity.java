/*
 * A screen with two tabs, each a GuardianFragment built for its position inside a ViewPager2, plus
 * a header with back and explain buttons. Tab styling stays in step through two paths. Tapping a
 * tab label sets the pager page and restyles at once, and the page-change callback restyles after
 * swipes. Tab and explain clicks go through the activity's throttled click handling, while back is
 * wired directly and finishes the activity. The explain button opens a description popup anchored
 * to it.
 */
package com.evdarex.sliao.ui.mine;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.evdarex.sliao.ui.mine.widget.MyVipPrivilegeDescPopupWindow;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import app.util.DensityUtils;
import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

import app.mine.click.GuardianFragment;

import razerdp.basepopup.BasePopupWindow;

/**
 * 守护
 */
public class GuardianActivity extends BaseActivity implements ThrottleClickListener {
    public RelativeLayout myGuardLayout;
    public RelativeLayout guardMeLayout;
    public TextView myGuardText;
    public View fansIndicator;
    public TextView guardMeText;
    public View followIndicator;
    public ViewPager2 viewPager;
    public ImageView returnButton;
    public ImageView explainButton;
    public TextView nameText;

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_guardian;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        myGuardLayout = findViewById(R.id.rl_my_guard);
        guardMeLayout = findViewById(R.id.rl_guard_me);
        myGuardText = findViewById(R.id.tv_my_guard);
        fansIndicator = findViewById(R.id.vw_fans);
        guardMeText = findViewById(R.id.tv_guard_me);
        followIndicator = findViewById(R.id.vw_follow);
        viewPager = findViewById(R.id.vp_guardian);
        returnButton = findViewById(R.id.iv_return);
        explainButton = findViewById(R.id.iv_explain);
        nameText = findViewById(R.id.tv_name);

        // Back uses its own listener, so it bypasses the click throttle.
        returnButton.setOnClickListener(this::onBackClick);
        myGuardLayout.setOnClickListener(this);
        guardMeLayout.setOnClickListener(this);
        explainButton.setOnClickListener(this);

        // The title is made bold in code.
        nameText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        // Styles the first tab before the adapter is attached, matching the pager's initial page.
        updateTabs(0);
        setupViewPager();
    }

    /**
     * Position 0 takes one branch and every other position the mirrored one. The two labels swap
     * colour and typeface, and the two indicator views swap visibility.
     */
    public final void updateTabs(int position) {
        if (position == 0) {
            myGuardText.setTextColor(getResources().getColor(R.color.app_color_white));
            myGuardText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            fansIndicator.setVisibility(View.INVISIBLE);
            guardMeText.setTextColor(getResources().getColor(R.color.app_color_white_60));
            guardMeText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            followIndicator.setVisibility(View.VISIBLE);
        } else {
            myGuardText.setTextColor(getResources().getColor(R.color.app_color_white_60));
            myGuardText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            fansIndicator.setVisibility(View.VISIBLE);
            guardMeText.setTextColor(getResources().getColor(R.color.app_color_white));
            guardMeText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            followIndicator.setVisibility(View.INVISIBLE);
        }
    }

    public final void setupViewPager() {
        // Exactly two pages; each position is passed to the fragment factory so each page is built
        // for its own tab.
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public int getItemCount() {
                return 2;
            }

            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return GuardianFragment.newInstance(position);
            }
        });
        // Keeps tab styling in step with swipes; positions other than 0 and 1 are ignored.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                switch (position) {
                    case 0:
                        updateTabs(0);
                        break;
                    case 1:
                        updateTabs(1);
                        break;
                }
            }
        });
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View v) {
        // Every click registered with this listener passes through the throttle, which then calls
        // onThrottleClick.
        ThrottleClickUtils.performThrottleClick(this, v);
    }

    @Override
    public void onThrottleClick(View v) {
        if (v.getId() == R.id.rl_my_guard) {
            // updateTabs restyles at once. If the page actually changes, onPageSelected restyles
            // again to the same state.
            viewPager.setCurrentItem(0);
            updateTabs(0);
        } else if (v.getId() == R.id.rl_guard_me) {
            viewPager.setCurrentItem(1);
            updateTabs(1);
        } else if (v.getId() == R.id.iv_explain) {
            // Offsets of -2 dp and -8 dp, converted to pixels with this activity's density, shift
            // the popup from its anchored position.
            int offsetX = -DensityUtils.dpToPxWithContext(this, 2.0F);
            int offsetY = -DensityUtils.dpToPxWithContext(this, 8.0F);
            // Title and content come from string resources. The two gravity modes together with
            // BOTTOM | END place the popup below and toward the end of the explain button.
            new MyVipPrivilegeDescPopupWindow(this)
                    .setContent(getString(R.string.app_activity_guardian_explain))
                    .setTitle(getResources().getString(R.string.app_mine_edit_info_deepen_info))
                    .setPopupGravityMode(BasePopupWindow.GravityMode.ALIGN_TO_ANCHOR_SIDE, BasePopupWindow.GravityMode.RELATIVE_TO_ANCHOR)
                    .setPopupGravity(Gravity.BOTTOM | Gravity.END)
                    .setOffsetX(offsetX)
                    .setOffsetY(offsetY)
                    .showPopupWindow(explainButton);
        }
    }

    private void onBackClick(View view) {
        finish();
    }

}

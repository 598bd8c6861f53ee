/*
 * Hosts two swipeable pages, the follow list and the fans list, under a header showing the user's
 * nickname and both counts. currentType holds the selected tab (0 for follow, 1 for fans) and is
 * shared by the tab clicks, the page-change callback and the saved state. Each change is applied
 * through message 10000 on the main-thread handler, which moves the pager to currentType and
 * restyles the tabs with updateTabStyle. initViewPager starts the count request, installs the two
 * fragments and selects the start page, and onFocusInfoLoaded later writes the counts into the tab
 * labels.
 */
package com.evdarex.sliao.ui.mine;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.base.user.follow.beans.FocusInfoBean;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import app.api.Logger;

import app.inject.ServiceLocator;

import app.mine.click.FansFollowFragment;

import app.user2.SelfRepository;

import app.util.ThrottleClickListener;

import app.util.ThrottleClickUtils;

import schedulers.SchedulerProvider;

import dispose.AutoDisposeHelper;

/**
 * 关注列表
 */
public class FansFollowActivity extends BaseActivity implements ThrottleClickListener {

    /**
     * Key for the start tab, 0 for follow and 1 for fans; newArguments builds a bundle holding it.
     */
    public static final String TYPE_KEY = FansFollowActivity.class.getName() + ".Type";
    public static final String NAME_KEY = FansFollowActivity.class.getName() + ".Name";

    public RelativeLayout rlFans;
    public TextView tvFans;
    public View vwFans;
    public RelativeLayout rlFollow;
    public TextView tvFollow;
    public View vwFollow;
    public ViewPager2 viewPager;
    public ImageView ivReturn;
    public TextView tvName;
    /**
     * Tab index that matches the pager page, 0 for follow and 1 for fans; it stays 0 when no start
     * tab is supplied.
     */
    public Integer currentType = 0;

    // 切换到当前页并刷新标签样式
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Message 10000 is the only one handled; posting it rather than acting at once defers
            // the pager move and restyling until the current callback has returned.
            if (msg.what == 10000) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(currentType);
                    updateTabStyle(currentType);
                }
            }
        }
    };

    /**
     * Returns extras for opening this activity on a given tab, e.g. newArguments(1) opens on the
     * fans page.
     */
    public static Bundle newArguments(int type) {
        Bundle args = new Bundle();
        args.putInt(TYPE_KEY, type);
        return args;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_fans_follow;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // Saved state takes precedence over launch extras; getInt returns 0 for a missing key, so
        // the follow tab is the default.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        if (savedInstanceState != null) {
            currentType = savedInstanceState.getInt(TYPE_KEY);
        }
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        rlFans = findViewById(R.id.rl_fans);
        rlFollow = findViewById(R.id.rl_follow);
        tvFans = findViewById(R.id.tv_fans);
        vwFans = findViewById(R.id.vw_fans);
        tvFollow = findViewById(R.id.tv_follow);
        vwFollow = findViewById(R.id.vw_follow);
        viewPager = findViewById(R.id.vp_fans_follow);

        ivReturn = findViewById(R.id.iv_return);
        ivReturn.setOnClickListener(this::onBackClick);

        rlFans.setOnClickListener(this);
        rlFollow.setOnClickListener(this);

        tvName = findViewById(R.id.tv_name);

        initViewPager();
        TUser selfUser = SelfRepository.getInstance().getSelfUser();
        if (selfUser != null && selfUser.getNickName() != null) {
            tvName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tvName.setText(selfUser.getNickName());
        }
        // Queued after initViewPager, so the pager position and tab styles for the restored or
        // requested tab are applied once initWindow has returned.
        handler.sendEmptyMessage(10000);
    }

    /**
     * Highlights one tab with a visible underline and bold app_color_white text, and gives the
     * other a hidden underline and normal app_color_white_60 text. 0 selects follow, while 1 and
     * any other value select fans.
     */
    public final void updateTabStyle(int switchType) {
        Log.e("focus", "focus---->" + switchType);
        int colorWhite60 = getResources().getColor(R.color.app_color_white_60);
        int colorWhite = getResources().getColor(R.color.app_color_white);

        if (switchType == 0) {//关注
            vwFans.setVisibility(View.INVISIBLE);
            tvFans.setTextColor(colorWhite60);//粉丝
            tvFans.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            vwFollow.setVisibility(View.VISIBLE);
            tvFollow.setTextColor(colorWhite);//关注
            tvFollow.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        } else if (switchType == 1) {//粉丝
            vwFans.setVisibility(View.VISIBLE);
            tvFans.setTextColor(colorWhite);//粉丝
            tvFans.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            vwFollow.setVisibility(View.INVISIBLE);
            tvFollow.setTextColor(colorWhite60);//关注
            tvFollow.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else {
            tvFans.setTextColor(colorWhite);
            tvFans.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            vwFans.setVisibility(View.VISIBLE);
            tvFollow.setTextColor(colorWhite60);
            tvFollow.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            vwFollow.setVisibility(View.INVISIBLE);
        }
    }

    @SuppressLint("SetTextI18n")
    public final void initViewPager() {
        // Counts load alongside the pager setup; the reply arrives on the main thread, and a
        // failure is only logged, leaving the labels as the layout set them.
        SelfRepository.getInstance()
                .fetchFocusInfo()
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::onFocusInfoLoaded, ServiceLocator.get(Logger.class)::error);
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Page 0 gets FansFollowFragment argument 0 and page 1 gets argument 2, so the
                // fragment argument is not the same number as currentType, whose value 1 means
                // page 1.
                switch (position) {
                    case 0:
                        return FansFollowFragment.newInstance(0);
                    case 1:
                        return FansFollowFragment.newInstance(2);
                    default:
                        return new Fragment();
                }
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Swipes copy the page index into currentType so the tab styling and saved state
                // follow the pager.
                switch (position) {
                    case 0:
                        currentType = 0;
                        handler.sendEmptyMessage(10000);
                        break;
                    case 1:
                        currentType = 1;
                        handler.sendEmptyMessage(10000);
                        break;
                    default:
                        break;
                }
            }
        });

        // currentType only ever receives 0 or 1 in this class, so this selects the restored or
        // requested start page.
        viewPager.setCurrentItem(currentType != null ? currentType : 0);
    }

    private void onFocusInfoLoaded(FocusInfoBean focusInfoBean) throws Exception {
        // Each label becomes its string followed by the count in brackets, e.g. a fans count of 12
        // shows as the fans label plus "(12)".
        tvFans.setText(getString(R.string.app_fans_follow_fans) + "(" + focusInfoBean.getFansNum() + ")");
        tvFollow.setText(getString(R.string.app_fans_follow_follow) + "(" + focusInfoBean.getFocusNum() + ")");
    }

    private void onBackClick(View v) {
        this.finish();
    }

    @Override
    public int getThrottleInterval() {
        // The throttle interval is ThrottleClickUtils' default for this activity.
        return ThrottleClickUtils.defaultThrottleInterval(FansFollowActivity.this);
    }

    @Override
    public void onClick(View v) {
        // Both tab rows use this listener; the click goes to
        // ThrottleClickUtils.performThrottleClick, and the tab logic lives in onThrottleClick.
        ThrottleClickUtils.performThrottleClick(FansFollowActivity.this, v);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Unboxes currentType, which holds 0 or 1 here, for initBeforeView to read back on
        // recreation.
        outState.putInt(TYPE_KEY, currentType);
    }

    @Override
    public void onThrottleClick(View v) {
        int id = v.getId();
        // The follow row only sets the index and leaves the pager move to the handler, while the
        // fans row also moves the pager at once; either way the handler ends with the pager on
        // currentType.
        if (id == R.id.rl_follow) {
            currentType = 0;
            handler.sendEmptyMessage(10000);
        } else if (id == R.id.rl_fans) {
            currentType = 1;
            viewPager.setCurrentItem(currentType);
            handler.sendEmptyMessage(10000);
        }
    }
}

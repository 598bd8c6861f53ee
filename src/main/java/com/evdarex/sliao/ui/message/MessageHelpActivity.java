/*
 * Hosts a one-page ViewPager2 whose only page is a ConversationListFragment, which then decides
 * the status bar style and handles the action bar's right icon. greetFragment is set either when
 * the adapter creates page 0 or, after the activity is recreated, by finding the restored fragment
 * under the tag FragmentStateAdapter gives item 0; the callback is attached in both cases. The
 * status bar methods defer to the fragment only while page 0 is current and it gives a non-null
 * dark-font choice, and otherwise use BaseActivity's.
 */
package com.evdarex.sliao.ui.message;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import app.message.ui.MessageCallbacks;

import app.util.ThrottleClickListener;

public class MessageHelpActivity extends BaseActivity {

    /**
     * Passed to the page fragment; both hooks do nothing here.
     */
    public final MessageCallbacks callback = new MessageCallbacks() {
        @Override
        public void onVisible() {

        }

        @Override
        public void onHidden() {

        }
    };

    public ViewPager2 viewPager;

    public CustomActionBar actionBar;

    /**
     * Null until the pager creates or restores page 0, so every use checks it first.
     */
    public ConversationListFragment greetFragment = null;

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_message_help;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    /**
     * Uses the fragment's value only when page 0 is current, the fragment exists and its answer is
     * not null.
     */
    @Override
    public boolean isStatusBarDarkFont() {
        if (viewPager.getCurrentItem() == 0) {
            Boolean fragmentDarkFont = greetFragment == null
                    ? null
                    : greetFragment.isStatusBarDarkFont();
            if (fragmentDarkFont != null) {
                return Boolean.TRUE.equals(greetFragment.isStatusBarDarkFont());
            }
        }
        return super.isStatusBarDarkFont();
    }

    @Override
    public void refreshStatusBar() {
        if (viewPager.getCurrentItem() == 0) {
            Boolean fragmentDarkFont = greetFragment == null
                    ? null
                    : greetFragment.isStatusBarDarkFont();
            if (fragmentDarkFont != null) {
                greetFragment.refreshStatusBar();
                return;
            }
        }
        super.refreshStatusBar();
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);

        getActionBar();
        actionBar = findViewById(R.id.actionbar);
        // Throttled so quick repeat taps do not open several popups; anchors the fragment's
        // options popup at the icon, and does nothing before page 0 exists.
        actionBar.showRightIcon(getString(R.string.app_message_greet), R.mipmap.app_clear_notice_message_black, new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                if (greetFragment != null) {
                    greetFragment.showOptionsPopup(v);
                }
            }
        });
        actionBar.headerImage.setContentDescription(getString(R.string.app_label_more));
        actionBar.setStyleColor(getResources().getColor(R.color.app_color_white));


        viewPager = findViewById(R.id.vp_main);
        viewPager.setAdapter(new FragmentStateAdapter(this) {

            @Override
            public int getItemCount() {
                return 1;
            }

            @Override
            public Fragment createFragment(int position) {
                switch (position) {
                    case 0:
                        // Kept so the action bar and status bar code can reach the page.
                        greetFragment = ConversationListFragment.newInstance(callback);
                        return greetFragment;
                    default:
                        return new Fragment();
                }

            }
        });
        // A restored fragment is recreated by the FragmentManager without calling createFragment,
        // so it has to be found here and given the callback again.
        Fragment restored = getSupportFragmentManager().findFragmentByTag("f0");
        if (restored instanceof ConversationListFragment) {
            greetFragment = (ConversationListFragment) restored;
            greetFragment.setCallback(callback);
        }
        viewPager.setCurrentItem(0);
    }
}

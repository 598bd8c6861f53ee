/*
 * Lets the user switch between three greeting editors, for text, audio and images, each shown as a
 * page of a ViewPager2 that moves only through the radio tabs. selectTab recolors the tabs, moves
 * the pager and rewrites the tip line from a fixed maximum and the count last reported for that
 * kind. The three fragment callbacks store those counts and refresh the tip only when their own
 * tab is shown. A question icon in the action bar opens an intro popup anchored to the bar.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.util.DensityUtils;

import com.evdarex.sliao.ui.mine.widget.MyVipPrivilegeDescPopupWindow;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import text.StringFormatter;

import razerdp.basepopup.BasePopupWindow;

/*
* 功能：问候语设置
*/
public class GreetSettingActivity extends BaseActivity implements GreetSettingTextFragment.GreetSettingTextListener,
        GreetSettingAudioFragment.Listener, GreetSettingImageFragment.GreetSettingImageListener {
    public CustomActionBar actionBar;
    public TextView tipText;
    public ViewPager2 contentPager;
    public RadioButton textTab, audioTab, imageTab;
    /**
     * Counts reported by the fragments, shown in the tip beside the fixed maxima of 10, 3 and 3;
     * each stays 0 until its fragment reports.
     */
    public int textLimit = 0, audioLimit = 0, imageLimit = 0;
    /**
     * Starts at -1 so the first selectTab(0) is not skipped as a repeat.
     */
    public int currentTab = -1;

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_greet_setting;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        actionBar = findViewById(R.id.actionbar);
        tipText = findViewById(R.id.tv_tip);
        contentPager = findViewById(R.id.vp_content);
        RadioGroup tabGroup = findViewById(R.id.rg_tab);
        textTab = findViewById(R.id.rb_text);
        audioTab = findViewById(R.id.rb_audio);
        imageTab = findViewById(R.id.rb_image);
        actionBar.setStyleColor(getResources().getColor(R.color.app_color_white));
        actionBar.showRightIcon(getString(R.string.app_greet_setting), R.mipmap.app_greet_setting_question, this::onHelpClick);
        // Gives the help icon an accessible label.
        actionBar.headerImage.setContentDescription(getString(R.string.app_label_help));
        tabGroup.setOnCheckedChangeListener(this::onTabChecked);
        // If this changes the checked button, the listener runs selectTab(0) before the pager has
        // an adapter; because selectTab skips a repeated index, either that call or the one at the
        // end of this method does the setup, not both.
        tabGroup.check(R.id.rb_text);
        contentPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                switch (position) {
                    case 0:
                        return GreetSettingTextFragment.newInstance();
                    case 1:
                        return GreetSettingAudioFragment.newInstance();
                    case 2:
                        return GreetSettingImageFragment.newInstance();
                    default:
                        return new Fragment();
                }
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        // Keeps one page on each side of the shown page alive.
        contentPager.setOffscreenPageLimit(1);
        // Swiping is turned off, so pages change only through selectTab.
        contentPager.setUserInputEnabled(false);
        selectTab(0);
    }

    private void onTabChecked(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_text) {
            selectTab(0);
        } else if (checkedId == R.id.rb_audio) {
            selectTab(1);
        } else if (checkedId == R.id.rb_image) {
            selectTab(2);
        }
    }

    public final void selectTab(int index) {
        // Selecting the tab already shown does nothing.
        if (currentTab == index) {
            return;
        }
        currentTab = index;
        switch (index) {
            case 0:
                textTab.setTextColor(getResources().getColor(R.color.app_color_main_text_2));
                audioTab.setTextColor(getResources().getColor(R.color.app_color_white));
                imageTab.setTextColor(getResources().getColor(R.color.app_color_white));
                // The tip shows the fixed maximum beside the current count, e.g. format(tip_text,
                // 10, 4) when the text fragment last reported 4.
                tipText.setText(StringFormatter.format(getString(R.string.app_greet_setting_tip_text), 10, textLimit));
                // Passing false jumps straight to the page without a scroll animation.
                contentPager.setCurrentItem(0, false);
                break;
            case 1:
                textTab.setTextColor(getResources().getColor(R.color.app_color_white));
                audioTab.setTextColor(getResources().getColor(R.color.app_color_main_text_2));
                imageTab.setTextColor(getResources().getColor(R.color.app_color_white));
                tipText.setText(StringFormatter.format(getString(R.string.app_greet_setting_tip_audio), 3, audioLimit));
                contentPager.setCurrentItem(1, false);
                break;
            case 2:
                textTab.setTextColor(getResources().getColor(R.color.app_color_white));
                audioTab.setTextColor(getResources().getColor(R.color.app_color_white));
                imageTab.setTextColor(getResources().getColor(R.color.app_color_main_text_2));
                tipText.setText(StringFormatter.format(getString(R.string.app_greet_setting_tip_image), 3, imageLimit));
                contentPager.setCurrentItem(2, false);
                break;
        }
    }

    /**
     * Static entry point that forwards a help click to the given activity.
     */
    public static void handleHelpClick(GreetSettingActivity greetSettingActivity, View view) {
        greetSettingActivity.onHelpClick(view);
    }

    private void onHelpClick(View view) {
        showIntroPopup();
    }

    public final void showIntroPopup() {
        // Anchored at the bottom-end of the action bar, then offset by -4 dp horizontally and -16
        // dp vertically.
        new MyVipPrivilegeDescPopupWindow(this).setTitleSize(16.0F).setContentSize(14.0F)
                .setContent(getString(R.string.app_dialog_greet_setting_intro_content))
                .setTitle(getResources().getString(R.string.app_dialog_greet_setting_intro_title))
                .setPopupGravityMode(BasePopupWindow.GravityMode.ALIGN_TO_ANCHOR_SIDE, BasePopupWindow.GravityMode.RELATIVE_TO_ANCHOR)
                .setPopupGravity(Gravity.BOTTOM | Gravity.END)
                .setOffsetX(-DensityUtils.dpToPxWithContext(this, 4.0F))
                .setOffsetY(-DensityUtils.dpToPxWithContext(this, 16.0F))
                .showPopupWindow(actionBar);
    }

    @Override
    public void onCountChanged(GreetSettingAudioFragment fragment, int count) {
        // The count is kept even while another tab is shown, so a later selectTab(1) shows it.
        this.audioLimit = count;
        if (currentTab == 1) {
            tipText.setText(StringFormatter.format(getString(R.string.app_greet_setting_tip_audio), 3, audioLimit));
        }
    }

    @Override
    public void onTextsCountChanged(GreetSettingTextFragment fragment, int count) {
        // Stored for selectTab(0); the tip is rewritten now only while the text tab is shown.
        this.textLimit = count;
        if (currentTab == 0) {
            tipText.setText(StringFormatter.format(getString(R.string.app_greet_setting_tip_text), 10, textLimit));
        }
    }

    @Override
    public void onImagesCountChanged(GreetSettingImageFragment fragment, int count) {
        // Stored for selectTab(2); the tip is rewritten now only while the image tab is shown.
        this.imageLimit = count;
        if (currentTab == 2) {
            tipText.setText(StringFormatter.format(getString(R.string.app_greet_setting_tip_image), 3, imageLimit));
        }
    }
}

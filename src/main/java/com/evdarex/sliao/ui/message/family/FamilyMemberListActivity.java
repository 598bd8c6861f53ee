/*
 * Lists a family's people in a ViewPager2 of one or two FamilyMemberListFragment pages; the second
 * page exists only when the visitor flag is set. initBeforeView must read the three launch values
 * before initWindow builds the adapter, because the page count, the visitor tab and every new page
 * depend on them. Page changes check the matching radio button, and radio checks move the pager,
 * which keeps the two in step. The sort popup writes currentTab and pushes it to page 0 through
 * SortListener, and pages created later receive the same value.
 */
package com.evdarex.sliao.ui.message.family;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import app.family.FamilyMemberListFragment;
import popup.PopupHelper;
import listener.SortListener;
import app.util.DensityUtils;

import razerdp.basepopup.QuickPopupConfig;

import java.util.ArrayList;
import java.util.List;

public class FamilyMemberListActivity extends BaseActivity {

    /**
     * Launch bundle. initBeforeView reads all three values back under these keys; a missing key
     * gives false for the booleans and 0 for the id.
     */
    public static Bundle buildArguments(long familyId, boolean isShowVisitor, boolean isExchangePatriarch) {
        Bundle arguments = new Bundle();
        arguments.putLong(EXTRA_FAMILY_ID, familyId);
        arguments.putBoolean(EXTRA_IS_SHOW_VISITOR, isShowVisitor);
        arguments.putBoolean(EXTRA_IS_EXCHANGE_PATRIARCH, isExchangePatriarch);
        return arguments;
    }

    public static final String EXTRA_FAMILY_ID = FamilyMemberListActivity.class.getName() + ".family_id";
    public static final String EXTRA_IS_SHOW_VISITOR = FamilyMemberListActivity.class.getName() + ".is_show_visitor";
    public static final String EXTRA_IS_EXCHANGE_PATRIARCH = FamilyMemberListActivity.class.getName() + ".is_exchange_patriarch";

    public long familyId;
    public boolean isShowVisitor;
    public boolean isExchangePatriarch;
    public CustomActionBar actionBar;
    public RadioGroup rgTopTitle;
    public RadioButton rbMember;
    public RadioButton rbVisitor;
    public ViewPager2 vpUser;

    /**
     * Sort type shared with the pages. The popup choices set it, and each fragment receives it
     * when created.
     */
    public int currentTab = 0;

    /**
     * Pages in creation order, filled by createFragment. firstPage falls back to index 0, so page
     * 0 must exist before a sort choice is made.
     */
    public final List<SortListener> fragments = new ArrayList<>(2);

    /**
     * Popup choice that sets sort type 1 and applies it to page 0 only. A second page picks the
     * value up only if it is created afterwards.
     */
    public void onSelectVisitor(View v) {
        this.currentTab = 1;
        firstPage().changeSortType(this.currentTab);
    }

    /**
     * The pager may restore its pages from saved state without calling createFragment, so the
     * first page is looked up in the fragment manager before falling back to the list.
     */
    private SortListener firstPage() {
        // FragmentStateAdapter tags each page "f" plus its item id. With the default ids, page 0
        // is "f0".
        Fragment page = getSupportFragmentManager().findFragmentByTag("f0");
        return page instanceof SortListener ? (SortListener) page : fragments.get(0);
    }

    public void onSelectMember(View v) {
        this.currentTab = 0;
        firstPage().changeSortType(this.currentTab);
    }

    /**
     * The popup is anchored to the view passed in as v, opening at its start and bottom and
     * shifted 26dp. Its two rows map to sort types 1 and 0.
     */
    public void showSortPopup(View v) {
        PopupHelper
                .with(this)
                .contentView(R.layout.app_widget_family_member_user_list)
                .config(new QuickPopupConfig()
                        .gravity(Gravity.START | Gravity.BOTTOM)
                        .offsetX(DensityUtils.dpToPx(26.0F))
                        .withClick(R.id.tv_today_exp,
                                this::onSelectVisitor,
                                true)
                        .withClick(R.id.tv_total_exp,
                                this::onSelectMember,
                                true))
                .show(v);
    }

    /**
     * Switches page without animation. When onPageSelected checks a button, this runs again for
     * the page already shown.
     */
    private void onTabChecked(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_member) {
            vpUser.setCurrentItem(0, false);
        } else if (checkedId == R.id.rb_visitor) {
            vpUser.setCurrentItem(1, false);
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_famify_member_list;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        familyId = (savedInstanceState != null ? savedInstanceState : getIntent().getExtras()).getLong(EXTRA_FAMILY_ID);
        // Same source rule as the id: saved state after recreation, otherwise the launch extras,
        // which must then exist.
        isShowVisitor = (savedInstanceState != null ? savedInstanceState : getIntent().getExtras()).getBoolean(EXTRA_IS_SHOW_VISITOR);
        isExchangePatriarch = (savedInstanceState != null ? savedInstanceState : getIntent().getExtras()).getBoolean(EXTRA_IS_EXCHANGE_PATRIARCH);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes all three launch values back, so recreation rebuilds the same page count and
        // flags.
        outState.putLong(EXTRA_FAMILY_ID, familyId);
        outState.putBoolean(EXTRA_IS_SHOW_VISITOR, isShowVisitor);
        outState.putBoolean(EXTRA_IS_EXCHANGE_PATRIARCH, isExchangePatriarch);
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        actionBar = findViewById(R.id.actionbar);
        vpUser = findViewById(R.id.vp_user);
        rgTopTitle = findViewById(R.id.rg_top_title);
        rbMember = findViewById(R.id.rb_member);
        rbVisitor = findViewById(R.id.rb_visitor);

        // The sort icon on the right opens the popup, and the header image gets a content
        // description for accessibility.
        actionBar.showRightIcon(getString(R.string.app_family_member_list),
                R.mipmap.app_family_member_list_sort_icon,
                this::showSortPopup);
        actionBar.headerImage.setContentDescription(getString(R.string.app_label_sort));
        rbVisitor.setVisibility(isShowVisitor ? View.VISIBLE : View.GONE);
        vpUser.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Each page receives its position, the family id, the current sort type and the
                // patriarch-exchange flag. Pages restored from saved state skip this method and
                // never enter the list.
                FamilyMemberListFragment fragment = FamilyMemberListFragment.newInstance(position, familyId, currentTab, isExchangePatriarch);
                fragments.add(fragment);
                return fragment;
            }

            @Override
            public int getItemCount() {
                // Must match rbVisitor's visibility set above, so a hidden tab never has a page.
                return isShowVisitor ? 2 : 1;
            }
        });
        vpUser.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                switch (position) {
                    case 0:
                        rgTopTitle.check(R.id.rb_member);
                        // With one tab the member button gets no underline. With two, the selected
                        // button gets it and the other is cleared.
                        rbMember.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                                0,
                                0,
                                isShowVisitor ?
                                        R.drawable.app_square_title_selection_bottom_line :
                                        0);
                        rbVisitor.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                                0,
                                0,
                                0);
                        break;
                    case 1:
                        rgTopTitle.check(R.id.rb_visitor);
                        rbVisitor.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                                0,
                                0,
                                R.drawable.app_square_title_selection_bottom_line);
                        rbMember.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                                0,
                                0,
                                0);
                        break;
                }
            }
        });
        rgTopTitle.setOnCheckedChangeListener(this::onTabChecked);
    }

}

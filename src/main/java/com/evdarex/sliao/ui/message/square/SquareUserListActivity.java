/*
 * Lets the user choose a set of users, shown as a strip of avatars, and returns them to the
 * calling activity. The starting selection comes from the launch extras or saved state and is held
 * in selectedUsers. That same list is handed to both pages of a two-page ViewPager2 of
 * UserSelectFragment. The fragments report through UserListener: onUserCreated adds a user and
 * onUserUpdated removes one. Each change refreshes the count on the confirm button and the avatar
 * strip. The radio tabs and the pager are kept in step both ways, and the confirm button returns
 * the list with RESULT_OK.
 */
package com.evdarex.sliao.ui.message.square;

import com.chad.library.adapter.base.BaseQuickAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import adapter.BaseRadioAdapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import app.util.ImageLoader;

import user.events.UserDeleteListener;
import user.events.UserListener;

import app.square.click.UserSelectFragment;

import text.StringFormatter;

import java.util.ArrayList;
import java.util.List;

public class SquareUserListActivity extends BaseActivity implements UserListener {

    /**
     * Key shared by createArgs, initBeforeView and onSaveInstanceState.
     */
    public static final String selectionUsersKey = SquareUserListActivity.class.getName() + ".selection_users";

    public CustomActionBar actionBar;
    public ViewPager2 userPager;
    public RecyclerView selectionList;
    public Button confirmButton;

    /**
     * Filled in the order the pager creates its pages, so an index is valid only after that page
     * has been built.
     */
    public final List<UserDeleteListener> pageFragments = new ArrayList<>(2);

    public RadioGroup titleGroup;
    public RadioButton maleTab;
    public RadioButton femaleTab;

    public BaseRadioAdapter<TUser, BaseViewHolder> selectionAdapter;
    /**
     * The list of chosen users. It is passed to each page fragment and to the avatar strip, and
     * changed by the listener callbacks and by strip taps.
     */
    public ArrayList<TUser> selectedUsers;

    public static Bundle createArgs(ArrayList<TUser> users) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(selectionUsersKey, users);
        return args;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_square_user_list;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // After recreation the selection saved in onSaveInstanceState replaces the launch extras.
        Bundle args = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        this.selectedUsers = args.getParcelableArrayList(selectionUsersKey);
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        actionBar = findViewById(R.id.actionbar);
        userPager = findViewById(R.id.vp_user);
        selectionList = findViewById(R.id.rv_selection_user);
        confirmButton = findViewById(R.id.btn_confirm);
        titleGroup = findViewById(R.id.rg_top_title);
        maleTab = findViewById(R.id.rb_nan);
        femaleTab = findViewById(R.id.rb_nv);

        actionBar.setLeftStyle(getString(R.string.app_family_send_gift_list));
        userPager.setAdapter(new FragmentStateAdapter(this) {

            @Override
            public Fragment createFragment(int position) {
                // Each page gets its position and the current selection, and reports changes back
                // to this activity. The page is then recorded in pageFragments so strip taps can
                // reach it.
                UserSelectFragment fragment = UserSelectFragment.newInstance(position, selectedUsers);
                fragment.setSelectionListener(SquareUserListActivity.this);
                pageFragments.add(fragment);
                return fragment;
            }

            @Override
            public int getItemCount() {
                // The pager always has exactly two pages.
                return 2;
            }
        });
        userPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The tab that matches the page is checked, and the underline drawable is moved to
                // it while the other tab's drawable is cleared.
                if (position == 0) {
                    titleGroup.check(R.id.rb_nan);
                    maleTab.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, R.drawable.app_square_title_selection_bottom_line);
                    femaleTab.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                } else if (position == 1) {
                    titleGroup.check(R.id.rb_nv);
                    femaleTab.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, R.drawable.app_square_title_selection_bottom_line);
                    maleTab.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        });

        // 顶部的男女tab
        titleGroup.setOnCheckedChangeListener((group, checkedId) -> onTitleChecked(group, checkedId));
        // 已选用户列表适配器
        selectionAdapter = new BaseRadioAdapter<TUser, BaseViewHolder>(
                R.layout.app_item_square_user_list_selection_user,
                this.selectedUsers
        ) {
            @Override
            public void convert(BaseViewHolder baseViewHolder, TUser tUser) {
                ImageView iv = baseViewHolder.getView(R.id.iv_user_avatar);
                ImageLoader.getInstance().load(SquareUserListActivity.this, tUser.getPortrait(), iv, null);
            }
        };

        selectionAdapter.setOnItemClickListener((a, v, p) -> onSelectionItemClick(a, v, p));
        // The selected avatars scroll horizontally.
        selectionList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectionList.setAdapter(selectionAdapter);

        confirmButton.setOnClickListener(v -> confirmSelection(v));

        // Sets the initial count and avatar strip from the starting selection.
        refreshSelectionUi();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(selectionUsersKey, this.selectedUsers);
    }

    private void onTitleChecked(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_nan) {
            // Pages are switched without a scroll animation when a tab is tapped.
            userPager.setCurrentItem(0, false);
        } else if (checkedId == R.id.rb_nv) {
            userPager.setCurrentItem(1, false);
        }
    }

    private void onSelectionItemClick(BaseQuickAdapter a, View v, int p) {
        // The tapped avatar is removed from the strip and from the selection only if the selection
        // still contains it.
        TUser u = selectionAdapter.getItem(p);
        if (selectedUsers.contains(u)) {
            selectionAdapter.remove(u);
            selectedUsers.remove(u);
        }
        // Gender 0 is sent to the page at list index 1, and gender 1 to index 0. Any other gender
        // value reaches no page. The size checks skip the call when that page has not been created
        // yet.
        if (u.getGender() == 0) {
            if (pageFragments.size() > 1) {
                pageFragments.get(1).onUserDeleted(u);
            }
        } else if (u.getGender() == 1) {
            if (!pageFragments.isEmpty()) {
                pageFragments.get(0).onUserDeleted(u);
            }
        }
        refreshSelectionUi();
    }

    public static void invokeConfirmSelection(SquareUserListActivity activity, View view) {
        activity.confirmSelection(view);
    }

    private void confirmSelection(View v) {
        // With a null selection no result is set, so the caller receives the default cancelled
        // result, and SquareChatActivity ignores it.
        if (selectedUsers != null) {
            Intent result = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("user_list_data", this.selectedUsers);
            result.putExtras(bundle);
            setResult(RESULT_OK, result);
        }
        finish();
    }

    public final void refreshSelectionUi() {
        // The count shown on the button is the selection size, inserted into the format string.
        confirmButton.setText(StringFormatter.format(getString(R.string.app_family_send_gift_confirm), this.selectedUsers.size()));
        selectionAdapter.setList(this.selectedUsers);
    }

    @Override
    public void onUserCreated(TUser u) {
        // Appends without a duplicate check, then refreshes the count and the strip.
        selectedUsers.add(u);
        refreshSelectionUi();
    }

    @Override
    public void onUserUpdated(TUser u) {
        // Removes the first entry equal to u, if there is one, then refreshes the count and the
        // strip.
        selectedUsers.remove(u);
        refreshSelectionUi();
    }
}

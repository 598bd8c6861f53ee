/*
 * Shows the ranking rules as three collapsible sections, wealth, charm and intimacy, each made of
 * a header row with an arrow and a text body. The launch type comes in under EXTRA_TYPE and is
 * read in initBeforeView, with saved state taking priority. After the views are found in
 * initWindow, selectSection expands the matching section. Each header then toggles its own body
 * independently, so several sections can be open at once.
 */
package com.evdarex.sliao.ui.home.rankList;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

public class RankListRulerActivity extends BaseActivity {

    /**
     * Key built from the class name; used for both the launch extras and the saved state.
     */
    public static final String EXTRA_TYPE = RankListRulerActivity.class.getName() + ".type";
    public int rankType;
    public CustomActionBar actionBar;
    public LinearLayout wealthLayout;
    public ImageView wealthArrow;
    public TextView wealthContent;
    public LinearLayout charmLayout;
    public ImageView charmArrow;
    public TextView charmContent;
    public LinearLayout intimacyLayout;
    public ImageView intimacyArrow;
    public TextView intimacyContent;

    public static Bundle createArguments(int type) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_TYPE, type);
        return args;
    }

    /**
     * Open means the body is VISIBLE and the arrow is rotated 90 degrees; collapsed means GONE and
     * 0 degrees. Only the body's visibility is read, so the arrow always follows what the body
     * shows.
     */
    private void onWealthToggle(View view) {
        if (wealthContent.getVisibility() == View.VISIBLE) {
            wealthArrow.setRotation(0);
            wealthContent.setVisibility(View.GONE);
        } else {
            wealthArrow.setRotation(90);
            wealthContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same open and closed rule as the wealth toggle, applied to the charm section.
     */
    private void onCharmToggle(View view) {
        if (charmContent.getVisibility() == View.VISIBLE) {
            charmArrow.setRotation(0);
            charmContent.setVisibility(View.GONE);
        } else {
            charmArrow.setRotation(90);
            charmContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same open and closed rule, applied to the intimacy section.
     */
    private void onIntimacyToggle(View view) {
        if (intimacyContent.getVisibility() == View.VISIBLE) {
            intimacyArrow.setRotation(0);
            intimacyContent.setVisibility(View.GONE);
        } else {
            intimacyArrow.setRotation(90);
            intimacyContent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_rank_list_ruler;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(@Nullable Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // Saved state is preferred over the intent extras, so a recreated screen reopens the same
        // section.
        Bundle bundle = (savedInstanceState != null) ? savedInstanceState : getIntent().getExtras();
        rankType = bundle.getInt(EXTRA_TYPE);
    }

    @Override
    public void initWindow(@Nullable Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        actionBar = findViewById(R.id.actionbar);
        wealthLayout = findViewById(R.id.ll_wealth);
        wealthArrow = findViewById(R.id.iv_wealth_more);
        wealthContent = findViewById(R.id.tv_wealth);
        charmLayout = findViewById(R.id.ll_charm);
        charmArrow = findViewById(R.id.iv_charm_more);
        charmContent = findViewById(R.id.tv_charm);
        intimacyLayout = findViewById(R.id.ll_intimacy);
        intimacyArrow = findViewById(R.id.iv_intimacy_more);
        intimacyContent = findViewById(R.id.tv_intimacy);

        actionBar.setStyle(getString(R.string.app_activity_home_rank_list_ruler));
        wealthLayout.setOnClickListener(this::onWealthToggle);
        charmLayout.setOnClickListener(this::onCharmToggle);
        intimacyLayout.setOnClickListener(this::onIntimacyToggle);
        // Runs after all views are found and listeners are set, since selectSection touches every
        // arrow and body.
        selectSection(rankType);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the launch type is stored; sections the user opened or closed by hand are not
        // saved.
        outState.putInt(EXTRA_TYPE, rankType);
    }

    /**
     * Expands exactly one section and collapses the other two: 0 is wealth, 1 charm and 2
     * intimacy. Any other value changes nothing, leaving the sections as the layout inflated them.
     * For example, a type of 1 turns the charm arrow to 90 degrees and shows its text, while
     * wealth and intimacy are hidden with their arrows at 0.
     */
    public final void selectSection(int rankType) {
        switch (rankType) {
            case 0:
                wealthArrow.setRotation(90);
                wealthContent.setVisibility(View.VISIBLE);
                charmArrow.setRotation(0);
                charmContent.setVisibility(View.GONE);
                intimacyArrow.setRotation(0);
                intimacyContent.setVisibility(View.GONE);
                break;
            case 1:
                wealthArrow.setRotation(0);
                wealthContent.setVisibility(View.GONE);
                charmArrow.setRotation(90);
                charmContent.setVisibility(View.VISIBLE);
                intimacyArrow.setRotation(0);
                intimacyContent.setVisibility(View.GONE);
                break;
            case 2:
                wealthArrow.setRotation(0);
                wealthContent.setVisibility(View.GONE);
                charmArrow.setRotation(0);
                charmContent.setVisibility(View.GONE);
                intimacyArrow.setRotation(90);
                intimacyContent.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}

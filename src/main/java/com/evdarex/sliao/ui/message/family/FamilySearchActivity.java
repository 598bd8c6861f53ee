/*
 * Lets the user type a family id and opens that family's detail screen once the repository has
 * loaded its detail page. A text watcher enables the search button only while the input parses as
 * a long. search repeats those checks before it queries. The result is observed on the UI
 * scheduler, dropped once the activity reaches ON_DESTROY, and any error is passed to the Logger's
 * error method.
 */
package com.evdarex.sliao.ui.message.family;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.lifecycle.Lifecycle;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import dispose.AutoDisposeHelper;

import app.inject.ServiceLocator;

import app.api.Logger;

import app.model2.FamilyDetail;

import app.navigation.AppNavigator;

import app.user2.MainRepository;

import schedulers.SchedulerProvider;

public class FamilySearchActivity extends BaseActivity {
    public Button searchButton;
    public EditText searchInput;

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_family_search;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        findViewById(R.id.iv_return).setOnClickListener(this::closeActivity);
        searchInput = findViewById(R.id.et_search_user);
        searchButton = findViewById(R.id.btn_search);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                // Empty input shows the inactive background and disables the button.
                if (TextUtils.isEmpty(text)) {
                    searchButton.setBackgroundResource(R.drawable.app_home_search_user_btn_bg);
                    searchButton.setEnabled(false);
                    return;
                }
                // Only numeric family ids can be searched
                try {
                    // The parsed value is discarded; parsing only tests the text. For example,
                    // "123" and "-5" enable the button, while "12a" or "9223372036854775808" (one
                    // past Long.MAX_VALUE) throw and disable it.
                    Long.parseLong(text);
                } catch (NumberFormatException e) {
                    searchButton.setBackgroundResource(R.drawable.app_home_search_user_btn_bg);
                    searchButton.setEnabled(false);
                    return;
                }
                searchButton.setBackgroundResource(R.drawable.app_solid_ff419afc_corners_3dp);
                searchButton.setEnabled(true);
            }
        });
        searchButton.setOnClickListener(this::search);
    }

    public void closeActivity(View view) {
        finish();
    }

    /**
     * Navigation takes only the id. It runs only after the detail load has emitted a value, so a
     * failed load never opens the screen.
     */
    private void openFamilyDetail(long familyId, FamilyDetail familyDetail) throws Exception {
        AppNavigator.getInstance().toFamilyDetail(this, familyId);
    }

    public void search(View view) {
        String familyIdString = searchInput.getText().toString();
        // The watcher's checks are repeated here, so empty or non-numeric text makes the method
        // return without querying.
        if (TextUtils.isEmpty(familyIdString)) {
            return;
        }
        long familyId = 0L;
        try {
            familyId = Long.parseLong(familyIdString);
        } catch (NumberFormatException e) {
            return;
        }
        // familyId is reassigned inside the try block, so the lambda needs this effectively final
        // copy.
        long finalFamilyId = familyId;
        // Results arrive on the UI thread because openFamilyDetail starts a screen. The ON_DESTROY
        // binding stops the callback after the activity is destroyed.
        MainRepository.getInstance().loadFamilyDetailPage(familyId)
                .observeOn(SchedulerProvider.ui())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(profile -> openFamilyDetail(finalFamilyId, profile), ServiceLocator.get(Logger.class)::error);
    }
}

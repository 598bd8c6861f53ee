/*
 * Edits one text field of a profile, chosen by an integer type: 0 for nickname, 1 for sign, 2 for
 * occupation. The type, the action bar title and the starting text arrive through newArguments and
 * are restored from saved state. initWindow then sets the single EditText's hint, length limit and
 * styling for that type and attaches the matching save handler to the action bar menu. Each save
 * handler trims the input, rejects empty text with a toast, sends only its own field through
 * SelfRepository.updateSelfProfile and closes the screen when the call emits. A clear button is
 * shown only while the field has text.
 */
package com.evdarex.sliao.ui.mine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.api.Logger;
import app.common.SensitiveWordFilter;
import app.inject.ServiceLocator;
import app.user2.SelfRepository;
import app.util.DensityUtils;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import dispose.AutoDisposeHelper;

import schedulers.SchedulerProvider;

import com.blankj.utilcode.util.StringUtils;

public class ModifyCommonActivity extends BaseActivity {

    private static final String EXTRA_TYPE = ModifyCommonActivity.class.getName() + ".Type";
    private static final String EXTRA_TITLE = ModifyCommonActivity.class.getName() + ".title";
    private static final String EXTRA_DATA = ModifyCommonActivity.class.getName() + ".data";

    private CustomActionBar actionBar;
    private EditText editText;
    private ImageView clearView;
    private String title;
    private int type;
    private String data;

    /**
     * The occupation argument is stored as the starting text for whichever type is chosen, not
     * only for occupation.
     */
    public static Bundle newArguments(int type, String title, String occupation) {
        Bundle arguments = new Bundle();
        arguments.putInt(EXTRA_TYPE, type);
        arguments.putString(EXTRA_DATA, occupation);
        arguments.putString(EXTRA_TITLE, title);
        return arguments;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_modify_nickname;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        Bundle bundle = savedInstanceState != null
                ? savedInstanceState
                : getIntent().getExtras();
        // Missing keys read as type 0, which is nickname editing, with null data and title.
        type = bundle.getInt(EXTRA_TYPE);
        data = bundle.getString(EXTRA_DATA);
        title = bundle.getString(EXTRA_TITLE);
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        actionBar = findViewById(R.id.actionbar);
        editText = findViewById(R.id.et_modify_name);
        clearView = findViewById(R.id.iv_clear);

        // A type other than 0, 1 or 2 matches no case, so no menu, hint or limit is set and only
        // the clear button is bound.
        switch (type) {
            case 0:
                actionBar.showStyleWithMenu(title, getString(R.string.app_common_save), this::onNicknameSaveClick);
                actionBar.setStyleColor(getResources().getColor(R.color.app_color_white));
                actionBar.setMenuStyleColor(getResources().getColor(R.color.app_color_white));
                editText.setHint(R.string.app_mine_modify_nickname_input);
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                if (data != null) {
                    editText.setText(data);
                    // setText passes through the length filter, so longer starting text is cut to
                    // 8 characters. Clamping the cursor to 8 keeps setSelection inside the text;
                    // for example, a 12-character nickname becomes 8 characters with the cursor at
                    // 8.
                    int cursorPosition = Math.min(data.length(), 8);
                    editText.setSelection(cursorPosition);
                }

                break;
            case 1:
                actionBar.showStyleWithMenu(title, getString(R.string.app_common_save), this::onSignSaveClick);
                actionBar.setStyleColor(getResources().getColor(R.color.app_color_white));
                actionBar.setMenuStyleColor(getResources().getColor(R.color.app_color_white));
                editText.setHint(R.string.app_mine_modify_sign_input_1);
                // The sign field gets white text, a white bordered background, 16 dp side margins
                // and a 150 dp height. The cast requires the field's parent to be a
                // RelativeLayout.
                editText.setTextColor(getResources().getColor(R.color.app_color_white));
                editText.setBackgroundResource(R.drawable.app_stroke_white_corners_7dp);
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) editText.getLayoutParams();
                layoutParams.leftMargin = DensityUtils.dpToPx(16F);
                layoutParams.rightMargin = DensityUtils.dpToPx(16F);
                layoutParams.height = DensityUtils.dpToPx(150F);
                editText.setLayoutParams(layoutParams);
                if (data != null) {
                    editText.setText(data);
                    // The cursor is clamped to the 20-character limit for the same reason as in
                    // the nickname case.
                    int cursorPosition = Math.min(data.length(), 20);
                    editText.setSelection(cursorPosition);
                }

                break;
            case 2:
                actionBar.showStyleWithMenu(title, getString(R.string.app_common_save), this::onOccupationSaveClick);
                actionBar.setStyleColor(getResources().getColor(R.color.app_color_white));
                actionBar.setMenuStyleColor(getResources().getColor(R.color.app_color_white));
                editText.setHint(R.string.app_mine_modify_occupation_input);
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                if (data != null) {
                    editText.setText(data);
                    int cursorPosition = Math.min(data.length(), 20);
                    editText.setSelection(cursorPosition);
                }

                break;
        }


        // The button is bound after the starting text is set, so its initial visibility check sees
        // that text.
        bindClearButton(editText, clearView);
    }


    public void bindClearButton(EditText editText, View clearButton) {
        // The watcher only reports later edits, so the visibility for the current text is set here
        // once.
        if (TextUtils.isEmpty(editText.getText().toString())) {
            clearButton.setVisibility(View.INVISIBLE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }

        // Clearing the text fires the watcher below, which hides the button again.
        clearButton.setOnClickListener(v -> clearText(editText, v));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public static void clearText(EditText editText, View view) {
        editText.setText("");
        editText.requestFocusFromTouch();
    }

    /**
     * These static forwarders let outside code trigger the same private handlers that the action
     * bar menu uses.
     */
    public static void handleNicknameSaveClick(ModifyCommonActivity modifyCommonActivity, View view) {
        modifyCommonActivity.onNicknameSaveClick(view);
    }

    private void onNicknameSaveClick(View view) {
        saveNickname();
    }

    public static void handleSignSaveClick(ModifyCommonActivity modifyCommonActivity, View view) {
        modifyCommonActivity.onSignSaveClick(view);
    }

    private void onSignSaveClick(View view) {
        saveSign();
    }

    public static void handleOccupationSaveClick(ModifyCommonActivity modifyCommonActivity, View view) {
        modifyCommonActivity.onOccupationSaveClick(view);
    }

    private void onOccupationSaveClick(View view) {
        saveOccupation();
    }

    /**
     * Input is trimmed, so blank input counts as empty. Empty input passes the hint resource to
     * showShort and returns without a request.
     */
    private void saveOccupation() {
        String occupation = editText.getText().toString().trim();
        if (StringUtils.isEmpty(occupation)) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_mine_modify_occupation_input);
            return;
        }
        // The occupation goes in the seventh argument and every other argument is null. A failure
        // is only logged through Logger.error and the screen stays open.
        SelfRepository.getInstance().updateSelfProfile(null, null, null, null,
                        null, null, occupation, null)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::onOccupationSaved, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * The screen closes whatever Boolean value is emitted.
     */
    private void onOccupationSaved(Boolean success) throws Exception {
        finish();
    }


    private void saveNickname() {
        String nickname = editText.getText().toString().trim();
        if (StringUtils.isEmpty(nickname)) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_mine_modify_nickname_input);
            return;
        }
        // A nickname is also checked with SensitiveWordFilter. A match shows a toast and sends no
        // request.
        if (!SensitiveWordFilter.getInstance().containsSensitiveWord(nickname)) {
            // The nickname goes in the first argument of updateSelfProfile.
            SelfRepository.getInstance().updateSelfProfile(nickname, null, null, null,
                            null, null, null, null)
                    .observeOn(SchedulerProvider.mainThread())
                    .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(this::onNicknameSaved, ServiceLocator.get(Logger.class)::error);
        } else {
            ServiceLocator.get(Logger.class).showShort(R.string.app_common_input_sensitive_word);
        }
    }

    private void onSignSaved(Boolean success) throws Exception {
        finish();
    }

    /**
     * The screen closes on any emitted value, the same as the other save callbacks.
     */
    private void onNicknameSaved(Boolean success) throws Exception {
        finish();
    }

    private void saveSign() {
        String sign = editText.getText().toString().trim();
        // The sign's empty check reuses the sign hint string as its toast text.
        if (StringUtils.isEmpty(sign)) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_mine_modify_sign_input_1);
            return;
        }
        // The sign goes in the fourth argument and every other argument is null.
        SelfRepository.getInstance().updateSelfProfile(null, null, null, sign,
                        null, null, null, null)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::onSignSaved, ServiceLocator.get(Logger.class)::error);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // All three values are written under the same keys that newArguments uses, so
        // initBeforeView restores them as it would from the intent. data is the starting text that
        // was passed in, not what has been typed.
        outState.putInt(EXTRA_TYPE, type);
        outState.putString(EXTRA_DATA, data);
        outState.putString(EXTRA_TITLE, title);
    }
}

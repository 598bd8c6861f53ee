/*
 * Lets the user enter a new password and confirm it. Text watchers on both fields keep the confirm
 * button enabled only while both trimmed inputs are non-empty. The eye icons switch each field
 * between masked and plain text. A confirm click runs validateInput and, if it passes, sends the
 * trimmed password through SelfRepository and closes the screen when the result is true.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.util.InputValidator;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import com.blankj.utilcode.util.StringUtils;

import app.api.Logger;
import app.inject.ServiceLocator;
import app.user2.SelfRepository;
import dispose.AutoDisposeHelper;
import schedulers.SchedulerProvider;
import app.util.ImageLoader;
import app.util.ThrottleClickListener;

/**
 * All three clickable views use this activity as their listener, so clicks arrive through
 * onThrottleClick.
 */
public class SetPwdActivity extends BaseActivity implements ThrottleClickListener {
    public CustomActionBar actionBar;
    public EditText newPwdInput;
    public ImageView newPwdEye;
    public EditText confirmPwdInput;
    public ImageView confirmPwdEye;
    public Button confirmButton;

    /**
     * Per-field visibility flags that start false. Each eye click flips its own flag before the
     * field is redrawn.
     */
    public boolean newPwdVisible;
    public boolean confirmPwdVisible;

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_set_pwd;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        actionBar = findViewById(R.id.actionbar);
        newPwdInput = findViewById(R.id.et_set_pwd);
        newPwdEye = findViewById(R.id.iv_set_pwd);
        confirmPwdInput = findViewById(R.id.et_confirm_pwd);
        confirmPwdEye = findViewById(R.id.iv_confirm_pwd);
        confirmButton = findViewById(R.id.btn_confirm);

        newPwdEye.setOnClickListener(this);
        confirmPwdEye.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        actionBar.setStyle(getString(R.string.app_mine_set_pwd_title));
        actionBar.setStyleColor(getResources().getColor(R.color.app_color_white));

        // Both watchers only re-run updateConfirmButton. initWindow never calls it directly, so
        // the button's first state comes from the layout.
        newPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmButton();
            }
        });
        confirmPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmButton();
            }
        });
    }

    @Override
    public void onThrottleClick(View view) {
        int id = view.getId();
        // Dispatches on view id. In the confirm branch, && short-circuits, so submitPassword runs
        // only when validateInput returns true.
        if (id == R.id.iv_set_pwd) {
            newPwdVisible = !newPwdVisible;
            togglePasswordVisibility(newPwdVisible, newPwdInput, newPwdEye);
        } else if (id == R.id.iv_confirm_pwd) {
            confirmPwdVisible = !confirmPwdVisible;
            togglePasswordVisibility(confirmPwdVisible, confirmPwdInput, confirmPwdEye);
        } else if (id == R.id.btn_confirm && validateInput()) {
            submitPassword();
        }
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: empty, then
     * length via InputValidator, then equality with the confirmation. Both inputs are trimmed, so
     * "abc " and "abc" count as matching.
     */
    public final boolean validateInput() {
        String password = newPwdInput.getText().toString().trim();
        String confirm = confirmPwdInput.getText().toString().trim();
        if (StringUtils.isEmpty(password)) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_mine_set_pwd_input_pwd);
            return false;
        }
        if (!InputValidator.isValidLength(password)) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_mine_modify_pwd_input_limit);
            return false;
        }
        if (!StringUtils.equals(password, confirm)) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_mine_modify_pwd_input_err);
            return false;
        }
        return true;
    }

    public void togglePasswordVisibility(boolean visible, EditText inputView, ImageView iconView) {
        if (visible) {
            // The icon and the transformation method change together, so the eye image always
            // shows the field's current state.
            ImageLoader.getInstance().load(SetPwdActivity.this, R.mipmap.app_modify_pwd_visible, iconView, null);
            inputView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            ImageLoader.getInstance().load(SetPwdActivity.this, R.mipmap.app_modify_pwd_invisible, iconView, null);
            inputView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Moves the cursor back to the end of the text after the transformation method changes.
        inputView.setSelection(inputView.getText().toString().length());
    }

    public final void submitPassword() {
        String password = newPwdInput.getText().toString().trim();
        // Sends the trimmed new password; the call emits a Boolean success value.
        SelfRepository.getInstance()
                .updateSelfMobile(password)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::finishOnSuccess, ServiceLocator.get(Logger.class)::error);
    }

    private void finishOnSuccess(Boolean success) throws Exception {
        // A false result leaves the screen open with no message; errors go to the logger instead.
        if (success) {
            finish();
        }
    }

    public final void updateConfirmButton() {
        String password = newPwdInput.getText().toString().trim();
        String confirm = confirmPwdInput.getText().toString().trim();
        // Uses the same trimmed test as validateInput, so input of only spaces keeps the button
        // disabled.
        if (StringUtils.isEmpty(password) || StringUtils.isEmpty(confirm)) {
            confirmButton.setEnabled(false);
            confirmButton.setTextColor(getResources().getColor(R.color.app_color_white));
            confirmButton.setBackgroundResource(R.drawable.app_authentication_next);
        } else {
            confirmButton.setEnabled(true);
            confirmButton.setTextColor(getResources().getColor(R.color.app_color_black));
            confirmButton.setBackgroundResource(R.drawable.app_authentication_next_1);
        }
    }
}

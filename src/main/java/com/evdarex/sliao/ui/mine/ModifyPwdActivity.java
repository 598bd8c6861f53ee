/*
 * Changes the account password from three fields: old, new and confirm. Text watchers on all three
 * recolor the confirm button and make it clickable only when every field passes
 * InputValidator.isValidLength. A click then runs validateInputs, and if that passes,
 * submitPasswordChange sends the values through SelfRepository.updateSelfPassword. Each eye icon
 * flips its own flag and switches its field between masked and plain text. A true result shows a
 * success toast and closes the screen.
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

import app.api.Logger;
import app.inject.ServiceLocator;
import app.user2.SelfRepository;
import app.util.ImageLoader;
import app.util.ThrottleClickListener;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.util.InputValidator;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import dispose.AutoDisposeHelper;

import schedulers.SchedulerProvider;

import com.blankj.utilcode.util.StringUtils;

public class ModifyPwdActivity extends BaseActivity implements ThrottleClickListener {

    private CustomActionBar actionBar;
    private EditText oldPwdEdit, newPwdEdit, confirmPwdEdit;
    private ImageView oldEyeIcon, newEyeIcon, confirmEyeIcon;
    private Button confirmButton;
    /**
     * oldVisible starts true while the other two flags start false, so the first tap on the
     * old-password eye sets it to false and masks that field.
     */
    private boolean oldVisible = true, newVisible, confirmVisible;


    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_modify_pwd;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        actionBar = findViewById(R.id.actionbar);
        oldPwdEdit = findViewById(R.id.et_oldpwd);
        newPwdEdit = findViewById(R.id.et_newpwd);
        confirmPwdEdit = findViewById(R.id.et_confirm_newpwd);
        oldEyeIcon = findViewById(R.id.iv_oldpwd);
        newEyeIcon = findViewById(R.id.iv_newpwd);
        confirmEyeIcon = findViewById(R.id.iv_confirm_newpwd);
        confirmButton = findViewById(R.id.btn_confirm);

        // The three eye icons and the confirm button all route to onThrottleClick, which tells
        // them apart by view id.
        oldEyeIcon.setOnClickListener(this);
        newEyeIcon.setOnClickListener(this);
        confirmEyeIcon.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        actionBar.setStyle(getString(R.string.app_mine_modify_pwd_title));

        oldPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher rechecks all three fields, not only the one that changed.
                updateConfirmButton();
            }
        });
        newPwdEdit.addTextChangedListener(new TextWatcher() {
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
        confirmPwdEdit.addTextChangedListener(new TextWatcher() {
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

    private void onChangeSuccess(Boolean success) throws Exception {
        // Only a true result shows the toast and closes the screen. A false result leaves the
        // screen open with no message, and an error is only logged.
        if (success) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_mine_modify_pwd_success);
            finish();
        }
    }

    /**
     * Checks run in a fixed order and the first failure shows its own toast. For example, if the
     * old field is empty and the new fields differ, only the old-password toast appears.
     */
    private boolean validateInputs() {
        String ol = oldPwdEdit.getText().toString().trim();
        String ne = newPwdEdit.getText().toString().trim();
        String co = confirmPwdEdit.getText().toString().trim();
        if (StringUtils.isEmpty(ol)) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_mine_modify_pwd_input_oldpwd);
            return false;
        }
        if (StringUtils.isEmpty(ne)) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_mine_modify_pwd_input_newpwd);
            return false;
        }
        // The length rule is applied here only to the new password. The old and confirm fields are
        // length-checked only by updateConfirmButton.
        if (!InputValidator.isValidLength(ne)) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_mine_modify_pwd_input_limit);
            return false;
        }
        // The comparison uses trimmed text, so leading or trailing spaces do not make the fields
        // differ.
        if (!StringUtils.equals(ne, co)) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_mine_modify_pwd_input_err);
            return false;
        }
        return true;
    }

    private void updateConfirmButton() {
        String ol = oldPwdEdit.getText().toString().trim();
        String ne = newPwdEdit.getText().toString().trim();
        String co = confirmPwdEdit.getText().toString().trim();

        boolean isOlValid = InputValidator.isValidLength(ol);
        boolean isNeValid = InputValidator.isValidLength(ne);
        boolean isCoValid = InputValidator.isValidLength(co);

        // The button is enabled only when the old, new and confirm text, all trimmed, each pass
        // the length check.
        if (isOlValid && isNeValid && isCoValid) {
            confirmButton.setBackgroundResource(R.mipmap.app_icon_btn_bg_23);
            confirmButton.setClickable(true);
        } else {
            confirmButton.setBackgroundResource(R.drawable.app_new_btn_bg_gray);
            confirmButton.setClickable(false);
        }
    }

    @Override
    public void onThrottleClick(View v) {
        if (v.getId() == R.id.iv_oldpwd) {
            // The assignment flips the flag first, and the new value is then passed as isShow.
            togglePasswordVisibility(oldVisible = !oldVisible, oldPwdEdit, oldEyeIcon);
        } else if (v.getId() == R.id.iv_newpwd) {
            togglePasswordVisibility(newVisible = !newVisible, newPwdEdit, newEyeIcon);
        } else if (v.getId() == R.id.iv_confirm_newpwd) {
            togglePasswordVisibility(confirmVisible = !confirmVisible, confirmPwdEdit, confirmEyeIcon);
        } else if (v.getId() == R.id.btn_confirm) {

            if (validateInputs()) {
                submitPasswordChange();
            }
        }
    }


    /**
     * A true isShow shows plain text with the visible icon, and false masks the text with the
     * invisible icon.
     */
    public void togglePasswordVisibility(boolean isShow, EditText editText, ImageView eyeIcon) {
        if (isShow) {
            ImageLoader.getInstance().loadResource(this, R.mipmap.app_modify_pwd_visible, eyeIcon, null);
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            ImageLoader.getInstance().loadResource(this, R.mipmap.app_modify_pwd_invisible, eyeIcon, null);
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Changing the transformation method can move the cursor, so it is put back at the end of
        // the text.
        editText.setSelection(editText.getText().toString().length());
    }

    private void submitPasswordChange() {
        String oldPwd = oldPwdEdit.getText().toString().trim();
        // The confirm field's text is sent as both new-password arguments. validateInputs has
        // already required it to equal the trimmed new-password text.
        String newPwd = confirmPwdEdit.getText().toString().trim();
        SelfRepository.getInstance().updateSelfPassword(newPwd, newPwd, oldPwd)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(this::onChangeSuccess, ServiceLocator.get(Logger.class)::error);
    }
}

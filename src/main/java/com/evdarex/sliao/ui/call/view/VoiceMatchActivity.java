/*
 * Voice variant of the call match screen. It supplies the voice layout and fills the base class's
 * view fields from it before the base initWindow attaches listeners, then sets FLAG_SECURE after
 * the base onCreate.
 */
package com.evdarex.sliao.ui.call.view;

import android.os.Bundle;
import android.view.WindowManager;

import com.xiayueapp.love.R;

public class VoiceMatchActivity extends CallMatchActivity {
    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_voice_match;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        // These must be set before super.initWindow, which attaches click listeners to these
        // fields.
        super.returnImage = findViewById(R.id.iv_return);
        super.avatarImage = findViewById(R.id.iv_avatar);
        super.matchButton = findViewById(R.id.btn_match);
        super.cancelMatchButton = findViewById(R.id.btn_cancel_match);
        super.apertureImage = findViewById(R.id.iv_avatar_aperture);
        super.stateTipText = findViewById(R.id.tv_state_tip);
        super.stateTipText2 = findViewById(R.id.tv_state_tip2);

        super.initWindow(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }
}

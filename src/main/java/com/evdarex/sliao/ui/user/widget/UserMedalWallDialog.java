/*
 * Shows one medal's icon, name and description, all read from medal.getConfig(), with a close icon
 * that dismisses the dialog. When showState is true, the state line appears only for owned medals.
 */
package com.evdarex.sliao.ui.user.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdarex.uikit.dialog.BaseDialog;
import com.xiayueapp.love.R;

import app.util.ImageLoader;

import app.model2.MedalPage;

public class UserMedalWallDialog extends BaseDialog {

    public final MedalPage.MedalEntry medal;
    /**
     * When this is false, stateText keeps the visibility set by the layout, whatever the owned
     * flag says.
     */
    public final boolean showState;
    public ImageView medalIcon;
    public TextView medalName;
    public TextView medalDesc;
    public TextView stateText;
    public ImageView closeButton;

    public UserMedalWallDialog(Activity activity, MedalPage.MedalEntry medal, boolean showState) {
        super(activity);
        this.medal = medal;
        this.showState = showState;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_dialog_user_medal_wall;
    }

    @Override
    public void setupWindow(Bundle savedInstanceState) {
        super.setupWindow(savedInstanceState);

        medalIcon = findViewById(R.id.iv_medal_icon);
        medalName = findViewById(R.id.tv_medal_name);
        medalDesc = findViewById(R.id.tv_medal_desc);
        stateText = findViewById(R.id.tv_state);
        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(v -> dismiss());

        ImageLoader.getInstance().loadImage(getContext(), medal.getConfig().getIcon(), medalIcon, 0, null);

        medalName.setText(medal.getConfig().getName());
        medalDesc.setText(medal.getConfig().getDescription());

        // Example: with showState true and isOwned false, the state line is set to GONE and takes
        // no space.
        if (showState) {
            stateText.setVisibility(medal.isOwned() ? View.VISIBLE : View.GONE);
        }

    }

}

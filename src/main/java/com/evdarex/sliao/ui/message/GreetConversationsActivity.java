/*
 * Shows the greeting conversation list: it titles and colors the action bar, then passes the
 * RecyclerView to a ConversationListController of type TYPE_NOTICE.
 */
package com.evdarex.sliao.ui.message;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

/**
 * 招呼列表
 */
public class GreetConversationsActivity extends BaseActivity {
    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_greet_converstaions;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);

        CustomActionBar actionBar = findViewById(R.id.actionbar);
        RecyclerView recyclerView = findViewById(R.id.rv_conversation);

        actionBar.setStyle(getString(R.string.app_greet_conversations));
        actionBar.setStyleColor(getResources().getColor(R.color.app_color_white));

        // The controller is not kept in a field; this activity fills its first two parameters and
        // null is passed for three others.
        new ConversationListController(this, this, null, recyclerView, ConversationListController.TYPE_NOTICE, null, null);
    }
}

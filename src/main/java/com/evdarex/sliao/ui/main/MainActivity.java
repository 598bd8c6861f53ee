package com.evdarex.sliao.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.evdarex.sliao.ui.SplashActivity;
import com.evdarex.sliao.util.ExitDialogHelper;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.dynamic.list.HomeDynamicFragment;
import app.holder.CheckUpdateEvent;
import app.holder.ConversationTotalUnreadNumChangedEvent;
import app.holder.DanmakuEvent;
import app.holder.InteractiveUnreadEvent;
import app.holder.NewVisitorEvent;
import app.holder.QmdEvent;
import app.holder.SystemNotifyUnreadNumChangedEvent;
import app.holder.UserOnlineEvent;
import app.home.HomeFragment;
import app.message.ui.MessageFragment;
import app.mine.click.MineFragment;
import app.user2.LoginManager;
import app.user2.MainRepository;
import app.user2.MomentProxy;
import app.user2.NotifyManager;

/**
 * The main screen: four tabs (home, moments, messages, mine) over a bottom bar that shows the
 * unread counts. The tab and its sub-page come in the arguments of newArguments, also through
 * onNewIntent when an existing main screen is brought back. Back offers the exit dialogs of
 * ExitDialogHelper. The managers in app.notify show their popups while this screen is on top.
 */
public class MainActivity extends BaseActivity {

    public static final String TAG = "MainActivity";

    public static final String KEY_FROM_SPLASH = MainActivity.class.getName() + ".fromSplash";
    public static final String KEY_TAB = MainActivity.class.getName() + ".tab";
    public static final String KEY_SUB_TAB = MainActivity.class.getName() + ".subTab";

    public static final int TAB_HOME = 0;
    public static final int TAB_DYNAMIC = 1;
    public static final int TAB_MESSAGE = 2;
    public static final int TAB_MINE = 3;

    public static final String[] FRAGMENT_TAGS = {"main_home", "main_dynamic", "main_message", "main_mine"};

    /**
     * True when this screen was opened as the first screen after the splash or a login.
     */
    public boolean fromSplash;
    public int currentTab = -1;
    public TextView[] tabViews;
    public TextView dynamicUnreadText;
    public TextView messageUnreadText;
    public TextView mineUnreadText;
    public int conversationUnreadNum;
    public int systemNotifyUnreadNum;

    /**
     * A tab of -1 keeps the current tab (home on a new screen); a sub-tab of -1 keeps the
     * tab's page.
     */
    public static Bundle newArguments(boolean fromSplash, int tab, int subTab) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_FROM_SPLASH, fromSplash);
        bundle.putInt(KEY_TAB, tab);
        bundle.putInt(KEY_SUB_TAB, subTab);
        return bundle;
    }

    /**
     * Same as {@link #newArguments(boolean, int, int)}.
     */
    public static Bundle createArguments(boolean fromSplash, int tab, int subTab) {
        return newArguments(fromSplash, tab, subTab);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_main;
    }

    @Override
    public void initWindow(@Nullable Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);
        tabViews = new TextView[]{findViewById(R.id.tv_main_tab_home), findViewById(R.id.tv_main_tab_dynamic),
                findViewById(R.id.tv_main_tab_message), findViewById(R.id.tv_main_tab_mine)};
        for (int i = 0; i < tabViews.length; i++) {
            final int tab = i;
            tabViews[i].setOnClickListener(v -> selectTab(tab, -1));
        }
        dynamicUnreadText = findViewById(R.id.tv_main_dynamic_unread);
        messageUnreadText = findViewById(R.id.tv_main_message_unread);
        mineUnreadText = findViewById(R.id.tv_main_mine_unread);

        LoginManager.getInstance().getClient().register(this);
        MainRepository.getInstance().getClient().register(this);
        MomentProxy.getInstance().getClient().register(this);
        NotifyManager.getInstance().getClient().register(this);
        // The unread total known before this screen registered is posted only when it changes.
        conversationUnreadNum = (int) MainRepository.getInstance().getUnreadCount();
        updateMessageUnread();

        // After a re-creation the fragment manager has kept the tab fragments; the saved tab wins.
        if (savedInstanceState != null) {
            fromSplash = savedInstanceState.getBoolean(KEY_FROM_SPLASH);
            selectTab(savedInstanceState.getInt(KEY_TAB, TAB_HOME), -1);
        } else {
            applyArguments(getIntent().getExtras());
            // A start or login that leads here checks once for an update the user may take.
            if (fromSplash) {
                LoginManager.getInstance().getClient().post(new CheckUpdateEvent());
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        applyArguments(intent.getExtras());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_FROM_SPLASH, fromSplash);
        outState.putInt(KEY_TAB, currentTab);
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        LoginManager.getInstance().getClient().unregister(this);
        MainRepository.getInstance().getClient().unregister(this);
        MomentProxy.getInstance().getClient().unregister(this);
        NotifyManager.getInstance().getClient().unregister(this);
    }

    @Override
    public void onBackPressed() {
        ExitDialogHelper.getInstance().onExitRequested(this);
    }

    /**
     * The tabs start some screens from this activity (the home filter); their results are handed
     * on to the fragments.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public final void applyArguments(@Nullable Bundle bundle) {
        int tab = -1;
        int subTab = -1;
        if (bundle != null) {
            fromSplash = bundle.getBoolean(KEY_FROM_SPLASH, fromSplash);
            tab = bundle.getInt(KEY_TAB, -1);
            subTab = bundle.getInt(KEY_SUB_TAB, -1);
        }
        if (tab < 0) {
            tab = currentTab < 0 ? TAB_HOME : currentTab;
        }
        selectTab(tab, subTab);
    }

    /**
     * Shows and resumes the tab's fragment, creating it the first time, and hides and pauses the
     * others. A sub-tab opens that page of the moments or messages tab.
     */
    public final void selectTab(int tab, int subTab) {
        if (tab < TAB_HOME || tab > TAB_MINE) {
            tab = TAB_HOME;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < FRAGMENT_TAGS.length; i++) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAGS[i]);
            if (i == tab) {
                if (fragment == null) {
                    fragment = createTabFragment(i);
                    transaction.add(R.id.fl_main_container, fragment, FRAGMENT_TAGS[i]);
                } else {
                    transaction.show(fragment).setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
                }
                applySubTab(fragment, subTab);
            } else if (fragment != null) {
                transaction.hide(fragment).setMaxLifecycle(fragment, Lifecycle.State.STARTED);
            }
        }
        transaction.commitNowAllowingStateLoss();
        currentTab = tab;
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == tab);
            tabViews[i].setTextColor(ContextCompat.getColor(this, i == tab ? R.color.app_color_accent : R.color.app_color_main_text_2));
        }
    }

    public final Fragment createTabFragment(int tab) {
        switch (tab) {
            case TAB_DYNAMIC:
                return HomeDynamicFragment.newInstance(null);
            case TAB_MESSAGE:
                return MessageFragment.newInstance();
            case TAB_MINE:
                return MineFragment.newInstance(null);
            default:
                return HomeFragment.newInstance(null);
        }
    }

    public final void applySubTab(Fragment fragment, int subTab) {
        if (subTab < 0) {
            return;
        }
        if (fragment instanceof MessageFragment) {
            ((MessageFragment) fragment).setPendingPage(subTab);
        } else if (fragment instanceof HomeDynamicFragment && fragment.getView() != null) {
            ((HomeDynamicFragment) fragment).setCurrentTab(subTab);
        }
    }

    /**
     * Shows the count on the badge, 99+ above 99; the badge hides at 0.
     */
    public final void showUnread(TextView badge, int count) {
        if (badge == null) {
            return;
        }
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        badge.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    public final void updateMessageUnread() {
        showUnread(messageUnreadText, conversationUnreadNum + systemNotifyUnreadNum);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInteractiveUnreadNumChanged(InteractiveUnreadEvent event) {
        showUnread(dynamicUnreadText, event.getCount());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSystemNotifyUnreadNumChanged(SystemNotifyUnreadNumChangedEvent event) {
        systemNotifyUnreadNum = event.getNum();
        updateMessageUnread();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConversationTotalUnreadNumChanged(ConversationTotalUnreadNumChangedEvent event) {
        conversationUnreadNum = event.getTotalUnreadNum();
        updateMessageUnread();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewVisitorNumChanged(NewVisitorEvent event) {
        showUnread(mineUnreadText, event.getCount());
    }

    /**
     * The intimacy with a user changed; the messages tab shows it on its own page, so here only
     * the badge is brought up to date.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQmdEvent(QmdEvent event) {
        Log.d(TAG, "intimacy changed: " + event.getUserId());
        updateMessageUnread();
    }

    /**
     * Users came online: the home list, which shows who is online, is loaded again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserOnlineEvent(UserOnlineEvent event) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAGS[TAB_HOME]);
        if (fragment instanceof HomeFragment && fragment.getView() != null) {
            ((HomeFragment) fragment).refreshCurrentTab();
        }
    }

    /**
     * The server asks for an update check: the upgrade dialog shows when a new version is
     * offered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckUpdEvent(CheckUpdateEvent event) {
        SplashActivity.checkUpgrade(this, () -> Log.d(TAG, "update check done"));
    }

    /**
     * A bullet-comment push. The event carries no text to show, so it is only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDanmakuEvent(DanmakuEvent event) {
        Log.d(TAG, "danmaku");
    }
}

/*
 * Keeps the user passed to openCustomerService while the customer service page is open. It spots
 * that page by comparing a WebActivity's URL with the customer service URL from the cached API
 * config. When the single instance is built, it registers activity lifecycle callbacks on the
 * whole application. A matching page being created turns on the video tip in MainRepository, and
 * its destruction clears currentUser, so getCurrentUser returns the stored user only until then.
 */
package com.evdarex.sliao.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.ConfigBean;
import com.evdarex.sliao.ui.common.web.WebActivity;

import java.util.Objects;

import app.navigation.AppNavigator;
import app.user2.ConfigManager;
import app.user2.MainRepository;

public class UserSession {
    public static UserSession INSTANCE;
    /**
     * In this class, only openCustomerService sets it and only the destruction of a matching
     * WebActivity clears it; it is null before any call.
     */
    public TUser currentUser;

    /**
     * Every new UserSession registers one more set of callbacks on the application; getInstance
     * creates it once and then reuses it.
     */
    public UserSession() {
        Utils.getApp().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@androidx.annotation.NonNull Activity activity,
                                          @Nullable Bundle savedInstanceState) {
                if (activity instanceof WebActivity) {
                    // The customer service URL is looked up again on each event rather than kept.
                    // Objects.equals also counts two nulls as equal.
                    if (Objects.equals(((WebActivity) activity).getUrl(), getCustomerService())) {
                        MainRepository.getInstance().enableVideoTip();
                    }
                }
            }

            @Override
            public void onActivityStarted(@androidx.annotation.NonNull Activity activity) {

            }

            @Override
            public void onActivityResumed(@androidx.annotation.NonNull Activity activity) {

            }

            @Override
            public void onActivityPaused(@androidx.annotation.NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@androidx.annotation.NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@androidx.annotation.NonNull Activity activity,
                                                    @androidx.annotation.NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@androidx.annotation.NonNull Activity activity) {
                if (activity instanceof WebActivity) {
                    if (Objects.equals(((WebActivity) activity).getUrl(), getCustomerService())) {
                        currentUser = null;
                    }
                }
            }
        });
    }

    public static UserSession getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UserSession();
        }
        return INSTANCE;
    }

    /**
     * Returns null when no API config has been cached yet; otherwise it returns whatever the
     * config holds, which may itself be null or empty.
     */
    @Nullable
    public String getCustomerService() {
        ConfigBean config = ConfigManager.getInstance().getCachedApiConfig();
        if (config == null) {
            return null;
        }
        return config.getCustomerService();
    }

    public TUser getCurrentUser() {
        return currentUser;
    }

    public void openCustomerService(Activity activity, TUser currentUser) {
        String url = getCustomerService();
        // With no URL nothing happens: currentUser is left as it was and no page opens.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        this.currentUser = currentUser;
        AppNavigator.getInstance().toWeb(activity, url);
    }
}

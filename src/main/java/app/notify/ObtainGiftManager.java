/*
 * Shows a gift dialog after a payment succeeds, deferred to the next activity start. A
 * PaySuccessEvent only sets pendingCheck; the next start of an activity that is a LifecycleOwner
 * clears the flag, loads the gift level and, on a successful result, opens an ObtainGiftDialog on
 * that activity with the two values of the returned pair.
 */
package app.notify;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import schedulers.SchedulerProvider;

import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.sliao.ui.widget.ObtainGiftDialog;

import org.greenrobot.eventbus.Subscribe;

import result.ApiResult;

import org.greenrobot.eventbus.ThreadMode;

import app.user2.MainRepository;
import app.user2.SelfRepository;

import app.navigation.AppNavigator;

import app.model2.IntPair;

import dispose.AutoDisposeHelper;

import app.holder.PaySuccessEvent;

import app.inject.ServiceLocator;

import app.api.Logger;

public class ObtainGiftManager implements Application.ActivityLifecycleCallbacks {
    
    public static ObtainGiftManager instance;
    /**
     * Several payments before the next start collapse into one check, since this is a flag, not a
     * count.
     */
    public boolean pendingCheck;
    
    public static ObtainGiftManager getInstance() {
        if (instance == null) {
            instance = new ObtainGiftManager();
        }
        return instance;
    }
    
    public ObtainGiftManager() {
        SelfRepository.getInstance().getClient().register(this);
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(PaySuccessEvent paySuccessEvent) {
        pendingCheck = true;
    }
    
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    
    }
    
    @Override
    public void onActivityStarted(Activity activity) {
        if (!(activity instanceof LifecycleOwner)) {
            return;
        }
        LifecycleOwner lifecycleOwner = (LifecycleOwner) activity;
        if (pendingCheck) {
            // Cleared before the request, so a failed or dropped request is not retried on a later
            // start.
            pendingCheck = false;
            // Bound to ON_STOP: if the activity stops before the response arrives, the result is
            // discarded and no dialog appears.
            MainRepository.getInstance().loadGiftLevel()
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(lifecycleOwner, Lifecycle.Event.ON_STOP)))
                .subscribe(apiResult -> handleGiftResult(activity, apiResult), ServiceLocator.get(Logger.class)::error);
        }
    }
    
    @Override
    public void onActivityResumed(Activity activity) {
    
    }
    
    @Override
    public void onActivityPaused(Activity activity) {
    
    }
    
    @Override
    public void onActivityStopped(Activity activity) {
    
    }
    
    @Override
    public void onActivitySaveInstanceState(Activity activity, @NonNull Bundle outState) {
    
    }
    
    @Override
    public void onActivityDestroyed(Activity activity) {
    
    }
    
    private void handleGiftResult(Activity activity, ApiResult<IntPair> apiResult) throws Exception {
        // Unsuccessful results are ignored silently; only stream errors reach the logger.
        if (apiResult.isSuccess()) {
            IntPair intPair = apiResult.getData();
            showObtainGift(activity, intPair);
        }
    }
    
    public final void showObtainGift(Activity activity, IntPair pair) {
        ObtainGiftDialog obtainGiftDialog = new ObtainGiftDialog(activity, pair.getFirst(),pair.getSecond());
        obtainGiftDialog.setListener(new ObtainGiftDialog.OnObtainGiftListener() {
            @Override
            public void onGameClick(ObtainGiftDialog giftDialog) {
                giftDialog.dismiss();
                // The game button dismisses the dialog and opens the golden egg room, passing the
                // pair's first value.
                AppNavigator.getInstance().toRoomGoldenEgg(activity,false, pair.getFirst());
            }
            @Override
            public void onCloseClick(ObtainGiftDialog giftDialog) {
                giftDialog.dismiss();
            }
        });
        obtainGiftDialog.show();
    }
    
}

/*
 * Runs the matching screen. It asks MatchCallManager to start or stop a voice or video match and
 * mirrors whether a match is active into four display flags. A match sound plays while a match is
 * active. The current match is read on construction and again on each
 * MoLiaoMatchStateChangedEvent, and the self user's portrait follows SelfUserInfoChangedEvent.
 * When a MoLiaoCallSuccessNotify arrives, matchType picks the voice or video room to open for the
 * matched user. Both event clients are registered in the constructor and unregistered in
 * onCleared, which also releases the sound.
 */
package com.evdarex.sliao.ui.call.model;

import com.blankj.utilcode.util.ActivityUtils;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import media.VideoModule;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.notify.MoLiaoCallSuccessNotify;
import com.evdarex.datacenter.notify.MoLiaoMQTTMatchTimeoutNotify;
import com.evdarex.uikit.lifecycle.LifecycleToastViewModel;

import app.holder.MoLiaoMatchStateChangedEvent;
import app.holder.SelfUserInfoChangedEvent;

import app.viewmodel.ValueLiveData;

import app.user2.MatchCallManager;
import app.user2.SelfRepository;

import app.model2.CountWithExpiry;

import app.navigation.AppNavigator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.inject.ServiceLocator;

import app.api.FileTransferListener;

import util.CommonUtil;

import io.reactivex.Single;

public class CallMatchViewModel extends LifecycleToastViewModel
{
    // 1: voice match, 2: video match
    public final int matchType;
    public final ValueLiveData<Boolean> searching = new ValueLiveData<>();
    public final ValueLiveData<String> portrait = new ValueLiveData<>();
    public final ValueLiveData<Boolean> matching = new ValueLiveData<>();
    public final ValueLiveData<Boolean> showCancel = new ValueLiveData<>();
    public final ValueLiveData<Boolean> showAnimation = new ValueLiveData<>();
    public final ValueLiveData<Boolean> showTimeout = new ValueLiveData<>();
    /**
     * Id of the held match sound, or 0 when none is held. Both sound methods use 0 as their guard.
     */
    public int soundId;

    /**
     * updateMatchState runs before registering, so a match already active starts its sound at
     * once, and later events keep the flags current.
     */
    public CallMatchViewModel(int type)
    {
        this.matchType = type;
        TUser selfUser = SelfRepository.getInstance().getSelfUser();
        portrait.setData(selfUser == null ? null : selfUser.getPortrait());
        updateMatchState(MatchCallManager.getInstance().getMatch());
        SelfRepository.getInstance().getClient().register(this);
        MatchCallManager.getInstance().getClient().register(this);
    }

    @Override
    public void onCleared()
    {
        super.onCleared();
        stopMatchSound();
        SelfRepository.getInstance().getClient().unregister(this);
        MatchCallManager.getInstance().getClient().unregister(this);
    }

    /**
     * This calls stopMatch. The flags change only through updateMatchState, when the next
     * MoLiaoMatchStateChangedEvent arrives.
     */
    public Single<Boolean> getMatchResult()
    {
        return MatchCallManager.getInstance().stopMatch();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallSuccess(MoLiaoCallSuccessNotify notify)
    {
        // matchType 2 opens the video room and 1 the voice room, each with the matched user, two
        // zeros and false. Any other value is only logged.
        switch (matchType)
        {
            case 2:
            {
                AppNavigator.getInstance().toCallVideoRoom(
                        ActivityUtils.getTopActivity(),
                        notify.getData().getUser(),
                        0,
                        0,
                        false);
            }
            break;
            case 1:
            {
                AppNavigator.getInstance().toCallLantaRen(
                        ActivityUtils.getTopActivity(),
                        notify.getData().getUser(),
                        0,
                        0,
                        false);
            }
            break;
            default:
            {
                CommonUtil.logError("Wrong type: " + this.matchType);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoMatchStateChanged(MoLiaoMatchStateChangedEvent event)
    {
        updateMatchState(MatchCallManager.getInstance().getMatch());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelfUserInfoChanged(SelfUserInfoChangedEvent event)
    {
        // A null user clears the portrait instead of keeping the old one.
        TUser u = event.getUser();
        if (u != null)
        {
            portrait.setData(u.getPortrait());
        }
        else
        {
            portrait.setData(null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoMQTTMatchTimeout(MoLiaoMQTTMatchTimeoutNotify notify)
    {
        // showTimeout stays true until dismissTimeout sets it back to false.
        showTimeout.setData(true);
    }

    public LiveData<String> getPortrait()
    {
        return portrait;
    }

    public LiveData<Boolean> getSearching()
    {
        return searching;
    }

    public LiveData<Boolean> getMatching()
    {
        return matching;
    }

    public LiveData<Boolean> getShowCancel()
    {
        return showCancel;
    }

    public LiveData<Boolean> getShowAnimation()
    {
        return showAnimation;
    }

    public LiveData<Boolean> getShowTimeout()
    {
        return showTimeout;
    }

    public Single<Boolean> startMatch()
    {
        // matchType is passed through unchanged, so the manager receives the same 1 or 2 that
        // later picks the room.
        return MatchCallManager.getInstance().requestMatch(matchType);
    }

    public void dismissTimeout()
    {
        showTimeout.setData(false);
    }

    public final void updateMatchState(CountWithExpiry match)
    {
        // Each call sets all four flags and the sound from one test. A non-null match shows
        // matching and the animation and starts the sound, and null shows searching and cancel and
        // stops it.
        if (match != null)
        {
            searching.setData(false);
            matching.setData(true);
            showCancel.setData(false);
            showAnimation.setData(true);
            startMatchSound();
        }
        else
        {
            searching.setData(true);
            matching.setData(false);
            showCancel.setData(true);
            showAnimation.setData(false);
            stopMatchSound();
        }
    }

    public final void startMatchSound()
    {
        if (soundId == 0)
        {
            // A null or empty asset path skips the sound. soundId then stays 0, so the next call
            // tries again.
            String soundPath = ServiceLocator.get(VideoModule.class).getAssetPath("sounds/call_match_bg.wav");
            if (!TextUtils.isEmpty(soundPath))
            {
                soundId = ServiceLocator.get(FileTransferListener.class).addFile(soundPath, true);
            }
        }
    }

    public final void stopMatchSound()
    {
        if (soundId != 0)
        {
            // Hands the id to setStatus and clears it, so a later match adds the sound anew.
            ServiceLocator.get(FileTransferListener.class).setStatus(soundId);
            soundId = 0;
        }
    }
}

/*
 * Plays the user's chosen greeting tone when someone else enters a room where the user occupies
 * the first member seat. Playback depends on the tone switch, a 20-second cooldown and the notify
 * and room state values. The greeter listens on the room event client and plays the tone through
 * the voice engine after a 1.5-second delay.
 */
package app.notify;

import android.os.CountDownTimer;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.notify.RoomUserEnterLeaveNotify;
import com.evdarex.datacenter.proxy.beans.SelfInfo;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import app.tone.ToneItem;

import app.im.message2.AgoraVoiceEngine;
import app.inject.ServiceLocator;
import app.model2.RoomState;
import app.user2.RoomManager;
import app.user2.SelfRepository;

import resource.EggModule;

public class RoomEnterGreeter {

    public static RoomEnterGreeter instance;

    public static RoomEnterGreeter getInstance(){
        if (instance == null){
            instance = new RoomEnterGreeter();
        }
        return instance;
    }

    public RoomEnterGreeter(){
        RoomManager.getInstance().getClient().register(this);
    }

    /**
     * Time of the last scheduled greeting in milliseconds; the starting value of 0 lets the first
     * greeting through.
     */
    public long lastGreetTime = 0;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomUserEnterLeaveNotify(RoomUserEnterLeaveNotify notify){
        RoomState rstate = RoomManager.getInstance().getCurrentRoom();
        // at most one greeting every 20 seconds
        if (SelfRepository.getInstance().isToneOpened() && (System.currentTimeMillis() - lastGreetTime) > 20000 && rstate != null && notify.getData().getType() == 0 && rstate.getRoom().getType() == 2 && rstate.getStatus() == 0){
            // Only the member in slot 0 is checked, and get(0) relies on the member list holding
            // at least one entry.
            TUser male = rstate.getMembers().get(0).getUser();
            SelfInfo.SelfInfoData selfInfo = SelfRepository.getInstance().getSelfInfo();
            if (male != null && selfInfo != null){
                long userId = selfInfo.getUserId();
                // Greets only when the user holds slot 0 and the newcomer is someone else, so the
                // user's own entry never triggers a tone.
                if (male.getUserId() == userId && notify.getData().getUser().getUserId() != userId){
                    ToneItem tone = SelfRepository.getInstance().getToneInUse();
                    if (tone != null){
                        // The cooldown starts when the tone is scheduled, not when it plays.
                        lastGreetTime = System.currentTimeMillis();
                        new CountDownTimer(1500, 1500) {
                            @Override
                            public void onTick(long leftTimeInMilliseconds) {}
                            @Override
                            public void onFinish() {
                                // Built-in tones pass their stored URL directly with false as the
                                // second argument. Other tones are expanded to a full URL through
                                // EggModule and passed with true.
                                if (tone.isBuiltIn()) {
                                    AgoraVoiceEngine.getInstance().playEffect(tone.getUrl(), false);
                                } else {
                                    AgoraVoiceEngine.getInstance().playEffect(ServiceLocator.get(EggModule.class).getFullUrl(tone.getUrl()), true);
                                }
                            }
                        }.start();
                    }
                }
            }
        }
    }

}

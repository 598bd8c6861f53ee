/*
 * Drives the elapsed-time label of a call: run() schedules updateTimeText once a second on
 * CommonUtil's scheduled executor, and each tick turns elapsedMillis into minutes and seconds,
 * posts the text to tv_link_time1 and adds 1000 ms. The AtomicLong comes from the caller, so the
 * caller can keep the same count. Counting is frozen while the value is 0 or less and starts when
 * a count-started notification sets it to 1. The notifications for low balance, the other side
 * closing, a failed join, admin or normal room close and MoLiaoCallRoomPornNotify all call
 * endCall. endCall tears down once: it unregisters, cancels the ticks, calls the CloseListener and
 * ends the CallSessionHelper session.
 */
package app.call2;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.evdarex.datacenter.notify.MoLiaoCallConsumerNotEnoughMoneyNotify;
import com.evdarex.datacenter.notify.MoLiaoCallCountStartedNotify;
import com.evdarex.datacenter.notify.MoLiaoCallOtherCloseRoomNotify;
import com.evdarex.datacenter.notify.MoLiaoCallOtherJoinRoomFailedNotify;
import com.evdarex.datacenter.notify.MoLiaoCallRoomAdminCloseNotify;
import com.evdarex.datacenter.notify.MoLiaoCallRoomClosedNotify;
import com.evdarex.datacenter.notify.MoLiaoCallRoomPornNotify;
import com.xiayueapp.love.R;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import app.user2.CallManager;
import app.user2.CallRequestManager;

import org.greenrobot.eventbus.ThreadMode;

import floatwindow.CallSessionHelper;

import util.CommonUtil;
import text.StringFormatter;

/**
 * 通话时间
 */
public class CallTimer implements Runnable {
    /**
     * Searched for tv_link_time1 each time run() is called.
     */
    public final View                         view;
    /**
     * 0 or less means not started; once started it moves in 1000 ms steps from 1.
     */
    public final AtomicLong         elapsedMillis;
    public final String                       callId;//通话id
    /**
     * Holds the futures created by run(); cancelTimers cancels them but never empties the list.
     */
    public       List<ScheduledFuture<?>>     timerFutures = new ArrayList<>();
    public final CloseListener               closeListener;
    /**
     * Set by the first endCall so that later close notifications do nothing.
     */
    private      boolean                      ended;

    public CallTimer(final View view, CloseListener closeListener, final AtomicLong elapsedMillis, final String callId) {
        this.view = view;
        this.elapsedMillis = elapsedMillis;
        this.callId = callId;
        // Listens on the CallManager and CallRequestManager buses for the notifications handled below.
        CallManager.getInstance().getClient().register(this);
        CallRequestManager.getInstance().getClient().register(this);
        this.closeListener = closeListener;
    }

    // 更新 UI 文本
    private void updateTimeText(TextView tvTime) {
        try {
            long elapsedMillis = this.elapsedMillis.get();
            if (elapsedMillis > 0) {
                // Example: 125001 ms gives totalSeconds 125, minutes 2 and seconds 5. Starting
                // from 1 and adding 1000 keeps the value at x001, so the division always gives
                // whole seconds.
                int totalSeconds = (int) (elapsedMillis / 1000);
                int minutes = totalSeconds / 60;
                int seconds = totalSeconds - minutes * 60;
                Log.i("时间", "通话计时" + minutes + ":" + seconds);
                if (tvTime != null) {
                    String elapsedStr = StringFormatter.format(tvTime.getContext().getString(R.string.app_match_time), minutes, seconds);
                    // Ticks run on the executor thread, so the text change is posted to the view's
                    // thread.
                    tvTime.post(() -> tvTime.setText(elapsedStr));
                }
                //进行累加
                this.elapsedMillis.set(elapsedMillis + 1000);
            }
        } catch (Exception e) {
            // Catching here keeps the fixed-rate task alive; an exception escaping run would stop
            // all later ticks.
            e.printStackTrace();
        }
    }

    public final void endCall() {
        if (ended) {
            return;
        }
        ended = true;
        CallManager.getInstance().getClient().unregister(this);
        CallRequestManager.getInstance().getClient().unregister(this);
        // Ticks are cancelled before onClose so the label is not updated after the listener runs.
        cancelTimers();
        if (closeListener != null){
            closeListener.onClose();
        }
        CallSessionHelper.endSession(callId);
    }

    public void cancelTimers() {
        for (ScheduledFuture<?> timerScheduleFuture : timerFutures) {
            // cancel(true) also interrupts a tick that is running.
            timerScheduleFuture.cancel(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallConsumerNotEnoughMoney(MoLiaoCallConsumerNotEnoughMoneyNotify notify) {
        endCall();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallCountStarted(MoLiaoCallCountStartedNotify notify) {
        // 1 rather than 0 so that updateTimeText's >0 test passes; the first tick then shows 0:00
        // and moves the count to 1001.
        elapsedMillis.set(1L);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallOtherCloseRoom(MoLiaoCallOtherCloseRoomNotify notify) {
        endCall();
    }

    /**
     * Subscribes to the same notification type as onMoLiaoCallOtherCloseRoom, so both run; the
     * ended flag turns the second endCall into a no-op.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallOtherCloseRoomNotify(MoLiaoCallOtherCloseRoomNotify notify) {
        endCall();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallOtherJoinRoomFailed(MoLiaoCallOtherJoinRoomFailedNotify notify) {
        endCall();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallRoomAdminCloseNotify(MoLiaoCallRoomAdminCloseNotify notify) {
        endCall();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallRoomClosedNotify(MoLiaoCallRoomClosedNotify notify) {
        endCall();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallRoomPorn(MoLiaoCallRoomPornNotify notify) {
        endCall();
    }

    @Override
    public void run() {
        TextView tvTime = this.view.findViewById(R.id.tv_link_time1);
        ScheduledExecutorService scheduledExecutor = CommonUtil.getScheduledExecutor();
        // Earlier ticks are cancelled first so that a second run() does not leave two tasks each
        // adding 1000 ms per second.
        cancelTimers();
        // Initial delay 0, so the label updates at once and then every second.
        this.timerFutures.add(scheduledExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                updateTimeText(tvTime);
            }
        }, 0, 1, TimeUnit.SECONDS));
    }
}

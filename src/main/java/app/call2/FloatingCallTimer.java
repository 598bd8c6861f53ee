/*
 * Keeps the elapsed-time label of the floating call window the same way as CallTimer. run()
 * schedules updateTimeText every second on CommonUtil's executor, and each tick writes the shared
 * AtomicLong into tv_link_time1 and adds 1000 ms. Counting starts when a count-started
 * notification sets the value to 1. The constructor shows the given bitmap in iv_xuanfu and
 * subscribes to the CallManager and CallRequestManager buses. Notifications for the other side
 * closing, the call being refused, admin close and room closed call endCall, which cancels the
 * ticks, unregisters and ends the session. Unlike CallTimer, there is no close listener, and each
 * endCall call repeats the whole teardown.
 */
package app.call2;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdarex.datacenter.notify.MoLiaoCallCountStartedNotify;
import com.evdarex.datacenter.notify.MoLiaoCallOtherCloseRoomNotify;
import com.evdarex.datacenter.notify.MoLiaoCallRefusedNotify;
import com.evdarex.datacenter.notify.MoLiaoCallRoomAdminCloseNotify;
import com.evdarex.datacenter.notify.MoLiaoCallRoomClosedNotify;
import com.xiayueapp.love.R;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import app.user2.CallRequestManager;
import app.user2.CallManager;

import org.greenrobot.eventbus.ThreadMode;

import floatwindow.CallSessionHelper;

import util.CommonUtil;
import text.StringFormatter;

/**
 * 悬浮窗通话时间
 */
public class FloatingCallTimer implements Runnable {
    public final View                 view;
    public final AtomicLong           elapsedMillis;
    public final String               callId;//通话id
    /**
     * Futures from run(); cancelTimers cancels them but does not empty the list.
     */
    public       List<ScheduledFuture<?>> timerFutures = new ArrayList<>();

    public FloatingCallTimer(final View view, Bitmap imageSource, final AtomicLong elapsedMillis, final String callId) {
        this.view = view;
        this.elapsedMillis = elapsedMillis;
        this.callId = callId;
        // Listens on the CallRoomManager and CallRequestManager buses; CallTimer uses CallManager in
        // place of CallRoomManager.
        CallManager.getInstance().getClient().register(this);
        CallRequestManager.getInstance().getClient().register(this);
        ImageView imageView = view.findViewById(R.id.iv_xuanfu);
        // A null bitmap leaves iv_xuanfu showing whatever it already had.
        if (null != imageSource){
            imageView.setImageBitmap(imageSource);
        }

    }

    // 更新 UI 文本
    private void updateTimeText(TextView tvTime) {
        try {
            long elapsedMillis = this.elapsedMillis.get();
            if (elapsedMillis > 0) {
                // Example: 61001 ms gives 61 seconds, so minutes 1 and seconds 1.
                int totalSeconds = (int) (elapsedMillis / 1000);
                int minutes = totalSeconds / 60;
                int seconds = totalSeconds - minutes * 60;
                // tvTime has no null check here; if tv_link_time1 is absent, the exception is
                // caught below before the count is advanced, so the count stays where it is.
                String elapsedStr = StringFormatter.format(tvTime.getContext().getString(R.string.app_match_time), minutes, seconds);
                tvTime.post(() -> tvTime.setText(elapsedStr));
                //进行累加
                this.elapsedMillis.set(elapsedMillis + 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void endCall() {
        // Ticks stop before unregistering, so no tick runs while the session is being ended.
        cancelTimers();
        CallManager.getInstance().getClient().unregister(this);
        CallRequestManager.getInstance().getClient().unregister(this);
        CallSessionHelper.endSession(callId);
    }

    public void cancelTimers() {
        for (ScheduledFuture<?> timerScheduleFuture : timerFutures) {
            timerScheduleFuture.cancel(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallCountStarted(MoLiaoCallCountStartedNotify notify) {
        elapsedMillis.set(1L);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallOtherCloseRoomNotify(MoLiaoCallOtherCloseRoomNotify notify) {
        endCall();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoCallRefusedNotify(MoLiaoCallRefusedNotify notify) {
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

    @Override
    public void run() {
        TextView tvTime = this.view.findViewById(R.id.tv_link_time1);
        // Earlier futures are not cancelled here, so each extra run() adds another one-second task
        // that also adds 1000 ms to the same counter.
        this.timerFutures.add(CommonUtil.getScheduledExecutor().scheduleAtFixedRate(() -> updateTimeText(tvTime), 0, 1, TimeUnit.SECONDS));
    }
}

package app.user2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdarex.datacenter.notify.MoLiaoCallConsumerWillNotEnoughMoneyNotify;
import com.evdarex.datacenter.notify.MoLiaoCallRefusedNotify;
import com.evdarex.sliao.AppDriver;
import com.evdarex.sliao.JobsTestBase;
import com.evdarex.sliao.ui.beauty.BeautyPreviewActivity;
import com.evdarex.sliao.ui.beauty.activities.FUChatActivity;
import com.evdarex.sliao.ui.call.dialog.RecommendVideoApplyDialog;
import com.evdarex.sliao.ui.call.dialog.RecommendVideoCallDialog;
import com.evdarex.sliao.ui.call.dialog.VideoAndVoiceApplyDialog;
import com.evdarex.sliao.ui.call.view.CallLantaRenActivity;
import com.evdarex.sliao.ui.call.view.CallVideoRoomActivity;
import com.evdarex.sliao.ui.call.view.VoiceMatchActivity;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.mine.MatchRecordActivity;
import com.evdarex.sliao.ui.user.UserHomeActivity;
import com.evdarex.sliao.ui.user.widget.IntimacyLevelUpDialog;
import com.evdarex.sliao.ui.widget.VideoCallRefuseTipDialog;
import com.faceunity.nama.ui.FaceUnityView;
import com.xiayueapp.love.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.util.Map;

import app.beauty.BeautyManager;
import app.beauty.EffectController;
import app.holder.MoLiaoCallStateChangedEvent;
import app.holder.NotEnoughMoneyEvent;
import app.navigation.AppNavigator;
import floatwindow.CallSessionHelper;
import server.State;

/**
 * Calls and matching: a call order from the chat's call path, the server's MQTT pushes that end
 * it, an accepted voice call and its room, an incoming voice call answered and an incoming video
 * call refused, an incoming video call answered and billed per minute, the not-enough-coins
 * refusal, random matching into its room and its records, a video call from the user home,
 * recommended video calls (1001008/1001009), the video call proposed before buying a WeChat id,
 * the WeChat id bought with coins, and a system notice to every user.
 */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest extends JobsTestBase {

    static final String PHONE = "13900000053";
    static long selfId;

    /** Logs in once per JVM as the splash and the SMS-code login do; the user allows mic, camera and storage. */
    @Before
    public void login() {
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (selfId != 0) {
            return;
        }
        selfId = AppDriver.login(PHONE, "Sam", 1);
        // The splash readies the call modules.
        AppDriver.get(app.inject.ServiceLocator.get(media.VideoModule.class).prepareResources()
                .flatMap(com.evdarex.sliao.ui.SplashActivity::createDynamicResourceObservable));
        AppDriver.awaitPushes(selfId);
    }

    /** The newest call order the server holds from the test user to the given user. */
    static Map<String, Object> lastCall(long to) {
        synchronized (AppDriver.server.state) {
            Map<String, Object> last = null;
            for (Map<String, Object> call : AppDriver.server.state.calls.values()) {
                if (call.get("from").equals(selfId) && call.get("to").equals(to)) {
                    last = call;
                }
            }
            return last;
        }
    }

    @Test
    public void voiceCallFromChatIsOrderedAndEndsWhenTheServerPushesTheRefusal() {
        long lily = AppDriver.seeded("Lily");
        AppDriver.Events events = new AppDriver.Events();
        CallRequestManager.getInstance().getClient().register(events);
        // The chat's call button passes no price of its own.
        assertTrue(AppDriver.get(CallRequestManager.getInstance().startVideoCall(lily, 1, false, null)));
        Map<String, Object> call = lastCall(lily);
        assertNotNull("the server holds the call order", call);
        assertEquals(1, CallRequestManager.getInstance().getState());
        assertEquals(call.get("callId"), CallRequestManager.getInstance().getCallRecord().getCallId());

        // She refuses on the server, which ends the order there (no timeout push lands in a later test) and pushes 7002.
        AppDriver.asUser(lily, "/api/chat/call/refuse", "callId=" + call.get("callId"));
        assertTrue("the refusal arrives over MQTT", AppDriver.until(() -> CallRequestManager.getInstance().getState() == 0));
        assertTrue(events.has(MoLiaoCallRefusedNotify.class));
        assertTrue(events.events.stream().anyMatch(e -> e instanceof MoLiaoCallStateChangedEvent
                && ((MoLiaoCallStateChangedEvent) e).getState() == 0));
        CallRequestManager.getInstance().getClient().unregister(events);
    }

    /**
     * A voice call from a user's home waits in the voice room until she accepts; then mute, speaker
     * and the timer show and mute switches. The caller pays: he is warned before his coins run out,
     * told when they have, and the room closes as the server ends the call.
     */
    @Test
    public void acceptedVoiceCallShowsItsControlsAndEndsWhenTheCallerRunsShort() {
        long lily = AppDriver.seeded("Lily");
        synchronized (AppDriver.server.state) {
            AppDriver.server.state.callMinuteMillis = 2000;
            AppDriver.server.state.account(lily).put("voicePrice", 10L);
            AppDriver.server.state.changeBalance(selfId, State.COINS, 15 - AppDriver.server.state.balance(selfId, State.COINS), "test", "");
        }
        AppDriver driver = new AppDriver(null);
        Intent intent = new Intent(AppDriver.app(), UserHomeActivity.class).putExtras(UserHomeActivity.newArguments(lily));
        driver.click(driver.open(intent).findViewById(R.id.tv_voice_call));
        assertTrue("the voice room", driver.await(() -> driver.current() instanceof CallLantaRenActivity, 10000));
        CallLantaRenActivity room = (CallLantaRenActivity) driver.current();
        View mute = room.findViewById(R.id.iv_mute);
        assertEquals("no controls while waiting", View.GONE, mute.getVisibility());
        assertTrue("the game banner", driver.await(() -> room.gamesBanner.isShown() && room.gamesBanner.getAdapter() != null, 10000));
        driver.clickBanner(room.gamesBanner, 1);
        assertTrue("its tap opens the boxes", driver.await(() -> room.getSupportFragmentManager().findFragmentByTag(CallLantaRenActivity.boxTag) != null, 10000));
        ((androidx.fragment.app.DialogFragment) room.getSupportFragmentManager().findFragmentByTag(CallLantaRenActivity.boxTag)).dismissAllowingStateLoss();
        long callId = (Long) lastCall(lily).get("callId");
        AppDriver.asUser(lily, "/api/chat/call/agree", "callId=" + callId);
        assertTrue("mute, speaker and the timer", driver.await(() -> mute.getVisibility() == View.VISIBLE
                && room.findViewById(R.id.iv_speaker).getVisibility() == View.VISIBLE
                && room.findViewById(R.id.tv_link_time).getVisibility() == View.VISIBLE, 10000));
        // Each control sits above the word that says what it does.
        assertEquals(room.findViewById(R.id.tv_mute).getParent(), mute.getParent());
        assertEquals(room.findViewById(R.id.tv_speaker).getParent(), room.findViewById(R.id.iv_speaker).getParent());
        assertTrue(room.findViewById(R.id.tv_mute).isShown() && room.findViewById(R.id.tv_speaker).isShown());
        boolean muted = MoLiaoCallManager.getInstance().getCall().isMuted();
        driver.click(mute);
        assertTrue("mute switches", driver.await(() -> MoLiaoCallManager.getInstance().getCall() != null
                && MoLiaoCallManager.getInstance().getCall().isMuted() != muted, 5000));
        // Her gift in the call shows in a gift row on the screen.
        synchronized (AppDriver.server.state) {
            AppDriver.server.state.changeBalance(lily, State.COINS, 10, "test", "");
        }
        AppDriver.asUser(lily, "/api/hall/gift/shop", "giftId=2&num=1&userId=" + selfId);
        View giftRow = room.findViewById(R.id.rgi_gift1);
        assertTrue("her gift's row on the screen", driver.await(() -> AppDriver.shows(giftRow, "Lily") && giftRow.getGlobalVisibleRect(new android.graphics.Rect()), 10000));
        assertTrue("the payer is asked to recharge", driver.await(() -> room.getSupportFragmentManager()
                .findFragmentByTag(CallLantaRenActivity.notEnoughMoneyTag) != null, 10000));
        assertTrue("his own coins ran out", driver.await(() -> AppDriver.app().getString(R.string.app_call_room_not_enough_money)
                .equals(AppDriver.toastText()), 10000));
        assertTrue("the room closes", driver.await(() -> room.isFinishing() && MoLiaoCallManager.getInstance().getState() == 0, 10000));
        synchronized (AppDriver.server.state) {
            assertEquals(4, AppDriver.server.state.calls.get(callId).get("state"));
        }
    }

    /** An incoming voice call shows the caller's price in its dialog; answering opens the voice room, the man paying her price. */
    @Test
    public void incomingVoiceCallShowsItsCostAndIsAnsweredInTheVoiceRoom() {
        long lily = AppDriver.seeded("Lily");
        synchronized (AppDriver.server.state) {
            AppDriver.server.state.account(lily).put("voicePrice", 20L);
            AppDriver.server.state.changeBalance(selfId, State.COINS, 25 - AppDriver.server.state.balance(selfId, State.COINS), "test", "");
        }
        AppDriver driver = new AppDriver(null);
        driver.open(new Intent(AppDriver.app(), MainActivity.class));
        AppDriver.asUser(lily, "/api/chat/call/apply", "type=1&userId=" + selfId);
        assertTrue("the call dialog", driver.await(() -> driver.dialog() instanceof VideoAndVoiceApplyDialog && driver.dialog().isShowing(), 10000));
        TextView cost = driver.dialog().findViewById(R.id.tip_price);
        assertTrue("the cost", driver.await(() -> cost.getText().toString().contains("20"), 10000));
        driver.click(driver.dialog().findViewById(R.id.btn_confirm));
        assertTrue("in the voice room", driver.await(() -> driver.current() instanceof CallLantaRenActivity
                && MoLiaoCallManager.getInstance().getState() == 2, 10000));
        synchronized (AppDriver.server.state) {
            assertEquals("he paid her first minute", 5L, AppDriver.server.state.balance(selfId, State.COINS));
        }
        AppDriver.get(MoLiaoCallManager.getInstance().hangUp());
    }

    /** A voice call hung up while it still joins its channel leaves no call behind, so the next one is taken up. */
    @Test
    public void voiceCallHungUpWhileJoiningLeavesNoCallBehind() {
        app.model2.VoiceCallInfo call = new app.model2.VoiceCallInfo();
        call.setVoice(new com.google.gson.Gson().fromJson("{\"token\":\"t\",\"channel\":\"hang-up-" + selfId + "\"}",
                com.evdarex.datacenter.http.modules.business.moliao.im.call.beans.AgreeBean.VoiceBean.class));
        MoLiaoCallManager.getInstance().startCall(call).subscribe(joined -> { }, error -> { });
        MoLiaoCallManager.getInstance().hangUp().subscribe(left -> { }, error -> { });
        new AppDriver(null).await(() -> false, 2000);
        assertEquals("no call left", 0, MoLiaoCallManager.getInstance().getState());
        assertEquals(null, MoLiaoCallManager.getInstance().getCall());
        AppDriver.get(MoLiaoCallManager.getInstance().startCall(call));
        assertEquals("the next call is taken up", 2, MoLiaoCallManager.getInstance().getState());
        AppDriver.get(MoLiaoCallManager.getInstance().endCall(false));
    }

    /** Refusing an incoming video call offers the refuse tip, until the user ticks "not today"; the chat keeps the refusal's record. */
    @Test
    public void refusedVideoCallShowsTheRefuseTipUntilNotWantedToday() {
        long mia = AppDriver.seeded("Mia");
        AppDriver driver = new AppDriver(null);
        driver.open(new Intent(AppDriver.app(), MainActivity.class));
        for (int round = 0; round < 2; round++) {
            AppDriver.asUser(mia, "/api/chat/call/apply/video", "userId=" + selfId);
            assertTrue("the call dialog", driver.await(() -> driver.dialog() instanceof VideoAndVoiceApplyDialog && driver.dialog().isShowing(), 10000));
            long callId = CallOrderManager.getInstance().getPendingEvent().getCallId();
            driver.click(driver.dialog().findViewById(R.id.btn_cancel));
            assertTrue("refused on the server", AppDriver.until(() -> {
                synchronized (AppDriver.server.state) {
                    return Integer.valueOf(2).equals(AppDriver.server.state.calls.get(callId).get("state"));
                }
            }));
            boolean tip = driver.dialog() instanceof VideoCallRefuseTipDialog && driver.dialog().isShowing();
            assertEquals("the refuse tip", round == 0, tip);
            if (tip) {
                assertTrue("it tells the man what happened", AppDriver.shows(driver.dialog().getWindow().getDecorView(), "You declined a video call."));
                driver.click(driver.dialog().findViewById(R.id.cb_today_not_show));
                driver.click(driver.dialog().findViewById(R.id.iv_close));
            }
        }
        RecyclerView messages = driver.openChat(mia, false).chatLayout.getMessageLayout();
        assertTrue("the refusal's record", AppDriver.until(() -> AppDriver.shows(messages, AppDriver.app().getString(R.string.app_im_custom_message_call_refuse))));
    }

    /** A voice call nobody answers waits in the voice room until the server's timeout ends it; the chat keeps the record. */
    @Test
    public void unansweredVoiceCallEndsAtTheServersTimeoutWithItsRecord() {
        long lily = AppDriver.seeded("Lily");
        synchronized (AppDriver.server.state) {
            AppDriver.server.state.callTimeoutMillis = 3000;
            AppDriver.server.state.changeBalance(selfId, State.COINS, 100 - AppDriver.server.state.balance(selfId, State.COINS), "test", "");
        }
        AppDriver driver = new AppDriver(null);
        Intent intent = new Intent(AppDriver.app(), UserHomeActivity.class).putExtras(UserHomeActivity.newArguments(lily));
        driver.click(driver.open(intent).findViewById(R.id.tv_voice_call));
        assertTrue("the voice room", driver.await(() -> driver.current() instanceof CallLantaRenActivity, 10000));
        Activity room = driver.current();
        assertTrue("closed at the timeout", driver.await(() -> room.isFinishing() && CallRequestManager.getInstance().getState() == 0, 10000));
        AppDriver.server.state.callTimeoutMillis = 30_000;
        RecyclerView messages = driver.openChat(lily, false).chatLayout.getMessageLayout();
        assertTrue("the timeout's record", AppDriver.until(() -> AppDriver.shows(messages, AppDriver.app().getString(R.string.app_im_custom_message_call_time_out))));
    }

    /**
     * Below the server's call intimacy the chat's call asks for a gift instead; once gifts raised the
     * intimacy to it, the call button offers the call types, and picking a price in the voice price
     * picker orders the call at that price, though her own is 0.
     */
    @Test
    public void voiceCallFromTheChatsPricePickerIsOrderedAtThePickedPrice() {
        long eve = newWomanAndCoins("Eve", 100);
        AppDriver driver = new AppDriver(null);
        com.evdarex.sliao.ui.message.PrivateChatActivity chat = driver.openChat(eve, false);
        driver.await(() -> false, 1500);
        chat.onVoiceSelected();
        pickTenCoinsAMinute(driver, chat);
        String prompt = AppDriver.app().getString(R.string.app_user_home_user_link_voice_and_video2, "3.0");
        assertTrue("the intimacy prompt", driver.await(() -> driver.dialog() instanceof com.evdarex.sliao.ui.widget.CommonWhiteDialog
                && driver.dialog().isShowing() && prompt.contentEquals(((com.evdarex.sliao.ui.widget.CommonWhiteDialog) driver.dialog()).content), 10000));
        assertEquals("no call yet", null, lastCall(eve));
        driver.dialog().dismiss();
        // Three roses raise the intimacy to the threshold; the chat's heart reads it at its next poll.
        AppDriver.asUser(selfId, "/api/hall/gift/shop", "userId=" + eve + "&giftId=1&num=3");
        org.robolectric.shadows.ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue("the heart follows", driver.await(() -> chat.heartValue >= 3, 10000));
        chat.onCallButtonClick(null);
        app.chat.input.CallTypeDialog types = (app.chat.input.CallTypeDialog) chat.getSupportFragmentManager().findFragmentByTag("common_list_selection");
        assertTrue("the call types, open", types != null && !types.isLocked && types.voiceLabel.isSelected());
        driver.click(types.voiceLayout);
        pickTenCoinsAMinute(driver, chat);
        assertTrue("ordered", driver.await(() -> lastCall(eve) != null, 10000));
        assertEquals(10L, lastCall(eve).get("price"));
        AppDriver.get(CallRequestManager.getInstance().endCall());
    }

    /** Picks 10 coins a minute in the chat's voice price picker, which the call's choice opened. */
    static void pickTenCoinsAMinute(AppDriver driver, com.evdarex.sliao.ui.message.PrivateChatActivity chat) {
        assertTrue("the price picker", driver.await(() -> chat.voicePricePicker != null && chat.voicePricePicker.dialog != null
                && chat.voicePricePicker.dialog.isShowing(), 10000));
        java.util.List<String> labels = new java.util.ArrayList<>();
        chat.voicePricePicker.options1Items.forEach(item -> labels.add(item.getPickerViewText()));
        chat.voicePricePicker.selected[0] = labels.indexOf("10 coins per minute");
        assertTrue("the rows name their price: " + labels, chat.voicePricePicker.selected[0] > 0);
        driver.click(chat.voicePricePicker.dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void cancellingAPendingCallCancelsTheOrderOnTheServer() {
        long leo = AppDriver.seeded("Leo");
        AppDriver.get(CallRequestManager.getInstance().startVideoCall(leo, 1, false, null));
        AppDriver.get(CallRequestManager.getInstance().endCall());
        assertEquals(0, CallRequestManager.getInstance().getState());
        assertEquals(3, lastCall(leo).get("state"));
        RecyclerView messages = new AppDriver(null).openChat(leo, false).chatLayout.getMessageLayout();
        assertTrue("the cancel's record", AppDriver.until(() -> AppDriver.shows(messages, AppDriver.app().getString(R.string.app_im_custom_message_call_cancel))));
    }

    @Test
    public void callWithoutEnoughCoinsIsRefusedWithTheNotEnoughMoneyEvent() {
        long mia = AppDriver.seeded("Mia");
        synchronized (AppDriver.server.state) {
            AppDriver.server.state.account(mia).put("videoPrice", 1_000_000_000L);
        }
        AppDriver.Events events = new AppDriver.Events();
        LoginManager.getInstance().getClient().register(events);
        Object outcome = AppDriver.result(CallRequestManager.getInstance().startVideoCall(mia, 2, false, null));
        assertTrue("refused", outcome instanceof Throwable);
        assertTrue("not-enough-money for that user", AppDriver.until(() -> events.events.stream().anyMatch(e -> e instanceof NotEnoughMoneyEvent
                && Long.valueOf(mia).equals(((NotEnoughMoneyEvent) e).getOfferId()))));
        assertEquals("no call pending", 0, CallRequestManager.getInstance().getState());
        assertEquals("no order kept", null, lastCall(mia));
        LoginManager.getInstance().getClient().unregister(events);
    }

    @Test
    public void randomMatchWaitsUntilCancelledOrTimedOutByTheServer() {
        MatchCallManager match = MatchCallManager.getInstance();
        assertTrue(AppDriver.get(match.requestMatch(2)));
        assertEquals(1, match.state);
        synchronized (AppDriver.server.state) {
            assertTrue("queued on the server", AppDriver.server.state.matching.containsKey(selfId));
        }
        AppDriver.get(match.stopMatch());
        assertEquals(0, match.state);
        synchronized (AppDriver.server.state) {
            assertTrue("left the queue", !AppDriver.server.state.matching.containsKey(selfId));
        }

        AppDriver.server.state.matchTimeoutMillis = 500;
        AppDriver.get(match.requestMatch(1));
        assertTrue("the server's timeout arrives over MQTT", AppDriver.until(() -> match.state == 0 && match.getMatch() == null));
    }

    /**
     * A partner already waiting is matched at once: the voice match screen opens the voice room,
     * whose timer runs, each minute charged as it begins, and the call then shows in "my match records".
     */
    @Test
    public void randomMatchWithAWaitingPartnerOpensItsRoomListedInMatchRecords() {
        long mia = AppDriver.seeded("Mia");
        synchronized (AppDriver.server.state) {
            AppDriver.server.state.callMinuteMillis = 2000;
            AppDriver.server.state.account(mia).put("voicePrice", 10L);
            AppDriver.server.state.changeBalance(selfId, State.COINS, 100 - AppDriver.server.state.balance(selfId, State.COINS), "test", "");
            AppDriver.server.state.matching.put(mia, State.map("matchId", AppDriver.server.state.newId(), "userId", mia, "type", 1, "time", 0L));
        }
        AppDriver driver = new AppDriver(null);
        AppNavigator.getInstance().toVoiceMatch(driver.open(new Intent(AppDriver.app(), MainActivity.class)), false);
        assertTrue("the match screen", driver.await(() -> driver.current() instanceof VoiceMatchActivity, 10000));
        assertEquals("Tap Match to talk with someone new by voice", AppDriver.word(driver.current().findViewById(R.id.tv_state_tip2)));
        driver.click(driver.current().findViewById(R.id.btn_match));
        assertTrue("the voice room", driver.await(() -> driver.current() instanceof CallLantaRenActivity
                && driver.current().findViewById(R.id.tv_link_time).getVisibility() == View.VISIBLE, 10000));
        synchronized (AppDriver.server.state) {
            Map<String, Object> call = AppDriver.server.state.calls.get(MoLiaoCallManager.getInstance().getCall().getCallId());
            assertEquals(mia, call.get("from"));
            assertEquals(selfId, call.get("to"));
        }
        assertTrue("the first and the second minute paid", AppDriver.until(() -> {
            synchronized (AppDriver.server.state) {
                return AppDriver.server.state.balance(selfId, State.COINS) <= 80;
            }
        }));
        AppDriver.get(MoLiaoCallManager.getInstance().hangUp());
        synchronized (AppDriver.server.state) {
            AppDriver.server.state.account(mia).put("voicePrice", 0L);
        }
        Intent intent = new Intent(AppDriver.app(), MatchRecordActivity.class);
        intent.putExtras(MatchRecordActivity.newArguments(1));
        RecyclerView records = driver.open(intent).findViewById(R.id.rv_match_record);
        assertTrue("the match is listed", driver.await(() -> records.getAdapter().getItemCount() > 0, 10000));
        records.measure(0, 0);
        records.layout(0, 0, 1000, 2000);
        assertEquals("Mia", ((TextView) records.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_match_record_name)).getText().toString());
    }

    /**
     * An incoming video call from a woman is answered in its dialog on the main screen and the call
     * room opens with its controls, its timer counting from the call's start; each minute of her price
     * is charged to the man who answered until the server warns (7004) and ends it (7007), and the
     * room closes.
     */
    @Test
    public void answeredCallIsChargedEachMinuteUntilTheCallerRunsShort() {
        long lily = AppDriver.seeded("Lily");
        synchronized (AppDriver.server.state) {
            AppDriver.server.state.callMinuteMillis = 4000;
            AppDriver.server.state.account(lily).put("videoPrice", 10L);
            AppDriver.server.state.changeBalance(selfId, State.COINS, 15 - AppDriver.server.state.balance(selfId, State.COINS), "test", "");
        }
        AppDriver driver = new AppDriver(null);
        driver.open(new Intent(AppDriver.app(), MainActivity.class));
        AppDriver.Events events = new AppDriver.Events();
        CallManager.getInstance().getClient().register(events);
        AppDriver.asUser(lily, "/api/chat/call/apply/video", "userId=" + selfId);
        assertTrue("the call dialog", driver.await(() -> driver.dialog() instanceof VideoAndVoiceApplyDialog && driver.dialog().isShowing(), 10000));
        long callId = CallOrderManager.getInstance().getPendingEvent().getCallId();
        driver.click(driver.dialog().findViewById(R.id.btn_confirm));
        assertTrue("in the call room", driver.await(() -> driver.current() instanceof CallVideoRoomActivity && CallManager.getInstance().getState() == 2, 10000));
        Activity room = driver.current();
        assertEquals("the caller is the other side", lily, CallManager.getInstance().getCall().getOtherUserId());
        TextView timer = room.findViewById(R.id.tv_link_time);
        assertTrue("the timer shows", driver.await(() -> timer.getVisibility() == View.VISIBLE, 10000));
        assertTrue("from the call's start: " + timer.getText(), timer.getText().toString().matches("0:0[0-2]"));
        assertInCall(driver, room);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue("counting: " + timer.getText(), timer.getText().toString().matches("0:0[3-5]"));
        assertTrue("warned", driver.await(() -> events.has(MoLiaoCallConsumerWillNotEnoughMoneyNotify.class), 10000));
        assertTrue("ended for his own coins", driver.await(() -> AppDriver.app().getString(R.string.app_call_room_not_enough_money)
                .equals(AppDriver.toastText()), 10000));
        assertTrue("the room closes", driver.await(() -> room.isFinishing() && CallManager.getInstance().getState() == 0, 10000));
        synchronized (AppDriver.server.state) {
            assertEquals(4, AppDriver.server.state.calls.get(callId).get("state"));
            assertEquals("one minute was paid", 5L, AppDriver.server.state.balance(selfId, State.COINS));
            AppDriver.server.state.account(lily).put("videoPrice", 0L);
        }
        CallManager.getInstance().getClient().unregister(events);
    }

    /**
     * The video-call action on a user's home page orders the call and opens the call room without an
     * error toast; when the other side accepts and then hangs up, the room closes, and the call's
     * record with its length reaches both chats.
     */
    @Test
    public void videoCallFromTheUserHomeOpensTheCallRoomThatClosesWhenTheOtherHangsUp() {
        long leo = AppDriver.seeded("Leo");
        AppDriver driver = new AppDriver(null);
        CallVideoRoomActivity room = videoCallAnsweredBy(driver, leo);
        // The hang-up sits above its word; beauty and the video switch say what they do, and the switch looks different when on.
        assertEquals(room.findViewById(R.id.tv_hangup).getParent(), room.findViewById(R.id.iv_hangup).getParent());
        assertEquals(AppDriver.app().getString(R.string.app_label_beauty), AppDriver.word(room.findViewById(R.id.iv_meiyan)));
        View video = room.findViewById(R.id.iv_switch_remote_video);
        assertEquals(AppDriver.app().getString(R.string.app_label_video), AppDriver.word(video));
        assertNotEquals(AppDriver.solid(video.getBackground(), new int[]{android.R.attr.state_selected}), AppDriver.solid(video.getBackground(), new int[0]));
        long callId = (Long) lastCall(leo).get("callId");
        // A gift in the call fills a gift row, hidden until then.
        View giftRow = room.findViewById(R.id.rgi_gift1);
        assertEquals(View.GONE, giftRow.getVisibility());
        synchronized (AppDriver.server.state) {
            AppDriver.server.state.changeBalance(leo, State.COINS, 20, "test", "");
        }
        int[] multiples = AppDriver.server.state.lotteryMultiples;
        AppDriver.server.state.lotteryMultiples = new int[]{2};
        AppDriver.asUser(leo, "/api/hall/gift/shop", "giftId=2&num=1&userId=" + selfId);
        assertTrue("Leo's gift to the user shows", driver.await(() -> giftRow.isShown() && AppDriver.shows(giftRow, "Leo") && AppDriver.shows(giftRow, "to Sam"), 10000));
        // A lucky gift (the clover) that wins twice its price shows the multiple in its row, on the screen.
        AppDriver.asUser(leo, "/api/hall/gift/shop", "giftId=7&num=1&userId=" + selfId);
        com.evdarex.sliao.ui.room.widget.RoomGiftItem[] lucky = {null};
        assertTrue("the lucky win's multiple", driver.await(() -> java.util.stream.IntStream.of(R.id.rgi_gift1, R.id.rgi_gift2, R.id.rgi_gift3)
                .mapToObj(id -> (com.evdarex.sliao.ui.room.widget.RoomGiftItem) room.findViewById(id))
                .filter(row -> "2".equals(row.smallLotteryNum.getText().toString()) && row.getGlobalVisibleRect(new android.graphics.Rect()))
                .peek(row -> lucky[0] = row).findAny().isPresent(), 10000));
        // A further win of the same clover joins that row and shows its own multiple.
        AppDriver.server.state.lotteryMultiples = new int[]{3};
        AppDriver.asUser(leo, "/api/hall/gift/shop", "giftId=7&num=1&userId=" + selfId);
        assertTrue("the joined win's multiple", driver.await(() -> "3".equals(lucky[0].smallLotteryNum.getText().toString()), 10000));
        AppDriver.server.state.lotteryMultiples = multiples;
        // The column below the video scrolls to the Gift button.
        View giftButton = room.findViewById(R.id.ibtn_send_gift);
        giftButton.requestRectangleOnScreen(new android.graphics.Rect(0, 0, giftButton.getWidth(), giftButton.getHeight()), true);
        assertTrue("the Gift button", driver.await(() -> giftButton.getGlobalVisibleRect(new android.graphics.Rect()), 5000));
        synchronized (AppDriver.server.state) {
            // The call has run for 65 s.
            AppDriver.server.state.calls.get(callId).put("startTime", System.currentTimeMillis() - 65_000);
        }
        AppDriver.asUser(leo, "/api/chat/call/end", "callId=" + callId);
        assertTrue("the room closes", driver.await(() -> room.isFinishing() && CallManager.getInstance().getState() == 0, 10000));
        assertEquals(AppDriver.app().getString(R.string.app_call_room_other_close_room), AppDriver.toastText());
        RecyclerView messages = driver.openChat(leo, false).chatLayout.getMessageLayout();
        assertTrue("the call record in the caller's chat", AppDriver.until(() -> AppDriver.shows(messages, "Call finish: 1:05")));
        synchronized (AppDriver.server.state) {
            assertTrue("and in Leo's", AppDriver.server.state.imMessages.stream().anyMatch(m -> (State.PLATFORM_CODE + "_" + leo).equals(m.get("to"))
                    && new String(java.util.Base64.getDecoder().decode((String) ((Map<?, ?>) m.get("elem")).get("data"))).contains("\"type\":1000012")));
        }
        driver.current().finish();
    }

    /** The call room's combo button held sends a gift each tick; lifting the finger sends no further gift. */
    @Test
    public void comboButtonHeldInTheCallRoomSendsNoExtraGiftOnRelease() {
        long leo = AppDriver.seeded("Leo");
        synchronized (AppDriver.server.state) {
            AppDriver.server.state.changeBalance(selfId, State.COINS, 1000, "test", "");
        }
        AppDriver driver = new AppDriver(null);
        CallVideoRoomActivity room = videoCallAnsweredBy(driver, leo);
        driver.click(room.findViewById(R.id.ibtn_send_gift));
        com.evdarex.sliao.ui.widget.SendGiftDialog panel = (com.evdarex.sliao.ui.widget.SendGiftDialog) room.getSupportFragmentManager()
                .findFragmentByTag(CallVideoRoomActivity.TAG_ROOM_GIFT);
        assertTrue("gifts load", driver.await(() -> panel.normalGifts != null && !panel.normalGifts.isEmpty(), 10000));
        long giftId = panel.normalGifts.get(0).getUserId();
        java.util.function.LongSupplier sent = () -> {
            synchronized (AppDriver.server.state) {
                return AppDriver.server.state.giftLogs.stream().filter(log -> log.get("from").equals(selfId)
                        && log.get("to").equals(leo) && log.get("giftId").equals(giftId)).count();
            }
        };
        long before = sent.getAsLong();
        driver.click(panel.requireView().findViewById(R.id.ll_send_gift));
        assertTrue("the first gift brings the combo button", driver.await(() -> sent.getAsLong() == before + 1 && panel.sendGiftLayout.isShown(), 10000));
        // Held past the long-press time: one tick sends a gift; then the finger lifts. The lift is
        // queued at its time on the main looper, as Robolectric's animation frames may move the
        // clock past it while the hold runs.
        View combo = panel.sendGiftLayout;
        long down = android.os.SystemClock.uptimeMillis();
        new android.os.Handler(android.os.Looper.getMainLooper()).postAtTime(() -> combo.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 600,
                android.view.MotionEvent.ACTION_UP, combo.getWidth() / 2f, combo.getHeight() / 2f, 0)), down + 600);
        combo.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, combo.getWidth() / 2f, combo.getHeight() / 2f, 0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue("the held tick's gift", driver.await(() -> sent.getAsLong() == before + 2, 10000));
        driver.await(() -> false, 2000);
        assertEquals("no gift more for the release", before + 2, sent.getAsLong());
        AppDriver.asUser(leo, "/api/chat/call/end", "callId=" + lastCall(leo).get("callId"));
        assertTrue("the room closes", driver.await(() -> room.isFinishing() && CallManager.getInstance().getState() == 0, 10000));
    }

    /** The mine page's My video opens the beauty preview; a value tuned on its panel reads back, also once the preview opens on saved values. */
    @Test
    public void beautyValueTunedInThePreviewReadsBackWhenOpenedAgain() {
        AppDriver driver = new AppDriver(null);
        Activity main = driver.open(new Intent(AppDriver.app(), MainActivity.class));
        driver.click(main.findViewById(R.id.tv_main_tab_mine));
        driver.click(main.findViewById(R.id.ll_my));
        assertTrue("the beauty entry", driver.await(() -> driver.current() instanceof FUChatActivity, 10000));
        Activity entry = driver.current();
        for (double blur : new double[]{0.3, 0.6}) {
            driver.click(entry.findViewById(R.id.btn_beauty_preview));
            assertTrue("the preview", driver.await(() -> driver.current() instanceof BeautyPreviewActivity && !driver.current().isFinishing(), 10000));
            Activity preview = driver.current();
            BeautyManager panel = ((EffectController) ((FaceUnityView) preview.findViewById(R.id.fu_view)).dataFactory).beautyStage;
            panel.setParamValue("blur_level", blur);
            assertEquals(blur, panel.getParamValue("blur_level"), 0);
            driver.click(preview.findViewById(R.id.iv_return));
            assertTrue("back to the entry", driver.await(preview::isFinishing, 5000));
        }
    }

    /** Calls the user from his home page's video-call action, checks the order, and waits until he answers. */
    static CallVideoRoomActivity videoCallAnsweredBy(AppDriver driver, long other) {
        Intent intent = new Intent(AppDriver.app(), UserHomeActivity.class).putExtras(UserHomeActivity.newArguments(other));
        driver.click(driver.open(intent).findViewById(R.id.tv_video_call));
        assertTrue("in the call room", driver.await(() -> driver.current() instanceof CallVideoRoomActivity, 10000));
        CallVideoRoomActivity room = (CallVideoRoomActivity) driver.current();
        driver.await(() -> false, 1500);
        assertEquals(2, lastCall(other).get("type"));
        assertEquals(null, AppDriver.toastText());
        AppDriver.asUser(other, "/api/chat/call/agree", "callId=" + lastCall(other).get("callId"));
        assertTrue("joined", driver.await(() -> CallManager.getInstance().getState() == 2 && CallManager.getInstance().getCall().isAccepted(), 10000));
        assertInCall(driver, room);
        return room;
    }

    /** Once the other side's video arrives, the room leaves "waiting" for Mute, Hang up and Camera. */
    static void assertInCall(AppDriver driver, Activity room) {
        assertTrue("mute and camera", driver.await(() -> room.findViewById(R.id.iv_mute).isShown() && room.findViewById(R.id.iv_camera).isShown()
                && room.findViewById(R.id.iv_hangup).isShown(), 10000));
        assertEquals("no longer waiting", "", ((TextView) room.findViewById(R.id.tv_other_state)).getText().toString());
    }

    /**
     * With overlay permission, leaving the app during an answered video call shrinks the call to
     * the float window, which counts the link time; when the other side hangs up, window and call end.
     */
    @Test
    public void videoCallLeftForHomeGoesOnInTheFloatWindowUntilTheOtherHangsUp() {
        ShadowSettings.setCanDrawOverlays(true);
        long leo = AppDriver.seeded("Leo");
        AppDriver driver = new AppDriver(null);
        videoCallAnsweredBy(driver, leo);
        driver.leaveApp();
        assertTrue("the float window shows", CallSessionHelper.isShowing("CVIRAX-2"));
        View window = CallSessionHelper.windows.get("CVIRAX-2").view;
        TextView linkTime = window.findViewById(R.id.tv_link_time1);
        assertTrue("it counts the link time", driver.await(() -> linkTime.getText().toString().matches(".*\\d.*"), 5000));
        // One tick each second, none dropped: from a tick on, three more in the next 3.5 s.
        int shown = seconds(linkTime);
        assertTrue("it ticks", driver.await(() -> seconds(linkTime) != shown, 3000));
        int first = seconds(linkTime);
        long tick = System.currentTimeMillis();
        driver.await(() -> false, tick + 3500 - System.currentTimeMillis());
        assertEquals("a tick each second", first + 3, seconds(linkTime));
        AppDriver.asUser(leo, "/api/chat/call/end", "callId=" + lastCall(leo).get("callId"));
        assertTrue("the window and the call end", driver.await(() -> CallManager.getInstance().getState() == 0
                && !CallSessionHelper.windows.containsKey("CVIRAX-2"), 10000));
    }

    /** The seconds a call time such as 1:05 shows. */
    static int seconds(TextView time) {
        String[] parts = time.getText().toString().split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /** A video match still waiting gets a recommended user (1001008); confirming the dialog calls her and opens the call room. */
    @Test
    public void recommendedVideoCallAcceptedInItsDialogCallsTheRecommendedUser() {
        AppDriver.server.state.matchTimeoutMillis = 1000;
        AppDriver driver = new AppDriver(null);
        driver.open(new Intent(AppDriver.app(), MainActivity.class));
        AppDriver.get(MatchCallManager.getInstance().requestMatch(2));
        assertTrue("the recommendation dialog", driver.await(() -> driver.dialog() instanceof RecommendVideoCallDialog && driver.dialog().isShowing(), 10000));
        long userId = ((RecommendVideoCallDialog) driver.dialog()).getData().getUser().getUserId();
        driver.click(driver.dialog().findViewById(R.id.btn_confirm));
        assertTrue("in the call room", driver.await(() -> driver.reached(CallVideoRoomActivity.class), 10000));
        assertEquals(2, lastCall(userId).get("type"));
        assertEquals(0, MatchCallManager.getInstance().state);
        AppDriver.get(CallRequestManager.getInstance().endCall());
    }

    /** A user who accepted a recommendation of the test user calls; the wait dialog (1001009) answers by itself after its countdown. */
    @Test
    public void recommendedCallOrderIsAnsweredAfterTheWaitDialogsCountdown() {
        long mia = AppDriver.seeded("Mia");
        synchronized (AppDriver.server.state) {
            AppDriver.server.state.account(mia).put("videoPrice", 0L);
        }
        AppDriver driver = new AppDriver(null);
        driver.open(new Intent(AppDriver.app(), MainActivity.class));
        AppDriver.asUser(mia, "/api/chat/call/apply/video", "userId=1&roomId=" + selfId);
        assertTrue("the wait dialog", driver.await(() -> driver.dialog() instanceof RecommendVideoApplyDialog && driver.dialog().isShowing(), 10000));
        long callId = CallOrderManager.getInstance().getPendingEvent().getCallId();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue("answered, in the call room", driver.await(() -> driver.reached(CallVideoRoomActivity.class) && CallManager.getInstance().getState() == 2, 10000));
        synchronized (AppDriver.server.state) {
            assertEquals(1, AppDriver.server.state.calls.get(callId).get("state"));
        }
        AppDriver.get(CallManager.getInstance().endCall());
    }

    /** Asking for a WeChat id not yet bought proposes a video call first; confirming orders it and opens the call room. */
    @Test
    public void weChatPurchaseProposesAVideoCallThatIsOrdered() {
        long max = AppDriver.seeded("Max");
        synchronized (AppDriver.server.state) {
            AppDriver.server.state.account(max).put("wechat", "max_wx");
        }
        AppDriver driver = new AppDriver(null);
        app.ui.WechatDialogs.requestWechatInfo(driver.openChat(max, true), max);
        assertTrue("the video call proposal", driver.await(() -> driver.dialog() instanceof com.evdarex.sliao.ui.user.widget.WechatVideoCallDialog
                && driver.dialog().isShowing(), 10000));
        driver.click(driver.dialog().findViewById(R.id.ll_confirm));
        assertTrue("in the call room", driver.await(() -> driver.reached(CallVideoRoomActivity.class), 10000));
        assertEquals(2, lastCall(max).get("type"));
        AppDriver.get(CallRequestManager.getInstance().endCall());
    }

    /** After an hour of video calls but too little intimacy, the proposal shows the intimacy reached and the one needed. */
    @Test
    public void weChatProposalAfterAnHourOfCallsShowsTheIntimacyStillNeeded() {
        long eve;
        synchronized (AppDriver.server.state) {
            State st = AppDriver.server.state;
            Map<String, Object> user = st.newUser(null);
            user.put("nickName", "Eve");
            user.put("gender", 0);
            eve = (Long) user.get("userId");
            st.account(eve).put("wechat", "eve_wx");
            st.calls.put(st.newId(), State.map("from", selfId, "to", eve, "type", 2, "state", 4, "charged", 60L));
            st.addIntimacy(selfId, eve, 1);
        }
        AppDriver driver = new AppDriver(null);
        app.ui.WechatDialogs.requestWechatInfo(driver.openChat(eve, true), eve);
        assertTrue("the video call proposal", driver.await(() -> driver.dialog() instanceof com.evdarex.sliao.ui.user.widget.WechatVideoCallDialog
                && driver.dialog().isShowing(), 10000));
        assertEquals("1/3", ((TextView) driver.dialog().findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Reach an intimacy of 3 to see the WeChat ID", ((TextView) driver.dialog().findViewById(R.id.tv_content)).getText().toString());
    }

    /**
     * After an hour of video calls and enough interaction the WeChat id is offered for coins: too few coins
     * bring the recharge offer with the buy dialog kept open; with enough, confirming charges the price and shows the id.
     */
    @Test
    public void weChatIdIsBoughtWithCoinsOnceCallsAndInteractionSuffice() {
        long leo = AppDriver.seeded("Leo");
        synchronized (AppDriver.server.state) {
            State st = AppDriver.server.state;
            st.account(leo).put("wechat", "leo_wx");
            st.calls.put(st.newId(), State.map("from", selfId, "to", leo, "type", 2, "state", 4, "charged", 60L));
            st.addIntimacy(selfId, leo, 3);
            st.changeBalance(selfId, State.COINS, 10 - st.balance(selfId, State.COINS), "test", "");
        }
        AppDriver driver = new AppDriver(null);
        app.ui.WechatDialogs.requestWechatInfo(driver.openChat(leo, true), leo);
        assertTrue("the buy dialog", driver.await(() -> driver.dialog() instanceof com.evdarex.sliao.ui.widget.WechatTipDialog
                && driver.dialog().isShowing(), 10000));
        android.app.Dialog buy = driver.dialog();
        driver.click(buy.findViewById(R.id.btn_confirm));
        assertTrue("refused: the recharge offer", driver.await(() -> driver.dialog() instanceof com.evdarex.sliao.ui.mine.widget.RechargeDialog, 10000));
        driver.dialog().dismiss();
        assertTrue("the buy dialog stays", buy.isShowing());
        synchronized (AppDriver.server.state) {
            assertEquals(10L, AppDriver.server.state.balance(selfId, State.COINS));
            AppDriver.server.state.changeBalance(selfId, State.COINS, 90, "test", "");
        }
        driver.click(buy.findViewById(R.id.btn_confirm));
        // Shown among the dialogs (the spending may also bring a level-up dialog).
        assertTrue("the id is shown", driver.await(() -> org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .anyMatch(dialog -> dialog instanceof com.evdarex.sliao.ui.user.widget.WechatWatchReportDialog && dialog.isShowing()
                        && ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString().contains("leo_wx")), 10000));
        synchronized (AppDriver.server.state) {
            assertEquals("the price was charged", 80L, AppDriver.server.state.balance(selfId, State.COINS));
        }
    }

    /**
     * A man's chat with a woman offers the WeChat button once a gift has raised their intimacy past the hall's WeChat threshold;
     * gifts within a level show no level-up, the gift that passes level 2 shows its dialog once over the chat, and the heart its icon.
     */
    @Test
    public void weChatButtonShowsInTheChatOnceAGiftRaisesTheIntimacy() {
        long ann = newWomanAndCoins("Ann", 200);
        AppDriver driver = new AppDriver(null);
        driver.open(new Intent(AppDriver.app(), MainActivity.class));
        com.evdarex.sliao.ui.message.PrivateChatActivity chat = driver.openChat(ann, false);
        assertTrue("the chat's buttons", driver.await(() -> chat.chatLayout.getInputLayout().customViewsRow.getChildCount() > 0, 10000));
        driver.await(() -> false, 1500);
        assertTrue("no WeChat button yet", !hasWechatButton(chat));
        AppDriver.asUser(selfId, "/api/hall/gift/shop", "userId=" + ann + "&giftId=1&num=3");
        org.robolectric.shadows.ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue("the heart follows", driver.await(() -> chat.heartValue >= 3, 10000));
        assertTrue("no level-up within a level", levelUps().isEmpty());
        AppDriver.asUser(selfId, "/api/hall/gift/shop", "userId=" + ann + "&giftId=5&num=1");
        chat.finish();
        com.evdarex.sliao.ui.message.PrivateChatActivity again = driver.openChat(ann, false);
        assertTrue("the WeChat button", driver.await(() -> hasWechatButton(again), 10000));
        assertTrue("the level-up", driver.await(() -> !levelUps().isEmpty(), 10000));
        IntimacyLevelUpDialog levelUp = (IntimacyLevelUpDialog) levelUps().get(0);
        assertTrue("over the chat, with the level and her name", levelUp.activity == again && "2".contentEquals(levelUp.levelTV.getText())
                && AppDriver.app().getString(R.string.app_dialog_intimacy_level_up_info, "Ann", 2).contentEquals(levelUp.infoTV.getText()));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        driver.await(() -> false, 1500);
        assertEquals("shown once", 1, levelUps().size());
        assertEquals("the heart's level", R.drawable.app_intimacy_02, shadowOf(((android.widget.ImageView) again.findViewById(R.id.giv_heart)).getDrawable()).getCreatedFromResId());
    }

    /** Each showing of an intimacy level-up dialog so far. */
    static java.util.List<android.app.Dialog> levelUps() {
        return org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof IntimacyLevelUpDialog).collect(java.util.stream.Collectors.toList());
    }

    /** A new woman on the server, with the signed-in man's coins set to the given number; returns her id. */
    static long newWomanAndCoins(String nickName, long coins) {
        synchronized (AppDriver.server.state) {
            Map<String, Object> user = AppDriver.server.state.newUser(null);
            user.put("nickName", nickName);
            user.put("gender", 0);
            AppDriver.server.state.changeBalance(selfId, State.COINS, coins - AppDriver.server.state.balance(selfId, State.COINS), "test", "");
            return (Long) user.get("userId");
        }
    }

    static boolean hasWechatButton(com.evdarex.sliao.ui.message.PrivateChatActivity chat) {
        android.view.ViewGroup row = chat.chatLayout.getInputLayout().customViewsRow;
        for (int i = 0; i < row.getChildCount(); i++) {
            View button = row.getChildAt(i);
            if (button instanceof android.view.ViewGroup && ((android.view.ViewGroup) button).getChildAt(0) instanceof android.widget.ImageView
                    && shadowOf(((android.widget.ImageView) ((android.view.ViewGroup) button).getChildAt(0)).getDrawable())
                    .getCreatedFromResId() == R.mipmap.app_chat_input_wechat) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void systemNoticeFromTheServerReachesTheNoticeInbox() {
        String text = "Maintenance tonight " + System.nanoTime();
        AppDriver.server.publishNotice(text);
        assertTrue("the notice is stored and shown in the inbox", AppDriver.until(() -> {
            Object page = AppDriver.result(NotifyManager.getInstance().loadNotifyPage());
            return page instanceof result.ApiResult && ((result.ApiResult<?>) page).isPresent()
                    && text.equals(((app.model2.TimedNameRecord) ((result.ApiResult<?>) page).getData()).getContent());
        }));
    }
}

/*
 * Drives the messaging screens end to end under Robolectric. Each test signs in test accounts
 * through the app's own login and acts through real activities, fragments and dialogs via
 * AppDriver. It then checks both what the screens show and what the test server recorded. Each
 * test logs in with numbers no other test here uses, and switches users by logout then login, so
 * the order inside a test decides which account exists before which. Server rules and records are
 * read and written under the lock of AppDriver.server.state. The tests that change the server's
 * global limits set them back before they end.
 */
package app.conversation2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evdarex.sliao.AppDriver;
import com.evdarex.sliao.JobsTestBase;
import com.evdarex.sliao.ui.common.CommonModifyActivity;
import com.evdarex.sliao.ui.home.userTask.UserTaskObtainRewardDialog;
import com.evdarex.sliao.ui.message.GreetConversationsActivity;
import com.evdarex.sliao.ui.message.IntimacyMessageFragment;
import com.evdarex.sliao.ui.message.ConversationListFragment;
import com.evdarex.sliao.ui.message.MessageInteractionActivity;
import com.evdarex.sliao.ui.message.PrivateChatActivity;
import com.evdarex.sliao.ui.message.square.SquareChatActivity;
import com.evdarex.sliao.ui.message.widget.UserIntimacyInfoDialog;
import com.evdarex.sliao.ui.mine.widget.RechargeDialog;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.tencent.imsdk.v2.V2TIMManager;
import com.xiayueapp.love.R;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.chat.input.UserOftenWordDialog;
import app.common.CacheKeys;
import app.model2.ChatMessage;
import app.model2.FamilyApplyList;
import app.model2.VisitRecordList;
import app.notify.ImLimitDialogs;
import app.notify.MessageNotifier;
import app.upload.MediaFile;
import app.user.relation.RelationApi;
import app.user2.MainRepository;
import app.user2.LoginManager;
import app.user2.MomentProxy;
import app.store.InteractiveManager;
import im.talrivex.TalriVexManager;
import server.State;

/**
 * Private messages between two users through the app's own IM login, chat screen and
 * conversation list (the IM stand-in relayed by the server stand-in); the next-unread button,
 * intimacy hearts, interaction messages, the notification of a message in the background and the
 * IM limit dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest extends JobsTestBase {

    /** Each test ends with the user leaving the app (its screens stop), as the app's foreground state counts them. */
    @After
    public void leaveApp() {
        new AppDriver(null).leaveApp();
    }

    /** Logs out the way the settings screen does. */
    static void logout() {
        // The result of retryLogin is taken through AppDriver.get before returning, so a login
        // that follows starts only after this sign-out has completed.
        AppDriver.get(LoginManager.getInstance().retryLogin());
    }

    /** Writes a text in the private chat with the user, as the chat screen does, until the relay holds it. */
    static void sendText(long to, String text) {
        PrivateChatActivity chat = write(new AppDriver(null), to, text);
        // The relay check matches by substring, so a later text that contains an earlier one also
        // satisfies it; tests that assert a text was not delivered check before sending a longer
        // text with the same start.
        assertTrue("the relay holds the message", AppDriver.until(() -> relayHolds(to, text)));
        // The chat is closed once the send is confirmed, so callers that sign out next leave no
        // chat screen of the previous user open.
        chat.finish();
    }

    /** Opens the private chat with the user and sends a text from its input bar; returns the chat. */
    static PrivateChatActivity write(AppDriver driver, long to, String text) {
        PrivateChatActivity chat = driver.openChat(to, false);
        // The text goes into the input field first; the send button then sends whatever that field
        // holds, as a user's tap would.
        chat.chatLayout.getInputLayout().getInputText().setText(text);
        driver.click(chat.chatLayout.getInputLayout().sendButton);
        return chat;
    }

    /**
     * Scans the relayed messages for one addressed to the user's IM code whose element, turned to
     * a string, contains the text; for example relayHolds(her, "hello") is also true once "hello
     * again" has gone to her.
     */
    static boolean relayHolds(long to, String text) {
        // The relay list is read under the server state's lock, the same lock every other access
        // in this test takes.
        synchronized (AppDriver.server.state) {
            return AppDriver.server.state.imMessages.stream()
                    .anyMatch(m -> CacheKeys.buildUserCode(to).equals(m.get("to")) && String.valueOf(m.get("elem")).contains(text));
        }
    }

    @Test
    public void textSentInPrivateChatShowsInTheReceiversConversationListAsUnread() {
        // Robolectric restarts the clock and empties the looper for each test, while the notifier
        // (one per process) keeps its throttle: unset it, as a new process has it.
        MessageNotifier.getInstance().throttler.pending = null;
        MessageNotifier.getInstance().throttler.lastRunTime = 0;
        // The receiver's account must exist first so the sender has an id to write to; it signs
        // out again so the message arrives while it is offline.
        long receiver = login("13900000011");
        logout();
        long sender = login("13900000012");
        // The IM login follows the app login: after switching users, the IM session belongs to the
        // sender.
        assertEquals(CacheKeys.buildUserCode(sender), V2TIMManager.getInstance().getLoginUser());

        sendText(receiver, "hello there");
        logout();
        // Two seeded users visit the receiver through the server API; these visits feed the
        // visitor dot checked later.
        AppDriver.asUser(AppDriver.seeded("Lily"), "/api/user/visit/add", "userId=" + receiver);
        AppDriver.asUser(AppDriver.seeded("Mia"), "/api/user/visit/add", "userId=" + receiver);

        login("13900000011");
        assertTrue("the message that came while signed out is counted", AppDriver.until(() -> MainRepository.getInstance().getUnreadCount() == 1));
        AppDriver driver = new AppDriver(null);
        ConversationListFragment list = driver.openMessagesTab();
        assertTrue("the Messages tab's badge counts it", AppDriver.shows(list.requireActivity().findViewById(R.id.tv_main_message_unread), "1"));
        assertTrue("the tab's list shows the conversation with one unread message", AppDriver.until(() -> rows(list).stream()
                .anyMatch(row -> row.getSender() != null && row.getSender().getUser().getUserId() == sender && row.getUnreadCount() == 1)));
        // Only one row: the visits add no conversations, so the next check can read row 0 as the
        // sender's conversation.
        assertEquals(1, rows(list).size());
        AppDriver.imSend(sender, receiver, text("are you there?"));
        assertTrue("a message arriving while the tab shows updates the row", AppDriver.until(() -> rows(list).size() == 1
                && rows(list).get(0).getUnreadCount() == 2));
        // The conversation manager and the repository report the same total: 1 from before the
        // login plus the one just sent.
        assertEquals(2, ConversationManager.getInstance().getUnreadCount());
        assertEquals("the unread total the female limit reads", 2, MainRepository.getInstance().getUnreadCount());
        assertTrue("the hub's entries show", list.visitorLayout.isShown() && list.squareLayout.isShown() && list.noticeLayout.isShown());
        assertTrue("the two new visitors' dot", AppDriver.until(() -> list.visitorPot.isShown()));
        // 4.5 to 1 is the common minimum contrast ratio for normal-size text.
        assertTrue("the tab's title reads on its bar", AppDriver.contrast(list.requireActivity().findViewById(R.id.tv_message_title)) >= 4.5);
        driver.click(list.visitorLayout);
        assertTrue("the visitor entry opens the visitors", driver.await(() -> driver.current() instanceof com.evdarex.sliao.ui.mine.MyVisitorListActivity, 10000));
        assertTrue("it says what opens them all", AppDriver.shows(driver.current().findViewById(R.id.tv_explain), "Open VIP"));
        // Both screens are finished before leaving the app, so the next message arrives with no
        // screen of the app in front.
        driver.current().finish();
        list.requireActivity().finish();

        // With the app in the background, a new text shows as a system notification.
        new AppDriver(null).leaveApp();
        // The notifier's throttle was reset at the start of this test, so this notification is not
        // held back by a run from an earlier test.
        AppDriver.imSend(AppDriver.seeded("Lily"), receiver, text("coffee later?"));
        assertTrue("the notification names the sender and the text", AppDriver.until(() ->
                shadowOf(AppDriver.app().getSystemService(NotificationManager.class)).getAllNotifications().stream().anyMatch(n ->
                        "Lily".equals(String.valueOf(n.extras.get(Notification.EXTRA_TITLE)))
                                && "coffee later?".equals(String.valueOf(n.extras.get(Notification.EXTRA_TEXT))))));
        logout();
    }

    /** The rows of the Messages tab's conversation list. */
    @SuppressWarnings("unchecked")
    static List<ChatMessage> rows(ConversationListFragment list) {
        RecyclerView view = list.requireView().findViewById(R.id.rv_conversation);
        // getData returns the adapter's own list, so each call sees the rows as they are at that
        // moment; the conditions passed to AppDriver.until call this again on every check.
        return ((com.chad.library.adapter.base.BaseQuickAdapter<ChatMessage, ?>) view.getAdapter()).getData();
    }

    @Test
    public void familyCreatedByOneUserTakesInAnotherAfterTheOwnerAgrees() throws Exception {
        // These two login numbers are used by no other test here, so owner and applicant are
        // accounts of this test alone.
        long owner = login("13900000021");
        File cover = new File(AppDriver.app().getCacheDir(), "cover.png");
        // A few bytes are written so the cover is an existing file the upload can read.
        Files.write(cover.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // The family id comes from the create result and is all the applicant needs to apply.
        long familyId = AppDriver.get(MainRepository.getInstance().createFamily("Night Owls", new MediaFile(cover.getPath()))).getId();
        logout();

        long applicant = login("13900000022");
        AppDriver.get(MainRepository.getInstance().applyToFamily(familyId));
        logout();

        login("13900000021");
        List<FamilyApplyList.Comment> applications = AppDriver.get(MainRepository.getInstance().fetchApplyList(familyId, null, 20)).getComments();
        assertEquals(1, applications.size());
        assertEquals(applicant, applications.get(0).getUser().getUserId());
        // Agreeing takes comment ids, so the applicant is approved by the id of the application
        // just read.
        AppDriver.get(MainRepository.getInstance().applyAgree(familyId, Collections.singletonList(applications.get(0).getCommentId())));

        // A set ignores the members' order and collapses a repeated id, so the check is that owner
        // and applicant are both members and nobody else is.
        Set<Long> members = new HashSet<>();
        for (VisitRecordList.VisitRecord member : AppDriver.get(MainRepository.getInstance().fetchFamilyMembers(familyId, 1, 20, 0)).getVisits()) {
            members.add(member.getUser().getUserId());
        }
        assertEquals(new HashSet<>(Arrays.asList(owner, applicant)), members);
        logout();
    }

    @Test
    public void aUserWhoWasBlockedCannotWriteInThePrivateChat() {
        // The sender's account is made first so the blocker has its id to block.
        long sender = login("13900000031");
        logout();
        long blocker = login("13900000032");
        AppDriver.get(RelationApi.addBlock(sender));
        logout();

        login("13900000031");
        AppDriver driver = new AppDriver(null);
        // The chat is opened by the blocked user; the disabled input is the only sign checked.
        PrivateChatActivity chat = driver.openChat(blocker, false);
        assertTrue("the text input is shut", AppDriver.until(() -> !chat.chatLayout.getInputLayout().getInputText().isEnabled()));
        chat.finish();
        logout();
    }

    /**
     * Likes on a user's moments show in that user's interaction messages, 20 a page with the next
     * page on pulling up; the clear button empties the inbox, also when it is opened again.
     */
    @Test
    public void likesOnMomentsShowInTheOwnersInteractionMessagesPageByPageUntilCleared() {
        login("13900000041");
        List<Long> moments = new ArrayList<>();
        // 21 moments: one more than the 20-row first page, so the second page must add exactly
        // one.
        for (int i = 0; i < 21; i++) {
            moments.add(AppDriver.get(MomentProxy.getInstance().createTextMomentAsync("my walk " + i)).getContentId());
        }
        logout();
        long liker = login("13900000042");
        for (long moment : moments) {
            AppDriver.get(MomentProxy.getInstance().likeMomentAsync(moment, true));
        }
        logout();

        login("13900000041");
        // The unread total is fetched anew on every check, since the async call is made inside the
        // condition.
        assertTrue("the 21 likes have reached the unread badge", AppDriver.until(() ->
                AppDriver.get(InteractiveManager.getInstance().loadUnreadTotalAsync()) == 21));
        AppDriver driver = new AppDriver(null);
        Intent intent = new Intent(AppDriver.app(), MessageInteractionActivity.class);
        MessageInteractionActivity inbox = (MessageInteractionActivity) driver.open(intent);
        assertTrue("the first page lists 20 likes", AppDriver.until(() -> inbox.adapter.getData().size() == 20));
        assertEquals("a like's row says so", "Liked", AppDriver.word(inbox.adapter.getViewByPosition(0, R.id.tv_operation)));
        // Every listed event must come from the liker, so no other user's activity shows in this
        // inbox.
        assertTrue(inbox.adapter.getData().stream().allMatch(event -> event.getUser().getUserId() == liker));
        inbox.loadPage(inbox.nextCursor); // what pulling up runs (autoLoadMore needs a laid-out view)
        assertTrue("pulling up adds the 21st", AppDriver.until(() -> inbox.adapter.getData().size() == 21));

        // The header image of the action bar is the clear button.
        driver.click(inbox.actionBar.headerImage);
        assertTrue("the clear empties the list", AppDriver.until(() -> inbox.adapter.getData().isEmpty()));
        inbox.finish();
        MessageInteractionActivity reopened = (MessageInteractionActivity) driver.open(intent);
        // Waiting for the empty layout to be filled shows the reopened screen has finished
        // loading; checking emptiness before that would pass even if the cleared likes came back.
        assertTrue("the reopened inbox has loaded", AppDriver.until(() -> reopened.adapter.getEmptyLayout() != null
                && reopened.adapter.getEmptyLayout().getChildCount() > 0));
        assertTrue("and stays empty", reopened.adapter.getData().isEmpty());
        reopened.finish();
        logout();
    }

    /**
     * Sends the IM service refuses by the sender's state open their prompts in the chat: a
     * conversation over the day's greetings, one after a refused video call, and a woman's message
     * while she lacks the real-person certification or the WeChat id the service asks of women.
     */
    @Test
    public void sendsRefusedForALimitOpenTheirLimitDialogs() {
        long her = login("13900000051");
        logout();
        // A seeded user asks her for a video call and she refuses it; that refusal counts later
        // against a video refusal limit of 1.
        long leo = AppDriver.seeded("Leo");
        long max = AppDriver.seeded("Max");
        AppDriver.asUser(leo, "/api/chat/call/apply/video", "userId=" + her);
        AppDriver.asUser(her, "/api/chat/call/refuse", "callId=" + lastCallId(leo, her));
        login("13900000051");
        AppDriver driver = new AppDriver(null);
        ImLimitDialogs dialogs = ImLimitDialogs.getInstance();
        // One greeting a day: the text to the first seeded user uses it, so the text to the second
        // is refused.
        rules(1, 0, 0);
        sendText(leo, "hi Leo");
        PrivateChatActivity overGreetings = write(driver, max, "hi Max");
        assertTrue("over the day's greetings", AppDriver.until(() -> showing(dialogs.greetDialogs.get(overGreetings))));
        overGreetings.finish();
        // Greetings are no longer limited, but the limit of one video refusal a day is already
        // reached by the refusal made above.
        rules(30, 1, 0);
        PrivateChatActivity afterRefusal = write(driver, max, "hi Max");
        assertTrue("after a refused video call", AppDriver.until(() -> showing(dialogs.videoCallDialogs.get(afterRefusal))));
        afterRefusal.finish();
        // With the third rule set to this value, the send is expected to end in the real-person
        // prompt.
        rules(30, 5, 120002);
        // Over the square, only the chat that sent prompts; the refused row bears her name.
        AppDriver.get(MainRepository.getInstance().loadHallConfig());
        Intent squareIntent = new Intent(AppDriver.app(), SquareChatActivity.class);
        Activity square = driver.open(squareIntent.putExtras(SquareChatActivity.newArgs(AppDriver.get(TalriVexManager.getInstance().getTalriVexRoomId()))));
        PrivateChatActivity refused = write(driver, leo, "still there?");
        assertTrue("the real-person prompt", AppDriver.until(() -> prompted(driver, R.string.app_im_send_failed_need_real_person)));
        // Counts every dialog Robolectric recorded as shown that is still showing with this text,
        // so a second copy from the open square would make it 2.
        assertEquals("shown once", 1, ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog.isShowing() && dialog instanceof CommonWhiteDialog
                && AppDriver.app().getString(R.string.app_im_send_failed_need_real_person).contentEquals(((CommonWhiteDialog) dialog).content)).count());
        // The expected name is "User " followed by her login number, the name her account has in
        // this test.
        assertEquals("her name on the row", "User 13900000051", senderOf(refused.chatLayout.getMessageLayout(), "still there?"));
        refused.finish();
        square.finish();
        // With this value the send is expected to end in the other prompt.
        rules(30, 5, 120010);
        write(driver, leo, "and now?").finish();
        assertTrue("the WeChat prompt", AppDriver.until(() -> prompted(driver, R.string.app_im_send_failed_need_set_wx)));
        // Checked after all three sends; none of the three texts contains another, so the
        // substring match cannot confuse them.
        assertFalse("none delivered", relayHolds(max, "hi Max") || relayHolds(leo, "still there?") || relayHolds(leo, "and now?"));
        // The rules are set back so the limits set here do not stay on the server state for later
        // tests.
        rules(30, 5, 0);
        logout();
    }

    /** The sender's name the message list shows on the row of the text. */
    static String senderOf(RecyclerView messages, String text) {
        AppDriver.shows(messages, text);
        // Only rows already laid out as children are searched; each row is read as the name at
        // child 0 and the text at child 1, and null is returned when no row matches.
        for (int i = 0; i < messages.getChildCount(); i++) {
            android.view.ViewGroup row = (android.view.ViewGroup) messages.getChildAt(i);
            if (row.getChildAt(1) instanceof TextView && ((TextView) row.getChildAt(1)).getText().toString().contains(text)) {
                return ((TextView) row.getChildAt(0)).getText().toString();
            }
        }
        return null;
    }

    /** Sets the IM service's send rules: greetings a day, video calls refused a day, what a woman needs. */
    static void rules(int greetsPerDay, int videoRefusalsPerDay, int femaleChatNeeds) {
        synchronized (AppDriver.server.state) {
            // All three rules are written under one lock, so a request handled under the same lock
            // sees them together.
            AppDriver.server.state.greetsPerDay = greetsPerDay;
            AppDriver.server.state.videoRefusalsPerDay = videoRefusalsPerDay;
            AppDriver.server.state.femaleChatNeeds = femaleChatNeeds;
        }
    }

    static long lastCallId(long from, long to) {
        synchronized (AppDriver.server.state) {
            // Among the calls from one user to the other, the highest call id is taken as the
            // last; getAsLong throws when no such call exists, which fails the test at once.
            return AppDriver.server.state.calls.values().stream().filter(call -> call.get("from").equals(from) && call.get("to").equals(to))
                    .mapToLong(call -> (Long) call.get("callId")).max().getAsLong();
        }
    }

    /** Whether the latest dialog is a shown prompt with the text. */
    static boolean prompted(AppDriver driver, int text) {
        // driver.dialog() is called for each part of the check; contentEquals compares the
        // dialog's text with the string resource character by character.
        return driver.dialog() instanceof CommonWhiteDialog && driver.dialog().isShowing()
                && AppDriver.app().getString(text).contentEquals(((CommonWhiteDialog) driver.dialog()).content);
    }

    /** A man pays a woman's message price for each message; short of it, the send is refused and the recharge offer opens. */
    @Test
    public void messageToAWomanWithAPriceIsPaidOrOpensTheRechargeOffer() {
        // Her message price is set on her server account before the man's account exists.
        long her = login("13900000061");
        synchronized (AppDriver.server.state) {
            AppDriver.server.state.account(her).put("generalPrice", 5L);
        }
        logout();
        // The man is logged in with the nickname and the extra argument the tests here use for
        // male accounts.
        long him = AppDriver.login("13900000062", "Him", 1);
        AppDriver driver = new AppDriver(null);
        PrivateChatActivity chat = write(driver, her, "hello");
        assertTrue("the recharge offer", driver.await(() -> driver.dialog() instanceof RechargeDialog && driver.dialog().isShowing(), 10000));
        assertTrue("it shows several amounts side by side", driver.await(() -> ((RechargeDialog) driver.dialog()).goodsList.getChildCount() > 1, 10000));
        // Checked before "hello again" is sent: after it, this substring match would also find
        // "hello".
        assertFalse("not delivered", relayHolds(her, "hello"));
        driver.dialog().dismiss();
        chat.finish();
        synchronized (AppDriver.server.state) {
            // The expected 7 below is these 12 coins less one message at the price of 5.
            AppDriver.server.state.changeBalance(him, State.COINS, 12, "test", "");
        }
        sendText(her, "hello again");
        synchronized (AppDriver.server.state) {
            assertEquals("the price paid", 7L, AppDriver.server.state.balance(him, State.COINS));
        }
        logout();
    }

    /** A woman with as many unread messages as the hall allows writes to those she knows only; a new contact gets the unread prompt. */
    @Test
    public void womanOverTheUnreadLimitWritesOnlyToThoseSheKnows() {
        synchronized (AppDriver.server.state) {
            // The hall's unread limit is set to 1 before login and before the hall config is
            // loaded, so the config she loads carries it.
            AppDriver.server.state.unreadMessageCount = 1;
        }
        long her = login("13900000161");
        AppDriver.get(MainRepository.getInstance().loadHallConfig());
        long lily = AppDriver.seeded("Lily");
        // One unread message from a seeded user puts her at the limit of 1.
        AppDriver.imSend(lily, her, text("are you free?"));
        assertTrue("one unread", AppDriver.until(() -> MainRepository.getInstance().getUnreadCount() == 1));
        AppDriver driver = new AppDriver(null);
        // A seeded user she has no conversation with counts as a new contact.
        PrivateChatActivity newContact = write(driver, AppDriver.seeded("Mia"), "hi Mia");
        assertTrue("the unread prompt", AppDriver.until(() -> showing(ImLimitDialogs.getInstance().unreadDialogs.get(newContact))));
        newContact.finish();
        // Writing back to the sender she already has a conversation with goes through despite the
        // limit.
        sendText(lily, "yes I am");
        synchronized (AppDriver.server.state) {
            // 20 is put back as the limit for later tests.
            AppDriver.server.state.unreadMessageCount = 20;
        }
        logout();
    }

    static boolean showing(CommonWhiteDialog dialog) {
        // The dialog maps hold nothing for a chat until a prompt was made for it, so a missing
        // entry reads as not showing and the polling goes on.
        return dialog != null && dialog.isShowing();
    }

    /** The next-unread button of a private chat opens the next conversation with unread messages. */
    @Test
    public void nextUnreadButtonOpensTheOtherUnreadConversation() {
        // The reader is made first, then each sender writes to it and signs out, so both messages
        // wait unread for the reader.
        long reader = login("13900000071");
        logout();
        long first = login("13900000072");
        sendText(reader, "from the first");
        logout();
        long second = login("13900000073");
        sendText(reader, "from the second");
        logout();

        login("13900000071");
        // Two unread: one from each sender.
        assertTrue("both conversations arrive", AppDriver.until(() -> ConversationManager.getInstance().getUnreadCount() == 2));
        AppDriver driver = new AppDriver(null);
        PrivateChatActivity chat = driver.openChat(first, false);
        // Each floating control of the chat must not cover the message list.
        for (View control : new View[]{chat.closeVideoButton, chat.nextMsgButton, chat.smsTzButton, chat.toVideoLayout}) {
            assertFalse("clear of the message list", AppDriver.overlap(control, chat.chatLayout.getMessageLayout()));
        }
        assertTrue("the title bar's icons say what they do", AppDriver.until(() -> "Back".equals(AppDriver.word(chat.chatLayout.getTitleBar().getLeftIcon()))
                && "Profile".equals(AppDriver.word(chat.chatLayout.getTitleBar().getRightIcon()))));
        // The input row's buttons must read in this exact order, as AppDriver.words lists them.
        assertEquals("and the input row's buttons", Arrays.asList("Album", "Call", "Gift", "Emoji", "Quick words"),
                AppDriver.words(chat.chatLayout.getInputLayout().customViewsRow));
        driver.click(chat.nextMsgButton);
        assertTrue("the second sender's chat opens", driver.await(() -> driver.current() != chat
                && driver.current() instanceof PrivateChatActivity && ((PrivateChatActivity) driver.current()).userId == second, 10000));
        // The first chat is finishing: the button replaces the screen rather than stacking a new
        // one on it.
        assertTrue(chat.isFinishing());
        driver.current().finish();
        logout();

        // Both chats were read before the sign-out: after a new login they come back without a badge.
        login("13900000071");
        ConversationListFragment list = driver.openMessagesTab();
        assertTrue("both conversations come back", AppDriver.until(() -> rows(list).size() == 2));
        // Reading both chats before the sign-out is what clears these counts: the first by opening
        // it, the second through the next-unread button.
        assertTrue("read, with no unread badge", rows(list).stream().allMatch(row -> row.getUnreadCount() == 0));
        assertEquals(0, ConversationManager.getInstance().getUnreadCount());
        list.requireActivity().finish();
        logout();
    }

    /** The hearts in a private chat's title show the intimacy the pair's messages built. */
    @Test
    public void chatTitleHeartsShowTheIntimacyThePairsMessagesBuilt() {
        long him = AppDriver.login("13900000081", "Him", 1);
        logout();
        long her = login("13900000082");
        // Two texts from her show as 2.0°C; the two more sent below show as 4.0°C, 1.0°C per
        // message in this test.
        sendText(him, "hi");
        sendText(him, "are you there");
        logout();

        AppDriver.login("13900000081", "Him", 1);
        // The title refreshes the hearts on a CountDownTimer, which Robolectric's shadow never ticks unless told to run it.
        System.setProperty("robolectric.useRealCountDownTimer", "true");
        AppDriver driver = new AppDriver(null);
        PrivateChatActivity chat = driver.openChat(her, false);
        TextView hearts = chat.chatLayout.getTitleBar().getMiddleGroup().findViewById(R.id.tv_heart);
        assertTrue("the hearts show: " + hearts.getText(), AppDriver.until(() -> "2.0°C".contentEquals(hearts.getText())));
        AppDriver.imSend(her, him, "{\"type\":1,\"text\":\"still there?\"}");
        AppDriver.imSend(her, him, "{\"type\":1,\"text\":\"hello?\"}");
        // Running the main looper for 10 seconds lets the real count-down timer reach its next
        // refresh.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue("the hearts follow the new messages: " + hearts.getText(), AppDriver.until(() -> "4.0°C".contentEquals(hearts.getText())));
        android.graphics.Rect heart = new android.graphics.Rect();
        android.graphics.Rect bar = new android.graphics.Rect();
        // A visible rectangle as large as the view means no part of the hearts is clipped, and the
        // bar's rectangle must contain it.
        assertTrue("the hearts lie within the title bar: " + heart, hearts.getGlobalVisibleRect(heart) && chat.chatLayout.getTitleBar().getGlobalVisibleRect(bar)
                && heart.width() == hearts.getWidth() && heart.height() == hearts.getHeight() && bar.contains(heart));
        // A finger on the hearts; the first tap of the session may only close the intimacy guide over them.
        View window = chat.getWindow().getDecorView();
        // At most two taps, stopping as soon as the level dialog is the latest dialog.
        for (int tap = 0; tap < 2 && !(driver.dialog() instanceof UserIntimacyInfoDialog); tap++) {
            long down = android.os.SystemClock.uptimeMillis();
            // Down and up at the hearts' center, 50 ms apart, sent through the window's root view
            // so the touch is routed as a real finger's would be.
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, heart.exactCenterX(), heart.exactCenterY(), 0));
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 50, android.view.MotionEvent.ACTION_UP, heart.exactCenterX(), heart.exactCenterY(), 0));
            driver.idle();
        }
        android.app.Dialog levels = driver.dialog();
        assertTrue("a tap on the hearts opens the level dialog", levels instanceof UserIntimacyInfoDialog && levels.isShowing());
        assertTrue("the level dialog names the level, what the next one needs and each level's privilege", AppDriver.until(() ->
                "LV0.Stranger".contentEquals(((TextView) levels.findViewById(R.id.tv_intimate_level)).getText())
                        && ((TextView) levels.findViewById(R.id.tv_intimate_info)).getText().toString().contains("6 more intimacy to reach LV1 Acquaintance")
                        && AppDriver.shows(levels.findViewById(R.id.rv_levels), "Buy her WeChat id in the chat")));
        levels.dismiss();
        chat.finish();
        logout();
    }

    /** The intimacy list shows a conversation that built intimacy; its long-press delete removes it. */
    @Test
    public void intimacyListShowsTheConversationAndItsLongPressDeleteRemovesIt() {
        long him = AppDriver.login("13900000091", "Him", 1);
        logout();
        long her = login("13900000092");
        sendText(him, "hello again");
        logout();

        AppDriver.login("13900000091", "Him", 1);
        AppDriver driver = new AppDriver(null);
        // A bare FragmentActivity hosts the list fragment on its own, without the main tabs.
        androidx.fragment.app.FragmentActivity host = (androidx.fragment.app.FragmentActivity) driver.open(new Intent(AppDriver.app(), androidx.fragment.app.FragmentActivity.class));
        IntimacyMessageFragment list = IntimacyMessageFragment.newInstance();
        // commitNow attaches the fragment before the next line runs, so its controller exists when
        // polled.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        assertTrue("the row shows", AppDriver.until(() -> list.convListController.getAdapter().getData().stream()
                .anyMatch(row -> row.getSender() != null && row.getSender().getUser().getUserId() == her)));
        RecyclerView rows = list.getView().findViewById(R.id.rv_conversation);
        // Measuring and laying out at 720 by 1280 makes the RecyclerView create child views, so
        // getChildAt(0) returns the row.
        rows.measure(0, 0);
        rows.layout(0, 0, 720, 1280);
        rows.getChildAt(0).findViewById(R.id.cl_content).performLongClick();
        // The long press shows a popup window; the latest popup's content holds the delete item.
        View popup = shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView();
        driver.click(popup.findViewById(R.id.tv_delete));
        // Both the adapter and the conversation manager must be empty, so the delete reaches past
        // the screen.
        assertTrue("the row is gone", AppDriver.until(() -> list.convListController.getAdapter().getData().isEmpty()
                && ConversationManager.getInstance().getAllConversations().isEmpty()));
        host.finish();
        logout();
    }

    /** A woman's private chat offers the task center's current task in its task bar; closing hides it. */
    @Test
    public void womansChatTaskBarOffersTheCurrentTaskUntilClosed() {
        long him = AppDriver.login("13900000101", "Him", 1);
        logout();
        login("13900000102");
        PrivateChatActivity chat = new AppDriver(null).openChat(him, false);
        assertTrue("the task bar offers the avatar task", AppDriver.until(() -> chat.taskLayout.getVisibility() == View.VISIBLE
                && chat.rewardText.getText().toString().contains("Upload an avatar: earn 20 coins")));
        chat.closeTaskButton.performClick();
        // Closing hides the bar at once, checked without polling, and clears the repository's chat
        // task.
        assertEquals(View.GONE, chat.taskLayout.getVisibility());
        assertEquals(null, MainRepository.getInstance().getChatTask());
        chat.finish();
        logout();
    }

    /** A quick word the user adds from the chat's quick-words list is in that list when the chat comes back, until its row is deleted. */
    @Test
    public void quickWordAddedFromTheChatShowsInItsQuickWords() {
        login("13900000181");
        AppDriver driver = new AppDriver(null);
        PrivateChatActivity chat = driver.openChat(AppDriver.seeded("Leo"), false);
        android.view.ViewGroup row = chat.chatLayout.getInputLayout().customViewsRow;
        // The button is found by its label: words(row) lists the labels in child order, so the
        // label's index is the child's index.
        driver.click(row.getChildAt(AppDriver.words(row).indexOf("Quick words")));
        // The quick-words dialog is a fragment found by its tag in the chat's fragment manager.
        UserOftenWordDialog words = (UserOftenWordDialog) chat.getSupportFragmentManager().findFragmentByTag("user_quick_word");
        driver.click(words.addWordView);
        assertTrue("the word input opens", driver.await(() -> driver.current() instanceof CommonModifyActivity, 10000));
        CommonModifyActivity input = (CommonModifyActivity) driver.current();
        input.nameInput.setText("See you at eight");
        driver.click(input.saveView);
        assertTrue(input.isFinishing());
        // Pausing, stopping, restarting and resuming the chat's controller takes the chat through
        // leaving and coming back, after which the list is expected to hold the new word.
        AppDriver.controllers.get(chat).pause().stop().restart().resume();
        assertTrue("the list holds the new word", AppDriver.until(() -> AppDriver.shows(words.wordRecyclerView, "See you at eight")));
        driver.click(words.wordRecyclerView.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_delete));
        // A one-element array lets the anonymous observer set a flag the condition below reads.
        boolean[] reloaded = {false};
        // The observer is registered after the delete and before the return to the chat, so only a
        // later full refresh through onChanged sets the flag.
        words.wordAdapter.registerAdapterDataObserver(new androidx.recyclerview.widget.RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                reloaded[0] = true;
            }
        });
        AppDriver.controllers.get(chat).pause().stop().restart().resume();
        assertTrue("the list is loaded again", AppDriver.until(() -> reloaded[0]));
        // Checked once the reload has happened, so the word cannot reappear from data loaded
        // afterwards.
        assertFalse("the deleted word stays gone", AppDriver.shows(words.wordRecyclerView, "See you at eight"));
        words.dismiss();
        chat.finish();
        logout();
    }

    static String text(String text) {
        // Builds a relay text element of type 1, the same shape the intimacy test writes inline;
        // the text is placed into the JSON as it is.
        return "{\"type\":1,\"text\":\"" + text + "\"}";
    }

    /** A man's Messages tab: a long-pressed row pins, and the clear menu marks all read, then clears the list. */
    @Test
    public void rowPinsAndTheClearMenuMarksAllReadThenClearsTheList() {
        synchronized (AppDriver.server.state) {
            // Turned off for this test and set back on at its end.
            AppDriver.server.state.messageStorage = false;
        }
        long him = AppDriver.login("13900000121", "Him", 1);
        AppDriver.get(MainRepository.getInstance().loadHallConfig());
        long lily = AppDriver.seeded("Lily");
        AppDriver.imSend(lily, him, text("hi from Lily"));
        AppDriver.imSend(AppDriver.seeded("Mia"), him, text("hi from Mia"));
        AppDriver driver = new AppDriver(null);
        ConversationListFragment list = driver.openMessagesTab();
        assertTrue("both rows", AppDriver.until(() -> rows(list).size() == 2));
        RecyclerView view = list.requireView().findViewById(R.id.rv_conversation);
        view.measure(0, 0);
        // A 2000-pixel height leaves room for the hub header and both rows, so each has a view
        // holder.
        view.layout(0, 0, 720, 2000);
        // The first seeded sender's index in the data list is found by user id rather than assumed
        // from the order of the sends.
        int lilyRow = rows(list).indexOf(rows(list).stream().filter(row -> row.getSender().getUser().getUserId() == lily).findFirst().get());
        // The hub's header is the list's first item.
        view.findViewHolderForAdapterPosition(lilyRow + 1).itemView.findViewById(R.id.cl_content).performLongClick();
        // In the row's popup, the top item pins.
        driver.click(shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_top));
        assertTrue("the row is pinned", AppDriver.until(() -> rows(list).stream()
                .anyMatch(row -> row.getSender().getUser().getUserId() == lily && row.isPinned())));

        app.message.ui.MessageFragment tab = (app.message.ui.MessageFragment) list.getParentFragment();
        assertTrue("the Intimacy tab reads on its bar", AppDriver.contrast(tab.intimacyTitleView) >= 4.5);
        driver.click(tab.clearNoticeIcon);
        // In the clear menu the same top item marks everything read; the delete item, used next,
        // clears the list.
        driver.click(shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_top));
        assertTrue("all read", AppDriver.until(() -> ConversationManager.getInstance().getUnreadCount() == 0
                && rows(list).stream().allMatch(row -> row.getUnreadCount() == 0)));
        driver.click(tab.clearNoticeIcon);
        driver.click(shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_delete));
        assertTrue("the list is cleared", AppDriver.until(() -> rows(list).isEmpty() && ConversationManager.getInstance().getAllConversations().isEmpty()));
        synchronized (AppDriver.server.state) {
            AppDriver.server.state.messageStorage = true;
        }
        list.requireActivity().finish();
        logout();
    }

    /**
     * A new woman's Messages tab shows her online and a card for the register reward and each of her new-user tasks;
     * the card of a task she has done (her avatar) offers its reward with the amount.
     */
    @Test
    public void womansMessagesTabShowsHerOnlineAndHerTaskCards() {
        long her = login("13900000131");
        synchronized (AppDriver.server.state) {
            // Her portrait is set on the server to a default avatar file the test server serves.
            AppDriver.server.state.user(her).put("portrait", AppDriver.server.url() + "/files/defaultavatarwoman.png");
        }
        AppDriver driver = new AppDriver(null);
        ConversationListFragment list = driver.openMessagesTab();
        app.message.ui.MessageFragment tab = (app.message.ui.MessageFragment) list.getParentFragment();
        // The chip's exact text, with its trailing space, is compared.
        assertTrue("the online chip", AppDriver.until(() -> tab.onlineStatusView.isShown() && "在线 ".contentEquals(tab.onlineStatusView.getText())));
        assertTrue("six task cards", AppDriver.until(() -> list.femaleTaskContainer.isShown() && list.taskItemContainer.getChildCount() == 6));
        TextView reward = list.taskItemContainer.getChildAt(0).findViewById(R.id.tv_reward_num);
        // Accepts a count of diamonds or coins, an amount after ¥, or Claim and Claimed; "20
        // coins" matches, "20" alone does not.
        assertTrue("a card's reward reads in words, on at most two lines: " + reward.getText(), reward.getText().toString().matches("\\d+ diamonds|\\d+ coins|¥[\\d.]+|Claim(ed)?")
                && reward.getLineCount() <= 2);
        // The second card is tapped; the dialog it opens states the reward amount.
        driver.click(list.taskItemContainer.getChildAt(1));
        assertEquals("You got 20 coins", ((UserTaskObtainRewardDialog) driver.dialog()).rewardNumView.getText().toString());
        driver.dialog().dismiss();
        list.requireActivity().finish();
        logout();
    }

    /** An image another user sends shows as the picture under the sender's nickname; a tap opens the preview. */
    @Test
    public void receivedImageShowsUnderTheSendersNameAndOpensThePreview() {
        long me = login("13900000141");
        long leo = AppDriver.seeded("Leo");
        // An 8 by 8 bitmap is compressed to PNG; the quality argument has no effect for this
        // lossless format.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        // The uuid carries the receiver's id so image elements of different tests do not share
        // one; width and height match the bitmap.
        AppDriver.imSend(leo, me, "{\"type\":3,\"uuid\":\"test-image-" + me + "\",\"width\":8,\"height\":8,\"content\":\""
                + android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.NO_WRAP) + "\"}");
        AppDriver driver = new AppDriver(null);
        PrivateChatActivity chat = driver.openChat(leo, false);
        RecyclerView messages = chat.chatLayout.getMessageLayout();
        assertTrue("the image arrives", AppDriver.until(() -> messages.getAdapter().getItemCount() == 1));
        messages.measure(0, 0);
        messages.layout(0, 0, 720, 1280);
        android.view.ViewGroup row = (android.view.ViewGroup) messages.getChildAt(0);
        // In a message row, child 0 is the sender's name and child 2 the picture.
        assertEquals("Leo", ((TextView) row.getChildAt(0)).getText().toString());
        android.widget.ImageView picture = (android.widget.ImageView) row.getChildAt(2);
        assertTrue("the picture shows", picture.isShown() && picture.getDrawable() != null);
        driver.click(picture);
        assertTrue("the preview opens", driver.await(() -> driver.current() instanceof com.tencent.qcloud.tim.uikit.component.photoview.PhotoViewCustomActivity, 10000));
        driver.current().finish();
        chat.finish();
        logout();
    }

    /** A tap on one's own name over one's own message in the chat opens one's own home, not the other user's. */
    @Test
    public void ownNameOverOwnMessageOpensOwnHome() {
        long her = login("13900000171");
        logout();
        long him = AppDriver.login("13900000172", "Him", 1);
        AppDriver driver = new AppDriver(null);
        PrivateChatActivity chat = write(driver, her, "hello you");
        RecyclerView messages = chat.chatLayout.getMessageLayout();
        assertTrue("the message shows", AppDriver.until(() -> messages.getAdapter().getItemCount() == 1));
        messages.measure(0, 0);
        messages.layout(0, 0, 720, 1280);
        // Child 0 of his own message row is his name.
        driver.click(((android.view.ViewGroup) messages.getChildAt(0)).getChildAt(0));
        assertTrue("a home opens", driver.await(() -> driver.current() instanceof com.evdarex.sliao.ui.user.UserHomeActivity, 10000));
        // 0 is the default when the extra is missing, so a home opened without an id fails here.
        assertEquals("his own", him, driver.current().getIntent().getLongExtra(com.evdarex.sliao.ui.user.UserHomeActivity.EXTRA_USER_ID, 0));
        driver.current().finish();
        chat.finish();
        logout();
    }

    /** A user who signed up by phone has the server text another user from the chat's SMS button. */
    @Test
    public void smsButtonHasTheServerTextTheOtherUser() {
        long other = login("13900000151");
        logout();
        login("13900000152");
        AppDriver driver = new AppDriver(null);
        PrivateChatActivity chat = driver.openChat(other, false);
        assertTrue("the SMS button shows", AppDriver.until(() -> chat.smsTzButton.getVisibility() == View.VISIBLE));
        driver.click(chat.smsTzButton);
        // The SMS button first asks for confirmation in a dialog; its confirm button sends the
        // request.
        driver.click(((CommonWhiteDialog) driver.dialog()).confirmButton);
        assertTrue("the server texted the other user", AppDriver.until(() -> {
            synchronized (AppDriver.server.state) {
                // The server recorded a text to the other user's login number.
                return AppDriver.server.state.smsNotices.stream().anyMatch(sms -> "13900000151".equals(sms.get("phone")));
            }
        }));
        chat.finish();
        logout();
    }

    /** A custom message element of the relay: the notify JSON, Base64-encoded as the IM service carries it. */
    static String custom(String json) {
        // The JSON's bytes are Base64-encoded without line wrapping, so no newline lands inside
        // the quoted data field; desc and ext stay empty.
        return "{\"type\":2,\"data\":\"" + android.util.Base64.encodeToString(json.getBytes(), android.util.Base64.NO_WRAP) + "\",\"desc\":\"\",\"ext\":\"\"}";
    }

    /**
     * A man's greetings wait in the woman's greet conversations, once, and not in her conversation
     * list; opened from there, the chat draws the greeting text and the greeting audio with its length.
     */
    @Test
    public void greetingFromAManShowsOnceInTheWomansGreetListOnly() {
        long her = login("13900000111");
        logout();
        long leo = AppDriver.seeded("Leo");
        // The first custom element carries the greeting text, the second an audio URL with a
        // duration of 7400, which the chat is expected to show as 7''.
        AppDriver.imSend(leo, her, custom("{\"type\":3021,\"data\":{\"content\":\"Hi there\"}}"));
        AppDriver.imSend(leo, her, custom("{\"type\":1000026,\"data\":{\"url\":\"" + AppDriver.server.url() + "/files/greeting.aac\",\"duration\":7400}}"));
        login("13900000111");
        AppDriver driver = new AppDriver(null);
        ConversationListFragment list = driver.openMessagesTab();
        assertTrue("the greet entry shows", AppDriver.until(() -> list.greetLayout.isShown()));
        driver.click(list.greetLayout);
        assertTrue("the greet list opens", driver.await(() -> driver.current() instanceof GreetConversationsActivity, 10000));
        RecyclerView greets = driver.current().findViewById(R.id.rv_conversation);
        assertTrue("the greeting is listed once", AppDriver.until(() -> greets.getAdapter().getItemCount() == 1
                && ConversationManager.getInstance().getNormalConversations().get(0).getSender().getUser().getUserId() == leo));
        assertTrue("not in her conversation list", rows(list).isEmpty() && ConversationManager.getInstance().getAllConversations().isEmpty());
        greets.measure(0, 0);
        greets.layout(0, 0, 720, 1280);
        driver.click(greets.getChildAt(0).findViewById(R.id.cl_content));
        assertTrue("the chat opens", driver.await(() -> driver.current() instanceof PrivateChatActivity, 10000));
        RecyclerView messages = ((PrivateChatActivity) driver.current()).chatLayout.getMessageLayout();
        assertTrue("the greeting text and the greeting audio's seconds", AppDriver.until(() -> AppDriver.shows(messages, "Hi there")
                && AppDriver.shows(messages, "7''")));
        driver.current().finish();
        // The screen under the chat, the greet list, is finished by its place in the driver's
        // screen list.
        driver.screens.get(driver.screens.size() - 2).finish();
        list.requireActivity().finish();
        logout();
    }
}

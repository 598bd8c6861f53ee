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
import com.evdarex.sliao.ui.message.GreetConversationsActivity;
import com.evdarex.sliao.ui.message.IntimacyMessageFragment;
import com.evdarex.sliao.ui.message.MessageInteractionActivity;
import com.evdarex.sliao.ui.message.PrivateChatActivity;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.xiayueapp.love.R;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.common.CacheKeys;
import app.model2.ChatMessage;
import app.model2.CommentList2;
import app.model2.VisitRecordList;
import app.notify.ImLimitDialogs;
import app.notify.MessageNotifier;
import app.upload.MediaFile;
import app.user.relation.RelationApi;
import app.user2.MainRepository;
import app.user2.LoginManager;
import app.user2.MomentProxy;
import app.store.InteractiveManager;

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
        AppDriver.get(LoginManager.getInstance().retryLogin());
    }

    /** Writes a text in the private chat with the user, as the chat screen does, until the relay holds it. */
    static void sendText(long to, String text) {
        AppDriver driver = new AppDriver(null);
        PrivateChatActivity chat = driver.openChat(to, false);
        chat.chatLayout.getInputLayout().getInputText().setText(text);
        driver.click(chat.chatLayout.getInputLayout().sendButton);
        assertTrue("the relay holds the message", AppDriver.until(() -> {
            synchronized (AppDriver.server.state) {
                return AppDriver.server.state.imMessages.stream()
                        .anyMatch(m -> CacheKeys.buildUserCode(to).equals(m.get("to")) && String.valueOf(m.get("elem")).contains(text));
            }
        }));
        chat.finish();
    }

    @Test
    public void textSentInPrivateChatShowsInTheReceiversConversationListAsUnread() {
        // Robolectric restarts the clock and empties the looper for each test, while the notifier
        // (one per process) keeps its throttle: unset it, as a new process has it.
        MessageNotifier.getInstance().throttler.pending = null;
        MessageNotifier.getInstance().throttler.lastRunTime = 0;
        long receiver = login("13900000011");
        logout();
        long sender = login("13900000012");
        assertEquals(CacheKeys.buildUserCode(sender), V2TIMManager.getInstance().getLoginUser());

        sendText(receiver, "hello there");
        logout();

        login("13900000011");
        String conversationId = CacheKeys.buildC2cKeyById(sender);
        assertTrue("the conversation shows with one unread message", AppDriver.until(() -> {
            for (ChatMessage item : ConversationManager.getInstance().getAllConversations()) {
                if (conversationId.equals(item.getConversationId()) && item.getUnreadCount() == 1) {
                    return true;
                }
            }
            return false;
        }));
        assertEquals(1, ConversationManager.getInstance().getUnreadCount());

        // With the app in the background, a new text shows as a system notification.
        new AppDriver(null).leaveApp();
        String lily = CacheKeys.buildUserCode(AppDriver.seeded("Lily"));
        AppDriver.asUser(AppDriver.seeded("Lily"), "/stub/im/send", "{\"from\":\"" + lily + "\",\"to\":\""
                + CacheKeys.buildUserCode(receiver) + "\",\"elem\":{\"type\":1,\"text\":\"are you there?\"}}");
        assertTrue("the notification names the sender and the text", AppDriver.until(() ->
                shadowOf(AppDriver.app().getSystemService(NotificationManager.class)).getAllNotifications().stream().anyMatch(n ->
                        "Lily".equals(String.valueOf(n.extras.get(Notification.EXTRA_TITLE)))
                                && "are you there?".equals(String.valueOf(n.extras.get(Notification.EXTRA_TEXT))))));
        logout();
    }

    @Test
    public void familyCreatedByOneUserTakesInAnotherAfterTheOwnerAgrees() throws Exception {
        long owner = login("13900000021");
        File cover = new File(AppDriver.app().getCacheDir(), "cover.png");
        Files.write(cover.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        long familyId = AppDriver.get(MainRepository.getInstance().createFamily("Night Owls", new MediaFile(cover.getPath()))).getId();
        logout();

        long applicant = login("13900000022");
        AppDriver.get(MainRepository.getInstance().fetchFamilyJoinRequests(familyId));
        logout();

        login("13900000021");
        List<CommentList2.Comment> applications = AppDriver.get(MainRepository.getInstance().fetchApplyList(familyId, null, 20)).getComments();
        assertEquals(1, applications.size());
        assertEquals(applicant, applications.get(0).getUser().getUserId());
        AppDriver.get(MainRepository.getInstance().applyAgree(familyId, Collections.singletonList(applications.get(0).getCommentId())));

        Set<Long> members = new HashSet<>();
        for (VisitRecordList.VisitRecord member : AppDriver.get(MainRepository.getInstance().fetchFamilyMembers(familyId, 1, 20, 0)).getVisits()) {
            members.add(member.getUser().getUserId());
        }
        assertEquals(new HashSet<>(Arrays.asList(owner, applicant)), members);
        logout();
    }

    @Test
    public void aUserWhoWasBlockedCannotWriteInThePrivateChat() {
        long sender = login("13900000031");
        logout();
        long blocker = login("13900000032");
        AppDriver.get(RelationApi.addBlock(sender));
        logout();

        login("13900000031");
        AppDriver driver = new AppDriver(null);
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
        assertTrue("the 21 likes have reached the unread badge", AppDriver.until(() ->
                AppDriver.get(InteractiveManager.getInstance().loadUnreadTotalAsync()) == 21));
        AppDriver driver = new AppDriver(null);
        Intent intent = new Intent(AppDriver.app(), MessageInteractionActivity.class);
        MessageInteractionActivity inbox = (MessageInteractionActivity) driver.open(intent);
        assertTrue("the first page lists 20 likes", AppDriver.until(() -> inbox.adapter.getData().size() == 20));
        assertTrue(inbox.adapter.getData().stream().allMatch(event -> event.getUser().getUserId() == liker));
        inbox.loadPage(inbox.nextCursor); // what pulling up runs (autoLoadMore needs a laid-out view)
        assertTrue("pulling up adds the 21st", AppDriver.until(() -> inbox.adapter.getData().size() == 21));

        driver.click(inbox.actionBar.headerImage);
        assertTrue("the clear empties the list", AppDriver.until(() -> inbox.adapter.getData().isEmpty()));
        inbox.finish();
        MessageInteractionActivity reopened = (MessageInteractionActivity) driver.open(intent);
        assertTrue("the reopened inbox has loaded", AppDriver.until(() -> reopened.adapter.getEmptyLayout() != null
                && reopened.adapter.getEmptyLayout().getChildCount() > 0));
        assertTrue("and stays empty", reopened.adapter.getData().isEmpty());
        reopened.finish();
        logout();
    }

    /** A send the IM service refuses for a limit opens that limit's dialog on the screen in front. */
    @Test
    public void sendsRefusedForALimitOpenTheirLimitDialogs() {
        login("13900000051");
        AppDriver driver = new AppDriver(null);
        Activity screen = driver.open(new Intent(AppDriver.app(), MessageInteractionActivity.class));
        V2TIMMessage message = V2TIMManager.getMessageManager().createTextMessage("hi");
        ImLimitDialogs dialogs = ImLimitDialogs.getInstance();
        TUIKit.notifySendFailed(message, 20007, "blocked");
        driver.idle();
        assertFalse(dialogs.greetDialogs.containsKey(screen) || dialogs.videoCallDialogs.containsKey(screen) || dialogs.unreadDialogs.containsKey(screen));
        TUIKit.notifySendFailed(message, 120005, "");
        TUIKit.notifySendFailed(message, 120006, "");
        TUIKit.notifySendFailed(message, -1, "");
        assertTrue("the three limit dialogs show", AppDriver.until(() -> showing(dialogs.greetDialogs.get(screen))
                && showing(dialogs.videoCallDialogs.get(screen)) && showing(dialogs.unreadDialogs.get(screen))));
        screen.finish();
        logout();
    }

    static boolean showing(CommonWhiteDialog dialog) {
        return dialog != null && dialog.isShowing();
    }

    /** The next-unread button of a private chat opens the next conversation with unread messages. */
    @Test
    public void nextUnreadButtonOpensTheOtherUnreadConversation() {
        long reader = login("13900000071");
        logout();
        long first = login("13900000072");
        sendText(reader, "from the first");
        logout();
        long second = login("13900000073");
        sendText(reader, "from the second");
        logout();

        login("13900000071");
        assertTrue("both conversations arrive", AppDriver.until(() -> ConversationManager.getInstance().getUnreadCount() == 2));
        AppDriver driver = new AppDriver(null);
        PrivateChatActivity chat = driver.openChat(first, false);
        driver.click(chat.nextMsgButton);
        assertTrue("the second sender's chat opens", driver.await(() -> driver.current() != chat
                && driver.current() instanceof PrivateChatActivity && ((PrivateChatActivity) driver.current()).userId == second, 10000));
        assertTrue(chat.isFinishing());
        driver.current().finish();
        logout();
    }

    /** The hearts in a private chat's title show the intimacy the pair's messages built. */
    @Test
    public void chatTitleHeartsShowTheIntimacyThePairsMessagesBuilt() {
        long him = AppDriver.login("13900000081", "Him", 1);
        logout();
        long her = login("13900000082");
        sendText(him, "hi");
        sendText(him, "are you there");
        logout();

        AppDriver.login("13900000081", "Him", 1);
        PrivateChatActivity chat = new AppDriver(null).openChat(her, false);
        TextView hearts = chat.chatLayout.getTitleBar().getMiddleGroup().findViewById(R.id.tv_heart);
        assertTrue("the hearts show: " + hearts.getText(), AppDriver.until(() -> "2.0°C".contentEquals(hearts.getText())));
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
        androidx.fragment.app.FragmentActivity host = (androidx.fragment.app.FragmentActivity) driver.open(new Intent(AppDriver.app(), androidx.fragment.app.FragmentActivity.class));
        IntimacyMessageFragment list = IntimacyMessageFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        assertTrue("the row shows", AppDriver.until(() -> list.convListController.getAdapter().getData().stream()
                .anyMatch(row -> row.getSender() != null && row.getSender().getUser().getUserId() == her)));
        RecyclerView rows = list.getView().findViewById(R.id.rv_conversation);
        rows.measure(0, 0);
        rows.layout(0, 0, 720, 1280);
        rows.getChildAt(0).findViewById(R.id.cl_content).performLongClick();
        View popup = shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView();
        driver.click(popup.findViewById(R.id.tv_delete));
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
        assertTrue("the task bar offers the profile task", AppDriver.until(() -> chat.taskLayout.getVisibility() == View.VISIBLE
                && chat.rewardText.getText().toString().contains("Complete your profile")));
        chat.closeTaskButton.performClick();
        assertEquals(View.GONE, chat.taskLayout.getVisibility());
        assertEquals(null, MainRepository.getInstance().getChatTask());
        chat.finish();
        logout();
    }

    /** A conversation from a user without intimacy shows in the greet conversations. */
    @Test
    public void conversationWithoutIntimacyShowsInTheGreetList() {
        long her = login("13900000111");
        logout();
        long him = AppDriver.login("13900000112", "Him", 1);
        sendText(her, "hi there");
        logout();
        synchronized (AppDriver.server.state) {
            AppDriver.server.state.intimacy.remove(Math.min(her, him) + ":" + Math.max(her, him));
        }
        login("13900000111");
        GreetConversationsActivity greets = (GreetConversationsActivity) new AppDriver(null).open(new Intent(AppDriver.app(), GreetConversationsActivity.class));
        RecyclerView rows = greets.findViewById(R.id.rv_conversation);
        assertTrue("the row shows", AppDriver.until(() -> rows.getAdapter().getItemCount() == 1
                && ConversationManager.getInstance().getNormalConversations().get(0).getSender().getUser().getUserId() == him));
        greets.finish();
        logout();
    }
}

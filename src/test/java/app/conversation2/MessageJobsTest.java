package app.conversation2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evdarex.sliao.AppDriver;
import com.evdarex.sliao.ui.message.PrivateChatActivity;
import com.tencent.imsdk.v2.V2TIMManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Map;

import app.common.CacheKeys;
import app.model2.ChatMessage;
import app.model2.CommentList2;
import app.model2.VisitRecordList;
import app.upload.MediaFile;
import app.user.relation.RelationApi;
import app.user2.MainRepository;
import app.user2.LoginManager;

/**
 * Private messages between two users through the app's own IM login, chat screen and
 * conversation list (the IM stand-in relayed by the server stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    @BeforeClass
    public static void server() {
        AppDriver.startServer();
    }

    /** Logs in with an SMS code the way the login screen does; returns the user's id. */
    static long login(String phone) {
        return AppDriver.login(phone, "User " + phone, 0);
    }

    /** Logs out the way the settings screen does. */
    static void logout() {
        AppDriver.get(LoginManager.getInstance().retryLogin());
    }

    @Test
    public void textSentInPrivateChatShowsInTheReceiversConversationListAsUnread() {
        long receiver = login("13900000011");
        logout();
        long sender = login("13900000012");
        assertEquals(CacheKeys.buildUserCode(sender), V2TIMManager.getInstance().getLoginUser());

        AppDriver driver = new AppDriver(null);
        Intent intent = new Intent(AppDriver.app(), PrivateChatActivity.class);
        intent.putExtras(PrivateChatActivity.createBundle(receiver, false));
        PrivateChatActivity chat = (PrivateChatActivity) driver.open(intent);
        chat.chatLayout.getInputLayout().getInputText().setText("hello there");
        driver.click(chat.chatLayout.getInputLayout().sendButton);
        assertTrue("the relay holds the message", AppDriver.until(() -> {
            for (Map<String, Object> message : AppDriver.server.state.imMessages) {
                if (CacheKeys.buildUserCode(receiver).equals(message.get("to"))) {
                    return true;
                }
            }
            return false;
        }));
        chat.finish();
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
        Intent intent = new Intent(AppDriver.app(), PrivateChatActivity.class);
        intent.putExtras(PrivateChatActivity.createBundle(blocker, false));
        PrivateChatActivity chat = (PrivateChatActivity) driver.open(intent);
        assertTrue("the text input is shut", AppDriver.until(() -> !chat.chatLayout.getInputLayout().getInputText().isEnabled()));
        chat.finish();
        logout();
    }
}

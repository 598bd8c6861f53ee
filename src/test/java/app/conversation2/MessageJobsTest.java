package app.conversation2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evdarex.sliao.AppDriver;
import com.evdarex.sliao.ui.message.PrivateChatActivity;
import com.tencent.imsdk.v2.V2TIMManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.concurrent.atomic.AtomicReference;

import app.common.CacheKeys;
import app.error2.CodedException;
import app.http.HttpClientManager;
import app.inject.ServiceLocator;
import app.store.ServerConfigManager;
import com.evdarex.centralhub.services.config.beans.ServerConfigBean;
import config.ConfigProvider;
import app.config.AutoSizeHelper;
import app.model2.ChatMessage;
import app.model2.CommentList2;
import app.model2.VisitRecordList;
import app.upload.MediaFile;
import app.user.relation.RelationApi;
import app.user2.MainRepository;
import app.user2.SelfRepository;
import app.user2.ConfigManager;
import app.user2.LoginManager;
import io.reactivex.Single;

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

    /** Runs the main looper (its clock moving on) until the Single has its value; rethrows its error. */
    static <T> T await(Single<T> single) {
        AtomicReference<Object> result = new AtomicReference<>();
        single.subscribe(result::set, result::set);
        long end = System.currentTimeMillis() + 20000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            AppDriver.sleep(20);
        }
        if (result.get() instanceof Throwable) {
            throw new AssertionError((Throwable) result.get());
        }
        assertNotNull("no answer in time", result.get());
        @SuppressWarnings("unchecked") T value = (T) result.get();
        return value;
    }

    /** Logs in with an SMS code the way the login screen does; returns the user's id. */
    static long login(String phone) {
        AutoSizeHelper.getInstance().setEnabled(true);
        // The splash's start: the server config names the API server, then the configs load.
        HttpClientManager.getInstance().setBaseUrl(ServerConfigManager.getInstance().getServerConfig().getData().getApiServer());
        ServerConfigBean config = await(ConfigManager.getInstance().fetchServerConfig(ServiceLocator.get(ConfigProvider.class)));
        HttpClientManager.getInstance().setBaseUrl(config.getData().getApiServer());
        await(ConfigManager.getInstance().loadAllConfigs());
        await(ConfigManager.getInstance().fetchVerifyCode(phone, null, null));
        try {
            await(LoginManager.getInstance().loginByPhoneCode(phone, AppDriver.server.lastSmsCode(phone)));
        } catch (AssertionError newUser) {
            // A new account has no sex yet (-100): the set-sex screen registers one, then logs in.
            assertEquals(-100, ((CodedException) newUser.getCause()).getCode());
            await(LoginManager.getInstance().loginByPhoneNumber("User " + phone, 0, "", null, null, 946684800000L, null, null, null));
        }
        return SelfRepository.getInstance().getSelfUser().getUserId();
    }

    /** Logs out the way the settings screen does. */
    static void logout() {
        await(LoginManager.getInstance().retryLogin());
    }

    /** Runs the main looper, its clock moving on, until the condition holds or 15 s have passed. */
    static boolean until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            AppDriver.sleep(50);
        }
        return condition.getAsBoolean();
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
        assertTrue("the relay holds the message", until(() -> {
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
        assertTrue("the conversation shows with one unread message", until(() -> {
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
        long familyId = await(MainRepository.getInstance().createFamily("Night Owls", new MediaFile(cover.getPath()))).getId();
        logout();

        long applicant = login("13900000022");
        await(MainRepository.getInstance().fetchFamilyJoinRequests(familyId));
        logout();

        login("13900000021");
        List<CommentList2.Comment> applications = await(MainRepository.getInstance().fetchApplyList(familyId, null, 20)).getComments();
        assertEquals(1, applications.size());
        assertEquals(applicant, applications.get(0).getUser().getUserId());
        await(MainRepository.getInstance().applyAgree(familyId, Collections.singletonList(applications.get(0).getCommentId())));

        Set<Long> members = new HashSet<>();
        for (VisitRecordList.VisitRecord member : await(MainRepository.getInstance().fetchFamilyMembers(familyId, 1, 20, 0)).getVisits()) {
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
        await(RelationApi.addBlock(sender));
        logout();

        login("13900000031");
        AppDriver driver = new AppDriver(null);
        Intent intent = new Intent(AppDriver.app(), PrivateChatActivity.class);
        intent.putExtras(PrivateChatActivity.createBundle(blocker, false));
        PrivateChatActivity chat = (PrivateChatActivity) driver.open(intent);
        assertTrue("the text input is shut", until(() -> !chat.chatLayout.getInputLayout().getInputText().isEnabled()));
        chat.finish();
        logout();
    }
}

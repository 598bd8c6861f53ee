/*
 * Tests that a text sent in the public square travels from one account to another through the test
 * server. The reader logs in first and fetches the square's room id, then the writer logs in,
 * opens the square from the Messages hub and sends a text, which the server state records under
 * group "world". After the writer's screens close, the reader logs in again, opens the square by
 * room id and waits for the text in the chat adapter. Both logins share AppDriver's one static
 * server, so the order of the steps matters.
 */
package app.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evdarex.sliao.AppDriver;
import com.evdarex.sliao.JobsTestBase;
import com.evdarex.sliao.ui.message.ConversationListFragment;
import com.evdarex.sliao.ui.message.square.SquareChatActivity;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.talrivex.TalriVexManager;

import app.user2.LoginManager;

/** The public square (world chat) that every logged-in user joins. */
@RunWith(RobolectricTestRunner.class)
public class SquareJobsTest extends JobsTestBase {

    /**
     * Opens the square directly, skipping the hub, using the room id the driver fetches right here
     * as the activity's arguments.
     */
    static SquareChatActivity openSquare(AppDriver driver) {
        Intent intent = new Intent(AppDriver.app(), SquareChatActivity.class);
        intent.putExtras(SquareChatActivity.newArgs(AppDriver.get(TalriVexManager.getInstance().getTalriVexRoomId())));
        return (SquareChatActivity) driver.open(intent);
    }

    /** A text one user sends in the square (opened from the Messages tab's hub) shows in another user's square. */
    @Test
    public void textSentInTheSquareShowsInAnotherUsersSquare() {
        // The reader goes through login, the room id fetch and retryLogin before the writer logs
        // in on the same driver.
        AppDriver.login("13900000061", "Reader", 1);
        AppDriver.get(TalriVexManager.getInstance().getTalriVexRoomId());
        AppDriver.get(LoginManager.getInstance().retryLogin());
        AppDriver.login("13900000062", "Writer", 0);
        AppDriver driver = new AppDriver(null);
        ConversationListFragment hub = driver.openMessagesTab();
        assertTrue("the square entry shows", hub.squareLayout.isShown());
        driver.click(hub.squareLayout);
        assertTrue("the square opens", driver.await(() -> driver.current() instanceof SquareChatActivity, 10000));
        SquareChatActivity square = (SquareChatActivity) driver.current();
        // The custom row must hold exactly these four labels in this order.
        assertEquals("its input buttons say what they do", java.util.Arrays.asList("Album", "Camera", "Gift", "Emoji"), AppDriver.words(square.chatLayout.getInputLayout().customViewsRow));
        square.chatLayout.getInputLayout().getInputText().setText("hello square");
        driver.click(square.chatLayout.getInputLayout().sendButton);
        // AppDriver.until is used here rather than driver.await, since sending does not start a
        // new activity.
        assertTrue("the relay holds it", AppDriver.until(() -> {
            synchronized (AppDriver.server.state) {
                return AppDriver.server.state.imMessages.stream().anyMatch(m -> "world".equals(m.get("groupId")));
            }
        }));
        // Closing the writer's screens and running retryLogin again ends the writer's part before
        // the reader logs back in.
        square.finish();
        hub.requireActivity().finish();
        AppDriver.get(LoginManager.getInstance().retryLogin());

        AppDriver.login("13900000061", "Reader", 1);
        SquareChatActivity readerSquare = openSquare(driver);
        MessageListAdapter list = (MessageListAdapter) readerSquare.chatLayout.getMessageLayout().getAdapter();
        assertTrue("the reader sees it", AppDriver.until(() -> {
            for (MessageInfo info : list.getData()) {
                if (info.getTimMessage().getTextElem() != null && "hello square".equals(info.getTimMessage().getTextElem().getText())) {
                    return true;
                }
            }
            return false;
        }));
        AppDriver.shows(readerSquare.chatLayout.getMessageLayout(), "hello square");
        // The last child of the message layout is taken as the row of the newest message, whose
        // first child is the sender's name.
        android.view.ViewGroup row = (android.view.ViewGroup) readerSquare.chatLayout.getMessageLayout().getChildAt(list.getItemCount() - 1);
        // 4.5 is the WCAG minimum contrast ratio for normal-size text.
        assertTrue("the sender's name reads on the dark square", "Writer".contentEquals(((android.widget.TextView) row.getChildAt(0)).getText())
                && AppDriver.contrast((android.widget.TextView) row.getChildAt(0)) >= 4.5);
        readerSquare.finish();
    }
}

package com.evdarex.sliao.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evdarex.sliao.AppDriver;
import com.evdarex.sliao.JobsTestBase;
import com.evdarex.sliao.ui.mine.EditInformationActivity;
import com.xiayueapp.love.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import app.model2.MomentContent;
import app.user2.MomentProxy;
import app.user2.SelfRepository;

/** A user's home page and the screens its entries and actions open, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserHomeJobsTest extends JobsTestBase {

    static final String PHONE = "13900000088";

    /** Once per class: starts the app to its login screen, then signs up a woman with an SMS code. */
    @Before
    public void login() {
        AppDriver.signInOnce(PHONE, "Ruby", 0);
    }

    static UserHomeActivity home(AppDriver driver, long userId) {
        return (UserHomeActivity) driver.open(new Intent(AppDriver.app(), UserHomeActivity.class).putExtras(UserHomeActivity.newArguments(userId)));
    }

    /** Clicks the entry on the user's home page and waits for the screen it opens. */
    static <T extends Activity> T entry(AppDriver driver, long userId, int id, Class<T> type) {
        UserHomeActivity home = home(driver, userId);
        driver.click(home.findViewById(id));
        assertTrue(type.getSimpleName(), driver.await(() -> type.isInstance(driver.current()), 10000));
        return type.cast(driver.current());
    }

    /** Base info entry: the user's base information screen shows their nickname and gender. */
    @Test
    public void baseInfoEntryShowsTheUsersInformation() {
        AppDriver driver = new AppDriver(null);
        UserBaseInformationActivity screen = entry(driver, AppDriver.seeded("Lily"), R.id.tv_base_info, UserBaseInformationActivity.class);
        assertTrue(driver.await(() -> "Lily".contentEquals(screen.nicknameView.getText()), 10000));
        assertEquals(screen.getString(R.string.app_common_female), screen.genderView.getText().toString());
    }

    /** Guardians entry: the top guard of the user fills the header, and a woman may guard a man too. */
    @Test
    public void guardiansEntryShowsTheTopGuard() {
        long leo = AppDriver.seeded("Leo");
        synchronized (AppDriver.server.state) {
            AppDriver.server.state.taskDone.put("guard:" + AppDriver.seeded("Lily") + ":" + leo, 600L);
        }
        AppDriver driver = new AppDriver(null);
        UserGuardianActivity screen = entry(driver, leo, R.id.tv_guardian, UserGuardianActivity.class);
        assertTrue(driver.await(() -> "Lily".contentEquals(screen.nameText.getText()), 10000));
        assertEquals(View.VISIBLE, screen.taButton.getVisibility());
    }

    /** Moments entry: the user's moment list shows their moments. */
    @Test
    public void momentsEntryListsTheUsersMoments() {
        String text = "My own moment " + System.nanoTime();
        AppDriver.get(MomentProxy.getInstance().createTextMomentAsync(text));
        AppDriver driver = new AppDriver(null);
        UserDynamicActivity screen = entry(driver, SelfRepository.getInstance().getSelfUser().getUserId(), R.id.tv_dynamic, UserDynamicActivity.class);
        assertTrue(AppDriver.until(() -> {
            for (MomentContent moment : screen.listLoader.adapter.getData()) {
                if (text.equals(moment.getContent().getContent())) {
                    return true;
                }
            }
            return false;
        }));
    }

    /** Medal wall entry: the user's medals are listed. */
    @Test
    public void medalWallEntryListsMedals() {
        AppDriver driver = new AppDriver(null);
        UserMedalWallActivity screen = entry(driver, AppDriver.seeded("Mia"), R.id.tv_medal_wall, UserMedalWallActivity.class);
        assertTrue(driver.await(() -> !screen.adapter.getData().isEmpty(), 10000));
        assertEquals("Newcomer", screen.adapter.getData().get(0).getConfig().getName());
    }

    /** Avatar: the user's album lists their photo; its preview likes it for that user. */
    @Test
    public void avatarOpensTheAlbumWhosePreviewLikesAPhoto() {
        long mia = AppDriver.seeded("Mia");
        String url = "upload/mia-" + System.nanoTime() + ".jpg";
        synchronized (AppDriver.server.state) {
            AppDriver.server.state.photos.computeIfAbsent(mia, k -> new java.util.ArrayList<>()).add(
                    server.State.map("photoId", 7001L, "id", 7001L, "url", url, "state", 2, "time", System.currentTimeMillis()));
        }
        AppDriver driver = new AppDriver(null);
        UserAlbumEditActivity album = entry(driver, mia, R.id.iv_avatar, UserAlbumEditActivity.class);
        assertTrue("photo listed", driver.await(() -> album.adapter.getData().size() == 1, 10000));
        assertEquals(View.GONE, album.confirmButton.getVisibility());
        album.albumRecycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        album.albumRecycler.layout(0, 0, 1080, 2000);
        driver.click(album.albumRecycler.getLayoutManager().findViewByPosition(0));
        assertTrue("preview", driver.await(() -> driver.current() instanceof CustomGPreviewActivity, 10000));
        CustomGPreviewActivity preview = (CustomGPreviewActivity) driver.current();
        driver.click(preview.likesText);
        assertTrue("liked", driver.await(() -> {
            synchronized (AppDriver.server.state) {
                return AppDriver.server.state.hallLikes.stream().anyMatch(like -> like.get("to").equals(mia) && String.valueOf(like.get("url")).endsWith(url));
            }
        }, 10000));
    }

    /** Chat and gift actions open the private chat with that user, the gift one with its gift panel. */
    @Test
    public void chatAndGiftOpenThePrivateChat() {
        AppDriver driver = new AppDriver(null);
        long lily = AppDriver.seeded("Lily");
        UserHomeActivity home = home(driver, lily);
        driver.click(home.findViewById(R.id.tv_chat));
        Intent chat = shadowOf(AppDriver.app()).getNextStartedActivity();
        driver.click(home.findViewById(R.id.tv_gift));
        Intent gift = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(chat.getComponent(), gift.getComponent());
        assertTrue(chat.getComponent().getClassName(), chat.getComponent().getClassName().contains("PrivateChat"));
        assertTrue(String.valueOf(chat.getExtras()), chat.getExtras().toString().contains(String.valueOf(lily)));
        assertTrue(String.valueOf(gift.getExtras()), gift.getExtras().toString().contains("true"));
    }

    /** Video call action: the server holds a call order from me to that user. */
    @Test
    public void videoCallActionOrdersACall() {
        shadowOf(AppDriver.app()).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppDriver driver = new AppDriver(null);
        long leo = AppDriver.seeded("Leo");
        long self = SelfRepository.getInstance().getSelfUser().getUserId();
        driver.click(home(driver, leo).findViewById(R.id.tv_video_call));
        assertTrue("call ordered", driver.await(() -> {
            synchronized (AppDriver.server.state) {
                for (Map<String, Object> call : AppDriver.server.state.calls.values()) {
                    if (call.get("from").equals(self) && call.get("to").equals(leo)) {
                        return true;
                    }
                }
                return false;
            }
        }, 10000));
    }

    /** Personal video: without real-person certification the row offers the certification, never the upload. */
    @Test
    public void personalVideoUploadStaysShutWithoutRealPersonCertification() {
        AppDriver driver = new AppDriver(null);
        EditInformationActivity edit = (EditInformationActivity) driver.open(new Intent(AppDriver.app(), EditInformationActivity.class));
        View video = edit.findViewById(R.id.cl_personality_video);
        assertTrue("video row", driver.await(() -> video.getVisibility() == View.VISIBLE && edit.findViewById(R.id.ccv_video_cover).getVisibility() == View.GONE, 10000));
        driver.click(video);
        assertTrue("certification offered", driver.await(() -> driver.dialog() instanceof com.evdarex.sliao.ui.widget.CommonWhiteDialog && driver.dialog().isShowing(), 5000));
        driver.click(((com.evdarex.sliao.ui.widget.CommonWhiteDialog) driver.dialog()).confirmButton);
        Intent next = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(com.evdarex.sliao.ui.mine.MyRealAuthenticationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(shadowOf(AppDriver.app()).getNextStartedActivity() == null);
    }

    /** Own page: only the edit button shows; an edit answered "userEdit" reloads the header. */
    @Test
    public void ownPageEditOpensEditInformationAndReloadsTheHeader() {
        AppDriver driver = new AppDriver(null);
        long self = SelfRepository.getInstance().getSelfUser().getUserId();
        UserHomeActivity home = home(driver, self);
        assertEquals(View.GONE, home.bottomLayout.getVisibility());
        driver.click(home.editView);
        Intent edit = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(EditInformationActivity.class.getName(), edit.getComponent().getClassName());
        synchronized (AppDriver.server.state) {
            AppDriver.server.state.user(self).put("nickName", "Ruby Rose");
        }
        shadowOf(home).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("userEdit", true));
        assertTrue(driver.await(() -> "Ruby Rose".contentEquals(home.nicknameView.getText()), 10000));
    }
}

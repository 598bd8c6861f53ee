/*
 * Robolectric tests that drive the app's upload paths and check the in-process test server
 * (AppDriver.server) afterwards: a moment with a picked PNG, album photos that are then reordered
 * and deleted by dragging, an album refresh, and a recorded voice signature. Each test calls
 * login() first, which fills the static selfId that the assertions and openAlbum read. Checks run
 * under a lock on the server's state and compare it with what the app sent. Uploaded bytes are
 * read back through fetch, which builds the URL the same way the app does. localFile, openAlbum
 * and drag are shared steps that the tests compose.
 */
package app.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdarex.datacenter.http.modules.business.moliao.user.photo.beans.ListBean;
import com.evdarex.sliao.AppDriver;
import com.evdarex.sliao.JobsTestBase;
import com.evdarex.sliao.ui.dynamic.DynamicReleaseActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.evdarex.sliao.ui.mine.EditInformationActivity;
import com.evdarex.sliao.ui.mine.VoiceIdentifyActivity;
import com.evdarex.sliao.ui.mine.VoiceSubmitActivity;
import com.evdarex.sliao.ui.user.UserAlbumEditActivity;
import com.xiayueapp.love.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.user2.ConfigManager;
import app.user2.SelfRepository;
import record.VoiceRecorder;
import util.CommonUtil;

/**
 * Upload jobs: a moment with an image, an album photo and a voice signature go through the
 * app's upload path (upload URL, PUT, then the create/report call with the file's address).
 */
@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest extends JobsTestBase {

    static final String PHONE = "13900000041";
    /**
     * Stays 0 until login() runs, so every test and helper that reads it needs login() first.
     */
    static long selfId;

    /** Logs the test user in once per JVM through the splash's config load and the SMS-code login. */
    static void login() {
        selfId = AppDriver.loginOnce(PHONE, "Ben", 1);
    }

    /** A local file in the app's cache dir, as the picker/recorder leaves it. */
    static File localFile(String name, byte[] data) throws Exception {
        // The file lives in the app's cache dir; FileOutputStream truncates any earlier file of
        // the same name, so a rerun leaves exactly the new bytes.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /** Fetches an uploaded file's key from the file server, as the app joins key and server. */
    static byte[] fetch(String key) throws Exception {
        // Keys are relative (for example "upload/…"); the message shows the bad key when the check
        // fails.
        assertTrue(key, key.startsWith("upload/"));
        String url = CommonUtil.joinUrl(ConfigManager.getInstance().getCachedApiConfig().getFileServerUrl(), key);
        // Confirms joinUrl put the key under the test server's /files/ path, so the bytes below
        // come from the server and not from elsewhere.
        assertTrue(url, url.startsWith(AppDriver.server.url() + "/files/"));
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The release screen: a photo picked from the album is uploaded with its size, and the moment holds its address. */
    @Test
    public void publishImageMomentUploadsTheFileAndListsItsUrl() throws Exception {
        login();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The 640×480 size written here is what the width and height assertions at the end expect
        // the app to read from the file.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(640, 480, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] data = png.toByteArray();
        File file = localFile("moment.png", data);
        // Granted before the screen opens so permission checks on the album path pass under
        // Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppDriver driver = new AppDriver(null);
        DynamicReleaseActivity release = (DynamicReleaseActivity) driver.open(new Intent(AppDriver.app(), DynamicReleaseActivity.class));
        driver.click(release.albumButton);
        driver.click(driver.dialog().findViewById(R.id.tv_album));
        // The picker activity never runs; its start intent is captured so a result can be fed back
        // below as if the user chose the file.
        Intent picker = shadowOf(release).getNextStartedActivityForResult().intent;
        LocalMedia photo = new LocalMedia();
        photo.setPath(file.getPath());
        // Path and real path both point at the local file, so either one the app reads finds the
        // PNG.
        photo.setRealPath(file.getPath());
        photo.setMimeType("image/png");
        shadowOf(release).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(photo))));
        // Lets the picked-photo result be handled on the main looper before the text is typed and
        // Release is tapped.
        driver.idle();
        release.inputText.setText("sunset");
        driver.click(release.releaseButton);
        // The release screen finishing within 10 s is taken as the publish having completed.
        assertTrue("published", driver.await(release::isFinishing, 10000));
        Map<?, ?> image = null;
        // The server's threads write this state, so it is read under its lock; the loop keeps the
        // last matching moment.
        synchronized (AppDriver.server.state) {
            for (Map<String, Object> moment : AppDriver.server.state.moments) {
                if ("sunset".equals(moment.get("content")) && Long.valueOf(selfId).equals(moment.get("userId"))) {
                    image = (Map<?, ?>) ((List<?>) moment.get("images")).get(0);
                }
            }
        }
        assertNotNull("moment not created", image);
        assertEquals(640, ((Number) image.get("width")).intValue());
        assertEquals(480, ((Number) image.get("height")).intValue());
        // The moment's url is the relative key, so fetch both checks its "upload/" form and
        // compares the stored bytes.
        assertArrayEquals(data, fetch((String) image.get("url")));
    }

    /** Album photos upload; on one's album screen a photo dragged onto another keeps its new place, and one dragged onto the bin is deleted at the server. */
    @Test
    public void albumPhotoUploadShowsInAlbumList() throws Exception {
        login();
        byte[] data = "album-photo-bytes".getBytes("UTF-8");
        File file = localFile("album.jpg", data);
        // Uploaded twice so the album holds at least two photos, which gives the drag cells at
        // positions 1 and 2 after the add cell.
        AppDriver.get(SelfRepository.getInstance().uploadPhotos(Collections.singletonList(new MediaFile(file.getPath())), null));
        AppDriver.get(SelfRepository.getInstance().uploadPhotos(Collections.singletonList(new MediaFile(file.getPath())), null));
        ListBean list = AppDriver.get(SelfRepository.getInstance().fetchPhotoList(1, 20, selfId));
        // The fetched bytes of the last listed photo must equal what was uploaded.
        String url = list.getPhotos().get(list.getPhotos().size() - 1).getUrl();
        assertArrayEquals(data, fetch(url));

        AppDriver driver = new AppDriver(null);
        UserAlbumEditActivity moving = openAlbum(driver, list.getPhotos().size());
        assertEquals("Add photos", AppDriver.word(moving.confirmButton));
        long moved = moving.adapter.getItem(2).getId();
        View first = moving.albumRecycler.getLayoutManager().findViewByPosition(1);
        // Targets the centre of the first photo's cell; getLeft/getTop are in the list's own
        // coordinates, matching the frame drag works in.
        drag(moving.albumRecycler, moving.albumRecycler.getLayoutManager().findViewByPosition(2), first.getLeft() + first.getWidth() / 2f, first.getTop() + first.getHeight() / 2f);
        assertEquals("the screen shows it first", moved, moving.adapter.getItem(1).getId());
        assertTrue("the server holds it first", driver.await(() -> {
            synchronized (AppDriver.server.state) {
                // Server index 0 matches screen position 1, because position 0 on the screen is
                // the add cell.
                return AppDriver.server.state.photos.get(selfId).get(0).get("photoId").equals(moved);
            }
        }, 10000));
        // Reopened so the order is read from a fresh load and not from the previous screen's
        // adapter.
        UserAlbumEditActivity album = openAlbum(driver, list.getPhotos().size());
        assertEquals("the reopened album holds it first", moved, album.adapter.getItem(1).getId());
        assertEquals("no Delete on the cells", View.GONE, album.albumRecycler.getLayoutManager().findViewByPosition(1).findViewById(R.id.iv_del).getVisibility());
        long deleted = album.adapter.getItem(1).getId();
        int[] listAt = new int[2], binAt = new int[2];
        // Both locations are in window coordinates; their difference turns the bin's centre into
        // the list's coordinates that drag expects.
        album.albumRecycler.getLocationInWindow(listAt);
        album.deleteView.getLocationInWindow(binAt);
        drag(album.albumRecycler, album.albumRecycler.getLayoutManager().findViewByPosition(1),
                binAt[0] - listAt[0] + album.deleteView.getWidth() / 2f, binAt[1] - listAt[1] + album.deleteView.getHeight() / 2f);
        assertTrue("deleted at the server", driver.await(() -> {
            synchronized (AppDriver.server.state) {
                // Besides the deleted id being gone, the count must drop by exactly one from the
                // size listed after the two uploads; the earlier reorder leaves the count
                // unchanged.
                return AppDriver.server.state.photos.get(selfId).stream().noneMatch(photo -> photo.get("photoId").equals(deleted))
                        && AppDriver.server.state.photos.get(selfId).size() == list.getPhotos().size() - 1;
            }
        }, 10000));
    }

    /** A pull on one's album screen shows a cell for the photo uploaded meanwhile. */
    @Test
    public void albumRefreshShowsANewPhoto() throws Exception {
        login();
        File file = localFile("refresh.jpg", "refresh-photo-bytes".getBytes("UTF-8"));
        // Counted before the screen opens, because openAlbum waits for exactly this many photos
        // plus the add cell.
        int photos = AppDriver.get(SelfRepository.getInstance().fetchPhotoList(1, 20, selfId)).getPhotos().size();
        AppDriver driver = new AppDriver(null);
        UserAlbumEditActivity album = openAlbum(driver, photos);
        // Uploaded after the screen loaded, so only the refresh can bring it in.
        AppDriver.get(SelfRepository.getInstance().uploadPhotos(Collections.singletonList(new MediaFile(file.getPath())), null));
        album.refreshLayout.autoRefresh();
        // Child views are the add cell, the old photos and the new one, which gives photos + 2.
        assertTrue("a cell for each photo after the add cell", driver.await(() -> album.albumRecycler.getChildCount() == photos + 2, 10000));
    }

    /** One's album screen, laid out, once it lists the photos after its add cell. */
    static UserAlbumEditActivity openAlbum(AppDriver driver, int photos) {
        UserAlbumEditActivity album = (UserAlbumEditActivity) driver.open(new Intent(AppDriver.app(), UserAlbumEditActivity.class)
                .putExtras(UserAlbumEditActivity.createArguments(selfId, false)));
        // The adapter data holds one entry more than the photos, the add cell.
        assertTrue("photos listed after the add cell", driver.await(() -> album.adapter.getData().size() == photos + 1, 10000));
        View root = album.getWindow().getDecorView();
        // Forces a measure and layout pass at the window's current size so findViewByPosition and
        // cell bounds hold values when drag reads them.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        return album;
    }

    /** A long press picks the cell up; the finger moves it to the point of the list and lets go. */
    static void drag(RecyclerView cells, View cell, float toX, float toY) {
        // Starts from the cell's centre in the list's coordinates.
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        cells.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves the main looper past the long-press timeout, with 200 ms to spare, so the long
        // press fires and picks the cell up before any move.
        ShadowLooper.idleMainLooper(android.view.ViewConfiguration.getLongPressTimeout() + 200, TimeUnit.MILLISECONDS);
        Bitmap frame = Bitmap.createBitmap(cells.getWidth(), cells.getHeight(), Bitmap.Config.ARGB_8888);
        // Five moves, each a fifth of the way; for example, from x=100 to 300, step 3 sends x =
        // 100 + 200·3/5 = 220.
        for (int step = 1; step <= 5; step++) {
            cells.dispatchTouchEvent(MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + (toX - x) * step / 5, y + (toY - y) * step / 5, 0));
            // Draws the list after each move, as a frame would between touch events.
            cells.draw(new Canvas(frame));
        }
        // Lifting at the target ends the drag there.
        cells.dispatchTouchEvent(MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** Voice signature: an 8 s take on the recording screen is submitted with its file and length, which the edit row shows. */
    @Test
    public void voiceSignatureIsSavedOnTheUserWithItsLength() throws Exception {
        login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppDriver driver = new AppDriver(null);
        VoiceIdentifyActivity recorder = (VoiceIdentifyActivity) driver.open(new Intent(AppDriver.app(), VoiceIdentifyActivity.class));
        // The first tap starts the recording; the second tap, after the wait, stops it and leads
        // to the submit screen.
        driver.click(recorder.recordText);
        assertTrue("recording", recorder.recording);
        // What the microphone records into the recorder's file.
        byte[] data = "voice-signature-bytes".getBytes("UTF-8");
        Files.write(VoiceRecorder.getInstance().file.toPath(), data);
        // Eight seconds of speaking (the record button takes one tap a second).
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        AppDriver.sleep(1100);
        driver.click(recorder.recordText);
        assertTrue("submit screen", driver.await(() -> driver.current() instanceof VoiceSubmitActivity, 5000));
        driver.click(driver.current().findViewById(R.id.btn_submit));
        assertTrue("saved", AppDriver.until(() -> {
            synchronized (AppDriver.server.state) {
                Map<?, ?> voice = (Map<?, ?>) AppDriver.server.state.users.get(selfId).get("voice");
                // The duration is in milliseconds: the 8 s take is stored as 8000.
                return voice != null && Long.valueOf(8000).equals(voice.get("duration"));
            }
        }));
        Object url;
        synchronized (AppDriver.server.state) {
            url = ((Map<?, ?>) AppDriver.server.state.users.get(selfId).get("voice")).get("url");
        }
        // The stored url is a relative key; its bytes must be the ones written into the recorder's
        // file.
        assertArrayEquals(data, fetch((String) url));
        EditInformationActivity edit = (EditInformationActivity) driver.open(new Intent(AppDriver.app(), EditInformationActivity.class));
        // The edit row shows the 8000 ms duration as minutes:seconds, "0:08".
        assertTrue("edit row", driver.await(() -> "0:08".contentEquals(((TextView) edit.findViewById(R.id.tv_voice_identify)).getText()), 10000));
    }
}

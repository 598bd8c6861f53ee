package app.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evdarex.datacenter.http.modules.business.moliao.user.photo.beans.ListBean;
import com.evdarex.sliao.AppDriver;
import com.evdarex.sliao.JobsTestBase;
import com.evdarex.sliao.ui.dynamic.DynamicReleaseActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.xiayueapp.love.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.user2.ConfigManager;
import app.user2.SelfRepository;
import app.user2.ShopManager;
import util.CommonUtil;

/**
 * Upload jobs: a moment with an image, an album photo and a voice signature go through the
 * app's upload path (upload URL, PUT, then the create/report call with the file's address).
 */
@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest extends JobsTestBase {

    static final String PHONE = "13900000041";
    static long selfId;

    /** Logs the test user in once per JVM through the splash's config load and the SMS-code login. */
    static void login() {
        selfId = AppDriver.loginOnce(PHONE, "Ben", 1);
    }

    /** A local file in the app's cache dir, as the picker/recorder leaves it. */
    static File localFile(String name, byte[] data) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /** Fetches an uploaded file's key from the file server, as the app joins key and server. */
    static byte[] fetch(String key) throws Exception {
        assertTrue(key, key.startsWith("upload/"));
        String url = CommonUtil.joinUrl(ConfigManager.getInstance().getCachedApiConfig().getFileServerUrl(), key);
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
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(640, 480, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] data = png.toByteArray();
        File file = localFile("moment.png", data);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppDriver driver = new AppDriver(null);
        DynamicReleaseActivity release = (DynamicReleaseActivity) driver.open(new Intent(AppDriver.app(), DynamicReleaseActivity.class));
        driver.click(release.albumButton);
        driver.click(driver.dialog().findViewById(R.id.tv_album));
        Intent picker = shadowOf(release).getNextStartedActivityForResult().intent;
        LocalMedia photo = new LocalMedia();
        photo.setPath(file.getPath());
        photo.setRealPath(file.getPath());
        photo.setMimeType("image/png");
        shadowOf(release).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(photo))));
        driver.idle();
        release.inputText.setText("sunset");
        driver.click(release.releaseButton);
        assertTrue("published", driver.await(release::isFinishing, 10000));
        Map<?, ?> image = null;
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
        assertArrayEquals(data, fetch((String) image.get("url")));
    }

    @Test
    public void albumPhotoUploadShowsInAlbumList() throws Exception {
        login();
        byte[] data = "album-photo-bytes".getBytes("UTF-8");
        File file = localFile("album.jpg", data);
        AppDriver.get(SelfRepository.getInstance().uploadPhotos(Collections.singletonList(new MediaFile(file.getPath())), null));
        ListBean list = AppDriver.get(SelfRepository.getInstance().fetchPhotoList(1, 20, selfId));
        String url = list.getPhotos().get(list.getPhotos().size() - 1).getUrl();
        assertArrayEquals(data, fetch(url));
    }

    @Test
    public void voiceSignatureIsSavedOnTheUser() throws Exception {
        login();
        byte[] data = "voice-signature-bytes".getBytes("UTF-8");
        File file = localFile("voice.aac", data);
        AppDriver.get(ShopManager.getInstance().getReports(new MediaFile(file.getPath()), selfId));
        Object url;
        synchronized (AppDriver.server.state) {
            Map<?, ?> voice = (Map<?, ?>) AppDriver.server.state.users.get(selfId).get("voice");
            assertNotNull("no voice on the user", voice);
            url = voice.get("url");
        }
        assertArrayEquals(data, fetch((String) url));
    }
}

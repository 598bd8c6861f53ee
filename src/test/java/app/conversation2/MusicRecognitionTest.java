/*
 * Writes two recordings into the app's cache directory, one downloaded from the test server and
 * one made of plain text bytes, then checks that the recognizer accepts the first and rejects the
 * second under the same title.
 */
package app.conversation2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evdarex.sliao.AppDriver;
import com.evdarex.sliao.JobsTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** Music recognition: a sung round's recording is sent to the recognition host, whose answer the listeners get. */
@RunWith(RobolectricTestRunner.class)
public class MusicRecognitionTest extends JobsTestBase {

    @Test
    public void aKnownRecordingIsRecognizedAndAnUnknownOneIsNot() throws Exception {
        AppDriver.reachLoginOnce();
        File known = new File(RuntimeEnvironment.getApplication().getCacheDir(), "known.aac");
        // The known clip is copied from the test server's own music file, so its bytes are exactly
        // the ones that server serves.
        try (InputStream in = new URL(AppDriver.server.url() + "/files/music/moon-river.aac").openStream()) {
            Files.write(known.toPath(), in.readAllBytes());
        }
        File unknown = new File(RuntimeEnvironment.getApplication().getCacheDir(), "unknown.aac");
        // The unknown clip is just text saved under an audio file name.
        Files.write(unknown.toPath(), "ADTS a song nobody knows".getBytes("UTF-8"));
        // Both calls pass the same title, so only the recording's bytes differ between the two
        // checks.
        assertTrue("the known recording", AppDriver.get(MusicRecognizer.getInstance().recognize(known.getPath(), "Moon River")));
        assertFalse("the unknown one", AppDriver.get(MusicRecognizer.getInstance().recognize(unknown.getPath(), "Moon River")));
    }
}

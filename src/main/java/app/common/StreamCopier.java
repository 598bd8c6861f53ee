package app.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a stream into another. The input is closed at the end; the output stays open for its
 * owner to close.
 */
public final class StreamCopier {

    private StreamCopier() {
    }

    /**
     * True when every byte was copied, false on a read or write error.
     */
    public static boolean copy(OutputStream output, InputStream input) {
        byte[] buffer = new byte[8192];
        try (InputStream in = input) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            output.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}

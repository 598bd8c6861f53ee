package app.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tells a media file's type from its first bytes, so a file with a wrong or missing extension
 * still gets the right one; other files keep the extension of their path.
 */
public final class FileTypeUtils {

    private FileTypeUtils() {
    }

    /**
     * A file type, named by its usual extension ("" when unknown).
     */
    public static class FileType {
        public final String extension;

        public FileType(String extension) {
            this.extension = extension;
        }

        public String getExtension() {
            return extension;
        }
    }

    public static FileType getFileType(String path) {
        byte[] head = new byte[12];
        int read;
        try (InputStream in = new FileInputStream(path)) {
            read = in.read(head);
        } catch (IOException e) {
            read = -1;
        }
        if (read >= 12) {
            String ascii = new String(head, 0, 12, java.nio.charset.StandardCharsets.ISO_8859_1);
            if ((head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8) {
                return new FileType("jpg");
            } else if (ascii.startsWith("\u0089PNG")) {
                return new FileType("png");
            } else if (ascii.startsWith("GIF8")) {
                return new FileType("gif");
            } else if (ascii.startsWith("RIFF") && ascii.endsWith("WEBP")) {
                return new FileType("webp");
            } else if (ascii.startsWith("RIFF") && ascii.substring(8).equals("WAVE")) {
                return new FileType("wav");
            } else if (ascii.startsWith("ftyp", 4)) {
                return new FileType(ascii.startsWith("M4A", 8) ? "m4a" : "mp4");
            } else if (ascii.startsWith("ID3")) {
                return new FileType("mp3");
            } else if (ascii.startsWith("#!AMR")) {
                return new FileType("amr");
            }
        }
        return new FileType(FileUtils.getFileExtension(path));
    }
}

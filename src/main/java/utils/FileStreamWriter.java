package utils;

import com.blankj.utilcode.util.FileIOUtils;

import java.io.File;
import java.io.InputStream;

/**
 * Reads files into memory and writes streams into files.
 */
public final class FileStreamWriter {

    private FileStreamWriter() {
    }

    /** The file's bytes, or null when it cannot be read. */
    public static byte[] readBytes(String path) {
        return FileIOUtils.readFile2BytesByStream(path);
    }

    /** The file's text in UTF-8, or null when it cannot be read. */
    public static String readFile(String path) {
        return FileIOUtils.readFile2String(path);
    }

    /** Same as {@link #readFile(String)}. */
    public static String readText(String path) {
        return readFile(path);
    }

    /** Writes the whole stream into the file, creating it; false when the write fails. */
    public static boolean writeStream(File file, InputStream stream) {
        return FileIOUtils.writeFileFromIS(file, stream);
    }
}

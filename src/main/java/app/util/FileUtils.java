package app.util;

import java.io.File;

/**
 * File and path helpers on top of utilcode's FileUtils, with sizes as numbers of bytes.
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static File getFile(String path) {
        return com.blankj.utilcode.util.FileUtils.getFileByPath(path);
    }

    public static File getFileByPath(String path) {
        return com.blankj.utilcode.util.FileUtils.getFileByPath(path);
    }

    /**
     * The name after the last separator, extension included.
     */
    public static String getFileName(String path) {
        return com.blankj.utilcode.util.FileUtils.getFileName(path);
    }

    public static String getFileNameWithoutExtension(String path) {
        return com.blankj.utilcode.util.FileUtils.getFileNameNoExtension(path);
    }

    /**
     * The extension without its dot, or "" when there is none.
     */
    public static String getFileExtension(String path) {
        return com.blankj.utilcode.util.FileUtils.getFileExtension(path);
    }

    /**
     * The directory part of the path, ending with a separator.
     */
    public static String getDirByPath(String path) {
        return com.blankj.utilcode.util.FileUtils.getDirName(path);
    }

    /**
     * The directory that holds the file, without a trailing separator.
     */
    public static String getParentDir(String path) {
        File parent = new File(path).getParentFile();
        return parent == null ? "" : parent.getPath();
    }

    public static boolean createOrExistsDir(String dirPath) {
        return com.blankj.utilcode.util.FileUtils.createOrExistsDir(dirPath);
    }

    /**
     * Deletes a file or a whole directory; true when nothing is left.
     */
    public static boolean delete(String path) {
        return com.blankj.utilcode.util.FileUtils.delete(path);
    }

    public static boolean delete(File file) {
        return com.blankj.utilcode.util.FileUtils.delete(file);
    }

    public static boolean deleteFile(String path) {
        return delete(path);
    }

    public static boolean rename(File file, String newName) {
        return com.blankj.utilcode.util.FileUtils.rename(file, newName);
    }

    /**
     * Bytes of a file, or of everything under a directory; -1 when it doesn't exist.
     */
    public static long getLength(String path) {
        return com.blankj.utilcode.util.FileUtils.getLength(path);
    }

    public static long getFileSize(String path) {
        return getLength(path);
    }

    public static long getSize(String path) {
        return getLength(path);
    }

    public static long getSize(File file) {
        return com.blankj.utilcode.util.FileUtils.getLength(file);
    }
}

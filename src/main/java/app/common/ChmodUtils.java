/*
 * Starts a chmod process for the path; true only means it launched, since the exit status isn't
 * awaited, and IOException yields false.
 */
package app.common;

import java.io.IOException;

public class ChmodUtils {
    public static boolean chmod(int permission, String path) {
        // 以参数数组执行，路径不会被拆分成多个参数
        String[] command = {"chmod", String.valueOf(permission), path};
        Runtime runtime = Runtime.getRuntime();
        try {
            runtime.exec(command);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}

/*
 * Static logging facade in which each method makes one BuglyLog call at the matching level,
 * verbose, debug, info, warn, error or error with a throwable. Tag and message pass through
 * unchanged, with no formatting or filtering added here.
 */
package app.log;

import com.tencent.bugly.crashreport.BuglyLog;

/**
 * 日志打印类
 */
public class AppLog {

    /**
     * 打印info级别日志
     */
    public static void info(String tag, String msg) {
        BuglyLog.i(tag, msg);
    }

    /**
     * 打印debug级别日志
     */
    public static void debug(String tag, String msg) {
        BuglyLog.d(tag, msg);
    }

    /**
     * 打印错误信息
     */
    public static void error(String tag, String msg) {
        BuglyLog.e(tag, msg);
    }

    /**
     * 打印带有异常的错误信息
     */
    public static void errorWithThrowable(String tag, String msg, Throwable e) {
        BuglyLog.e(tag, msg, e);
    }

    /**
     * 打印细节详情
     */
    public static void verbose(String tag, String msg) {
        BuglyLog.v(tag, msg);
    }

    /**
     * 打印警告信息
     */
    public static void warn(String tag, String msg) {
        BuglyLog.w(tag, msg);
    }
}

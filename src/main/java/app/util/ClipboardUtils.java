/*
 * Copies text to the system clipboard as a plain-text clip labeled "text", replacing the current
 * primary clip.
 */
package app.util;

import android.content.ClipData;
import android.content.ClipboardManager;

import com.blankj.utilcode.util.Utils;

public final class ClipboardUtils {
    public static void copyText(CharSequence text) {
        ((ClipboardManager) Utils.getApp().getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("text", text));
    }
}

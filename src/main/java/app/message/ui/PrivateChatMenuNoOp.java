/*
 * Empty static body that accepts a ChatSettingCallback; calling backgroundChanged has no effect.
 */
package app.message.ui;

import com.evdarex.sliao.ui.message.PrivateChatActivity;

public final class PrivateChatMenuNoOp {
    public static void backgroundChanged(PrivateChatActivity.ChatSettingCallback chatSettingCallback) {
    }
}

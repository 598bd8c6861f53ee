/*
 * Lets an implementation be bound either to a Fragment or to a Context.
 */
package app.imagecontrol;

import android.content.Context;

import androidx.fragment.app.Fragment;

public interface ImageLifecycle {
    void bindFragment(Fragment fragment);
    void bindContext(Context context);
}

/*
 * Plays an effect by showing a HeartbeatEffectDialog for the given effect id, holding it until it
 * ends or stop is called. When the dialog reports it is done, it is dismissed and the caller's
 * runnable runs; stop dismisses it without running the runnable.
 */
package app.effect;

import android.app.Activity;

import androidx.appcompat.app.AppCompatDialog;

import com.evdarex.sliao.manager.effect.EffectSubmitter;
import com.evdarex.sliao.manager.effect.player.HeartbeatEffectDialog;

public class EffectDialogController implements EffectSubmitter.EffectPlayer
{

    public final String effectId;
    public HeartbeatEffectDialog dialog;

    public EffectDialogController(String effectId)
    {
        this.effectId = effectId;
    }

    @Override
    public void play(Activity activity, Runnable runnable)
    {
        dialog = new HeartbeatEffectDialog(activity, effectId, () -> dismissAndRun(runnable));
        dialog.show();
    }

    /**
     * Reading dialog once and nulling it lets this run at most once per play; after stop, a late
     * completion finds null and the runnable is skipped.
     */
    private void dismissAndRun(Runnable runnable)
    {
        AppCompatDialog current = dialog;
        if (current != null)
        {
            current.dismiss();
            dialog = null;
            runnable.run();
        }
    }

    @Override
    public void stop()
    {
        AppCompatDialog current = dialog;
        if (current != null)
        {
            current.dismiss();
            dialog = null;
        }
    }
}

/*
 * Turns a player factory into a scheduler task. The player is built only when the scheduler starts
 * the task. The caller's listener runs when the player finishes, or when the task is cancelled,
 * whether or not it had started.
 */
package com.evdarex.sliao.manager.effect;

import android.app.Activity;

public class EffectSubmitter {
    public interface EffectProvider {
        EffectPlayer createPlayer();
    }

    public interface EffectPlayer {
        void play(Activity host, Runnable onFinished);

        void stop();
    }

    public static EffectSubmitter instance;

    public static EffectSubmitter getInstance() {
        if (instance == null) {
            instance = new EffectSubmitter();
        }
        return instance;
    }

    public long submit(EffectProvider effectProvider, Runnable listener) {
        return EffectScheduler.getInstance().submit(new EffectScheduler.EffectTask() {
            public EffectPlayer player;

            @Override
            public void start(Activity host, Runnable onFinished) {
                // A fresh player is made on each start, so nothing is built for effects that are
                // dropped before they begin.
                player = effectProvider.createPlayer();
                player.play(host, () -> {
                    player = null;

                    if (listener != null) {
                        // The caller's listener runs before the scheduler is told, so it hears of
                        // completion before the next effect starts.
                        listener.run();
                    }
                    onFinished.run();
                });
            }

            @Override
            public void cancel() {
                // A task dropped before it started has no player to stop.
                if (player != null) {
                    player.stop();
                }
                player = null;

                if (listener != null) {
                    listener.run();
                }
            }
        });
    }
}

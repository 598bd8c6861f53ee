/*
 * Plays submitted effects one at a time on the current top activity. submit gives each task an
 * increasing id and appends it to a first-in, first-out queue. playNext starts the head only when
 * no effect is current. Each effect's finish callback clears currentEffect and calls playNext
 * again, so effects chain. While an effect plays, the scheduler observes the host's lifecycle, and
 * ON_PAUSE cancels the current effect and moves the queue on. All state lives in a lazily created
 * singleton.
 */
package com.evdarex.sliao.manager.effect;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.ActivityUtils;

import java.util.LinkedList;
import java.util.List;

public class EffectScheduler implements LifecycleEventObserver {
    /**
     * For each task, the scheduler calls either start or cancel. start must run onFinished when
     * the effect ends. cancel is called when the task is dropped before starting, or when the host
     * pauses mid-play.
     */
    public interface EffectTask {
        void start(Activity host, Runnable onFinished);

        void cancel();
    }

    public static EffectScheduler instance;

    public final List<QueuedEffect> queue = new LinkedList<>();
    public QueuedEffect currentEffect;
    /**
     * Ids start at 1 and increase by one with each submit.
     */
    public long nextId = 1L;

    public static EffectScheduler getInstance() {
        if (instance == null) {
            instance = new EffectScheduler();
        }
        return instance;
    }

    private EffectScheduler() {

    }

    public long submit(EffectTask task) {
        long id = nextId;
        nextId++;

        QueuedEffect queuedEffect = new QueuedEffect(id, task);
        enqueue(queuedEffect);

        return id;
    }

    private void onEffectFinished() {
        currentEffect = null;
        playNext();
    }

    public final void enqueue(QueuedEffect queuedEffect) {
        queue.add(queuedEffect);
        playNext();
    }

    public final void playNext() {
        if (currentEffect == null) {
            // The null check keeps at most one effect running, so a submit during playback only
            // queues. When startEffect drops an effect, it calls onEffectFinished synchronously,
            // which re-enters here. A run of unplayable effects is therefore drained within one
            // call.
            if (queue.size() > 0) {
                currentEffect = queue.remove(0);
                startEffect(currentEffect, this::onEffectFinished);
            }
        }
    }

    public final void startEffect(QueuedEffect queuedEffect, Runnable listener) {


        // If the top activity is not a resumed LifecycleOwner, the effect is dropped: its task is
        // cancelled unplayed, so its submitter hears of it, and the next one is tried.
        Activity hostActivity = ActivityUtils.getTopActivity();
        // effects only play on a resumed host; otherwise they are skipped
        if (hostActivity instanceof LifecycleOwner)
        {
            LifecycleOwner hostLifecycleOwner = (LifecycleOwner) hostActivity;
            if (hostLifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
            {
                // The wrapped callback detaches the observer before advancing, so a later pause of
                // this host is not taken for a pause of the finished effect.
                queuedEffect.getTask().start(hostActivity, () -> {
                    hostLifecycleOwner.getLifecycle().removeObserver(this);
                    listener.run();
                });
                hostLifecycleOwner.getLifecycle().addObserver(this);
                return;
            }
        }
        queuedEffect.getTask().cancel();
        listener.run();
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_PAUSE) {
            // currentEffect is cleared before cancel so that playNext can start the next queued
            // effect. The cancelled task's own onFinished is not run, so the queue is not advanced
            // twice.
            source.getLifecycle().removeObserver(this);
            if (currentEffect != null) {
                QueuedEffect effect = currentEffect;
                currentEffect = null;
                effect.getTask().cancel();
                playNext();
            }
        }
    }

    public static class QueuedEffect {
        public final long id;
        public final EffectTask task;

        public QueuedEffect(long id, EffectTask task) {
            this.id = id;
            this.task = task;
        }

        public EffectTask getTask() {
            return task;
        }
    }
}

/*
 * Holds one shared transfer and the listeners of every request waiting on it. Each addSubscriber
 * call gets a new id counting up from 1 within the group, and removeSubscriber detaches it. The
 * callback getters build fresh lists, so callers iterate a snapshot rather than the map. The class
 * has no locking of its own.
 */
package app.download;

import app.api.MediaTaskManager;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 任务组
 */
public class TaskGroup {
    /**
     * The transfer subscription, disposed by DownloadManager once the subscriber count reaches
     * zero.
     */
    public final Disposable disposable;
    public final String key;
    public final int type;
    public final Map<Long, Subscriber> subscribers = new HashMap<>();
    /**
     * The counter is per group, so ids restart at 1 for each group; a key "url_n" is unique only
     * together with its URL.
     */
    public long nextId = 1;

    public TaskGroup(Disposable disposable, String key, int type) {
        this.disposable = disposable;
        this.key = key;
        this.type = type;
    }

    public long addSubscriber(MediaTaskManager.TaskProgressListener progressCallback, MediaTaskManager.TaskFailureListener errorCallback) {
        long subscriberId = nextId;
        nextId++;
        Subscriber subscriber = new Subscriber(subscriberId, progressCallback, errorCallback);
        subscribers.put(subscriberId, subscriber);
        return subscriberId;
    }

    public int getSubscriberCount() {
        return subscribers.size();
    }

    public int getType() {
        return type;
    }

    public Disposable getDisposable() {
        return disposable;
    }

    public List<MediaTaskManager.TaskFailureListener> getErrorCallbacks() {
        List<MediaTaskManager.TaskFailureListener> callbacks = new LinkedList<>();
        for (Subscriber subscriber : subscribers.values()) {
            // Subscribers with no error listener are skipped, so the list can be shorter than the
            // subscriber count.
            if (subscriber.getErrorCallback() != null) {
                callbacks.add(subscriber.getErrorCallback());
            }
        }
        return callbacks;
    }

    public List<MediaTaskManager.TaskProgressListener> getProgressCallbacks() {
        List<MediaTaskManager.TaskProgressListener> callbacks = new LinkedList<>();
        for (Subscriber subscriber : subscribers.values()) {
            if (subscriber.getProgressCallback() != null) {
                callbacks.add(subscriber.getProgressCallback());
            }
        }
        return callbacks;
    }

    /**
     * Returns null for an unknown id, e.g. one already removed.
     */
    public Subscriber removeSubscriber(long id) {
        return subscribers.remove(id);
    }

    /**
     * 订阅者
     */
    public static class Subscriber {
        public final long id;
        public final MediaTaskManager.TaskProgressListener progressCallback;
        public final MediaTaskManager.TaskFailureListener errorCallback;

        public Subscriber(long id, MediaTaskManager.TaskProgressListener progressCallback, MediaTaskManager.TaskFailureListener errorCallback) {
            this.id = id;
            this.progressCallback = progressCallback;
            this.errorCallback = errorCallback;
        }

        public MediaTaskManager.TaskProgressListener getProgressCallback() {
            return progressCallback;
        }

        public MediaTaskManager.TaskFailureListener getErrorCallback() {
            return errorCallback;
        }
    }
}

/*
 * Downloads files by URL into per-type folders under a storage base path and remembers each
 * finished download as a database record keyed by URL. startUpload, also reached through
 * startDownload, registers a TaskInfo under a new id and schedules runTask on the database
 * scheduler. runTask calls enqueueTask, which reuses a record whose file still exists, joins an
 * in-flight TaskGroup for the same URL, or starts a new transfer. Progress fans out to every
 * subscriber of the group, and completion removes the group and tells its listeners. cancelTask,
 * also reached through checkExists, drops the callbacks entry first, then the group subscriber
 * keyed "url_n".
 */
package app.download;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.evdarex.datacenter.services.download.db.entity.TRecord;

import app.api.MediaTaskManager;
import app.common.RequestUtils;
import app.database.DatabaseException;
import app.download2.DownloadDatabaseManager;
import app.error2.CodedException;
import util.CommonUtil;
import storage.StoragePaths;

import startup.StringRes;

import io.reactivex.disposables.Disposable;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.PathUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 下载管理
 */
public class DownloadManager implements MediaTaskManager {
    /**
     * Lazily created singleton; volatile so that the double-checked locking in getInstance
     * publishes a fully constructed object.
     */
    public static volatile DownloadManager instance;

    /**
     * In-flight transfers keyed by URL, with one TaskGroup shared by all requests for that URL;
     * guarded by synchronizing on the map itself.
     */
    public final Map<String, TaskGroup> tasks = new HashMap<>();
    /**
     * Per-request state keyed by the id returned from startUpload; the wrapped listener in runTask
     * or cancelTask removes the entry, and access is guarded by synchronizing on the map.
     */
    public final Map<Long, TaskInfo> callbacks = new HashMap<>();
    /**
     * Starts at 1, so the first task id is 1; getAndIncrement keeps ids unique across threads.
     */
    public final AtomicLong idGenerator = new AtomicLong(1);
    public final String basePath;

    @SuppressLint("CheckResult")
    public DownloadManager() {
        // basePath is fixed here; every relative path from buildFilePath and every stored record
        // path is resolved against it.
        basePath = StoragePaths.getBasePath();
        // The subscription result is discarded, which is why CheckResult is suppressed; open
        // errors go to CommonUtil::logException.
        DownloadDatabaseManager.getShared()
                .open("download")
                .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), CommonUtil::logException);
    }

    /**
     * The unsynchronized null check avoids locking once the instance exists, and the second check
     * inside the lock keeps two racing threads from both constructing it.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    @Override
    public String getErrorMessage(int type) {
        // Resolves the type's folder name to an absolute path, e.g. type 2 gives basePath joined
        // with "video"; no message text is built.
        return getAbsolutePath(getTypeName(type));
    }

    @Override
    public Single<Boolean> checkExists(String url) {
        // The Single cancels every pending request for the URL, deletes the stored file and its
        // record, and emits true; subscribeOn runs this on the database scheduler.
        return Single
                .<Boolean>create((emitter) -> deleteDownload(url, emitter))
                .subscribeOn(DownloadDatabaseManager.getShared().getScheduler());
    }

    @Override
    public long startDownload(String url, int type, boolean disableCache, TaskProgressListener progress, TaskFailureListener error) {
        // Passes a null group, so the file lands directly in the type folder.
        return startUpload(url, type, null, disableCache, progress, error);
    }

    @Override
    public long startUpload(String id, int type, String group, boolean disableCache, TaskProgressListener progress, TaskFailureListener error) {
        // The TaskInfo is registered before scheduling so that cancelTask can find and dispose it
        // even if runTask has not started yet.
        long taskId = idGenerator.getAndIncrement();
        TaskInfo task = new TaskInfo();
        synchronized (callbacks) {
            callbacks.put(taskId, task);
        }
        task.setId(taskId);
        task.setUrl(id);
        task.setCallback(error);
        // The work is deferred to the database scheduler; disposing this subscription before
        // dispatch keeps runTask from running.
        Disposable disposable = io.reactivex.Completable.complete()
                .observeOn(DownloadDatabaseManager.getShared().getScheduler())
                .subscribe(() -> {
                    runTask(taskId, id, type, group, disableCache, progress, error);
                });
        task.setDisposable(disposable);
        // The id is returned at once; results arrive only through the listeners.
        return taskId;
    }

    @Override
    public String getFilePath(String url, int type, String group) {
        // The expected location is computed from url, type and group rather than looked up in the
        // database, and null is returned when no file is there.
        String relativePath = buildFilePath(url, type, group);
        String absolutePath = getAbsolutePath(relativePath);
        if (FileUtils.isFileExists(absolutePath)) {
            return absolutePath;
        } else {
            return null;
        }
    }

    /**
     * Proceeds only if the id is still in callbacks, so a request cancelled before dispatch does
     * nothing. The caller's listener is wrapped so that the callbacks entry is dropped before the
     * caller hears of success or failure.
     */
    private void runTask(long taskId, String id, int type, String group, boolean disableCache, TaskProgressListener progress, TaskFailureListener error) {
        synchronized (callbacks) {
            TaskInfo task = callbacks.get(taskId);
            if (task != null) {
                String filePath = enqueueTask(id, type, group, disableCache, progress, new TaskFailureListener() {
                    @Override
                    public void onFailed(MediaTaskManager task, Throwable err) {
                        synchronized (DownloadManager.this.callbacks) {
                            DownloadManager.this.callbacks.remove(taskId);
                        }
                        if (error != null) {
                            error.onFailed(task, err);
                        }
                    }

                    @Override
                    public void onSucceeded(MediaTaskManager task, String path) {
                        synchronized (DownloadManager.this.callbacks) {
                            DownloadManager.this.callbacks.remove(taskId);
                        }
                        if (error != null) {
                            error.onSucceeded(task, path);
                        }
                    }
                });
                // Stores the subscriber key "url_n" from enqueueTask, not a file path, or null
                // when the request was resolved at once; cancelTask branches on this value.
                task.setFilePath(filePath);
            }
        }
    }

    /**
     * Returns the subscriber key "url_n" when the request joins or starts a transfer, or null when
     * it was resolved at once through the listener: database error, cache hit or type conflict.
     */
    public final String enqueueTask(String url, int type, String group, boolean disableCache, TaskProgressListener progress, TaskFailureListener error) {
        try {
            // Records whose file is gone are dropped first, so the cache check below cannot hand
            // back a path to a missing file.
            removeInvalidRecord(url);
        } catch (DatabaseException e) {
            if (error != null) {
                error.onFailed(this, e);
            }
            return null;
        }
        // With disableCache the stored record is ignored, and a transfer is joined or started even
        // if a finished copy exists.
        if (!disableCache) {
            TRecord cached;
            try {
                cached = DownloadDatabaseManager.getShared().execute((database) -> database.getRecordDao().findByUrl(url));
            } catch (DatabaseException e) {
                if (error != null) {
                    error.onFailed(this, e);
                }
                return null;
            }
            if (cached != null) {
                // A URL already stored under a different type is rejected with code 1 instead of
                // being reused; a matching type succeeds at once with the absolute path.
                if (cached.getContentType() != type) {
                    if (error != null) {
                        error.onFailed(this, new CodedException(1, com.blankj.utilcode.util.Utils.getApp().getString(StringRes.downloadTypeConflict)));
                    }
                } else {
                    if (error != null) {
                        error.onSucceeded(this, getAbsolutePath(cached.getPath()));
                    }
                }
                return null;
            }
        }

        // A second request for a URL already in transfer joins that group instead of starting
        // another transfer, e.g. two requests get keys "url_1" and "url_2" on one download.
        synchronized (tasks) {
            TaskGroup task = tasks.get(url);
            if (task != null) {
                if (task.getType() != type) {
                    if (error != null) {
                        error.onFailed(this, new CodedException(1, com.blankj.utilcode.util.Utils.getApp().getString(StringRes.downloadTypeConflict)));
                    }
                    return null;
                }
                long key = task.addSubscriber(progress, error);
                return url + "_" + key;
            }
        }
        // The target is typeName[/group]/name under basePath; the record keeps only the relative
        // part, which getAbsolutePath resolves again on read.
        String relativePath = buildFilePath(url, type, group);
        String absolutePath = getAbsolutePath(relativePath);

        // Progress is forwarded per URL to the whole group, while completion and the record insert
        // are handled on the database scheduler.
        Disposable disposable = RequestUtils.startTransfer(url, absolutePath, (received, total) -> {
            notifyProgress(url, received, total);
        })
                .observeOn(DownloadDatabaseManager.getShared().getScheduler())
                .subscribe((ok) -> {
                    onDownloadSuccess(url, type, relativePath, absolutePath, ok);
                }, (err) -> {
                    onDownloadFailure(url, err);
                });
        // The first subscriber is added before the group is published in tasks.
        TaskGroup taskGroup = new TaskGroup(disposable, url, type);
        long key = taskGroup.addSubscriber(progress, error);
        synchronized (tasks) {
            tasks.put(url, taskGroup);
        }
        return url + "_" + key;
    }

    /**
     * Removing the group first means a transfer whose group was already dropped by removeTaskByKey
     * ends without writing a record. A failed insert is only printed, and subscribers still get
     * the absolute path.
     */
    private void onDownloadSuccess(String url, int type, String relativePath, String absolutePath, Boolean ok) throws Exception {
        TaskGroup subscribers;
        synchronized (tasks) {
            subscribers = tasks.remove(url);
        }
        if (subscribers == null) {
            return;
        }
        TRecord record = new TRecord();
        record.setUrl(url);
        record.setContentType(type);
        record.setPath(relativePath);
        record.setTime(System.currentTimeMillis());
        try {
            DownloadDatabaseManager
                    .getShared()
                    .execute((database) -> database.getRecordDao().insert(record));
        } catch (DatabaseException e) {
            e.printStackTrace();
        }
        for (TaskFailureListener callback : subscribers.getErrorCallbacks()) {
            callback.onSucceeded(this, absolutePath);
        }
    }

    /**
     * Uses the same removal as on success; each remaining error listener gets the transfer error,
     * and no record is written.
     */
    private void onDownloadFailure(String url, Throwable err) throws Exception {
        TaskGroup subscribers;
        synchronized (tasks) {
            subscribers = tasks.remove(url);
        }
        if (subscribers == null) {
            return;
        }
        for (TaskFailureListener callback : subscribers.getErrorCallbacks()) {
            callback.onFailed(this, err);
        }
    }

    /**
     * Throws DatabaseException from the lookup or the delete; enqueueTask turns that into a
     * listener failure.
     */
    public final void removeInvalidRecord(String url) throws DatabaseException {
        TRecord record = DownloadDatabaseManager.getShared().execute((database) -> database.getRecordDao().findByUrl(url));
        if (record != null) {
            String absolutePath = getAbsolutePath(record.getPath());
            // The record is deleted when FileUtils.isFileExists(absolutePath) is false.
            if (!FileUtils.isFileExists(absolutePath)) {
                DownloadDatabaseManager.getShared().execute((database) -> database.getRecordDao().deleteById(record.getId()));
            }
        }
    }

    /**
     * Ids are collected first and cancelled in a second loop because cancelTask removes entries
     * from callbacks, which must not happen while iterating its values. Database errors are only
     * printed and the emitter still gets true; with no record there is nothing to delete.
     */
    private void deleteDownload(String url, SingleEmitter<Boolean> emitter) throws Exception {
        synchronized (callbacks) {
            List<Long> canceledTasks = new LinkedList<>();
            for (TaskInfo info : callbacks.values()) {
                if (info.getUrl().equals(url)) {
                    canceledTasks.add(info.getId());
                }
            }
            for (long taskId : canceledTasks) {
                cancelTask(taskId);
            }
        }
        try {
            TRecord record = DownloadDatabaseManager
                    .getShared()
                    .execute((database) -> database.getRecordDao().findByUrl(url));
            if (record != null) {
                FileUtils.delete(getAbsolutePath(record.getPath()));
                DownloadDatabaseManager
                        .getShared()
                        .execute((database) -> database.getRecordDao().deleteById(record.getId()));
            }
        } catch (DatabaseException e) {
            e.printStackTrace();
        }
        emitter.onSuccess(true);
    }

    public final void removeTaskByKey(String key) {
        int idx = key.lastIndexOf("_");
        if (idx == -1) {
            return;
        }
        String url = key.substring(0, idx);
        long id = Long.parseLong(key.substring(idx + 1));
        synchronized (tasks) {
            TaskGroup task = tasks.get(url);
            if (task != null) {
                TaskGroup.Subscriber subscriber = task.removeSubscriber(id);
                // When the last subscriber leaves, the shared transfer is disposed and the group
                // dropped; while others remain, the transfer keeps running for them.
                if (task.getSubscriberCount() == 0) {
                    task.getDisposable().dispose();
                    tasks.remove(url);
                }
                // Only the removed subscriber is told of the cancellation, with code -1.
                if (subscriber != null) {
                    if (subscriber.getErrorCallback() != null) {
                        subscriber.getErrorCallback().onFailed(DownloadManager.this, new CodedException(-1, com.blankj.utilcode.util.Utils.getApp().getString(StringRes.downloadCanceled)));
                    }
                }
            }
        }
    }

    /**
     * Disposes the scheduling subscription from startUpload. With no stored key (runTask not yet
     * run, or resolved at once), the caller's own listener gets the code -1 cancellation;
     * otherwise removeTaskByKey detaches the group subscriber, whose wrapped listener reports it.
     */
    public final void cancelTask(long taskId) {
        synchronized (callbacks) {
            TaskInfo task = callbacks.remove(taskId);
            if (task != null) {
                task.getDisposable().dispose();
                if (task.getFilePath() == null) {
                    if (task.getCallback() != null) {
                        task.getCallback().onFailed(DownloadManager.this, new CodedException(-1, com.blankj.utilcode.util.Utils.getApp().getString(StringRes.downloadCanceled)));
                    }
                } else {
                    removeTaskByKey(task.getFilePath());
                }
            }
        }
    }

    /**
     * Listeners are invoked while the tasks lock is held, and nothing is sent once the group has
     * been removed.
     */
    private void notifyProgress(String id, long received, long total) {
        synchronized (tasks) {
            TaskGroup task = tasks.get(id);
            if (task != null) {
                for (TaskProgressListener progress : task.getProgressCallbacks()) {
                    progress.onProgress(this, received, total);
                }
            }
        }
    }

    public final String getAbsolutePath(String type) {
        // Joins any relative path, such as a record path or a type folder name, onto basePath.
        return PathUtils.join(basePath, type);
    }

    /**
     * Maps type codes to folder names: 1 image, 2 video, 3 audio, 4 file, 5 system, 6 apk; any
     * other value, e.g. 0 or 9, falls back to "other".
     */
    public final String getTypeName(int type) {
        String name;
        switch (type) {
            case 1:
                name = "image";
                break;
            case 2:
                name = "video";
                break;
            case 3:
                name = "audio";
                break;
            case 4:
                name = "file";
                break;
            case 5:
                name = "system";
                break;
            case 6:
                name = "apk";
                break;
            default:
                name = "other";
                break;
        }
        return name;
    }

    public final String buildFilePath(String url, int type, String group) {
        String name;
        // Type 5 takes its name from FileUtils.getFileName(url) with no extension appended. Other
        // types use EncryptUtils.encryptMD5ToString(url) plus "." and the extension from
        // FileUtils.getFileExtension when that is non-empty.
        if (type == 5) {
            name = FileUtils.getFileName(url);
        } else {
            name = EncryptUtils.encryptMD5ToString(url);
            String extension = FileUtils.getFileExtension(url);
            if (!TextUtils.isEmpty(extension)) {
                name = name + "." + extension;
            }
        }
        String path;
        // An empty or null group puts the file directly in the type folder, e.g. type 1 with group
        // "g" gives "image/g/<md5>.<ext>", and with no group "image/<md5>.<ext>".
        if (TextUtils.isEmpty(group)) {
            path = PathUtils.join(getTypeName(type), name);
        } else {
            path = PathUtils.join(PathUtils.join(getTypeName(type), group), name);
        }
        return path;
    }

    /**
     * Holds the state of one startUpload call: filePath holds the subscriber key from enqueueTask
     * rather than a path, and disposable holds the scheduling subscription.
     */
    public static class TaskInfo {
        public long id;
        public String url;
        public String filePath;
        public Disposable disposable;
        public MediaTaskManager.TaskFailureListener callback;

        private long getId() {
            return id;
        }

        private void setId(long id) {
            this.id = id;
        }

        private Disposable getDisposable() {
            return disposable;
        }

        private void setDisposable(Disposable disposable) {
            this.disposable = disposable;
        }

        private String getUrl() {
            return url;
        }

        private void setUrl(String url) {
            this.url = url;
        }

        private String getFilePath() {
            return filePath;
        }

        private void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        private MediaTaskManager.TaskFailureListener getCallback() {
            return callback;
        }

        private void setCallback(MediaTaskManager.TaskFailureListener callback) {
            this.callback = callback;
        }
    }
}

/*
 * Starts activities in four ways (Context.startActivity, an ActivityResultLauncher,
 * Activity.startActivityForResult and Fragment.startActivityForResult), deferring the start while
 * the app is not in the foreground. Each public entry point writes the caller's class name into
 * the intent, wraps the caller (and any launcher) in a WeakReference, and hands a lambda to
 * runOrQueue. Deferred lambdas sit in pendingTasks until the listener registered by the
 * constructor drains them. A lambda whose referent has been collected returns without starting
 * anything or calling the callback. Use getInstance, since each constructor call registers one
 * more listener.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts run at once in the foreground. Otherwise they wait until the listener's onForeground
 * fires, then run in the order queued.
 */
public class ActivityStarter {
    /**
     * Intent extra key whose value is the fully qualified class name of the Activity, Context or
     * Fragment that asked for the start.
     */
    public static final String EXTRA_ACTIVITY_NAME = ActivityStarter.class.getName() + "_activity_name";

    /**
     * Created on the first getInstance call and reused after that.
     */
    public static ActivityStarter instance;
    /**
     * Filled by runOrQueue while the app is in the background and emptied by the onForeground
     * callback.
     */
    public final List<Runnable> pendingTasks = new ArrayList<>();

    /**
     * Registers the foreground listener, so every constructed instance adds its own listener.
     */
    public ActivityStarter() {
        // 注册状态监听
        AppUtils.registerAppStatusChangedListener(new Utils.OnAppStatusChangedListener() {
            @Override
            public void onForeground(Activity activity) {
                // 执行挂起的任务
                for (Runnable task : pendingTasks) {
                    // Tasks run in the order they were queued; if one throws, the clear below is
                    // skipped and every task stays queued.
                    task.run();
                }
                // Cleared only after the loop, so a task is not removed until all queued tasks
                // have run.
                pendingTasks.clear();
            }

            @Override
            public void onBackground(Activity activity) {

            }
        });
    }

    public static ActivityStarter getInstance() {
        if (instance == null) {
            instance = new ActivityStarter();
        }
        return instance;
    }

    /**
     * Runs later or at once; the callback fires only after startActivity returns, with the context
     * and a null fragment.
     */
    private void startActivityNow(WeakReference<Context> ref, Intent intent, StartCallback callback) {
        Context context = ref.get();
        if (context == null) return;
        context.startActivity(intent);
        if(callback != null) {
            callback.onStarted(this, context, null, intent);
        }
    }

    /**
     * Both the context and the launcher must still be reachable, otherwise nothing is launched.
     */
    private void launchWithLauncher(WeakReference<Context> contextRef, WeakReference<ActivityResultLauncher<Intent>> launcherRef, Intent intent, StartCallback callback) {
        Context context = contextRef.get();
        ActivityResultLauncher<Intent> launcher = launcherRef.get();
        if (context == null || launcher == null) return;
        launcher.launch(intent);
        if (callback != null) {
            callback.onStarted(this, context, null, intent);
        }
    }

    /**
     * Logs and gives up when the activity was collected before the queued task ran.
     */
    private void startActivityForResultNow(WeakReference<Activity> ref, Intent intent, int requestCode, StartCallback callback) {
        Activity activity = ref.get();
        if (activity == null) {
            Log.d("TAG", "activity被回收: ");
            return;
        }
        activity.startActivityForResult(intent, requestCode);
        if (callback != null) {
            callback.onStarted(this, activity, null, intent);
        }
    }

    /**
     * The callback gets a null context and the fragment, the reverse of the other start paths.
     */
    private void startFragmentForResultNow(WeakReference<Fragment> ref, Intent intent, int requestCode, StartCallback callback) {
        Fragment fragment = ref.get();
        if (fragment == null) return;
        fragment.startActivityForResult(intent, requestCode);
        if(callback != null) {
            callback.onStarted(this, null, fragment, intent);
        }
    }

    public void startActivity(Context context, Intent intent) {
        startActivityWithCallback(context, intent, null);
    }

    public void startActivityWithCallback(Context context, Intent intent, StartCallback callback) {
        // The intent is changed at call time, so the extra is present even if the queued start
        // never happens.
        intent.putExtra(EXTRA_ACTIVITY_NAME, context.getClass().getName());
        // A weak reference lets a queued start not keep the caller alive while the app is in the
        // background.
        WeakReference<Context> ref = new WeakReference<>(context);
        runOrQueue(() -> ActivityStarter.this.startActivityNow(ref, intent, callback));
    }

    public void startActivityForResultWithLauncher(Context context, ActivityResultLauncher<Intent> launcher, Intent intent) {
        startActivityForResultWithLauncherAndCallback(context, launcher, intent, null);
    }

    public void startActivityForResultWithLauncherAndCallback(Context context, ActivityResultLauncher<Intent> launcher, Intent intent, StartCallback callback) {
        intent.putExtra(EXTRA_ACTIVITY_NAME, context.getClass().getName());
        WeakReference<Context> contextRef = new WeakReference<>(context);
        WeakReference<ActivityResultLauncher<Intent>> launcherRef = new WeakReference<>(launcher);
        runOrQueue(() -> ActivityStarter.this.launchWithLauncher(contextRef, launcherRef, intent, callback));
    }

    public void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        startActivityForResultWithCallback(activity, intent, requestCode, null);
    }

    public void startActivityForResultWithCallback(Activity activity, Intent intent, int requestCode, StartCallback callback) {
        intent.putExtra(EXTRA_ACTIVITY_NAME, activity.getClass().getName());
        WeakReference<Activity> ref = new WeakReference<>(activity);
        runOrQueue(() -> ActivityStarter.this.startActivityForResultNow(ref, intent, requestCode, callback));
    }

    public void startFragmentForResult(Fragment fragment, Intent intent, int requestCode) {
        startFragmentForResultWithCallback(fragment, intent, requestCode, null);
    }

    public void startFragmentForResultWithCallback(Fragment fragment, Intent intent, int requestCode, StartCallback callback) {
        intent.putExtra(EXTRA_ACTIVITY_NAME, fragment.getClass().getName());
        WeakReference<Fragment> ref = new WeakReference<>(fragment);
        runOrQueue(() -> ActivityStarter.this.startFragmentForResultNow(ref, intent, requestCode, callback));
    }

    /**
     * The foreground check is made once, at call time; a queued task runs only when onForeground
     * next fires.
     */
    public final void runOrQueue(Runnable task) {
        if (AppUtils.isAppForeground()) {
            // 立即执行
            task.run();
        } else {
            // 加入挂起列表
            pendingTasks.add(task);
        }
    }

    /**
     * In every call shown here, exactly one of context and fragment is non-null.
     */
    public interface StartCallback {
        void onStarted(ActivityStarter starter, Context context, Fragment fragment, Intent intent);
    }

}

package com.evdarex.sliao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.AppServer;

/**
 * Runs the app the way a user starts it: the server stand-in on a free loopback port, then the
 * manifest's launcher under Robolectric, following each screen the app opens. Used by the tests
 * and by the README's start command.
 */
public class AppDriver {

    public static AppServer server;

    /** Starts the server stand-in once per JVM and points the app's server setting at it. */
    public static AppServer startServer() {
        if (server == null) {
            server = AppServer.start(0);
            System.setProperty("server.url", server.url());
        }
        return server;
    }

    public final List<Activity> screens = new ArrayList<>();
    public final File pictures;

    public AppDriver(File pictures) {
        this.pictures = pictures;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity of the manifest. */
    public Activity launch() {
        // A new process: the splash's "already started" flag lives in a static.
        app.config.AutoSizeHelper.getInstance().setEnabled(false);
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return open(launcher);
    }

    public Activity open(Intent intent) {
        ActivityController<? extends Activity> controller;
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            controller = Robolectric.buildActivity(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        Activity activity = controller.setup().get();
        screens.add(activity);
        System.out.println("[app] screen " + screens.size() + ": " + activity.getClass().getSimpleName());
        idle();
        save(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
        return activity;
    }

    /** Lets the main looper and the app's background work run for a while. */
    public void idle() {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            sleep(20);
        }
    }

    /** Runs the main looper until the condition holds; opens each screen the app starts meanwhile. */
    public boolean await(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
            }
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep(20);
        }
        return condition.getAsBoolean();
    }

    public Activity current() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1);
    }

    public boolean reached(Class<? extends Activity> type) {
        for (Activity activity : screens) {
            if (type.isInstance(activity)) {
                return true;
            }
        }
        return false;
    }

    public Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The text of the latest toast, from its own text or from the message view of its layout. */
    public static String toastText() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null) {
            return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        }
        android.widget.TextView message = toast.getView() == null ? null : toast.getView().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    public void click(View view) {
        view.performClick();
        idle();
    }

    /** Saves a PNG of the view when a pictures folder was given. */
    public void save(View view, String name) {
        if (pictures == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        try {
            pictures.mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File file = new File(pictures, String.format("%02d-%s.png", screens.size(), name));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[app] saved " + file);
        } catch (Exception e) {
            System.out.println("[app] no picture of " + name + ": " + e);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

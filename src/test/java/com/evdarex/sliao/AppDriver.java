package com.evdarex.sliao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.evdarex.centralhub.services.config.beans.ServerConfigBean;
import com.evdarex.sliao.ui.verify.LoginActivity;
import com.xiayueapp.love.R;

import app.error2.CodedException;
import app.http.HttpClientManager;
import app.store.ServerConfigManager;
import app.inject.ServiceLocator;
import app.user2.ConfigManager;
import app.user2.LoginManager;
import config.ConfigProvider;
import io.reactivex.Single;
import sdk.PaymentManager;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.message.ConversationListFragment;
import com.evdarex.sliao.ui.message.PrivateChatActivity;

import server.AppServer;
import server.State;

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
    /** The controller of each screen opened in this JVM, to move screens through their lifecycle as the system does. */
    public static final Map<Activity, ActivityController<? extends Activity>> controllers = new java.util.LinkedHashMap<>();
    public final File pictures;

    public AppDriver(File pictures) {
        this.pictures = pictures;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** From the launcher to the login screen, accepting the privacy policy on the way. */
    public LoginActivity reachLogin() {
        launch();
        assertTrue("privacy dialog", await(() -> dialog() != null && dialog().isShowing(), 10000));
        click(dialog().findViewById(R.id.btn_confirm));
        assertTrue("login screen", await(() -> current() instanceof LoginActivity, 20000));
        return (LoginActivity) current();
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
        controllers.put(activity, controller);
        System.out.println("[app] screen " + screens.size() + ": " + activity.getClass().getSimpleName());
        idle();
        save(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
        return activity;
    }

    /** The user leaves the app (Home): every screen still started is paused and stopped, as the system does. */
    public void leaveApp() {
        for (ActivityController<? extends Activity> controller : controllers.values()) {
            androidx.lifecycle.Lifecycle.State state = ((androidx.lifecycle.LifecycleOwner) controller.get()).getLifecycle().getCurrentState();
            if (state.isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)) {
                controller.pause();
            }
            if (state.isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) {
                controller.stop();
            }
        }
        idle();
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

    /** Opens the private chat with a user as the navigator does. */
    public PrivateChatActivity openChat(long userId, boolean showSendGift) {
        Intent intent = new Intent(app(), PrivateChatActivity.class);
        intent.putExtras(PrivateChatActivity.createBundle(userId, showSendGift));
        return (PrivateChatActivity) open(intent);
    }

    /** Whether the view or one under it shows the text; a list is laid out first, as on a 720 x 2000 screen. */
    public static boolean shows(View view, String text) {
        if (view instanceof RecyclerView) {
            view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 720, 2000);
        }
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Opens the main screen and its Messages tab; returns the tab's first page, the message list. */
    public ConversationListFragment openMessagesTab() {
        MainActivity main = (MainActivity) open(new Intent(app(), MainActivity.class));
        click(main.findViewById(R.id.tv_main_tab_message));
        ConversationListFragment[] page = {null};
        assertTrue("the message list", await(() -> {
            for (androidx.fragment.app.Fragment tab : main.getSupportFragmentManager().getFragments()) {
                if (tab instanceof app.message.ui.MessageFragment) {
                    for (androidx.fragment.app.Fragment child : tab.getChildFragmentManager().getFragments()) {
                        if (child instanceof ConversationListFragment && ((ConversationListFragment) child).initialized) {
                            page[0] = (ConversationListFragment) child;
                        }
                    }
                }
            }
            return page[0] != null;
        }, 10000));
        return page[0];
    }

    /** A message one user sends another through the IM relay of the server stand-in; elem is the relay's element JSON. */
    public static void imSend(long from, long to, String elem) {
        try {
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(server.url() + "/stub/im/send").openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            String body = "{\"from\":\"" + State.PLATFORM_CODE + "_" + from + "\",\"to\":\"" + State.PLATFORM_CODE + "_" + to
                    + "\",\"msgId\":\"test-" + System.nanoTime() + "\",\"elem\":" + elem + "}";
            connection.getOutputStream().write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            connection.getInputStream().readAllBytes();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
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

    /**
     * The contrast (WCAG ratio, 1 to 21) between the text's colour and the colour it is drawn on:
     * the nearest opaque solid colour under it, from its own background and those of its parents,
     * or from a view drawn before it that covers it (an image behind it in a frame).
     */
    public static double contrast(android.widget.TextView text) {
        int under = android.graphics.Color.WHITE;
        search:
        for (View view = text; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            Integer own = solid(view.getBackground(), view.getDrawableState());
            if (own != null) {
                under = own;
                break;
            }
            if (view.getParent() instanceof android.view.ViewGroup) {
                android.view.ViewGroup parent = (android.view.ViewGroup) view.getParent();
                for (int i = parent.indexOfChild(view) - 1; i >= 0; i--) {
                    View behind = parent.getChildAt(i);
                    boolean covers = behind.getVisibility() == View.VISIBLE && behind.getLeft() <= view.getLeft() && behind.getTop() <= view.getTop()
                            && behind.getRight() >= view.getRight() && behind.getBottom() >= view.getBottom();
                    Integer colour = !covers ? null : behind instanceof android.widget.ImageView
                            ? solid(((android.widget.ImageView) behind).getDrawable(), behind.getDrawableState()) : solid(behind.getBackground(), behind.getDrawableState());
                    if (colour != null) {
                        under = colour;
                        break search;
                    }
                }
            }
        }
        int colour = text.getCurrentTextColor();
        float alpha = android.graphics.Color.alpha(colour) / 255f;
        int shown = android.graphics.Color.rgb(Math.round(android.graphics.Color.red(colour) * alpha + android.graphics.Color.red(under) * (1 - alpha)),
                Math.round(android.graphics.Color.green(colour) * alpha + android.graphics.Color.green(under) * (1 - alpha)),
                Math.round(android.graphics.Color.blue(colour) * alpha + android.graphics.Color.blue(under) * (1 - alpha)));
        double a = android.graphics.Color.luminance(shown), b = android.graphics.Color.luminance(under);
        return (Math.max(a, b) + 0.05) / (Math.min(a, b) + 0.05);
    }

    /** The opaque colour a drawable paints in the given state (a colour or a shape's solid colour), or null. */
    public static Integer solid(android.graphics.drawable.Drawable drawable, int[] state) {
        if (drawable instanceof android.graphics.drawable.StateListDrawable) {
            drawable.setState(state);
            drawable = drawable.getCurrent();
        }
        Integer colour = null;
        if (drawable instanceof android.graphics.drawable.ColorDrawable) {
            colour = ((android.graphics.drawable.ColorDrawable) drawable).getColor();
        } else if (drawable instanceof android.graphics.drawable.GradientDrawable && ((android.graphics.drawable.GradientDrawable) drawable).getColor() != null) {
            colour = ((android.graphics.drawable.GradientDrawable) drawable).getColor().getColorForState(state, 0);
        }
        return colour != null && android.graphics.Color.alpha(colour) == 255 ? colour : null;
    }

    /**
     * The word a control shows: its own text, the content description that a labelled image
     * control writes across itself, the word of its placeholder image (or of an empty text's
     * icon), or the text of a label or the word of a placeholder image inside it; null when it
     * shows none.
     */
    public static String word(View control) {
        if (control instanceof android.widget.TextView) {
            for (android.graphics.drawable.Drawable icon : ((android.widget.TextView) control).getCompoundDrawablesRelative()) {
                if (((android.widget.TextView) control).length() == 0 && icon instanceof com.evdarex.sliao.ui.widget.WordPlaceholderDrawable) {
                    return String.valueOf(((com.evdarex.sliao.ui.widget.WordPlaceholderDrawable) icon).word);
                }
            }
            return ((android.widget.TextView) control).getText().toString();
        }
        if (control instanceof com.evdarex.sliao.ui.widget.LabelledImageButton) {
            return control.getContentDescription() == null ? null : control.getContentDescription().toString();
        }
        if (control instanceof android.widget.ImageView && ((android.widget.ImageView) control).getDrawable() instanceof com.evdarex.sliao.ui.widget.WordPlaceholderDrawable) {
            CharSequence word = ((com.evdarex.sliao.ui.widget.WordPlaceholderDrawable) ((android.widget.ImageView) control).getDrawable()).word;
            return word == null ? null : word.toString();
        }
        if (control instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) control).getChildCount(); i++) {
                View child = ((android.view.ViewGroup) control).getChildAt(i);
                String word = child instanceof android.widget.TextView || child instanceof android.widget.ImageView ? word(child) : null;
                if (child.getVisibility() == View.VISIBLE && word != null && !word.isEmpty()) {
                    return word;
                }
            }
        }
        return null;
    }

    /**
     * The words a laid-out control writes across itself when drawn: those of a labelled image
     * control and of placeholder art (both drawn as whole strings), in drawing order.
     */
    public static List<String> drawnWords(View control) {
        List<String> words = new ArrayList<>();
        control.draw(new Canvas(Bitmap.createBitmap(control.getWidth(), control.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                words.add(text);
                super.drawText(text, x, y, paint);
            }
        });
        return words;
    }

    /** The words of the shown buttons under the view that nothing listens to: controls that do nothing. */
    public static List<String> idleButtons(View view) {
        List<String> idle = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return idle;
        }
        if (view instanceof android.widget.Button && !(view instanceof android.widget.CompoundButton) && !view.hasOnClickListeners()) {
            idle.add(word(view));
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                idle.addAll(idleButtons(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return idle;
    }

    /** Whether the two shown views overlap on the screen. */
    public static boolean overlap(View one, View other) {
        android.graphics.Rect first = new android.graphics.Rect();
        android.graphics.Rect second = new android.graphics.Rect();
        return one.getGlobalVisibleRect(first) && other.getGlobalVisibleRect(second) && android.graphics.Rect.intersects(first, second);
    }

    /** The word of each control in the row (null for one that shows none). */
    public static List<String> words(android.view.ViewGroup row) {
        List<String> words = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            words.add(word(row.getChildAt(i)));
        }
        return words;
    }

    /**
     * Pays on the screen as the user does: its pay button, then the first channel of the pay
     * dialog. The device has the Alipay app; without its SDK the payment answers "not paid".
     */
    public void payInFirstChannel(Activity screen) {
        payInFirstChannel(screen.findViewById(R.id.btn_confirm));
    }

    /** The same through the given pay button (a recharge popup's own button). */
    public void payInFirstChannel(View payButton) {
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = PaymentManager.ALIPAY_PACKAGE;
        shadowOf(app().getPackageManager()).installPackage(alipay);
        click(payButton);
        RecyclerView channelList = dialog().findViewById(R.id.rv_title);
        assertTrue("pay channels load", await(() -> channelList.getAdapter().getItemCount() > 0, 10000));
        channelList.measure(0, 0);
        channelList.layout(0, 0, 1000, 1000);
        click(channelList.getLayoutManager().findViewByPosition(0));
    }

    /** Records every event posted on the buses it is registered with. */
    public static class Events {
        public final List<Object> events = new ArrayList<>();

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(Object event) {
            events.add(event);
        }

        public boolean has(Class<?> type) {
            return events.stream().anyMatch(type::isInstance);
        }
    }

    /** Draws a finger down or up the window at x, from one height to the other, its events timed from down. */
    public static void drag(View window, int x, int fromY, int toY, long down) {
        int step = toY > fromY ? 10 : -10;
        long time = down;
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, time, android.view.MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int y = fromY + step; step > 0 ? y < toY : y > toY; y += step) {
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, time += 16, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, time + 16, android.view.MotionEvent.ACTION_UP, x, toY, 0));
    }

    /** Draws a finger as drag does, a second apart, up to five times, until the condition holds; returns whether it holds. */
    public static boolean dragUntil(View window, int x, int fromY, int toY, BooleanSupplier condition) {
        for (int swipe = 0; swipe < 5; swipe++) {
            drag(window, x, fromY, toY, android.os.SystemClock.uptimeMillis() + swipe * 1000);
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** Whether the whole view lies inside its window, as laid out there. */
    public static boolean wholeInWindow(View view) {
        android.graphics.Rect shown = new android.graphics.Rect();
        return view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth() && shown.height() == view.getHeight();
    }

    public void click(View view) {
        view.performClick();
        idle();
    }

    /** Taps the banner's page of the real position (0 the first), as a finger on the shown page does. */
    public void clickBanner(com.youth.banner.Banner<?, ?> banner, int position) {
        banner.setCurrentItem(banner.getStartPosition() + position, false);
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        pages.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 1000, 300);
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i);
            if (banner.getAdapter().getRealPosition(pages.getChildAdapterPosition(page)) == position) {
                click(page);
                return;
            }
        }
        throw new AssertionError("no banner page " + position);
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

    /** Runs a request the way the screens do and waits on the main looper for its value or error. */
    public static Object result(Single<?> single) {
        Object[] box = {null};
        single.subscribe(v -> box[0] = v, e -> box[0] = e);
        long end = System.currentTimeMillis() + 15000;
        while (box[0] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            sleep(20);
        }
        if (box[0] == null) {
            throw new AssertionError("no answer in time");
        }
        return box[0];
    }

    /** The request's value; its error fails the test. */
    @SuppressWarnings("unchecked")
    public static <T> T get(Single<T> single) {
        Object value = result(single);
        if (value instanceof Throwable) {
            throw new AssertionError((Throwable) value);
        }
        return (T) value;
    }

    private static long loggedInId;

    /** {@link #login} once per JVM (each test class runs in its own); later calls return the cached id. */
    public static long loginOnce(String phone, String nickname, int sex) {
        if (loggedInId == 0) {
            loggedInId = login(phone, nickname, sex);
        }
        return loggedInId;
    }

    private static boolean launched;

    /** Starts the app to its login screen once per JVM, so the configs are loaded. */
    public static void reachLoginOnce() {
        if (!launched) {
            new AppDriver(null).reachLogin();
            launched = true;
        }
    }

    /** Starts the app to its login screen, then {@link #loginOnce}: both once per JVM. */
    public static long signInOnce(String phone, String nickname, int sex) {
        reachLoginOnce();
        return loginOnce(phone, nickname, sex);
    }

    /** The account the server stand-in holds for the phone. */
    public static Map<String, Object> account(String phone) {
        synchronized (server.state) {
            return server.state.account(server.state.phones.get(phone));
        }
    }

    /** The password as the app sends it (Base64). */
    public static String encoded(String password) {
        return android.util.Base64.encodeToString(password.getBytes(), android.util.Base64.NO_WRAP);
    }

    /**
     * Logs the phone's user in as the splash and the login screens do: the server config names
     * the API server, the app's configs load, an SMS code is asked for and entered; a new account
     * (-100) registers on the set-sex screen with the nickname and gender (0 female, 1 male).
     * Returns the user's id.
     */
    public static long login(String phone, String nickname, int sex) {
        // The splash has started this process (the flag the other screens check).
        app.config.AutoSizeHelper.getInstance().setEnabled(true);
        HttpClientManager.getInstance().setBaseUrl(ServerConfigManager.getInstance().getServerConfig().getData().getApiServer());
        ServerConfigBean config = get(ConfigManager.getInstance().fetchServerConfig(ServiceLocator.get(ConfigProvider.class)));
        HttpClientManager.getInstance().setBaseUrl(config.getData().getApiServer());
        get(ConfigManager.getInstance().loadAllConfigs());
        get(ConfigManager.getInstance().fetchVerifyCode(phone, null, null));
        // The login screen follows a logout, which stops the last session's push clients: kept on,
        // their event bus could hold a main-looper post that Robolectric dropped between tests.
        get(LoginManager.getInstance().buildDataMqttObservable());
        Object answer = result(LoginManager.getInstance().loginByPhoneCode(phone, server.lastSmsCode(phone)));
        if (answer instanceof Throwable) {
            if (!(answer instanceof CodedException) || ((CodedException) answer).getCode() != -100) {
                throw new AssertionError((Throwable) answer);
            }
            get(LoginManager.getInstance().loginByPhoneNumber(nickname, sex, null, null, null, 631152000000L, null, null, null));
        }
        synchronized (server.state) {
            return server.state.phones.get(phone);
        }
    }

    /** Runs the main looper, its clock moving on, until the condition holds or 30 s have passed. */
    public static boolean until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            sleep(50);
        }
        return condition.getAsBoolean();
    }

    /** A seeded user of the server stand-in, by nickname. */
    public static long seeded(String nickName) {
        synchronized (server.state) {
            for (Map<String, Object> user : server.state.users.values()) {
                if (nickName.equals(user.get("nickName"))) {
                    return (Long) user.get("userId");
                }
            }
        }
        throw new AssertionError(nickName);
    }

    /** Posts a form to the server stand-in as another user (e.g. a seeded one) and returns the reply's JSON. */
    public static String asUser(long userId, String path, String form) {
        try {
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(server.url() + path).openConnection();
            synchronized (server.state) {
                connection.setRequestProperty("authorization", server.state.newToken(userId));
            }
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return new String(connection.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of a page at the address (a link the app opens or copies); a failed fetch fails the test. */
    public static String fetch(String url) {
        try {
            return new String(new java.net.URL(url).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The id of the newest order the server holds from the user, or null. */
    public static String lastOrder(long userId) {
        synchronized (server.state) {
            String id = null;
            for (Map<String, Object> order : server.state.orders.values()) {
                if (order.get("userId").equals(userId)) {
                    id = (String) order.get("orderId");
                }
            }
            return id;
        }
    }

    /** The login subscribes to the user's push topics in the background: waits until a push arrives. */
    public static void awaitPushes(long userId) {
        boolean[] arrived = {false};
        app.user2.LoginManager.getInstance().addListener((type, event) -> arrived[0] |= type == 99999);
        int[] tries = {0};
        if (!until(() -> {
            if (tries[0]++ % 25 == 0) {
                server.notifyUser(userId, 99999, State.map());
            }
            return arrived[0];
        })) {
            app.user2.LoginManager login = app.user2.LoginManager.getInstance();
            throw new AssertionError("not subscribed to the user's topics (login queue running " + login.loginQueue.running
                    + " with " + login.loginQueue.tasks.size() + " waiting, push queue running " + login.userQueue.running
                    + " with " + login.userQueue.tasks.size() + " waiting, data client " + login.dataMqtt + ", connected " + login.isMqttConnected() + ")");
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

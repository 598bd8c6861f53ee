package app.dynamic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.evdarex.sliao.AppDriver;
import com.evdarex.sliao.ui.verify.LoginActivity;
import com.xiayueapp.love.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.dynamic.list.DynamicListFragment;
import app.model2.MomentContent;
import app.user2.ConfigManager;
import app.user2.LoginManager;
import app.user2.MomentProxy;
import app.user2.SelfRepository;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

/** The moments feed screen and the visitor list gate, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {

    static final String PHONE = "13900000077";

    @BeforeClass
    public static void server() {
        AppDriver.startServer();
    }

    static boolean signedIn;

    /** Once per class: starts the app to its login screen, then signs up a man with an SMS code. */
    @Before
    public void login() {
        if (signedIn) {
            return;
        }
        AppDriver driver = new AppDriver(null);
        driver.launch();
        assertTrue("privacy dialog", driver.await(() -> driver.dialog() != null && driver.dialog().isShowing(), 10000));
        driver.click(driver.dialog().findViewById(R.id.btn_confirm));
        assertTrue("login screen", driver.await(() -> driver.current() instanceof LoginActivity, 20000));
        await(ConfigManager.getInstance().fetchVerifyCode(PHONE, null, null));
        try {
            await(LoginManager.getInstance().loginByPhoneCode(PHONE, AppDriver.server.lastSmsCode(PHONE)));
        } catch (AssertionError unregistered) {
            await(LoginManager.getInstance().loginByPhoneNumber("Bob", 1, null, null, null, 631152000000L, null, null, null));
        }
        signedIn = true;
    }

    /** Runs the main looper until the request completes; its error fails the test. */
    static <T> T await(Single<T> single) {
        AtomicReference<Object> result = new AtomicReference<>();
        Disposable disposable = single.subscribe(value -> result.set(value), error -> result.set(error));
        long end = System.currentTimeMillis() + 15000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            AppDriver.sleep(10);
        }
        disposable.dispose();
        if (result.get() instanceof Throwable) {
            throw new AssertionError((Throwable) result.get());
        }
        assertNotNull("no answer", result.get());
        @SuppressWarnings("unchecked") T value = (T) result.get();
        return value;
    }

    static boolean listed(DynamicListFragment fragment, String text) {
        if (fragment.adapter == null) {
            return false;
        }
        for (MomentContent moment : fragment.adapter.getData()) {
            if (text.equals(moment.getContent().getContent())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void recommendFeedScreenListsAPublishedMoment() {
        String text = "Feed moment " + System.nanoTime();
        await(MomentProxy.getInstance().createTextMomentAsync(text));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().start().resume().get(); // not laid out: rows hold a native gif view
        DynamicListFragment fragment = DynamicListFragment.newInstance(activity, 0);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.requestRecommend(1); // what a pull-to-refresh runs (autoRefresh needs a laid-out view)
        assertTrue("feed lists it", new AppDriver(null).await(() -> listed(fragment, text), 15000));
    }

    @Test
    public void manWithoutVipCannotSeeVisitorsTheServerHolds() {
        long self = SelfRepository.getInstance().getSelfUser().getUserId();
        Map<String, Object> visit = new HashMap<>();
        visit.put("userId", self + 1);
        visit.put("time", System.currentTimeMillis() / 1000);
        AppDriver.server.state.visitors.computeIfAbsent(self, k -> new ArrayList<>()).add(visit);
        assertFalse("not a VIP", SelfRepository.getInstance().isVip());
        assertFalse("visitor list shut", SelfRepository.getInstance().canSeeVisitors());
        assertFalse(AppDriver.server.state.visitors.get(self).isEmpty());
    }
}

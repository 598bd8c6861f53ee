package app.dynamic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.evdarex.sliao.AppDriver;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.dynamic.list.DynamicListFragment;
import app.model2.MomentContent;
import app.user2.MomentProxy;
import app.user2.SelfRepository;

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
        if (!signedIn) {
            new AppDriver(null).reachLogin();
            AppDriver.login(PHONE, "Bob", 1);
            signedIn = true;
        }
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
        AppDriver.get(MomentProxy.getInstance().createTextMomentAsync(text));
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

package app.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evdarex.sliao.AppDriver;
import com.evdarex.sliao.JobsTestBase;
import com.evdarex.sliao.manager.effect.player.HeartbeatEffectDialog;
import com.evdarex.sliao.ui.dynamic.DynamicDetailActivity;
import com.evdarex.sliao.ui.dynamic.DynamicGPreviewActivity;
import com.evdarex.sliao.ui.dynamic.DynamicRecordVoiceActivity;
import com.evdarex.sliao.ui.dynamic.DynamicReleaseActivity;
import com.evdarex.sliao.ui.dynamic.DynamicTextDialog;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.user.UserHomeActivity;
import com.xiayueapp.love.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.dynamic.list.DynamicListFragment;
import app.dynamic.list.HomeDynamicFragment;
import app.model.ItemSummary;
import app.model2.MomentContent;
import app.user2.MomentProxy;
import app.user2.SelfRepository;
import server.State;

/** The moments feed screen and the visitor list gate, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest extends JobsTestBase {

    static final String PHONE = "13900000077";

    /** Once per class: starts the app to its login screen, then signs up a man with an SMS code. */
    @Before
    public void login() {
        AppDriver.signInOnce(PHONE, "Bob", 1);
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

    /** A moments list screen: flag 0 the recommend feed, 1 the follow feed. */
    static DynamicListFragment feed(int flag) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DynamicListFragment fragment = DynamicListFragment.newInstance(activity, flag);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** Publishes a text moment and opens the recommend feed until it lists it. */
    static DynamicListFragment feedWith(String text) {
        AppDriver.get(MomentProxy.getInstance().createTextMomentAsync(text));
        DynamicListFragment fragment = feed(0);
        fragment.requestRecommend(1); // what a pull-to-refresh runs (autoRefresh needs a laid-out view)
        assertTrue("feed lists it", new AppDriver(null).await(() -> listed(fragment, text), 15000));
        return fragment;
    }

    /** The laid-out feed row of the moment with that text. */
    static View row(DynamicListFragment fragment, String text) {
        fragment.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        fragment.recyclerView.layout(0, 0, 1080, 20000);
        for (int i = 0; i < fragment.adapter.getData().size(); i++) {
            if (text.equals(fragment.adapter.getItem(i).getContent().getContent())) {
                return fragment.recyclerView.getLayoutManager().findViewByPosition(i);
            }
        }
        throw new AssertionError(text);
    }

    /** The recommend feed lists one's own moment with its Delete, and no other man's moment (whose row would offer Delete too). */
    @Test
    public void recommendFeedScreenListsAPublishedMoment() {
        String his = "Max's moment " + System.nanoTime();
        seedMoment(AppDriver.seeded("Max"), his);
        String mine = "Feed moment " + System.nanoTime();
        DynamicListFragment fragment = feedWith(mine);
        assertEquals(View.VISIBLE, row(fragment, mine).findViewById(R.id.iv_dl_delete).getVisibility());
        assertFalse("no other man's moment", listed(fragment, his));
        AppDriver driver = new AppDriver(null);
        MainActivity main = (MainActivity) driver.open(new Intent(AppDriver.app(), MainActivity.class));
        driver.click(main.findViewById(R.id.tv_main_tab_dynamic));
        HomeDynamicFragment tab = (HomeDynamicFragment) main.getSupportFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_TAGS[MainActivity.TAB_DYNAMIC]);
        Rect window = new Rect(0, 0, main.getWindow().getDecorView().getWidth(), main.getWindow().getDecorView().getHeight());
        assertTrue("on the Moments tab as laid out on this screen, the moment's row shows inside the window", driver.await(() -> {
            DynamicListFragment list = tab.fragments.get(tab.currentTab);
            View shown = list.adapter == null || !listed(list, mine) ? null : list.recyclerView.getLayoutManager().findViewByPosition(0);
            Rect rect = new Rect();
            return shown != null && shown.getHeight() > 0 && shown.getGlobalVisibleRect(rect) && window.contains(rect);
        }, 10000));
    }

    static void seedMoment(long userId, String text) {
        synchronized (AppDriver.server.state) {
            long id = AppDriver.server.state.newId();
            AppDriver.server.state.moments.add(State.map("id", id, "contentId", id, "userId", userId, "type", 0, "content", text,
                    "images", List.of(), "likeNum", 0, "commentNum", 0, "time", System.currentTimeMillis(), "state", 1));
        }
    }

    /**
     * The follow feed: after following Mia from her home page it lists her moments, and not one of
     * a user not followed; loading more adds her older ones below.
     */
    @Test
    public void followFeedListsTheMomentsOfFollowedUsers() {
        String oldest = "Mia's first " + System.nanoTime();
        seedMoment(AppDriver.seeded("Mia"), oldest);
        for (int i = 0; i < 10; i++) {
            seedMoment(AppDriver.seeded("Mia"), "Mia's day " + i);
        }
        String hers = "Mia's walk " + System.nanoTime();
        String his = "Max's run " + System.nanoTime();
        seedMoment(AppDriver.seeded("Mia"), hers);
        seedMoment(AppDriver.seeded("Max"), his);
        AppDriver driver = new AppDriver(null);
        UserHomeActivity home = (UserHomeActivity) driver.open(new Intent(AppDriver.app(), UserHomeActivity.class)
                .putExtras(UserHomeActivity.newArguments(AppDriver.seeded("Mia"))));
        driver.click(home.findViewById(R.id.tv_follow));
        assertTrue("followed", driver.await(() -> home.getString(R.string.app_user_home_followed)
                .contentEquals(((android.widget.TextView) home.findViewById(R.id.tv_follow)).getText()), 10000));
        DynamicListFragment fragment = feed(1);
        fragment.loadMore(fragment.pageSize); // what a pull-to-refresh runs on the follow tab
        assertTrue("follow feed lists her moment", driver.await(() -> listed(fragment, hers), 10000));
        assertFalse(listed(fragment, his));
        fragment.refreshLayout.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        fragment.refreshLayout.layout(0, 0, 1080, 2000);
        // A pull-up loads the next page; the refresh the list started as it opened may land first and start the list over.
        assertTrue("older ones added", AppDriver.until(() -> {
            if (fragment.refreshLayout.getState() == com.scwang.smart.refresh.layout.constant.RefreshState.None) {
                fragment.refreshLayout.autoLoadMore();
            }
            return listed(fragment, oldest);
        }));
        assertTrue("newest kept", listed(fragment, hers));
    }

    /**
     * The like in a feed row likes the moment once; a second tap only says it is liked already.
     * On the feed as laid out on this screen, the first tap on the row's Like after a swipe up the
     * feed likes it (the swipe leaves the list no finger still dragging to take that tap).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // real text heights lay out the rows on the window
    public void likeInAFeedRowLikesTheMomentOnce() {
        // Three older moments below it and two newer ones above, so that the feed scrolls to its row.
        for (int i = 0; i < 3; i++) {
            seedMoment(AppDriver.seeded("Mia"), "Mia's older " + i);
        }
        String text = "Like row " + System.nanoTime();
        DynamicListFragment fragment = feedWith(text);
        long id = fragment.adapter.getData().stream().filter(m -> text.equals(m.getContent().getContent())).findFirst().get().getContent().getId();
        String newer = "Mia's newer " + System.nanoTime();
        seedMoment(AppDriver.seeded("Mia"), newer + " 1");
        seedMoment(AppDriver.seeded("Mia"), newer + " 2");
        fragment.requestRecommend(1);
        AppDriver driver = new AppDriver(new File("target/screens"));
        assertTrue("feed lists the newer ones", driver.await(() -> listed(fragment, newer + " 2"), 10000));
        View window = fragment.requireActivity().getWindow().getDecorView();
        Rect list = new Rect();
        assertTrue("the feed shows", fragment.recyclerView.getGlobalVisibleRect(list));
        // Fingers up the feed at the rows' edge, beside their controls, until the row's Like shows whole.
        assertTrue("the row's Like in the window after a swipe", AppDriver.dragUntil(window, list.right - 5, list.bottom - 5, list.bottom - 135, () -> {
            AppDriver.until(() -> fragment.recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_SETTLING);
            View row = shownRow(fragment, text);
            return row != null && AppDriver.wholeInWindow(row.findViewById(R.id.ll_likes));
        }));
        Rect like = new Rect();
        shownRow(fragment, text).findViewById(R.id.ll_likes).getGlobalVisibleRect(like);
        long tap = SystemClock.uptimeMillis() + 1000; // a second after the swipe's finger-up
        window.dispatchTouchEvent(MotionEvent.obtain(tap, tap, MotionEvent.ACTION_DOWN, like.exactCenterX(), like.exactCenterY(), 0));
        window.dispatchTouchEvent(MotionEvent.obtain(tap, tap + 50, MotionEvent.ACTION_UP, like.exactCenterX(), like.exactCenterY(), 0));
        driver.idle();
        assertTrue("liked by one tap", driver.await(() -> AppDriver.get(MomentProxy.getInstance().loadFirstContentAsync(id)).getContent().getIsLike(), 10000));
        driver.idle();
        driver.save(window, "feed-liked-after-swipe");
        assertTrue("row shows it liked", driver.await(() -> listedLiked(fragment, id), 5000));
        assertEquals("row counts it once", 1, fragment.adapter.getData().stream().filter(m -> m.getContent().getId() == id).findFirst().get().getContent().getLikeNum());
        driver.click(row(fragment, text).findViewById(R.id.ll_likes));
        assertEquals(fragment.getString(R.string.app_activity_dynamic_list_like_toasty), AppDriver.toastText());
        assertEquals(1, AppDriver.get(MomentProxy.getInstance().loadFirstContentAsync(id)).getContent().getLikeNum());
    }

    /** The feed row of the moment with that text as laid out on the feed's own window, if some of it shows there. */
    static View shownRow(DynamicListFragment fragment, String text) {
        for (int i = 0; i < fragment.recyclerView.getChildCount(); i++) {
            View child = fragment.recyclerView.getChildAt(i);
            int position = fragment.recyclerView.getChildAdapterPosition(child);
            Rect shown = new Rect();
            if (position >= 0 && text.equals(fragment.adapter.getItem(position).getContent().getContent()) && child.getGlobalVisibleRect(shown)) {
                return child;
            }
        }
        return null;
    }

    static boolean listedLiked(DynamicListFragment fragment, long id) {
        return fragment.adapter.getData().stream().anyMatch(m -> m.getContent().getId() == id && m.getContent().getIsLike());
    }

    /**
     * Image preview from a feed row: a woman's photo moment shows heartbeat and like to a man; the
     * like reaches the server. A first heartbeat is free and told as sent; the next one sends the
     * heart gift, paid in coins, whose effect plays with the gift's icon.
     */
    @Test
    public void imagePreviewOfAFeedRowLikesTheMoment() {
        AppDriver driver = new AppDriver(null);
        long id = openLilysPhotoMomentInThePreview(driver, "Lily photo " + System.nanoTime());
        DynamicGPreviewActivity preview = (DynamicGPreviewActivity) driver.current();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.ll_heart_beat).getVisibility());
        driver.click(preview.findViewById(R.id.tv_likes));
        long self = SelfRepository.getInstance().getSelfUser().getUserId();
        assertTrue("liked", driver.await(() -> {
            synchronized (AppDriver.server.state) {
                return AppDriver.server.state.likes.contains("moment:" + id + ":" + self);
            }
        }, 10000));
        driver.click(preview.findViewById(R.id.ll_heart_beat));
        assertTrue("told as sent", driver.await(() -> "Heartbeat sent".equals(AppDriver.toastText()), 10000));
        long coins;
        synchronized (AppDriver.server.state) {
            coins = AppDriver.server.state.changeBalance(self, State.COINS, 10, "test", "");
        }
        driver.click(preview.findViewById(R.id.ll_heart_beat));
        // The effect animates only once the gift's icon has loaded (a failed load ends it at once).
        assertTrue("the heart's effect plays", driver.await(() -> driver.dialog() instanceof HeartbeatEffectDialog
                && ((HeartbeatEffectDialog) driver.dialog()).animatorSet != null, 10000));
        synchronized (AppDriver.server.state) {
            assertEquals("the heart is paid", coins - 10, AppDriver.server.state.balance(self, State.COINS));
        }
    }

    /**
     * Adds a photo moment of Lily's with the text and taps its picture in a feed row; the image
     * preview is then the current screen. Returns the moment's id.
     */
    static long openLilysPhotoMomentInThePreview(AppDriver driver, String text) {
        long id;
        synchronized (AppDriver.server.state) {
            id = AppDriver.server.state.newId();
            AppDriver.server.state.moments.add(State.map("id", id, "contentId", id, "userId", AppDriver.seeded("Lily"), "type", 0, "content", text,
                    "images", List.of(State.map("url", "upload/lily.png", "width", 100, "height", 100)),
                    "likeNum", 0, "commentNum", 0, "time", System.currentTimeMillis(), "state", 1));
        }
        DynamicListFragment fragment = feedWith("Beside Lily " + System.nanoTime());
        fragment.requestRecommend(1);
        assertTrue(driver.await(() -> listed(fragment, text), 10000));
        driver.click(row(fragment, text).findViewById(R.id.rrv_cover));
        assertTrue("preview", driver.await(() -> driver.current() instanceof DynamicGPreviewActivity, 10000));
        return id;
    }

    /** Two quick taps on the image preview's like, before the first answer, like the moment once and count it once. */
    @Test
    public void twoQuickLikeTapsInTheImagePreviewCountOnce() {
        AppDriver driver = new AppDriver(null);
        long id = openLilysPhotoMomentInThePreview(driver, "Lily double tap " + System.nanoTime());
        android.widget.TextView likes = driver.current().findViewById(R.id.tv_likes);
        assertEquals("0", likes.getText().toString());
        likes.performClick();
        likes.performClick();
        long self = SelfRepository.getInstance().getSelfUser().getUserId();
        assertTrue("liked", driver.await(() -> {
            synchronized (AppDriver.server.state) {
                return AppDriver.server.state.likes.contains("moment:" + id + ":" + self);
            }
        }, 10000));
        driver.await(() -> false, 2000); // time for the answers to arrive
        assertEquals("counted once", "1", likes.getText().toString());
    }

    /** The avatar in a feed row opens its author's home page. */
    @Test
    public void avatarInAFeedRowOpensTheAuthorsHome() {
        String text = "Avatar row " + System.nanoTime();
        DynamicListFragment fragment = feedWith(text);
        AppDriver driver = new AppDriver(null);
        driver.click(row(fragment, text).findViewById(R.id.clv_avatar));
        assertTrue("home opened", driver.await(() -> driver.current() instanceof UserHomeActivity, 10000));
        assertEquals(SelfRepository.getInstance().getSelfUser().getUserId(), ((UserHomeActivity) driver.current()).userId);
    }

    /**
     * Moment detail of one's own text moment (no voice row): the reply button under a comment
     * opens the input and the reply sent reaches the server; opened again, the detail shows the
     * reply as written, the times of the comment and the reply, its one like, and one's own user unchanged.
     */
    @Test
    public void replyToACommentFromTheDetailScreen() {
        long id = AppDriver.get(MomentProxy.getInstance().createTextMomentAsync("Detail " + System.nanoTime())).getContentId();
        AppDriver.get(MomentProxy.getInstance().createCommentAsync(id, "First!"));
        synchronized (AppDriver.server.state) {
            State.find(AppDriver.server.state.comments, "contentId", id).put("time", System.currentTimeMillis() - 61 * 60000 - 30000);
        }
        AppDriver.asUser(AppDriver.seeded("Lily"), "/api/content/moment/like", "contentId=" + id);
        AppDriver driver = new AppDriver(null);
        DynamicDetailActivity detail = (DynamicDetailActivity) driver.open(new Intent(AppDriver.app(), DynamicDetailActivity.class)
                .putExtras(DynamicDetailActivity.createArguments(id, false)));
        assertTrue("comment listed", driver.await(() -> detail.commentAdapter.getData().stream().anyMatch(item -> item instanceof DynamicDetailActivity.CommentItem), 10000));
        int position = commentPosition(detail);
        assertFalse("no voice row", detail.voiceInfoText.isShown());
        driver.click(detail.commentAdapter.getViewByPosition(position, R.id.tv_comment_reply));
        DynamicTextDialog input = (DynamicTextDialog) driver.dialog();
        input.editText.setText("Thanks!");
        driver.click(input.sendButton);
        assertTrue("reply stored", driver.await(() -> {
            synchronized (AppDriver.server.state) {
                return AppDriver.server.state.replies.stream().anyMatch(r -> r.get("contentId").equals(id) && "Thanks!".equals(r.get("content")));
            }
        }, 10000));
        DynamicDetailActivity again = (DynamicDetailActivity) driver.open(new Intent(AppDriver.app(), DynamicDetailActivity.class)
                .putExtras(DynamicDetailActivity.createArguments(id, false)));
        assertTrue("reply listed", driver.await(() -> again.commentAdapter.getData().stream().anyMatch(item -> item instanceof DynamicDetailActivity.CommentItem
                && !((DynamicDetailActivity.CommentItem) item).getItem().getReplies().isEmpty()), 10000));
        int comment = commentPosition(again);
        assertEquals("1 hr ago", ((android.widget.TextView) again.commentAdapter.getViewByPosition(comment, R.id.tv_time)).getText().toString());
        View reply = ((RecyclerView) again.commentAdapter.getViewByPosition(comment, R.id.rv_sub_comment)).getChildAt(0);
        assertEquals("Thanks!", ((android.widget.TextView) reply.findViewById(R.id.tv_sub_comment_txt)).getText().toString());
        assertEquals("Just now", ((android.widget.TextView) reply.findViewById(R.id.tv_sub_time)).getText().toString());
        assertEquals("Reply", AppDriver.word(reply.findViewById(R.id.tv_sub_reply)));
        assertTrue("one like", driver.await(() -> "Likes: 1".contentEquals(again.likesText.getText()), 10000));
        assertEquals("still a man", 1, SelfRepository.getInstance().getSelfUser().getGender());
        assertEquals("the comment and its reply counted", "2", again.commentCountText.getText().toString());
    }

    /** A comment written while the detail is open goes on top; loading more then brings the older comments, none twice. */
    @Test
    public void loadMoreAfterANewCommentBringsNoCommentTwice() {
        long id = AppDriver.get(MomentProxy.getInstance().createTextMomentAsync("Many comments " + System.nanoTime())).getContentId();
        for (int i = 0; i < 21; i++) {
            AppDriver.asUser(AppDriver.seeded("Lily"), "/api/content/comment/create", "contentId=" + id + "&content=Comment+" + i);
        }
        AppDriver driver = new AppDriver(null);
        DynamicDetailActivity detail = (DynamicDetailActivity) driver.open(new Intent(AppDriver.app(), DynamicDetailActivity.class)
                .putExtras(DynamicDetailActivity.createArguments(id, false)));
        assertTrue("a page of twenty", driver.await(() -> shownComments(detail).size() == 20, 10000));
        AppDriver.get(MomentProxy.getInstance().createCommentAsync(id, "Newest"));
        assertTrue("the new one on top", driver.await(() -> shownComments(detail).size() == 21, 10000));
        View root = detail.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 2000);
        detail.refreshLayout.autoLoadMore();
        assertTrue("the oldest comment", driver.await(() -> shownComments(detail).contains("Comment 0"), 10000));
        assertEquals("each comment once", 22, new java.util.HashSet<>(shownComments(detail)).size());
        assertEquals(22, shownComments(detail).size());
    }

    /** The texts of the comment rows in the detail's list, top first. */
    static List<String> shownComments(DynamicDetailActivity detail) {
        List<String> texts = new ArrayList<>();
        for (Object item : detail.commentAdapter.getData()) {
            if (item instanceof DynamicDetailActivity.CommentItem) {
                texts.add(((DynamicDetailActivity.CommentItem) item).getItem().getComment().getContent());
            }
        }
        return texts;
    }

    /** Lays the detail's list out and returns the adapter position of its first comment. */
    static int commentPosition(DynamicDetailActivity detail) {
        detail.contentRecyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        detail.contentRecyclerView.layout(0, 0, 1080, 20000);
        int position = detail.commentAdapter.getHeaderLayoutCount();
        while (!(detail.commentAdapter.getData().get(position - detail.commentAdapter.getHeaderLayoutCount()) instanceof DynamicDetailActivity.CommentItem)) {
            position++;
        }
        return position;
    }

    /** Record a voice clip: a take under 6 s is thrown away; a longer one is handed back with its length. */
    @Test
    public void recordedVoiceClipUnderSixSecondsIsDiscarded() {
        shadowOf(AppDriver.app()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppDriver driver = new AppDriver(null);
        Activity recorder = driver.open(new Intent(AppDriver.app(), DynamicRecordVoiceActivity.class)
                .putExtras(DynamicRecordVoiceActivity.buildArguments("return_data")));
        android.widget.TextView duration = recorder.findViewById(R.id.tv_voice_duration);
        assertTrue("the title", AppDriver.shows(recorder.findViewById(R.id.actionbar), "Record a voice"));
        driver.click(recorder.findViewById(R.id.iv_start_record));
        assertTrue(AppDriver.until(() -> "2s".contentEquals(duration.getText())));
        driver.click(recorder.findViewById(R.id.iv_start_record));
        assertEquals(recorder.getString(R.string.app_activity_dynamic_record_voice_submit_time_short), AppDriver.toastText());
        assertEquals("no submit offered", View.GONE, recorder.findViewById(R.id.gp_record_complete).getVisibility());

        driver.click(recorder.findViewById(R.id.iv_start_record));
        assertTrue(AppDriver.until(() -> "7s".contentEquals(duration.getText())));
        driver.click(recorder.findViewById(R.id.iv_start_record));
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.gp_record_complete).getVisibility());
        driver.click(recorder.findViewById(R.id.iv_submit_record));
        assertTrue(recorder.isFinishing());
        ItemSummary clip = shadowOf(recorder).getResultIntent().getParcelableExtra("return_data");
        assertEquals(7000, clip.getTimestamp());
    }

    /** Publish a voice moment: the clip the recorder hands back is uploaded and the moment holds its address. */
    @Test
    public void voiceMomentFromTheReleaseScreenUploadsTheClip() throws Exception {
        File clip = new File(AppDriver.app().getCacheDir(), "voice_clip.m4a");
        Files.write(clip.toPath(), "voice-clip-bytes".getBytes("UTF-8"));
        AppDriver driver = new AppDriver(null);
        DynamicReleaseActivity release = (DynamicReleaseActivity) driver.open(new Intent(AppDriver.app(), DynamicReleaseActivity.class));
        driver.click(release.voiceButton);
        Intent record = shadowOf(release).getNextStartedActivityForResult().intent;
        assertEquals(DynamicRecordVoiceActivity.class.getName(), record.getComponent().getClassName());
        ItemSummary voice = new ItemSummary();
        voice.setTitle(clip.getAbsolutePath());
        voice.setDescription(clip.getName());
        voice.setTimestamp(8000);
        shadowOf(release).receiveResult(record, Activity.RESULT_OK, new Intent().putExtra("return_data", voice));
        release.inputText.setText("Listen");
        driver.click(release.releaseButton);
        assertTrue("published", driver.await(release::isFinishing, 10000));
        synchronized (AppDriver.server.state) {
            Map<String, Object> moment = AppDriver.server.state.moments.get(AppDriver.server.state.moments.size() - 1);
            assertEquals("Listen", moment.get("content"));
            String url = String.valueOf(((Map<?, ?>) moment.get("audio")).get("url"));
            assertEquals("voice-clip-bytes", new String(AppDriver.server.state.files.get(url.substring(url.indexOf("upload/"))), "UTF-8"));
        }
        DynamicListFragment fragment = feed(0);
        fragment.requestRecommend(1);
        assertTrue("feed lists it", driver.await(() -> listed(fragment, "Listen"), 10000));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 100));
        // A player refuses start() while it prepares, as a device's does.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        driver.click(row(fragment, "Listen").findViewById(R.id.tv_voice_info));
        assertTrue("the first tap plays it", AppDriver.until(() -> fragment.mediaPlayer.isPlaying()));
    }

    /** A voice moment paused by leaving the feed (its row shows the stop icon) plays again on the next tap. */
    @Test
    public void voiceMomentPlaysAgainAfterTheFeedWasLeft() throws Exception {
        File clip = new File(AppDriver.app().getCacheDir(), "again_clip.m4a");
        Files.write(clip.toPath(), "again-clip-bytes".getBytes("UTF-8"));
        AppDriver.get(MomentProxy.getInstance().createAudioMomentAsync("Again", new app.model2.ExpiringItem(clip.getAbsolutePath(), 8000)));
        org.robolectric.android.controller.ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        DynamicListFragment fragment = DynamicListFragment.newInstance(host.get(), 0);
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.requestRecommend(1);
        AppDriver driver = new AppDriver(null);
        assertTrue("feed lists it", driver.await(() -> listed(fragment, "Again"), 10000));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 100));
        android.widget.TextView voice = row(fragment, "Again").findViewById(R.id.tv_voice_info);
        driver.click(voice);
        assertTrue("playing", AppDriver.until(() -> fragment.mediaPlayer.isPlaying()));
        host.pause();
        assertFalse("paused with the screen", fragment.mediaPlayer.isPlaying());
        host.resume();
        driver.click(voice);
        assertTrue("the tap plays it again", AppDriver.until(() -> fragment.mediaPlayer.isPlaying()));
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

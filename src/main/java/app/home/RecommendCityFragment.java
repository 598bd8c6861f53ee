/*
 * Shows a paged, pull-to-refresh list of user cards for one of four list types, chosen by the
 * "flag" argument, with task banner rows, short voice-clip playback and one randomly highlighted
 * greeting row. The first onResume runs initView, which builds the adapter, picks a grid or list
 * layout and calls autoRefresh. Refresh, load-more and filter changes pick one of four request
 * methods by listType; each stores the filters, cancels the pending call in its slot, loads a page
 * through MainRepository on the main thread and hands the users to appendUsers. The page counter,
 * the saved filters, playingPosition and a single MediaPlayer with its last URL and button are
 * shared by these paths. Requests need initView to have set refreshLayout and adapter first, and
 * onDestroyView releases the player, unregisters from the repository client and clears initialized
 * so the next resume builds the view again.
 */
package app.home;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.luck.picture.lib.decoration.GridSpacingItemDecoration;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.beans.HeartbeatBean;
import com.evdarex.sliao.manager.effect.GiftEffectManager;
import com.xiayueapp.love.R;

import adapter.BaseRadioAdapter;

import base.BaseFragment;

import org.greenrobot.eventbus.Subscribe;

import app.common.DicUtils;

import app.defaults.Defaults;

import app.holder.TaskChangedEvent;

import app.model.FilterParams;
import app.model.ListItem;

import app.gesture.GestureCallback;
import app.gesture.GestureHandler;

import app.home.list.HomeAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import app.inject.ServiceLocator;

import app.model5.MediaFileItem;

import app.model2.DicSelections;
import app.model2.RecordList;
import app.model2.UserProfile;

import app.navigation.AppNavigator;

import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifImageView;

import io.reactivex.disposables.Disposable;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import app.user2.ConfigManager;
import app.user2.MainRepository;
import app.user2.SelfRepository;

import res.DrawableResHelper;

import schedulers.SchedulerProvider;

import dispose.AutoDisposeHelper;

import app.api.Logger;

import util.CommonUtil;
import text.StringFormatter;

import app.task.TaskItem;

import app.util.DensityUtils;
import app.util.ImageLoader;
import app.util.SpannableTextBuilder;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RecommendCityFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RecommendCityFragment extends BaseFragment {

    /**
     * Rows are ListItem objects: user rows have type 0, or type 3 when the user's gender is 0, and
     * carry a UserProfile payload, while type 1 rows carry a TaskItem; click and bind code casts
     * the payload by this type.
     */
    public HomeAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Also the size a page must reach for more pages to be offered; a shorter page marks the list
     * as ending.
     */
    public final int pageSize = 20; // 默认一次请求20条数据
    /**
     * Created lazily by playVoice and reused for every clip; onPause only pauses it, and
     * releasePlayer in onDestroyView frees it and sets it back to null.
     */
    public MediaPlayer player;
    /**
     * The URL and button of the clip most recently handed to the player; playVoice compares
     * against the URL to toggle, and the button is the one whose playing animation must be turned
     * off when another clip starts or playback stops.
     */
    public String lastVoiceUrl;
    public TextView lastVoiceView;
    /**
     * True only between onPrepared and the next reset or player error, so a repeat tap toggles
     * play and pause only once the clip has actually loaded.
     */
    private boolean voicePrepared;
    /**
     * One-based page of the last request: load-more increments it before requesting, refresh and
     * filter changes reset it to 1, and a failed later page steps it back.
     */
    public int page = 1;
    /**
     * Receives the swipes that gestureCallback forwards; while it is null, swipes are ignored.
     */
    public GestureCallback listener;
    /**
     * Adapter index of the row currently marked selected by updateRandomHighlight, or null when
     * none is; a page-1 reload clears it and removing the task row shifts it.
     */
    public Integer playingPosition;
    public SmartRefreshLayout refreshLayout;
    // 当前主页Fragment的类型
    public int listType;
    /**
     * These six fields hold the filters from the last request call; refresh and load-more pass
     * them back unchanged, so until a request stores values they are all null and the first loads
     * go out unfiltered.
     */
    public Boolean filterGender = null;
    public Boolean filterFlag = null;
    public Integer filterAgeMin = null;
    public Integer filterAgeMax = null;
    public String filterCity = null;
    public String filterRegion = null;
    /**
     * One disposable slot per request family. requestRecommendedUsers uses this one and
     * requestRandomVideoUsers the second, while requestRandomVoiceUsers and
     * requestAvatarRandomVoiceUsers share the third. A new call cancels any pending request in its
     * slot.
     */
    public Disposable firstPageRequest;
    public Disposable secondPageRequest;
    public Disposable thirdPageRequest;
    public RelativeLayout userLayout;
    /**
     * Cached in initView only to choose the layout manager; the bind and click code reads the self
     * user from SelfRepository again each time.
     */
    public TUser selfUser = null;
    /**
     * Built once in initView and kept across view rebuilds, since it wraps the long-lived
     * gestureCallback rather than any view.
     */
    public GestureDetector gestureDetector = null;
    /**
     * Set on the first onResume after the view is created, which builds it, and cleared in
     * onDestroyView. Later resumes only scroll back and reload.
     */
    public boolean initialized = false;

    /**
     * The framework recreates fragments through this public no-argument constructor, so list-type
     * setup goes through newInstance and the arguments bundle instead.
     */
    public RecommendCityFragment() {
    }

    /**
     * 按列表类型创建实例
     *
     * @param  flag  列表类型
     * @return A new instance of fragment RecommendCityFragment.
     */
    public static RecommendCityFragment newInstance(int flag) {
        // The list type goes into the arguments bundle so it is restored when the framework
        // recreates the fragment; onCreate reads it back under the same "flag" key.
        RecommendCityFragment fragment = new RecommendCityFragment();
        Bundle args = new Bundle();
        args.putInt("flag", flag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws IllegalStateException when the fragment was built without
        // arguments, so it must come from newInstance. Only values 0 to 3 lead to any request.
        listType = requireArguments().getInt("flag");
    }

    /**
     * Frees the player and forgets the last URL, so the next playVoice builds a fresh MediaPlayer
     * and prepares the clip again; the last button's animation is reset only when a player
     * existed.
     */
    public final void releasePlayer() {
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            }
            player.release();
            player = null;
            lastVoiceUrl = null;
            if (lastVoiceView != null) {
                stopVoiceAnimation(lastVoiceView);
            }
        }
    }

    /**
     * Draws a reward amount as a row of digit images. For example, 12.0 splits into "12" and "0",
     * the fraction parses to 0 and only "1" and "2" are drawn, while 3.5 keeps its text and draws
     * 3, the dot image and 5.
     */
    public final void drawNumber(LinearLayout ll, double number) {
        // The container is reused by recycled banner rows, so the previous number's images are
        // cleared first.
        ll.removeAllViews();

        // The dot is escaped because split takes a regular expression, where a bare dot matches
        // every character.
        String[] split = String.valueOf(number).split("\\.");

        String numberText = Integer.parseInt(split[1]) > 0 ? String.valueOf(number) : split[0];
        char[] numbers = numberText.toCharArray();
        for (char n : numbers) {
            String symbol = String.valueOf(n);
            // Characters outside the switch, such as a minus sign, create an ImageView that is
            // never added, so they produce no image.
            ImageView iv = new ImageView(requireContext());
            switch (symbol) {
                case "0":
                    iv.setImageResource(R.mipmap.app_home_task_number_icon0);
                    ll.addView(iv);
                    break;
                case "1":
                    iv.setImageResource(R.mipmap.app_home_task_number_icon1);
                    ll.addView(iv);
                    break;
                case "2":
                    iv.setImageResource(R.mipmap.app_home_task_number_icon2);
                    ll.addView(iv);
                    break;
                case "3":
                    iv.setImageResource(R.mipmap.app_home_task_number_icon3);
                    ll.addView(iv);
                    break;
                case "4":
                    iv.setImageResource(R.mipmap.app_home_task_number_icon4);
                    ll.addView(iv);
                    break;
                case "5":
                    iv.setImageResource(R.mipmap.app_home_task_number_icon5);
                    ll.addView(iv);
                    break;
                case "6":
                    iv.setImageResource(R.mipmap.app_home_task_number_icon6);
                    ll.addView(iv);
                    break;
                case "7":
                    iv.setImageResource(R.mipmap.app_home_task_number_icon7);
                    ll.addView(iv);
                    break;
                case "8":
                    iv.setImageResource(R.mipmap.app_home_task_number_icon8);
                    ll.addView(iv);
                    break;
                case "9":
                    iv.setImageResource(R.mipmap.app_home_task_number_icon9);
                    ll.addView(iv);
                    break;
                case ".":
                    iv.setImageResource(R.mipmap.app_home_task_number_icon_dian);
                    ll.addView(iv);
                    break;
            }
        }
    }

    /**
     * Loads random voice users. It shares the third slot with requestAvatarRandomVoiceUsers, so
     * either call cancels the other's pending page.
     */
    public final void requestRandomVoiceUsers(Boolean onlineOnly, Integer minAge, Integer maxAge, String province, String city, int pageNum, Boolean verifiedOnly) {
        // Any pending page in the third slot is cancelled before the new call starts, so an older
        // page can never land after a newer one.
        Log.e("getNewUserRank", "getNewUserRank----2222>");
        if (thirdPageRequest != null) {
            thirdPageRequest.dispose();
            thirdPageRequest = null;
        }

        // The filters are stored before the request is sent, so a later refresh or load-more
        // repeats them even if this page fails.
        this.filterGender = onlineOnly;
        this.filterAgeMin = minAge;
        this.filterAgeMax = maxAge;
        this.filterCity = province;
        this.filterRegion = city;
        this.filterFlag = verifiedOnly;

        // Results come back on the main thread because the callbacks touch views; doFinally runs
        // after success, error or disposal, and AutoDispose cancels the call when the fragment
        // reaches ON_DESTROY.
        thirdPageRequest = MainRepository.getInstance()
                .loadRandomVoiceUsers(onlineOnly, minAge, maxAge, province, city, pageNum, pageSize, verifiedOnly)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(this::finishRandomVoiceRequest)
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(users -> onRandomVoiceUsersLoaded(pageNum, users), error -> onRankPageFailed(pageNum, error));
    }

    /**
     * Clears the slot, stops both refresh and load-more indicators whichever gesture started the
     * call, and installs the empty layout once.
     */
    private void finishRandomVoiceRequest() throws Exception {
        thirdPageRequest = null;
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        // The empty layout is set only while none has been inflated, so it is created on the first
        // finished request and reused after that; the adapter shows it whenever the list has no
        // rows.
        if (adapter.getEmptyLayout() == null || adapter.getEmptyLayout().getChildCount() == 0) {
            adapter.setEmptyView(R.layout.app_recyclerview_empty);
        }
    }

    /**
     * setNoMoreData receives whether the page came back short of pageSize. For example, 13 of 20
     * passes true and a full 20 passes false.
     */
    private void onRandomVoiceUsersLoaded(int pageNum, List<UserProfile> users) throws Exception {
        // Page 1 replaces the list and later pages append; the short-page check then decides
        // whether load-more stays on.
        appendUsers(users, pageNum);
        refreshLayout.setNoMoreData(users.size() < pageSize);
    }

    /**
     * A failed later page steps the counter back, so the next load-more asks for it again.
     */
    private void onRankPageFailed(int pageNum, Throwable error) {
        // Only a later page that is still the current one is rolled back: if page 3 fails while
        // page is 3, page becomes 2 and the next load-more asks for 3 again, while a failing page
        // 1 changes nothing.
        if (pageNum > 1 && pageNum == page) {
            page--;
        }
        ServiceLocator.get(Logger.class).error(error);
    }

    // 请求列表数据
    public final void requestAvatarRandomVoiceUsers(Boolean onlineOnly, Integer minAge, Integer maxAge, String province, String city, int pageNum, Boolean verifiedOnly) {
        // Same flow as requestRandomVoiceUsers, except that refresh and load-more are also finished
        // before the request.
        Log.e("getNewUserRank", "getNewUserRank----111>");
        if (thirdPageRequest != null) {
            thirdPageRequest.dispose();
            thirdPageRequest = null;
        }
        // Stopping the indicators here ends any refresh or load-more spinner left from the request
        // just cancelled, before doFinally stops them again for this one.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();

        this.filterGender = onlineOnly;
        this.filterAgeMin = minAge;
        this.filterAgeMax = maxAge;
        this.filterCity = province;
        this.filterRegion = city;
        this.filterFlag = verifiedOnly;

        thirdPageRequest = MainRepository.getInstance()
                .loadRandomVoiceUsers(onlineOnly, minAge, maxAge, province, city, pageNum, pageSize, verifiedOnly)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(this::finishAvatarRandomVoiceRequest)
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(users -> onAvatarRandomVoiceUsersLoaded(pageNum, users), error -> onRankPageFailed(pageNum, error));
    }

    private void finishAvatarRandomVoiceRequest() throws Exception {
        thirdPageRequest = null;
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        if (adapter.getEmptyLayout() == null || adapter.getEmptyLayout().getChildCount() == 0) {
            adapter.setEmptyView(R.layout.app_recyclerview_empty);
        }
    }

    private void onAvatarRandomVoiceUsersLoaded(int pageNum, List<UserProfile> users) throws Exception {
        appendUsers(users, pageNum);
        refreshLayout.setNoMoreData(users.size() < pageSize);
    }

    // 请求列表数据
    public final void requestRecommendedUsers(Boolean onlineOnly, Integer minAge, Integer maxAge, String province, String city, int pageNum, Boolean verifiedOnly) {
        // Same flow as the other request methods, using the first slot and the repository's
        // recommended-user source.
        Log.e("getNewUserRank", "getNewUserRank----444>");
        if (firstPageRequest != null) {
            firstPageRequest.dispose();
            firstPageRequest = null;
        }

        this.filterGender = onlineOnly;
        this.filterAgeMin = minAge;
        this.filterAgeMax = maxAge;
        this.filterCity = province;
        this.filterRegion = city;
        this.filterFlag = verifiedOnly;

        // doFinally clears only this slot, so requests in the other two slots keep running.
        firstPageRequest = MainRepository.getInstance()
                .loadRecommendedUsers(onlineOnly, minAge, maxAge, province, city, pageNum, pageSize, verifiedOnly)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(this::finishRecommendedRequest)
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(users -> onRecommendedUsersLoaded(pageNum, users), error -> onRankPageFailed(pageNum, error));
    }

    private void finishRecommendedRequest() throws Exception {
        firstPageRequest = null;
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        if (adapter.getEmptyLayout() == null || adapter.getEmptyLayout().getChildCount() == 0) {
            adapter.setEmptyView(R.layout.app_recyclerview_empty);
        }
    }


    private void onRecommendedUsersLoaded(int pageNum, List<UserProfile> users) throws Exception {
        appendUsers(users, pageNum);
        refreshLayout.setNoMoreData(users.size() < pageSize);
    }

    // 请求列表数据
    public final void requestRandomVideoUsers(Boolean onlineOnly, Integer minAge, Integer maxAge, String province, String city, int pageNum, Boolean verifiedOnly) {
        // Same flow again, using the second slot and the random-video source.
        Log.e("getNewUserRank", "getNewUserRank----3333>");
        if (secondPageRequest != null) {
            secondPageRequest.dispose();
            secondPageRequest = null;
        }

        this.filterGender = onlineOnly;
        this.filterAgeMin = minAge;
        this.filterAgeMax = maxAge;
        this.filterCity = province;
        this.filterRegion = city;
        this.filterFlag = verifiedOnly;

        // The saved filter fields are shared by all four request families, so whichever call ran
        // last decides what refresh and load-more send.
        secondPageRequest = MainRepository.getInstance()
                .loadRandomVideoUsers(onlineOnly, minAge, maxAge, province, city, pageNum, pageSize, verifiedOnly)
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(this::finishRandomVideoRequest)
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(users -> onRandomVideoUsersLoaded(pageNum, users), error -> onRankPageFailed(pageNum, error));
    }

    private void finishRandomVideoRequest() throws Exception {
        secondPageRequest = null;
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        if (adapter.getEmptyLayout() == null || adapter.getEmptyLayout().getChildCount() == 0) {
            adapter.setEmptyView(R.layout.app_recyclerview_empty);
        }
    }

    private void onRandomVideoUsersLoaded(int pageNum, List<UserProfile> users) throws Exception {
        appendUsers(users, pageNum);
        refreshLayout.setNoMoreData(users.size() < pageSize);
    }


    /**
     * Sends a heartbeat to one user. AutoDispose without an end event disposes at the lifecycle
     * event matching the current state, so a call made while resumed is cancelled on pause.
     */
    public final void sendHeartbeat(long userId, int pos) {
        MainRepository.getInstance()
                .loadHeartbeat(userId)
                .observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(heartbeatBean -> onHeartbeatResult(userId, pos, heartbeatBean), ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Finds the user row with the matching id, clears its pinned flag so the card switches back to
     * the private-letter button, and refreshes the row at pos, the position that was clicked.
     */
    private void onHeartbeatResult(long userId, int pos, HeartbeatBean heartbeatBean) throws Exception {
        boolean found = false;
        for (ListItem item : adapter.getData()) {
            // Only user rows carry a UserProfile payload; task rows are skipped before the cast.
            if (item.getItemType() == 0 || item.getItemType() == 3) {
                UserProfile descriptor = (UserProfile) item.getPayload();
                if (descriptor.getUser().getUserId() == userId) {
                    descriptor.setPinned(false);
                    found = true;
                    break;
                }
            }
        }
        if (found) {
            adapter.notifyItemChanged(pos);
        }
        // A gift id of 0 shows a short success message; any other id plays that gift's effect.
        if (heartbeatBean.getGiftId() == 0) {
            ServiceLocator.get(Logger.class).showShort(R.string.app_common_heartbeat_success);
        } else {
            GiftEffectManager.getInstance().playGift(heartbeatBean.getGiftId(), null);
        }
    }

    /**
     * Builds the view once per view lifecycle; onResume calls it only while initialized is false,
     * and it ends with autoRefresh, which runs the first page-1 load through onRefreshReload.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void initView() {
        this.recyclerView = findViewById(R.id.rv_user);
        this.userLayout = findViewById(R.id.rl_user);
        if (gestureDetector == null) {
            // Swipes over the list are turned into GestureHandler callbacks, which gestureCallback
            // passes on to listener.
            gestureDetector = new GestureDetector(requireContext(), new GestureHandler(gestureCallback));
        }
        // Whatever the detector returns is returned to the RecyclerView: true consumes the event,
        // so the list itself does not receive it.
        recyclerView.setOnTouchListener(this::onRecyclerTouch);
        this.refreshLayout = findViewById(R.id.srl_refresh);
        refreshLayout.setDragRate(0.9f);
        refreshLayout.setRefreshHeader(new ClassicsHeader(requireContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(requireContext()));
        // Both listeners reuse the saved filters; load-more increments page and refresh resets it
        // to 1.
        refreshLayout.setOnLoadMoreListener(this::onRefreshLoadMore);
        refreshLayout.setOnRefreshListener(this::onRefreshReload);

        // The anonymous adapter supplies the two binders; user rows go to bindUserInfo and task
        // rows to bindBanner.
        this.adapter = new HomeAdapter() {
            @Override
            public void bindUserInfo(BaseViewHolder helper, boolean isCallVoiceInviting, UserProfile item) {

                ImageLoader.getInstance().load(requireContext(), item.getUser().getPortrait(), helper.getView(R.id.iv_avatar), null);

                List<String> tagInfo = new ArrayList<>();

                // Read on every bind, so a change to the self user's gender shows on the next
                // rebind without rebuilding the adapter.
                TUser selfUser = SelfRepository.getInstance().getSelfUser();

                // For list type 3 the method binds nothing, leaving the row as inflated or as last
                // bound.
                if (listType != 3) {
                    if (listType == 2) {
                        if (selfUser != null && selfUser.getGender() == 0 && item.getScore() != null) {
                            // The score is treated as metres: 2500 shows as "2.50km", while 800,
                            // or exactly 1000, falls back to the nearby label.
                            tagInfo.add(item.getScore() > 1000 ? StringFormatter.format("%.2fkm", item.getScore() / 1000.0) : getString(R.string.app_home_nearby));
                        }
                    } else {
                        if (selfUser != null && selfUser.getGender() == 0) {
                            if (item.getExtendInfo() != null && !TextUtils.isEmpty(item.getExtendInfo().getCity())) {
                                tagInfo.add(StringFormatter.format("%s", item.getExtendInfo().getCity()));
                            }
                        }
                    }
                    if (item.getUser().getBirthday() != null) {
                        tagInfo.add(StringFormatter.format(getString(R.string.app_common_format_age), item.getUser().getAge()));
                    }
                    // The new-user tag is shown only for admin items, and only when the list type
                    // is not 1 and the self user's gender is 0; otherwise it is hidden.
                    if (listType != 1
                            && selfUser != null
                            && selfUser.getGender() == 0) {
                        helper.setGone(R.id.tv_is_new_user, !item.isAdmin());
                    } else {
                        helper.setGone(R.id.tv_is_new_user, true);
                    }
                    if (item.getExtendInfo() != null) {
                        // The attributes are turned into a dictionary set twice, once for the
                        // gender tag and once for the zodiac tag; either tag is added only when
                        // its entry exists.
                        DicSelections dicSets = DicUtils.buildDicSet(item.getExtendInfo().getAttributes());
                        if (dicSets != null && dicSets.getGenderDic() != null) {
                            tagInfo.add(StringFormatter.format("%s", dicSets.getGenderDic().getName()));
                        }
                    }

                    if (item.getExtendInfo() != null) {
                        DicSelections dicSets = DicUtils.buildDicSet(item.getExtendInfo().getAttributes());
                        if (dicSets != null && dicSets.getZodiacDic() != null) {
                            tagInfo.add(StringFormatter.format("%s", dicSets.getZodiacDic().getName()));
                        }
                    }
                    // Tags are joined with " | ", so three tags A, B and C read "A | B | C"; with
                    // no tags the info text is cleared so a recycled row does not keep old text.
                    if (tagInfo.size() > 0) {
                        SpannableTextBuilder builder = SpannableTextBuilder.with(helper.getView(R.id.tv_user_info));
                        for (int i = 0; i < tagInfo.size(); ++i) {
                            String text = tagInfo.get(i);
                            if (i > 0) {
                                builder.append(" | " + text);
                            } else {
                                builder.append(text);
                            }
                        }
                        builder.create();
                    } else {
                        helper.<TextView>getView(R.id.tv_user_info).setText("");
                    }
                    // For users with gender 0, setGone with false shows the authentication,
                    // real-person, high-quality and video views and hides the VIP icon; for other
                    // users each view follows its own flag, and the video icon shows only when a
                    // detail record exists.
                    if(item.getUser().getGender() == 0){
                        helper.setText(R.id.tv_user_name, item.getUser().getNickName());
                        helper.setGone(R.id.iv_is_authentication, false);
                        helper.setGone(R.id.iv_real_authentication, false);
                        helper.setGone(R.id.tv_high_quality, false);
                        helper.setGone(R.id.iv_is_vip, true);
                        helper.setGone(R.id.iv_user_video, false);
                    }
                    else{
                        helper.setText(R.id.tv_user_name, item.getUser().getNickName());
                        helper.setGone(R.id.iv_is_authentication, !item.getUser().getIsCertified());
                        helper.setGone(R.id.iv_real_authentication, !item.getUser().getIsRealPerson());
                        helper.setGone(R.id.tv_high_quality, !item.getUser().getIsCharged());
                        helper.setGone(R.id.iv_is_vip, !item.getUser().isVip());
                        helper.setGone(R.id.iv_user_video, item.getDetail() == null);
                    }
                    // A badge takes priority: the voice button shows the badge level divided by
                    // 1000 followed by a double prime, and the sign is hidden. Without a badge the
                    // sign shows, or the placeholder text when the sign is empty.
                    UserProfile.Badge badge = item.getBadge();
                    if (badge != null) {
                        helper.setGone(R.id.tv_user_sign, true);
                        helper.setGone(R.id.tv_user_voice,false);
                        helper.setText(R.id.tv_user_voice, badge.getLevel() / 1000 + "″");
                    } else if (!TextUtils.isEmpty(item.getUser().getSign())) {
                        helper.setText(R.id.tv_user_sign, item.getUser().getSign());
                        helper.setGone(R.id.tv_user_sign, false);
                        helper.setGone(R.id.tv_user_voice,true);
                    }else{
                        helper.setGone(R.id.tv_user_sign,false);
                        helper.setGone(R.id.tv_user_voice,true);
                        helper.setText(R.id.tv_user_sign, R.string.app_home_room_user_sign_null);
                    }

                    TextView btn = helper.getView(R.id.tv_btn_txt);
                    View btnBg = helper.getView(R.id.vw_btn_bg);
                    View onLineView = helper.findView(R.id.vw_online);
                    View onlineLinear = helper.findView(R.id.ll_online);
                    // Online state comes from getVerified; null counts as offline.
                    Boolean isOnline = item.getVerified();
                    if(item.getUser().getGender() == 0){
                        // This lookup uses the same ll_online id as onlineLinear, so both names
                        // refer to one view and the final setVisibility call decides: the online
                        // row shows when online and is hidden otherwise, for both genders.
                        LinearLayout isSupervipLinear = (LinearLayout) helper.findView(R.id.ll_online);
                        if (isOnline != null && isOnline) {
                            onLineView.setVisibility(View.VISIBLE);
                            onlineLinear.setVisibility(View.VISIBLE);
                            isSupervipLinear.setVisibility(View.VISIBLE);
                        } else {
                            onLineView.setVisibility(View.GONE);
                            onlineLinear.setVisibility(View.VISIBLE);
                            isSupervipLinear.setVisibility(View.GONE);
                        }
                    }
                    else{
                        if (isOnline != null && isOnline) {
                            onLineView.setVisibility(View.VISIBLE);
                            onlineLinear.setVisibility(View.VISIBLE);
                        } else {
                            onLineView.setVisibility(View.GONE);
                            onlineLinear.setVisibility(View.GONE);
                        }
                    }

                    ImageView icon = helper.getView(R.id.iv_icon);
                    GifImageView gifImageView = helper.getView(R.id.gif_heats);
                    // Unpinned users get the private-letter text, colour and background; pinned
                    // users get the greeting text and background. Both branches set the same icon
                    // and hide the GIF.
                    if (!item.isPinned()) {
                        btn.setText(R.string.app_home_private_letter);
                        btn.setTextColor(getResources().getColor(R.color.app_color_main_text_2));
                        btnBg.setBackgroundResource(R.mipmap.app_home_user_list_bg);

                        icon.setImageResource(R.mipmap.app_first_dasan);
                        gifImageView.setVisibility(View.GONE);
                    } else {
                        btn.setText(R.string.app_mine_meet_dashan);
                        btnBg.setBackgroundResource(R.mipmap.app_first_dasan_background);
                        icon.setImageResource(R.mipmap.app_first_dasan);
                        gifImageView.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void bindBanner(BaseViewHolder helper, TaskItem item) {
                // Task types 1, 16 to 20, 27 and 30 pick the caption image; any other type leaves
                // whatever image the recycled view already had.
                ImageView iv_red_txt = helper.getView(R.id.iv_red_txt);
                switch (item.getType()) {
                    case 1:
                        iv_red_txt.setImageResource(R.mipmap.app_home_task_red_txt_real_name);
                        break;
                    case 16:
                        iv_red_txt.setImageResource(R.mipmap.app_home_task_red_txt_voice);
                        break;
                    case 17:
                        iv_red_txt.setImageResource(R.mipmap.app_home_task_red_txt_photo);
                        break;
                    case 18:
                        iv_red_txt.setImageResource(R.mipmap.app_home_task_red_txt_heart_speaker);
                        break;
                    case 19:
                        iv_red_txt.setImageResource(R.mipmap.app_home_task_red_txt_base_info);
                        break;
                    case 20:
                        iv_red_txt.setImageResource(R.mipmap.app_home_task_red_txt_more_info);
                        break;
                    case 27:
                        iv_red_txt.setImageResource(R.mipmap.app_home_task_red_txt_real_person);
                        break;
                    case 30:
                        iv_red_txt.setImageResource(R.mipmap.app_home_task_red_txt_avatar);
                        break;
                }

                // Reward id 0 and 1 pick the reward icon; other ids leave the view unchanged.
                ImageView iv_privce = helper.getView(R.id.iv_privce);
                int type = item.getRewardId();
                switch (type) {
                    case 0:
                        iv_privce.setImageResource(R.mipmap.app_home_task_yuan_icon);
                        break;
                    case 1:
                        iv_privce.setImageResource(R.mipmap.app_home_task_zuan_icon);
                        break;

                }

                LinearLayout ll_red_num = helper.getView(R.id.ll_red_num);
                // The reward amount is drawn as digit images by drawNumber.
                drawNumber(ll_red_num, item.getRewardNum());
            }

        };

        // Child clicks are delivered only for these three view ids, and the listener below handles
        // them only on user rows.
        this.adapter.addChildClickViewIds(R.id.vw_btn_bg, R.id.tv_user_voice, R.id.iv_user_video);
        this.adapter.setOnItemChildClickListener((baseAdapter, view, pos) -> {
            ListItem item = adapter.getItem(pos);
            switch (item.getItemType()) {
                case 0:
                case 3:
                    UserProfile item_user = (UserProfile) item.getPayload();
                    // On the card button, an unpinned user opens the private chat, while a pinned
                    // user gets a heartbeat that unpins them when it succeeds.
                    if (view.getId() == R.id.vw_btn_bg) {
                        if (!item_user.isPinned()) {
                            openUserProfile(item_user.getUser());

                        } else {
                            sendHeartbeat(item_user.getUser().getUserId(), pos);
                        }

                    } else if (view.getId() == R.id.tv_user_voice) {
                        // Plays the badge's clip, assuming a voice button tap only comes from a
                        // row that has a badge, which is the only case where bindUserInfo makes it
                        // visible.
                        playVoice(((UserProfile) item.getPayload()).getBadge().getLabel(), (TextView) view);

                    } else if (view.getId() == R.id.iv_user_video) {
                        // The video icon does nothing when the user has no detail record.
                        RecordList.RecordItem.RecordDetail video_detail = item_user.getDetail();
                        if (video_detail != null) {
                            startVideoCall(video_detail,item_user.getUser().getUserId());

                        }

                    }
                    break;
                default:
                    break;
            }
        });
        // A tap on a task row routes by task type to the matching edit or verification screen; a
        // tap on any other row opens that user's home page.
        this.adapter.setOnItemClickListener((baseAdapter, view, pos) -> {
            ListItem item = adapter.getItem(pos);
            switch (item.getItemType()) {
                case 1:
                    int id = ((TaskItem) item.getPayload()).getType();
                    switch (id) {
                        case 1://去实名认证
                            AppNavigator.getInstance().toAuthentication(requireActivity());
                            break;
                        case 16://去语音认证
                            AppNavigator.getInstance().toVoiceIdentify(requireActivity());
                            break;
                        case 17://编辑照片
                            // The album editor needs the self user's id, so the tap does nothing
                            // while no self user is stored.
                            TUser selfUser = SelfRepository.getInstance().getSelfUser();
                            if (selfUser != null) {
                                AppNavigator.getInstance().toUserAlbumEdit(requireActivity(), selfUser.getUserId());
                            }
                            break;
                        case 18:
                        case 19://编辑资料
                        case 20://编辑资料
                            AppNavigator.getInstance().toEditInformation(requireActivity());
                            break;
                        case 27://真人认证
                            AppNavigator.getInstance().toMyRealAuthentication(requireActivity());
                            break;
                        case 30://修改头像
                            AppNavigator.getInstance().toEditInformation(requireActivity());
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    UserProfile item_user = (UserProfile) item.getPayload();
                    AppNavigator.getInstance().openUserHome(requireActivity(), item_user.getUser().getUserId());
                    break;
            }
        });

        // A self user with gender 1 gets a two-column grid with spacing 50; everyone else,
        // including when no self user is stored yet, gets a vertical list spaced by
        // SpacingDecoration.
        selfUser = SelfRepository.getInstance().getSelfUser();
        Log.e("selfInfoDate", "selfInfoDate---->"+(selfUser != null ? selfUser.getGender() : null));
        if (selfUser != null && selfUser.getGender() == 1) {
            GridLayoutManager girdLayout = new GridLayoutManager(getContext(), 2);
            recyclerView.setLayoutManager(girdLayout);
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 50, false));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
            recyclerView.addItemDecoration(new SpacingDecoration(25));
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The cast holds for both layouts, since GridLayoutManager extends
                    // LinearLayoutManager.
                    LinearLayoutManager layout = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstVisibleIndex = layout.findFirstVisibleItemPosition();
                    if (firstVisibleIndex == RecyclerView.NO_POSITION) {
                        return;
                    }
                    int lastVisibleIndex = layout.findLastVisibleItemPosition();
                    if (lastVisibleIndex == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The last visible index is passed as the end, which updateRandomHighlight
                    // treats as exclusive.
                    updateRandomHighlight(firstVisibleIndex, lastVisibleIndex);
                }
            }
        });
        // With no item animator, notifyItemChanged redraws a row directly instead of running the
        // default change animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        // autoRefresh triggers the refresh listener, so the first page loads through
        // onRefreshReload with page 1.
        refreshLayout.autoRefresh();

        // Registration is paired with the unregister in onDestroyView, so each view lifecycle
        // registers once.
        MainRepository.getInstance().getClient().register(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.app_fragment_recommend_city;
    }


    @Override
    public boolean isChildInterceptable(ViewGroup root) {
        return false;
    }



    @Override
    public View getHeaderView() {
        return null;
    }

    /**
     * Increments page before requesting it; if the request fails, onRankPageFailed steps it back.
     * List types outside 0 to 3 still increment page but send nothing.
     */
    private void onRefreshLoadMore(RefreshLayout refresh) {
        page++;
        switch (listType) {
            case 0:
                requestRecommendedUsers(filterGender, filterAgeMin, filterAgeMax, filterCity, filterRegion,page,filterFlag);
                break;
            case 1:
                requestRandomVoiceUsers(filterGender, filterAgeMin, filterAgeMax, filterCity, filterRegion,page,filterFlag);
                break;
            case 2:
                requestRandomVideoUsers(filterGender, filterAgeMin, filterAgeMax, filterCity, filterRegion,page,filterFlag);
                break;
            case 3:
                requestAvatarRandomVoiceUsers(filterGender, filterAgeMin, filterAgeMax, filterCity, filterRegion,page,filterFlag);
                break;
            default:
                break;
        }
    }

    /**
     * Restarts at page 1 with the saved filters; appendUsers then replaces the whole list instead
     * of appending.
     */
    private void onRefreshReload(RefreshLayout refresh) {
        page = 1;
        switch (listType) {
            case 0:
                requestRecommendedUsers(filterGender, filterAgeMin, filterAgeMax, filterCity, filterRegion,1,filterFlag);
                break;
            case 1:
                requestRandomVoiceUsers(filterGender, filterAgeMin, filterAgeMax, filterCity, filterRegion,1,filterFlag);
                break;
            case 2:
                requestRandomVideoUsers(filterGender, filterAgeMin, filterAgeMax, filterCity, filterRegion,1,filterFlag);
                break;
            case 3:
                requestAvatarRandomVoiceUsers(filterGender, filterAgeMin, filterAgeMax, filterCity, filterRegion,1,filterFlag);
                break;
            default:
                break;
        }
    }

    /**
     * gestureDetector is always built in initView before this listener is attached, so it is
     * non-null here.
     */
    private boolean onRecyclerTouch(View v, MotionEvent e) {
        return gestureDetector.onTouchEvent(e);
    }

    /**
     * Forwards swipe callbacks to the outside listener, which can be set or replaced at any time
     * because it is read on each swipe.
     */
    public final GestureCallback gestureCallback = new GestureCallback() {
        @Override
        public void onSwipeUp() {
            if (listener != null) {
                listener.onSwipeUp();
            }
        }

        @Override
        public void onSwipeDown() {
            if (listener != null) {
                listener.onSwipeDown();
            }
        }
    };

    /**
     * The unpinned card button opens a private chat with the user.
     */
    public final void openUserProfile(TUser user) {
        AppNavigator.getInstance().toPrivateChat(requireActivity(), user.getUserId(), false);
    }

    /**
     * Does nothing before initView has run, because recyclerView and refreshLayout are still unset
     * then; otherwise it jumps to the top and reloads page 1.
     */
    public void scrollToTopAndRefresh() {
        if (!initialized) {
            return;
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (layoutManager != null) {
            layoutManager.scrollToPosition(0);
        }
        refreshLayout.autoRefresh();
    }

    @Override
    public void onDestroyView() {
        // Releasing the player here stops audio that would otherwise outlive the view, and
        // clearing initialized makes the next onResume rebuild the new view.
        super.onDestroyView();
        Log.e("HomeOnRecommendCity", "onDestroyView-----EXT_FLAG--"+listType);
        releasePlayer();
        MainRepository.getInstance().getClient().unregister(this);
        initialized = false;
    }

    /**
     * Runs on the main thread because it edits the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoHomeTaskChangedEvent(TaskChangedEvent event) {
        // Position 9 is changed only when it holds a task row (type 1); otherwise nothing changes. A
        // null task removes that row; otherwise its payload is replaced in place.
        if (adapter.getData().size() > 9 && adapter.getItem(9).getItemType() == 1) {
            TaskItem descriptor = event.getTask();
            if (descriptor == null) {
                adapter.removeAt(9);
                // Removing row 9 moves every later row up by one, so a highlight at 12 becomes 11;
                // a highlight at or before 9 keeps its index.
                if (playingPosition != null && playingPosition > 9) {
                    playingPosition--;
                }
            } else {
                ListItem item = adapter.getItem(9);
                item.setPayload(descriptor);
                // setData replaces the row at 9 and refreshes only that row.
                adapter.setData(9, item);
            }
        }
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onPause() {
        super.onPause();
        Log.e("HomeOnRecommendCity", "onPause------EXT_FLAG--"+listType);
        // Pausing keeps the player and its prepared clip, so a repeat tap after returning can
        // resume with the same URL; only onDestroyView releases it.
        stopVoicePlayback();
    }

    @Override
    public void onResume() {
        // The first resume after a view is created builds it; later resumes scroll back and
        // reload, so every return to this tab refetches page 1.
        Log.e("HomeOnRecommendCity", "onResume-----EXT_FLAG--"+listType);
        if (!initialized) {
            initialized = true;
            initView();
        } else {
            scrollToTopAndRefresh();
        }

        //如果需要刷新直接强制刷新
        if (refreshLayout != null && Defaults.defaultText!=null) {
            // Defaults.defaultText works as a one-time flag: it forces a reload and is set back to
            // null so the next resume does not repeat it.
            refreshLayout.autoRefresh();
            Defaults.defaultText=null;
        }
        // super.onResume is called last, after the view has been built or refreshed.
        super.onResume();
    }

    /**
     * Applies new filters starting from page 1, with the same type-to-request mapping as refresh
     * and load-more: listType 0 loads recommended users, 1 random voice users through
     * requestRandomVoiceUsers, 2 random video users, and 3 random voice users through
     * requestAvatarRandomVoiceUsers.
     */
    public void onFilterChanged(FilterParams filterParams) {
        // page is reset before the request so a following load-more asks for page 2 of the new
        // filter.
        page = 1;
        switch (listType) {
            case 0:
                requestRecommendedUsers(filterParams.getOnlineOnly(), filterParams.getMinAge(),
                        filterParams.getMaxAge(), filterParams.getProvince(), filterParams.getCity(),1,filterParams.getVerifiedOnly());
                break;
            case 1:
                requestRandomVoiceUsers(filterParams.getOnlineOnly(), filterParams.getMinAge(),
                        filterParams.getMaxAge(), filterParams.getProvince(), filterParams.getCity(),1,filterParams.getVerifiedOnly());
                break;
            case 2:
                requestRandomVideoUsers(filterParams.getOnlineOnly(), filterParams.getMinAge(),
                        filterParams.getMaxAge(), filterParams.getProvince(), filterParams.getCity(),1,filterParams.getVerifiedOnly());
                break;
            case 3:
                requestAvatarRandomVoiceUsers(filterParams.getOnlineOnly(), filterParams.getMinAge(),
                        filterParams.getMaxAge(), filterParams.getProvince(), filterParams.getCity(),1,filterParams.getVerifiedOnly());
                break;
            default:
                break;
        }
    }
    /**
     * Returning false tells MediaPlayer the error was not handled, so it calls the completion
     * listener next, which resets the button's animation.
     */
    public static boolean onPlayerError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * When a clip ends, the last button goes back to its stopped look; the player keeps its
     * prepared state, so another tap on the same clip restarts it from the start.
     */
    private void onPlayerCompletion(MediaPlayer mp) {
        stopVoiceAnimation(lastVoiceView);
    }

    /**
     * Turns users into rows: gender 0 becomes type 3 and other genders type 0.
     */
    public final void appendUsers(List<UserProfile> users, int pageNum) {
        // Page 1 replaces all rows, including any task rows, and re-picks the highlight among the
        // first five rows or fewer.
        if (pageNum == 1) {
            List<ListItem> items = new ArrayList<>(users.size());
            for (UserProfile user : users) {
                Log.e("getGender","getGender--111-->"+user.getUser().getGender());
                ListItem item = new ListItem();
                if(user.getUser().getGender() == 0){
                    item.setType(3);
                }
                else{
                    item.setType(0);
                }

                item.setPayload(user);
                items.add(item);
            }
            adapter.setList(items);
            playingPosition = null;
            // An empty page passes 0 as the end, which selects nothing; 12 users pass 5, so rows 0
            // to 4 are candidates.
            updateRandomHighlight(0, Math.min(5, users.size()));
        } else {
            // Later pages are filtered by user id against the user rows already shown; task rows
            // are skipped when the set is built.
            Set<Long> usersExists = new HashSet<>(adapter.getData().size());
            for (ListItem item : adapter.getData()) {
                if (item.getItemType() != 0 && item.getItemType() != 3 ) {
                    continue;
                }
                UserProfile user = (UserProfile) item.getPayload();
                usersExists.add(user.getUser().getUserId());
            }
            List<ListItem> items = new ArrayList<>();
            for (UserProfile user : users) {
                Log.e("getGender","getGender--22-->"+user.getUser().getGender());
                // The id is added as soon as it is accepted, so duplicates inside one page are
                // dropped too: with ids 1 and 2 shown and a page of 2, 3, 3, only one row for 3 is
                // appended.
                if (!usersExists.contains(user.getUser().getUserId())) {
                    usersExists.add(user.getUser().getUserId());
                    ListItem item = new ListItem();
                    if(user.getUser().getGender() == 0){
                        item.setType(3);
                    }
                    else{
                        item.setType(0);
                    }
                    item.setPayload(user);
                    items.add(item);
                }
            }

            // A page with only known users adds nothing, but the caller still turns off load-more
            // when the page was short.
            if (!items.isEmpty()) {
                adapter.addData(items);
            }
        }
    }

    @SuppressLint("LongLogTag")
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only logs the hint; nothing is loaded or changed here.
        Log.e("HomeOnRecommendCity", "setUserVisibleHint------>"+isVisibleToUser+"--EXT_FLAG--->flag");
    }

    // 在可见范围内随机挑选一个可打招呼的用户高亮显示
    public final void updateRandomHighlight(int firstVisibleIndex, int lastVisibleIndex) {
        // Returns when the range is empty or reversed, for example when no rows are visible.
        if (lastVisibleIndex < 0 || lastVisibleIndex < firstVisibleIndex) {
            return;
        }
        HomeAdapter localAdapter = adapter;
        if (localAdapter == null) {
            return;
        }
        List<ListItem> items = localAdapter.getData();
        // subList excludes its end index, so a range of 0 to 5 covers rows 0 to 4.
        List<ListItem> visibleItems = items.subList(firstVisibleIndex, lastVisibleIndex);
        List<ListItem> highlightCandidates = new ArrayList<>();
        // A highlight strictly inside the range is left in place, so the highlight does not jump
        // while it stays on screen; otherwise the old row is deselected before a new one is
        // picked.
        if (playingPosition != null) {
            if (playingPosition > firstVisibleIndex && playingPosition < lastVisibleIndex) {
                return;
            } else {
                ListItem playingItem = items.get(playingPosition);
                if (playingItem.isSelected()) {
                    playingItem.setSelected(false);
                    adapter.notifyItemChanged(playingPosition);
                }
            }
        }
        // Candidates are user rows whose profile is pinned; task rows and unpinned users are never
        // highlighted.
        for (ListItem item : visibleItems) {
            if (item.getItemType() != 0 && item.getItemType() != 3) {
                continue;
            }
            UserProfile payload = (UserProfile) item.getPayload();
            if (payload.isPinned()) {
                highlightCandidates.add(item);
            }
        }
        if (highlightCandidates.size() > 0) {
            // One candidate is picked uniformly: with pinned rows at 1 and 4, each has a
            // one-in-two chance. Its adapter index is refreshed and stored in playingPosition.
            ListItem highlightItem = highlightCandidates.get(ThreadLocalRandom.current().nextInt(highlightCandidates.size()));
            highlightItem.setSelected(true);
            int highlightPos = items.indexOf(highlightItem);
            adapter.notifyItemChanged(highlightPos);
            playingPosition = highlightPos;
        }
    }

    /**
     * Stops any voice clip before opening the video player, so the two never play at once.
     */
    public final void startVideoCall(RecordList.RecordItem.RecordDetail call,long userId) {
        stopVoicePlayback();
        final MediaFileItem media_item = new MediaFileItem();
        // The player screen receives a media item whose timestamp holds the user id, whose path is
        // the detail's title, and whose type is 3, already marked selected.
        media_item.setTimestamp(userId);
        media_item.setPath(call.getTitle());
        media_item.setSelected(true);
        media_item.setType(3);
        AppNavigator.getInstance().toVideoPlayerDetailed(requireActivity(), media_item);
    }
    public final void startVoiceAnimation(TextView tvVoiceBtn) {
        // The drawable is cast to AnimationDrawable, so the resource must be an animation list.
        final AnimationDrawable animationDrawable = (AnimationDrawable) DrawableResHelper.getDrawable(R.drawable.app_home_voice_open_anim);
        // setCompoundDrawables draws nothing unless bounds are set, so both the playing and
        // stopped icons get the same 44 by 12 dp size and the button text does not shift when they
        // swap.
        animationDrawable.setBounds(0, 0, DensityUtils.dpToPx(44), DensityUtils.dpToPx(12));
        tvVoiceBtn.setCompoundDrawables(animationDrawable, null, null, null);
        tvVoiceBtn.setTextColor(Color.WHITE);
        tvVoiceBtn.setBackgroundResource(R.mipmap.app_home_user_item_voice_swave_play);
        animationDrawable.start();
    }

    /**
     * Restores the stopped look: a static wave icon, the default background and the purple text
     * colour.
     */
    public final void stopVoiceAnimation(TextView tvVoiceBtn) {
        Drawable drawable = DrawableResHelper.getDrawable(R.mipmap.app_home_user_item_voice_wave_stop);
        drawable.setBounds(0, 0, DensityUtils.dpToPx(44), DensityUtils.dpToPx(12));
        tvVoiceBtn.setCompoundDrawables(drawable, null, null, null);
        tvVoiceBtn.setBackgroundResource(R.mipmap.app_home_user_item_voice_top_bg);
        tvVoiceBtn.setTextColor(Color.parseColor("#C37BFA"));
    }

    /**
     * Pauses without releasing, so playback can resume later, and resets the last button's look
     * even when nothing was playing.
     */
    public final void stopVoicePlayback() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        if (lastVoiceView != null) {
            stopVoiceAnimation(lastVoiceView);
        }
    }

    /**
     * A repeat of the same prepared URL toggles: it pauses if playing, otherwise it restarts from 0.
     * A different or unprepared URL resets the player, starts it, and moves the playing look from
     * the last button to this one.
     */
    public final void playVoice(String fileUrl,TextView tvVoiceBtn) {
        // requireNonNull throws NullPointerException when no API config has been cached; the clip
        // path is joined to the config's file server URL.
        ConfigBean config = ConfigManager.getInstance().getCachedApiConfig();
        String voiceUrl = CommonUtil.joinUrl(Objects.requireNonNull(config).getFileServerUrl(), fileUrl);

        // The listeners are attached once, when the player is created, and stay for every later
        // clip.
        if (player == null) {
            player = new MediaPlayer();
            // An error clears voicePrepared, so the next tap on the same clip prepares it again
            // instead of toggling.
            player.setOnErrorListener((mp, what, extra) -> {
                voicePrepared = false;
                return onPlayerError(mp, what, extra);
            });
            player.setOnCompletionListener(mp -> onPlayerCompletion(mp));
            // prepareAsync finishes here, where playback starts and voicePrepared allows later
            // taps to toggle.
            player.setOnPreparedListener(mp -> {
                voicePrepared = true;
                mp.start();
            });
        }
        // For example, a second tap on a playing clip pauses it and resets the button, and a third
        // tap restarts it from 0.
        if (voicePrepared && Objects.equals(lastVoiceUrl, voiceUrl)) {
            if (player.isPlaying()) {
                player.pause();
                stopVoiceAnimation(lastVoiceView);
            } else {
                player.seekTo(0);
                player.start();
                startVoiceAnimation(tvVoiceBtn);
            }
        } else {
            // reset returns the player to its idle state, which setDataSource requires before
            // another source can be set.
            player.reset();
            voicePrepared = false;
            try {
                player.setDataSource(voiceUrl);
                player.prepareAsync();
            } catch (IOException ee) {
                // On a failed source the previous button, URL and view are left as they were, and
                // voicePrepared stays false.
                ServiceLocator.get(Logger.class).showShort(R.string.app_common_voice_play_failed);
                return;
            }
            // The previous button's animation is turned off before the new one starts; when the
            // same button is tapped again they are one view, and it ends up animated.
            if (lastVoiceView != null) {
                stopVoiceAnimation(lastVoiceView);
            }
            startVoiceAnimation(tvVoiceBtn);
            // Recorded only after the source has been set, so a failed load never becomes the
            // toggle target.
            lastVoiceUrl = voiceUrl;
            lastVoiceView = tvVoiceBtn;
        }
    }

    /**
     * recycler view item 间距设置
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {

        /**
         * Offset in pixels, applied on the left, right and bottom of every row.
         */
        public int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            //设置左右边距
            outRect.left = spacing;
            outRect.right = spacing;
            //设置底边
            outRect.bottom = spacing;
            //第一个条目设置顶边
            if (parent.getChildPosition(view) == 0) {
                // Only the row at adapter position 0 also gets a top offset, so with 25 the list
                // starts 25 pixels down and rows are 25 pixels apart, since each adds only its
                // bottom offset.
                outRect.top = spacing;
            }
        }
    }

}

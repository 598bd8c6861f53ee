/*
 * Wraps the moment, comment, reply, like and heartbeat network calls into RxJava Singles and turns
 * their response beans into app models such as MomentContent, CommentList, ScoreList and UserEvent
 * feeds. Most public methods switch to the Android main thread before their mapping step, and
 * write operations then post a local event through getClient(), so open screens can update without
 * reloading. Push notifications arrive in onNotify and are stored as TInteractive records with a
 * type code from 0 to 3. Newly added records come back through onInteractiveAdded, where
 * resolveInteractiveListAsync fetches the related moments, comments, replies and users in parallel
 * and builds the matching feed object.
 */
package app.user2;

import moment.MomentApi;

import android.annotation.SuppressLint;
import android.util.Log;

import reply.ReplyApi;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.evdarex.datacenter.db.entity.TInteractive;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.hall.heartbeat.beans.StatusBean;
import com.evdarex.datacenter.http.modules.business.moliao.moment.content.beans.CountBean;
import com.evdarex.datacenter.http.modules.business.moliao.moment.content.beans.FocusBean;
import com.evdarex.datacenter.http.modules.business.moliao.moment.content.beans.HomeBean;
import com.evdarex.datacenter.http.modules.business.moliao.moment.content.beans.LikeListBean;
import com.evdarex.datacenter.http.modules.business.voice.moment.comment.beans.DeleteBean;
import com.evdarex.datacenter.http.modules.business.voice.moment.comment.beans.DetailBean;
import com.evdarex.datacenter.http.modules.business.voice.moment.comment.beans.ListBean;
import com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.AudioBean;
import com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.CreateBean;
import com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.CreateParamsBean;
import com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.FindBean;
import com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.ImageBean;
import com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.LikeBean;
import com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.RecommendBean;
import com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.VideoBean;
import com.evdarex.datacenter.notify.InteractiveCommentNotify;
import com.evdarex.datacenter.notify.InteractiveLikeMomentNotify;
import com.evdarex.datacenter.notify.InteractiveReplyCommentNotify;
import com.evdarex.datacenter.notify.InteractiveReplyReplyNotify;

import app.error2.CodedException;
import app.heartbeat.HeartbeatApi;
import app.holder.CommentAddedEvent;
import app.holder.CreateReplyEvent;
import app.holder.DeleteCommentEvent;
import app.holder.DeleteReplyEvent;
import app.holder.InteractiveAddedEvent;
import app.holder.InteractiveResolvedEvent;
import app.holder.InteractiveUnreadEvent;
import app.holder.LongHolder;
import app.holder.MessageEvent;
import app.holder.MomentCreatedEvent;
import app.holder.MomentLikeEvent;
import app.holder.ServerTimeEvent;
import app.inject.ServiceLocator;
import app.model2.CommentFeed;
import app.model2.CommentList;
import app.model2.CommentReplyFeed;
import app.model2.ContentFeed;
import app.model2.ExpiringItem;
import app.model2.IntRangeItem;
import app.model2.MomentContent;
import app.model2.PriorityLevelItem;
import app.model2.ReplyFeed;
import app.model2.ScoreList;
import app.model2.UserEvent;
import app.store.InteractiveManager;
import app.store.UserManager;
import app.upload.FileUploader;

import org.greenrobot.eventbus.Subscribe;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import moment.MomentContentApi;

import result.ApiResult;

import startup.StringRes;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import comment.CommentApi;

public class MomentProxy
        extends BaseCallManager
        implements NotifyListener {
    /**
     * Log tag used by every Log.e call in this class.
     */
    public final static String TAG = "ha";
    /**
     * volatile makes sure that a thread reading a non-null value in getInstance sees a fully
     * constructed object under the double-checked locking pattern.
     */
    public volatile static MomentProxy instance;

    /**
     * The first call builds the instance, which also performs the registrations done in the
     * constructor; later calls return the same object without locking.
     */
    public static MomentProxy getInstance() {
        if (instance == null) {
            synchronized (MomentProxy.class) {
                // This second check inside the lock stops two threads that both passed the outer
                // null check from each constructing an instance.
                if (instance == null) {
                    instance = new MomentProxy();
                }
            }
        }
        return instance;
    }

    public MomentProxy() {
        InteractiveManager.getInstance()
                .getClient()
                .register(this);
        LoginManager.getInstance().addListener(this);
    }

    /**
     * 获取关注的动态
     */
    public Single<List<MomentContent>> loadFocusAsync(Long lastId, int count) {
        // The page is fetched from lastId with the given count, then delivered on the main thread,
        // where loadFocusContents adds a pinned flag for authors found in the heartbeat status.
        return MomentContentApi.fetchFocus(lastId, count)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(MomentProxy::loadFocusContents);
    }

    public Single<List<MomentContent>> loadContentListAsync(long priority, Long level, int expiry) {
        // The three arguments go unchanged to MomentApi.listMoments. Unlike the focus and
        // recommend lists, no heartbeat lookup happens here, so pinned is never set on these
        // items.
        return MomentApi.listMoments(priority, level, expiry)
                .observeOn(AndroidSchedulers.mainThread())
                .map(MomentProxy::buildContentList);
    }

    /**
     * Returns an immutable Collections.emptyList() when the server sends no contents, so callers
     * must not add to an empty result. Otherwise it returns a mutable list with one MomentContent
     * per bean, in server order.
     */
    private static List buildContentList(com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.ListBean bean) throws Exception{
        if (bean.getContents().length == 0) {
            return Collections.emptyList();
        }
        List<MomentContent> contentList = new ArrayList<>(bean.getContents().length);
        for (com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.DetailBean contentDetailBean : bean.getContents()) {
            MomentContent content = new MomentContent();
            content.setContent(contentDetailBean);
            contentList.add(content);
        }
        return contentList;
    }

    /**
     * Stores the uploaded URL on the local item, posts the created event, and then passes the
     * server's bean through unchanged.
     */
    private CreateBean persistVideoMoment(PriorityLevelItem priorityLevelItem, String remoteUrl, CreateParamsBean params, CreateBean bean)throws Exception{
        priorityLevelItem.setRemoteUrl(remoteUrl);
        saveCreatedMoment(params, bean);
        return bean;
    }

    /**
     * Builds the type 1 request. The video's width, height and duration come from the item's
     * priority, level and expiry values, and the image array is sent empty rather than null.
     */
    private SingleSource createVideoMoment(String content, PriorityLevelItem priorityLevelItem, String remoteUrl) throws Exception{
        CreateParamsBean params = new CreateParamsBean();
        params.setType(1);
        params.setContent(content);
        params.setImages(new ImageBean[]{});
        VideoBean video = new VideoBean();
        video.setUrl(remoteUrl);
        video.setWidth(priorityLevelItem.getPriority());
        video.setHeight(priorityLevelItem.getLevel());
        video.setDuration(priorityLevelItem.getExpiry());
        params.setVideo(video);
        // Because observeOn comes before map, persistVideoMoment and the event it posts run on the
        // main thread.
        return MomentApi.createMoment(params)
                .observeOn(AndroidSchedulers.mainThread())
                .map(bean -> persistVideoMoment(priorityLevelItem, remoteUrl, params, bean));
    }

    /**
     * 创建视频动态
     *
     * @param expiringItem 视频文件
     */
    public Single<CreateBean> createVideoMomentAsync(String content, PriorityLevelItem expiringItem) {
        // 上传文件
        return ServiceLocator.get(FileUploader.class)
                .uploadFile(expiringItem, null)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(file -> createVideoMoment(content, expiringItem, file));
    }

    /**
     * Same steps as persistVideoMoment, applied to the audio item.
     */
    private CreateBean persistAudioMoment(ExpiringItem expiringItem, String remoteUrl, CreateParamsBean params, CreateBean bean)throws Exception{
        expiringItem.setRemoteUrl(remoteUrl);
        saveCreatedMoment(params, bean);
        return bean;
    }

    /**
     * Builds the type 2 request, with the duration taken from the item's expiry and an empty image
     * array.
     */
    private SingleSource createAudioMoment(String content, ExpiringItem expiringItem, String remoteUrl) throws Exception{
        CreateParamsBean params = new CreateParamsBean();
        params.setType(2);
        params.setContent(content);
        params.setImages(new ImageBean[]{});
        AudioBean audio = new AudioBean();
        audio.setUrl(remoteUrl);
        audio.setDuration(expiringItem.getExpiry());
        params.setAudio(audio);
        return MomentApi.createMoment(params)
                .observeOn(AndroidSchedulers.mainThread())
                .map(bean -> persistAudioMoment(expiringItem, remoteUrl, params, bean));
    }

    /**
     * 创建音频动态
     *
     * @param expiringItem 音频文件
     */
    public Single<CreateBean> createAudioMomentAsync(String content, ExpiringItem expiringItem) {
        // 上传文件
        return ServiceLocator.get(FileUploader.class)
                .uploadFile(expiringItem, null)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(file -> createAudioMoment(content, expiringItem, file));
    }

    /**
     * 创建纯文本动态
     */
    public Single<CreateBean> createTextMomentAsync(String content) {
        // Type 0 is also used by createImageMoment. A text moment differs from an image moment
        // only by its empty image array.
        CreateParamsBean params = new CreateParamsBean();
        params.setType(0);
        params.setContent(content);
        params.setImages(new ImageBean[]{});
        return MomentApi.createMoment(params)
                .observeOn(AndroidSchedulers.mainThread())
                .map(bean -> persistCreatedMoment(params, bean));
    }

    /**
     * Posts the created event for a text moment and returns the server bean unchanged.
     */
    private CreateBean persistCreatedMoment(CreateParamsBean params, CreateBean bean)throws Exception{
        saveCreatedMoment(params, bean);
        return bean;
    }

    /**
     * Pairs item i with remote URL i. This relies on uploadFiles returning one URL per item in the
     * same order. For example, with two items, images[0] gets remoteUrlList.get(0) and the first
     * item's min/max values as width/height. A shorter URL list would throw
     * IndexOutOfBoundsException.
     */
    private SingleSource createImageMoment(String content, List<IntRangeItem> intRangeItemList, List<String> remoteUrlList) throws Exception{
        CreateParamsBean params = new CreateParamsBean();
        params.setType(0);
        params.setContent(content);
        ImageBean[] images = new ImageBean[intRangeItemList.size()];
        for (int i = 0, l = intRangeItemList.size(); i < l; i++) {
            IntRangeItem intRangeItem = intRangeItemList.get(i);
            ImageBean imageBean = new ImageBean();
            imageBean.setUrl(remoteUrlList.get(i));
            imageBean.setWidth(intRangeItem.getMinValue());
            imageBean.setHeight(intRangeItem.getMaxValue());
            images[i] = imageBean;
        }
        params.setImages(images);
        // The created event is posted only after the server returns a content id, because
        // saveCreatedMoment uses that id for the local copy.
        return MomentApi.createMoment(params)
                .observeOn(AndroidSchedulers.mainThread())
                .map(bean -> persistImageMoment(params, bean));
    }

    /**
     * 创建多图片动态
     *
     * @param intRangeItemList 多图片
     */
    public Single<CreateBean> createImageMomentAsync(String content, List<IntRangeItem> intRangeItemList) {
        // 上传多张文件
        return ServiceLocator.get(FileUploader.class)
                .uploadFiles(intRangeItemList, null)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(remoteUrlList -> createImageMoment(content, intRangeItemList, remoteUrlList));
    }

    /**
     * Identical to persistCreatedMoment; it posts the created event for the image moment.
     */
    private CreateBean persistImageMoment(CreateParamsBean params, CreateBean bean)throws Exception{
        saveCreatedMoment(params, bean);
        return bean;
    }

    /**
     * 用本地数据构造新建的动态并发出通知
     */
    public final void saveCreatedMoment(CreateParamsBean params, CreateBean bean) {
        // When no self user is stored, no event is posted, yet the caller's Single still succeeds
        // with the server bean. Screens then show the new moment only after their next reload.
        TUser self = SelfRepository.getInstance().getSelfUser();
        if (self != null) {
            // 构造待保存的动态内容信息
            com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.DetailBean detailBean = new com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.DetailBean();
            detailBean.setUser(self);
            // The local copy uses the server-assigned id, so later events such as likes or deletes
            // for this id match it.
            detailBean.setId(bean.getContentId());
            detailBean.setType(params.getType());
            detailBean.setContent(params.getContent());
            detailBean.setImages(params.getImages());
            detailBean.setVideo(params.getVideo());
            detailBean.setAudio(params.getAudio());
            // The local copy is stamped with ConfigManager's server time, and its like count,
            // comment count and liked flag start at zero/false because nobody can have reacted
            // yet.
            detailBean.setTime(ConfigManager.getInstance()
                    .getServerTime());
            detailBean.setLikeNum(0);
            detailBean.setCommentNum(0);
            detailBean.setIsLike(false);
            MomentContent content = new MomentContent();
            content.setContent(detailBean);
            // Listeners receive the locally built content; no refetch of the moment happens here.
            getClient().post(new MomentCreatedEvent(content));
        }
    }

    /**
     * 获取评论和回复列表
     */
    public Single<CommentList> loadCommentsAsync(long contentId, Long lastId, int expiry) {
        // There is no observeOn here, so the result is delivered on whatever thread the zip of
        // reply requests completes on. Callers that touch views must switch threads themselves.
        return CommentApi.listComments(contentId, lastId, expiry)
                .flatMap(MomentProxy::loadCommentsWithReplies);
    }

    /**
     * Issues one reply request per comment, so a page of N comments costs N extra calls.
     * Single.zip waits for all of them, and any single failure fails the whole comment list.
     */
    private static SingleSource loadCommentsWithReplies(ListBean bean) throws Exception{
        // The early return is required because RxJava 2's Single.zip over an empty list signals
        // NoSuchElementException instead of emitting.
        if (bean.getComments().length == 0) {
            CommentList commentList = new CommentList();
            commentList.setComments(new ArrayList<>());
            return Single.just(commentList);
        }
        List<Single<com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.ListBean>> replyListObservableList = new ArrayList<>(bean.getComments().length);
        for (DetailBean detailBean : bean.getComments()) {
            // Passes null as lastId and Integer.MAX_VALUE as the last argument, requesting every
            // reply of the comment in one call.
            Single<com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.ListBean> replyListObservable = ReplyApi.listReplies(detailBean.getId(), null, Integer.MAX_VALUE);
            replyListObservableList.add(replyListObservable);
        }
        // zip keeps the order of its sources, so results[i] holds the replies of comment i, which
        // buildCommentsWithReplies relies on.
        return Single.zip(replyListObservableList, MomentProxy::passThroughArray)
                .map(replyList -> buildCommentsWithReplies(bean, replyList));
    }

    /**
     * Matches comment i with reply result i. Arrays.asList gives a fixed-size view of the reply
     * array, so adding to these reply lists would throw UnsupportedOperationException, unlike the
     * ArrayList used in addCommentLocally.
     */
    private static CommentList buildCommentsWithReplies(ListBean bean, Object[] replyList) throws Exception{
        List<CommentList.CommentEntry> commentEntryList = new ArrayList<>(bean.getComments().length);
        for (int i = 0, l = bean.getComments().length; i < l; i++) {
            CommentList.CommentEntry commentEntry = new CommentList.CommentEntry();
            commentEntry.setComment(bean.getComments()[i]);
            commentEntry.setReplies(Arrays.asList(((com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.ListBean) replyList[i]).getReplies()));
            commentEntryList.add(commentEntry);
        }
        CommentList commentList = new CommentList();
        commentList.setComments(commentEntryList);
        return commentList;
    }

    /**
     * zip needs a combiner function; this one returns the raw result array so the next map step
     * can index and cast it.
     */
    private static Object[] passThroughArray(Object[] array) throws Exception{
        return array;
    }

    public Single<com.evdarex.datacenter.http.modules.business.voice.moment.comment.beans.CreateBean> createCommentAsync(long contentId, String content) {
        // On success, addCommentLocally runs on the main thread and posts the new comment before
        // the server bean reaches the caller.
        return CommentApi.createComment(contentId, content)
                .observeOn(AndroidSchedulers.mainThread())
                .map(bean -> addCommentLocally(content, contentId, bean));
    }

    /**
     * The local comment has zero likes and replies and a mutable empty reply list, so a later
     * CreateReplyEvent for it can add to that list. Without a self user, nothing is posted.
     */
    private com.evdarex.datacenter.http.modules.business.voice.moment.comment.beans.CreateBean addCommentLocally(String content, long contentId, com.evdarex.datacenter.http.modules.business.voice.moment.comment.beans.CreateBean bean)throws Exception{
        // 将评论存本地
        TUser self = SelfRepository.getInstance().getSelfUser();
        if (self != null) {
            DetailBean detailBean = new DetailBean();
            detailBean.setUser(self);
            detailBean.setId(bean.getCommentId());
            detailBean.setContent(content);
            detailBean.setLikeNum(0);
            detailBean.setReplyNum(0);
            detailBean.setIsLike(false);
            detailBean.setTime(ConfigManager.getInstance()
                    .getServerTime());
            CommentList.CommentEntry commentEntry = new CommentList.CommentEntry();
            commentEntry.setComment(detailBean);
            commentEntry.setReplies(new ArrayList<>());
            getClient().post(new CommentAddedEvent(contentId, commentEntry));
        }
        return bean;
    }

    /**
     * 获取点赞用户列表
     */
    public Single<ScoreList> loadLikeUsersAsync(long contentId, Long lastId, int expiry) {
        // Fetches one page of like records, then resolves their users in a single merged lookup
        // inside loadLikeUsers.
        return MomentContentApi.fetchLikes(contentId, lastId, expiry)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(MomentProxy::loadLikeUsers);
    }

    /**
     * 针对获取的点赞用户id列表，同时获取用户信息列表
     */
    private static SingleSource loadLikeUsers(LikeListBean likeListBean) throws Exception{
        // An empty page returns an empty ScoreList right away, which skips the user lookup.
        if (likeListBean.getUsers()
                .isEmpty()) {
            ScoreList scoreList = new ScoreList();
            scoreList.setScores(Collections.emptyList());
            return Single.just(scoreList);
        }
        // The set removes repeated user ids. For example, like records from users 7, 7 and 9
        // request only [7, 9], and the order is not fixed by HashSet.
        Set<Long> userIdSet = new HashSet<>();
        for (LikeListBean.UserBean user : likeListBean.getUsers()) {
            userIdSet.add(user.getUserId());
        }
        return UserInfoRepository.getInstance()
                .getUsersMerged(new ArrayList<>(userIdSet))
                .map(users -> buildLikeUsers(likeListBean, users));
    }

    /**
     * 将点赞记录与用户信息组装成结果列表
     */
    private static ScoreList buildLikeUsers(LikeListBean likeListBean, List<TUser> users)throws Exception{
        // 构造用户id表
        Map<Long, TUser> userMap = new HashMap<>(users.size());
        // Users are indexed by id, so each like record finds its user in constant time. A user
        // missing from the lookup result leaves that entry's user null.
        for (TUser user : users) {
            userMap.put(user.getUserId(), user);
        }
        // 构造结果表
        List<ScoreList.ScoreEntry> scoreEntryList = new ArrayList<>(likeListBean.getUsers()
                .size());
        for (LikeListBean.UserBean likeUser : likeListBean.getUsers()) {
            ScoreList.ScoreEntry scoreEntry = new ScoreList.ScoreEntry();
            // The like record's own id is stored as the score, the like time as the timestamp, and
            // the output order follows the like records.
            scoreEntry.setScore(likeUser.getId());
            scoreEntry.setUser(userMap.get(likeUser.getUserId()));
            scoreEntry.setTimestamp(likeUser.getTime());
            scoreEntryList.add(scoreEntry);
        }
        ScoreList scoreList = new ScoreList();
        scoreList.setScores(scoreEntryList);
        return scoreList;
    }

    /**
     * 加载关注的动态列表
     */
    private static SingleSource loadFocusContents(FocusBean focusBean) throws Exception{
        // Skips the heartbeat call for an empty page and returns a mutable empty list.
        if (focusBean.getContents()
                .size() == 0) {
            return Single.just(new ArrayList<>());
        }
        Set<Long> userIdSet = new HashSet<>();
        for (com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.DetailBean contentDetailBean : focusBean.getContents()) {
            userIdSet.add(contentDetailBean.getUser()
                    .getUserId());
        }
        List<Long> userIdList = new ArrayList<>(userIdSet);
        // One heartbeat status request covers all distinct authors on the page.
        return HeartbeatApi.getHeartbeatStatus(userIdList)
                .map(statusBean -> buildFocusContents(focusBean, statusBean));
    }

    /**
     * 加载关注的动态列表
     */
    private static List buildFocusContents(FocusBean focusBean, StatusBean statusBean)throws Exception{
        // 有心跳的用户id表
        Set<Long> heartbeatUserIdSet = new HashSet<>(statusBean.getUsers());
        // 构造结果表
        List<MomentContent> contentList = new ArrayList<>(focusBean.getContents()
                .size());
        // Each content is marked pinned exactly when its author's id appears in the heartbeat
        // status user list. The page order stays the same.
        for (com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.DetailBean contentDetailBean : focusBean.getContents()) {
            MomentContent content = new MomentContent();
            content.setContent(contentDetailBean);
            content.setPinned(heartbeatUserIdSet.contains(contentDetailBean.getUser()
                    .getUserId()));
            contentList.add(content);
        }
        return contentList;
    }

    /**
     * 创建回复
     */
    public Single<com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.CreateBean> createReplyAsync(long contentId, long commentId, Long replyId, long userId, String content) {
        // A null replyId means the reply targets the comment itself; otherwise it answers that
        // reply, and userId names the user being answered.
        return ReplyApi.createReply(commentId, replyId, content)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(bean -> createReplyOrPost(content, replyId, contentId, commentId, userId, bean));
    }

    /**
     * Builds the local copy of the reply and posts CreateReplyEvent. Without a self user, the
     * server bean is returned with no event.
     */
    private SingleSource createReplyOrPost(String content, Long replyId, long contentId, long commentId, long userId, com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.CreateBean bean)throws Exception{
        TUser self = SelfRepository.getInstance()
                .getSelfUser();
        if (self == null) {
            return Single.just(bean);
        }
        // 构造待保存的回复信息
        com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.DetailBean reply = new com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.DetailBean();
        reply.setUser(self);
        // The id comes from the server response, so later delete events can match this local
        // reply.
        reply.setId(bean.getReplyId());
        reply.setContent(content);
        reply.setLikeMum(0);
        reply.setIsLike(false);
        reply.setTime(ConfigManager.getInstance()
                .getServerTime());
        // A first-level reply has no target user. A second-level reply needs the target's TUser,
        // so it waits for a user lookup before posting.
        if (replyId == null) {
            // 如果是发送给一级评论，直接构造回复信息，调用新增方法
            reply.setTarget(null);
            getClient().post(new CreateReplyEvent(contentId, commentId, replyId, reply));
        } else {
            // 二级评论需要查询目标人的用户信息
            return UserInfoRepository.getInstance()
                    .getUser(userId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(targetUser -> setReplyTargetAndPost(reply, contentId, commentId, replyId, bean, targetUser));
        }
        // Reached only from the first-level branch, because the second-level branch returns its
        // own Single.
        return Single.just(bean);
    }

    /**
     * Runs after the target user lookup. If that lookup fails, the whole Single fails and no event
     * is posted, even though the server has already created the reply.
     */
    private com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.CreateBean setReplyTargetAndPost(com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.DetailBean reply,
                                                                                                                long contentId,
                                                                                                                long commentId,
                                                                                                                Long replyId,
                                                                                                                com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.CreateBean bean,
                                                                                                                TUser targetUser)throws Exception{
        reply.setTarget(targetUser);
        getClient().post(new CreateReplyEvent(contentId, commentId, replyId, reply));
        return bean;
    }

    /**
     * 删除评论
     */
    public Single<ApiResult<DeleteBean>> deleteCommentAsync(long contentId, long commentId) {
        // The delete event is posted only after the server call succeeds. On error, listeners keep
        // the comment.
        return CommentApi.deleteComment(commentId)
                .observeOn(AndroidSchedulers.mainThread())
                .map(bean -> postDeleteCommentEvent(contentId, commentId, bean));
    }

    /**
     * Posts the delete event and returns the server result unchanged.
     */
    private ApiResult postDeleteCommentEvent(long contentId, long commentId, ApiResult bean)throws Exception{
        getClient().post(new DeleteCommentEvent(contentId, commentId));
        return bean;
    }

    /**
     * 删除回复
     */
    public Single<ApiResult<com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.DeleteBean>> deleteReplyAsync(long contentId, long commentId, long replyId) {
        // Like deleteCommentAsync, the event is posted only on success; it carries the content and
        // comment ids so listeners can find the reply.
        return ReplyApi.deleteReply(replyId)
                .observeOn(AndroidSchedulers.mainThread())
                .map(bean -> postDeleteReplyEvent(contentId, commentId, replyId, bean));
    }

    /**
     * Posts the reply delete event and returns the server result unchanged.
     */
    private ApiResult postDeleteReplyEvent(long contentId, long commentId, long replyId, ApiResult bean)throws Exception{
        getClient().post(new DeleteReplyEvent(contentId, commentId, replyId));
        return bean;
    }

    /**
     * 删除动态
     */
    public Single<ApiResult<com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.DeleteBean>> deleteMomentAsync(long contentId) {
        // Deleting a moment posts a plain LongHolder with the content id, not a dedicated event
        // class, so listeners must subscribe to LongHolder.
        return MomentApi.deleteMoment(contentId)
                .observeOn(AndroidSchedulers.mainThread())
                .map(bean -> postDeleteMomentEvent(contentId, bean));
    }

    /**
     * Posts the LongHolder and returns the server result unchanged.
     */
    private ApiResult postDeleteMomentEvent(long contentId, ApiResult bean)throws Exception{
        getClient().post(new LongHolder(contentId));
        return bean;
    }

    /**
     * 点赞、取消点赞
     */
    public Single<ApiResult<LikeBean>> likeMomentAsync(long contentId, boolean like) {
        // The same call both likes and unlikes, depending on the like flag.
        return MomentApi.likeMoment(contentId, like)
                .observeOn(AndroidSchedulers.mainThread())
                .map(bean -> postLikeEvent(contentId, like, bean));
    }

    /**
     * The event carries the requested like flag, not a value read from the response.
     */
    private ApiResult postLikeEvent(long contentId, boolean like, ApiResult bean)throws Exception{
        getClient().post(new MomentLikeEvent(contentId, like));
        return bean;
    }

    /**
     * 动态推荐列表
     */
    public Single<List<MomentContent>> loadRecommendAsync(int level, int expiry) {
        // After delivery on the main thread, loadRecommendContents adds the same heartbeat-based
        // pinned flag as the focus list.
        return MomentApi.listRecommend(level, expiry)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(MomentProxy::loadRecommendContents);
    }

    /**
     * 获取动态详情
     */
    public Single<MomentContent> loadFirstContentAsync(long contentId) {
        // Requests a single id and has no observeOn, so the result arrives on the network call's
        // thread.
        return MomentApi.findMoments(Collections.singletonList(contentId))
                .map(MomentProxy::firstContentOrThrow);
    }

    /**
     * 加载推荐动态列表
     */
    private static SingleSource loadRecommendContents(RecommendBean recommendBean) throws Exception{
        // Skips the heartbeat call for an empty page and returns a mutable empty list.
        if (recommendBean.getContents().length == 0) {
            return Single.just(new ArrayList<>());
        }
        Set<Long> userIdSet = new HashSet<>();
        for (com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.DetailBean contentDetailBean : recommendBean.getContents()) {
            userIdSet.add(contentDetailBean.getUser().getUserId());
        }
        List<Long> userIdList = new ArrayList<>(userIdSet);
        // One heartbeat status request covers all distinct authors on the recommend page.
        return HeartbeatApi.getHeartbeatStatus(userIdList)
                .map(statusBean -> buildRecommendContents(recommendBean, statusBean));
    }

    /**
     * 加载推荐动态列表
     */
    private static List buildRecommendContents(RecommendBean recommendBean, StatusBean statusBean)throws Exception{
        // 有心跳的用户id表
        Set<Long> heartbeatUserIdSet = new HashSet<>(statusBean.getUsers());
        // 构造结果表
        List<MomentContent> contentList = new ArrayList<>(recommendBean.getContents().length);
        // An author present in the heartbeat status gives pinned = true; the server order is kept.
        for (com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.DetailBean contentDetailBean : recommendBean.getContents()) {
            MomentContent content = new MomentContent();
            content.setContent(contentDetailBean);
            content.setPinned(heartbeatUserIdSet.contains(contentDetailBean.getUser().getUserId()));
            contentList.add(content);
        }
        return contentList;
    }

    /**
     * 获取动态详情
     */
    private static MomentContent firstContentOrThrow(FindBean contentListFindBean) throws Exception{
        // An empty result becomes a CodedException with code 1 and a localized message from the
        // app's string resources, so subscribers see an error instead of a null content.
        if (contentListFindBean.getContents().length == 0) {
            throw new CodedException(1, com.blankj.utilcode.util.Utils.getApp()
                    .getString(StringRes.emptyContents));
        }
        MomentContent content = new MomentContent();
        // Only the first returned content is used.
        content.setContent(contentListFindBean.getContents()[0]);
        return content;
    }

    /**
     * 动态消息首页
     */
    public Single<HomeBean> loadHomeAsync(long duration) {
        // Passes straight through to MomentContentApi with no thread switch or mapping.
        return MomentContentApi.fetchHome(duration);
    }

    /**
     * 消息未读数量统计
     */
    public Single<CountBean> loadCountAsync(long priority) {
        // Passes straight through to MomentContentApi with no thread switch or mapping.
        return MomentContentApi.fetchCount(priority);
    }

    /**
     * 获取动消息标记
     */
    public Single<Boolean> hasUnreadFlagAsync() {
        // Calls updateBadgePendingAsync, while hasUnreadFlag below calls updateUnreadBadgeAsync;
        // the two are different InteractiveManager calls.
        return InteractiveManager.getInstance()
                .updateBadgePendingAsync();
    }

    /**
     * 交互提醒
     */
    public Single<List<UserEvent>> resolveInteractiveAsync(Long lastId, int expiry) {
        // Loads one page of stored interactive records, then resolves them into feed objects.
        return InteractiveManager.getInstance()
                .loadInteractivePageAsync(lastId, expiry)
                .flatMap(this::resolveInteractiveListAsync);
    }

    /**
     * Resolves records of types 0 to 3 in one batch: at most one moment, one comment, one reply
     * and one user request, run in parallel by zip. The result list has one UserEvent per input
     * record, in input order. An empty input returns an empty list without any request.
     */
    public final Single<List<UserEvent>> resolveInteractiveListAsync(List<TInteractive> interactives) {
        if (interactives.size() == 0) {
            return Single.just(new ArrayList<>());
        }
        // 搜集有关id
        Set<Long> userIdSet = new HashSet<>();
        Set<Long> contentIdSet = new HashSet<>();
        Set<Long> commentIdSet = new HashSet<>();
        Set<Long> replyIdSet = new HashSet<>();
        for (TInteractive interactive : interactives) {
            // Every record adds the acting user's id, so the user set is never empty once the
            // input list is non-empty.
            userIdSet.add(interactive.getUserId());
            switch (interactive.getType()) {
                case 0:
                    contentIdSet.add(interactive.getMomentId());
                    break;
                case 1:
                    contentIdSet.add(interactive.getMomentId());
                    // Type 1 (a comment on a moment) stores the comment id in interactiveId.
                    commentIdSet.add(interactive.getInteractiveId());
                    break;
                case 2:
                    contentIdSet.add(interactive.getMomentId());
                    // Type 2 (a reply to a comment) stores the parent comment id in srcId and the
                    // new reply id in interactiveId.
                    commentIdSet.add(interactive.getSrcId());
                    replyIdSet.add(interactive.getInteractiveId());
                    break;
                case 3:
                    contentIdSet.add(interactive.getMomentId());
                    // Type 3 (a reply to a reply) keeps both replies in replyIdSet: srcId is the
                    // reply answered and interactiveId the new one.
                    replyIdSet.add(interactive.getSrcId());
                    replyIdSet.add(interactive.getInteractiveId());
                    break;
                default:
                    // An unknown type fails the whole batch before any request is sent, so
                    // buildInteractiveList only ever sees types 0 to 3.
                    return Single.error(new Exception("Wrong type: " + interactive.getType()));
            }
        }
        // 没有要查的id时用占位结果，保证结果下标固定
        List<Single<?>> observableList = new ArrayList<>(4);
        // Index 0 is moments, 1 is comments and 2 is replies. For example, a batch of only likes
        // (type 0) leaves indexes 1 and 2 as Boolean.TRUE placeholders, which buildInteractiveList
        // never casts because their id sets are empty.
        if (contentIdSet.size() > 0) {
            observableList.add(MomentApi.findMoments(new ArrayList<>(contentIdSet)));
        } else {
            observableList.add(Single.just(Boolean.TRUE));
        }
        if (commentIdSet.size() > 0) {
            observableList.add(CommentApi.findComments(new ArrayList<>(commentIdSet)));
        } else {
            observableList.add(Single.just(Boolean.TRUE));
        }
        if (replyIdSet.size() > 0) {
            observableList.add(ReplyApi.findReplies(new ArrayList<>(replyIdSet)));
        } else {
            observableList.add(Single.just(Boolean.TRUE));
        }
        // Index 3 always holds the user list, because every batch has at least one user id.
        observableList.add(UserInfoRepository.getInstance()
                .getUsersMerged(new ArrayList<>(userIdSet)));
        // A failure in any of the four requests fails the whole batch.
        return Single.zip(observableList, MomentProxy::passThroughInteractiveArray)
                .map(results -> buildInteractiveList(contentIdSet,
                        commentIdSet,
                        replyIdSet,
                        interactives,
                        results));
    }

    /**
     * Returns the zip results as-is, so buildInteractiveList can index them by the positions set
     * above.
     */
    private static Object[] passThroughInteractiveArray(Object[] array)throws Exception{
        return array;
    }

    /**
     * Each lookup map stays null when its id set is empty. This cannot cause a null dereference,
     * because only types that added ids to a set read its map: type 1 reads comments, type 2
     * comments and replies, type 3 replies, and all types read moments.
     */
    private static List buildInteractiveList(Set<Long> contentIdSet,
                                             Set<Long> commentIdSet,
                                             Set<Long> replyIdSet,
                                             List<TInteractive> interactives,
                                             Object[] results)throws Exception{
        Map<Long, com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.DetailBean> contentDetailBeanMap = null;
        if (contentIdSet.size() > 0) {
            // The casts depend on the fixed result positions set in resolveInteractiveListAsync.
            FindBean contentDetailBeanFindBean = (FindBean) results[0];
            contentDetailBeanMap = new HashMap<>(contentDetailBeanFindBean.getContents().length);
            for (com.evdarex.datacenter.http.modules.business.voice.moment.content.beans.DetailBean contentDetailBean : contentDetailBeanFindBean.getContents()) {
                contentDetailBeanMap.put(contentDetailBean.getId(), contentDetailBean);
            }
        }
        Map<Long, DetailBean> commentDetailBeanMap = null;
        if (commentIdSet.size() > 0) {
            com.evdarex.datacenter.http.modules.business.voice.moment.comment.beans.FindBean commentDetailBeanFindBean = (com.evdarex.datacenter.http.modules.business.voice.moment.comment.beans.FindBean) results[1];
            commentDetailBeanMap = new HashMap<>(commentDetailBeanFindBean.getComments().length);
            for (DetailBean commentDetailBean : commentDetailBeanFindBean.getComments()) {
                commentDetailBeanMap.put(commentDetailBean.getId(), commentDetailBean);
            }
        }
        Map<Long, com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.DetailBean> replyDetailBeanMap = null;
        if (replyIdSet.size() > 0) {
            com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.FindBean replyDetailBeanFindBean = (com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.FindBean) results[2];
            replyDetailBeanMap = new HashMap<>(replyDetailBeanFindBean.getReplies().length);
            for (com.evdarex.datacenter.http.modules.business.voice.moment.reply.beans.DetailBean replyDetailBean : replyDetailBeanFindBean.getReplies()) {
                replyDetailBeanMap.put(replyDetailBean.getId(), replyDetailBean);
            }
        }
        // The user list is keyed by user id. A user missing from the result leaves that feed's
        // user null.
        List<TUser> users = (List<TUser>) results[3];
        Map<Long, TUser> userMap = new HashMap<>(users.size());
        for (TUser user : users) {
            userMap.put(user.getUserId(), user);
        }
        List<UserEvent> userEventList = new ArrayList<>(interactives.size());
        // Builds one feed per record in input order. An id that the server did not return gives a
        // null field rather than an error.
        for (TInteractive interactive : interactives) {
            UserEvent userEvent;
            switch (interactive.getType()) {
                case 0: {
                    ContentFeed contentFeed = new ContentFeed();
                    contentFeed.setUserId(interactive.getId());
                    contentFeed.setUser(userMap.get(interactive.getUserId()));
                    contentFeed.setTime(interactive.getTime());
                    contentFeed.setContent(contentDetailBeanMap.get(interactive.getMomentId()));
                    userEvent = contentFeed;
                }
                break;
                case 1: {
                    CommentFeed commentFeed = new CommentFeed();
                    commentFeed.setUserId(interactive.getId());
                    commentFeed.setUser(userMap.get(interactive.getUserId()));
                    commentFeed.setTime(interactive.getTime());
                    commentFeed.setContent(contentDetailBeanMap.get(interactive.getMomentId()));
                    commentFeed.setComment(commentDetailBeanMap.get(interactive.getInteractiveId()));
                    userEvent = commentFeed;
                }
                break;
                case 2: {
                    CommentReplyFeed commentReplyFeed = new CommentReplyFeed();
                    commentReplyFeed.setUserId(interactive.getId());
                    commentReplyFeed.setUser(userMap.get(interactive.getUserId()));
                    commentReplyFeed.setTime(interactive.getTime());
                    commentReplyFeed.setContent(contentDetailBeanMap.get(interactive.getMomentId()));
                    commentReplyFeed.setComment(commentDetailBeanMap.get(interactive.getSrcId()));
                    commentReplyFeed.setReply(replyDetailBeanMap.get(interactive.getInteractiveId()));
                    userEvent = commentReplyFeed;
                }
                break;
                case 3: {
                    ReplyFeed replyFeed = new ReplyFeed();
                    replyFeed.setUserId(interactive.getId());
                    replyFeed.setUser(userMap.get(interactive.getUserId()));
                    replyFeed.setTime(interactive.getTime());
                    replyFeed.setContent(contentDetailBeanMap.get(interactive.getMomentId()));
                    // For type 3, srcId resolves to the reply being answered and interactiveId to
                    // the new reply, both from the same reply map.
                    replyFeed.setParentReply(replyDetailBeanMap.get(interactive.getSrcId()));
                    replyFeed.setReply(replyDetailBeanMap.get(interactive.getInteractiveId()));
                    userEvent = replyFeed;
                }
                break;
                default:
                    // Not reachable through resolveInteractiveListAsync, which already rejects
                    // unknown types before any request.
                    throw new Exception("Wrong type: " + interactive.getType());
            }
            userEventList.add(userEvent);
        }
        return userEventList;
    }

    /**
     * 更新未读数量提示
     */
    public Single<Boolean> hasUnreadFlag() {
        return InteractiveManager.getInstance()
                .updateUnreadBadgeAsync();
    }

    /**
     * Op codes 1019 to 1022 store an unread interactive record of types 0 to 3, and 1001024 posts
     * a time event. Other codes are ignored because the switch has no default.
     */
    @Override
    public void onNotify(int op, MessageEvent event) {
        switch (op) {
            case 1019: {
                // 点赞动态通知
                InteractiveLikeMomentNotify notify = new Gson().fromJson(event.getPayload(), InteractiveLikeMomentNotify.class);
                // 保存用户信息
                UserManager.getInstance()
                        .saveUsersAsync(Collections.singletonList(notify.getData().getUser()))
                        .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), error -> Log.e(TAG, "UserInfoProxy addOrUpdate exception", error));
                // 保存交互信息
                TInteractive interactive = new TInteractive();
                // Type 0 is a like on a moment, so interactiveId and srcId are null and only the
                // moment id is kept.
                interactive.setType(0);
                interactive.setTime(notify.getTime());
                interactive.setRead(false);
                interactive.setUserId(notify.getData().getUser().getUserId());
                interactive.setMomentId(notify.getData().getContentId());
                interactive.setInteractiveId(null);
                interactive.setSrcId(null);
                // The save is fire-and-forget: its subscription is not kept and errors are only
                // logged. The user save above is also not awaited, so the two writes may finish in
                // either order.
                InteractiveManager.getInstance()
                        .saveInteractiveAsync(interactive)
                        .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), error -> Log.e(TAG, "InteractiveProxy add exception", error));
                break;
            }
            case 1020: {
                // 评论动态通知
                InteractiveCommentNotify notify = new Gson().fromJson(event.getPayload(), InteractiveCommentNotify.class);
                // 保存用户信息
                UserManager.getInstance()
                        .saveUsersAsync(Collections.singletonList(notify.getData().getUser()))
                        .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), error -> Log.e(TAG, "UserInfoProxy addOrUpdate exception", error));
                // 保存交互信息
                TInteractive interactive = new TInteractive();
                // The comment id goes to interactiveId, matching what case 1 of
                // resolveInteractiveListAsync reads.
                interactive.setType(1);
                interactive.setTime(notify.getTime());
                interactive.setRead(false);
                interactive.setUserId(notify.getData().getUser().getUserId());
                interactive.setMomentId(notify.getData().getContentId());
                interactive.setInteractiveId(notify.getData().getCommentId());
                interactive.setSrcId(null);
                InteractiveManager.getInstance()
                        .saveInteractiveAsync(interactive)
                        .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), error -> Log.e(TAG, "InteractiveProxy add exception", error));
                break;
            }
            case 1021: {
                // 回复评论通知
                InteractiveReplyCommentNotify notify = new Gson().fromJson(event.getPayload(), InteractiveReplyCommentNotify.class);
                // 保存用户信息
                UserManager.getInstance()
                        .saveUsersAsync(Collections.singletonList(notify.getData().getUser()))
                        .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), error -> Log.e(TAG, "UserInfoProxy addOrUpdate exception", error));
                // 保存交互信息
                TInteractive interactive = new TInteractive();
                // The new reply id goes to interactiveId and the parent comment id to srcId,
                // matching case 2 of the resolver.
                interactive.setType(2);
                interactive.setTime(notify.getTime());
                interactive.setRead(false);
                interactive.setUserId(notify.getData().getUser().getUserId());
                interactive.setMomentId(notify.getData().getContentId());
                interactive.setInteractiveId(notify.getData().getReplyId());
                interactive.setSrcId(notify.getData().getCommentId());
                InteractiveManager.getInstance()
                        .saveInteractiveAsync(interactive)
                        .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), error -> Log.e(TAG, "InteractiveProxy add exception", error));
                break;
            }
            case 1022: {
                // 回复回复通知
                InteractiveReplyReplyNotify notify = new Gson().fromJson(event.getPayload(), InteractiveReplyReplyNotify.class);
                // 保存用户信息
                UserManager.getInstance()
                        .saveUsersAsync(Collections.singletonList(notify.getData().getUser()))
                        .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), error -> Log.e(TAG, "UserInfoProxy addOrUpdate exception", error));
                // 保存交互信息
                TInteractive interactive = new TInteractive();
                // srcId holds the reply that was answered, matching case 3 of the resolver, which
                // looks both ids up as replies.
                interactive.setType(3);
                interactive.setTime(notify.getTime());
                interactive.setRead(false);
                interactive.setUserId(notify.getData().getUser().getUserId());
                interactive.setMomentId(notify.getData().getContentId());
                interactive.setInteractiveId(notify.getData().getReplyId());
                interactive.setSrcId(notify.getData().getSrcReplyId());
                InteractiveManager.getInstance()
                        .saveInteractiveAsync(interactive)
                        .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), error -> Log.e(TAG, "InteractiveProxy add exception", error));
                break;
            }
            case 1001024: {
                // 发出当前时间（秒）
                getClient().post(new ServerTimeEvent(System.currentTimeMillis() / 1000L));
                break;
            }
        }
    }

    /**
     * Resolves one newly added record into its feed object and posts it as
     * InteractiveResolvedEvent. The resolver returns one result per input, so index 0 exists. With
     * no observeOn, the event is posted on the thread where the zip completes, and errors are only
     * logged.
     */
    @Subscribe
    @SuppressLint("CheckResult")
    public void onInteractiveAdded(InteractiveAddedEvent event) {
        resolveInteractiveListAsync(Collections.singletonList((TInteractive) event.getData()))
                .map(MomentProxy::firstInteractive)
                .subscribe(this::postInteractiveResolvedEvent, error -> Log.e(TAG, "resolveInteractiveList exception", error));
    }

    @Subscribe
    public void onInteractiveUnreadNumChanged(InteractiveUnreadEvent event) {
        // Re-posts the same event object to the client, unchanged.
        getClient().post(event);
    }

    /**
     * Wraps the resolved feed so that listeners of InteractiveResolvedEvent receive it.
     */
    private void postInteractiveResolvedEvent(UserEvent userEvent) throws Exception{
        getClient().post(new InteractiveResolvedEvent(userEvent));
    }

    /**
     * Safe to index 0 here because the list was resolved from a single record.
     */
    private static UserEvent firstInteractive(List<UserEvent> userEvents)throws Exception{
        return userEvents.get(0);
    }

    /**
     * 获取未读交互数量
     */
    public Single<Integer> getUnreadNumAsync() {
        // Passes straight through to InteractiveManager's unread total.
        return InteractiveManager.getInstance()
                .loadUnreadTotalAsync();
    }
}

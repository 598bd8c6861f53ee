/*
 * Builds a chat item for another user's profile card and brings it up to date as data arrives.
 * parseMessage takes a pair of user id and greeting user id, fills the item with the cached user,
 * and subscribes to five zipped requests. combineData packs their results into an array in a fixed
 * order. applyLoadedData runs on the main thread, unpacks that array into the item's data and asks
 * ChatListManager to rebind. bindView then draws badges, a base info line, a horizontal photo
 * strip and an album entry, and routes taps to the listener.
 */
package app.im.message;

import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.db.entity.TUserExtendInfo;
import com.evdarex.datacenter.http.modules.base.user.common.beans.DistanceBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.photo.beans.InfoBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.photo.beans.ListBean;
import com.xiayueapp.love.R;

import app.bean.MediaItem;
import app.common.CacheKeys;
import app.common.DicUtils;
import app.im.manager.ChatListManager;
import app.model2.DicSelections;
import result.ApiResult;
import text.StringFormatter;
import screen.ScreenUtil;
import app.user2.SelfRepository;
import app.user2.UserInfoRepository;
import app.util.DensityUtils;
import app.util.ImageLoader;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows a peer's profile card in chat. parseMessage returns a placeholder at once, and the card
 * fills in after its five requests finish.
 */
public class UserCardProvider extends BaseMessageProvider<UserProfileMessage, PlaceholderMessageViewHolder, Pair<Long, Long>> {
    /**
     * Shared provider, created on the first getInstance call.
     */
    public static UserCardProvider instance;
    /**
     * Receives photo, card and album taps; while this is null, the click handlers return without
     * doing anything.
     */
    public UserCardListener listener;
    /**
     * Holds each parseMessage subscription so that onDetach can cancel loads that are still
     * pending.
     */
    public io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Next message id for parseMessage. It starts at 1 and rises by one per item, so ids are "1",
     * "2", … within this instance.
     */
    public int index = 1;

    public static UserCardProvider getInstance() {
        if (instance == null) {
            instance = new UserCardProvider();
        }
        return instance;
    }

    @Override
    public int getItemType() {
        return 10007;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only a container that holds something is disposed and replaced, so parseMessage calls made
        // after a detach still register with a live container.
        if (disposables.size() > 0) {
            disposables.dispose();
            disposables = new io.reactivex.disposables.CompositeDisposable();
        }
    }

    /**
     * The card is filled only when both user and photoInfo are non-null. parseMessage sets the
     * user from cache but does not set photoInfo, so the card's fields stay unfilled until
     * applyLoadedData has run and the rebind arrives.
     */
    @Override
    public boolean bindView(PlaceholderMessageViewHolder holder, UserProfileMessage item, int position, List<Object> payloads) {
        UserProfileMessage.UserProfileData data = item.getData();
        // A non-empty payload list is a partial update; the content added by the last full bind is
        // kept.
        if (!payloads.isEmpty()) {
            return true;
        }
        View virtualView = View.inflate(holder.itemView.getContext(), R.layout.app_im_user_card_virtual_item, null);
        // -1 is MATCH_PARENT width and -2 is WRAP_CONTENT height.
        virtualView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        TextView tvAuthenticationEmpty = virtualView.findViewById(R.id.tv_authentication_empty);
        ImageView ivRealPerson = virtualView.findViewById(R.id.iv_real_person);
        ImageView ivRealName = virtualView.findViewById(R.id.iv_real_name);
        TextView tvBaseInfo = virtualView.findViewById(R.id.tv_base_info);
        RecyclerView rvPhoto = virtualView.findViewById(R.id.rv_photo);
        FrameLayout flAlbum = virtualView.findViewById(R.id.fl_album);
        Group groupUser = virtualView.findViewById(R.id.gp_user);

        TUser user = data.getUser();
        TUserExtendInfo extendInfo = data.getExtendInfo();
        UserProfileMessage.UserProfileData.PhotoInfo photoInfo = data.getPhotoInfo();

        if (user != null && photoInfo != null) {

            //认证墙
            if (user.getIsRealPerson() || user.getIsCertified()) {
                tvAuthenticationEmpty.setVisibility(View.GONE);

                // Each badge follows its own flag. A real-person but uncertified user shows only
                // ivRealPerson.
                ivRealPerson.setVisibility(user.getIsRealPerson() ? View.VISIBLE : View.GONE);

                ivRealName.setVisibility(user.getIsCertified() ? View.VISIBLE : View.GONE);
            }else {
                // Neither flag is set, so the empty notice shows and the badge views keep their
                // layout defaults.
                tvAuthenticationEmpty.setVisibility(View.VISIBLE);
            }
            // Parts are joined by " | " only between present parts. With an age, no gender
            // dictionary entry and a job, the text is the formatted age, then " | ", then the job.
            StringBuffer baseInfo = new StringBuffer();
            if (user.getAge() != null) {
                baseInfo.append(StringFormatter.format(com.blankj.utilcode.util.Utils.getApp().getString(R.string.app_common_format_age), user.getAge()));
            }

            DicSelections dicSelections = null;
            TUserExtendInfo tUserExtendInfo = extendInfo == null ? null : extendInfo;
            if (tUserExtendInfo != null) {
                // The gender name comes from the dictionary set built from the extend info's
                // attributes; without extend info, no gender is shown.
                dicSelections = DicUtils.buildDicSet(tUserExtendInfo.getAttributes());
            }
            if (dicSelections != null && dicSelections.getGenderDic() != null) {
                if (!TextUtils.isEmpty(baseInfo)) {
                    baseInfo.append(" | ");
                }
                baseInfo.append(dicSelections.getGenderDic().getName());
            }

            //设置职业
            if (user.getJob() != null) {
                if (!TextUtils.isEmpty(baseInfo)) {
                    baseInfo.append(" | ");
                }
                baseInfo.append(user.getJob());
            }

            tvBaseInfo.setText(baseInfo);

            List<MediaItem> mediaList = new ArrayList<>();

            // With no photos, the strip shows a single type-0 item holding the portrait; otherwise
            // it shows one type-1 item per photo, in list order.
            if (photoInfo.getPhotos().isEmpty()) {
                MediaItem mediaItem = new MediaItem();
                mediaItem.setMediaType(0);
                mediaItem.setImageUrl(user.getPortrait());
                mediaList.add(mediaItem);
            } else {
                for (ListBean.PhotoBean photoBean : photoInfo.getPhotos()) {
                    MediaItem mediaItem = new MediaItem();
                    mediaItem.setMediaType(1);
                    mediaItem.setImageUrl(photoBean.getUrl());
                    mediaList.add(mediaItem);
                }
            }
            BaseQuickAdapter adapter = new BaseQuickAdapter<MediaItem, BaseViewHolder>(R.layout.app_im_user_card_virtual_item_image, mediaList) {
                @Override
                public void convert(BaseViewHolder baseViewHolder, MediaItem userUploadItem) {
                    // Each image is requested at a 120 dp square, with the mipmap as the
                    // placeholder.
                    ImageLoader.getInstance().loadImage(baseViewHolder.itemView.getContext(), userUploadItem.getImageUrl(), (ImageView) baseViewHolder.getView(R.id.tv_image), R.mipmap.app_today_star_moren, DensityUtils.dpToPx(120f), DensityUtils.dpToPx(120f), null);
                }
            };
            // onPhotoClicked reads the item list from the outer adapter; the adapter passed to the
            // callback goes along unused.
            adapter.setOnItemClickListener((clickedAdapter, view, clickedPosition) -> onPhotoClicked(adapter, rvPhoto, user, clickedAdapter, view, clickedPosition));
            rvPhoto.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            rvPhoto.setAdapter(adapter);
            // The album entry shows only when the user has more than 5 photos in total, so 6 photos
            // show it and 5 do not.
            flAlbum.setVisibility(photoInfo.count > 5 ? View.VISIBLE : View.GONE);
            virtualView.setOnClickListener(new UserProfileClickListener(this, user));
            flAlbum.setOnClickListener(new UserNameClickListener(this, user));
            // The user group is made visible only in this filled branch.
            groupUser.setVisibility(View.VISIBLE);
        }
        // The view is added even when the data is incomplete, so a bare card shows until the data
        // loads.
        holder.addContentView(virtualView);
        return true;
    }

    @Override
    public PlaceholderMessageViewHolder createViewHolder(ViewGroup parent) {
        return new PlaceholderMessageViewHolder(inflateContentView(parent));
    }

    /**
     * data.first is the card's user id and data.second the greeting user id. The same object is
     * returned before the loads finish and is changed in place later by applyLoadedData.
     */
    public UserProfileMessage parseMessage(Pair<Long, Long> data) {
        long userId = data.first;
        long greetingUserId = data.second;
        UserProfileMessage.UserProfileData userProfileData = new UserProfileMessage.UserProfileData();
        userProfileData.setUserId(userId);
        UserProfileMessage userProfileMessage = new UserProfileMessage(userProfileData);
        // Ids come from index, so the third card parsed on this instance gets id "3".
        userProfileMessage.setId(String.valueOf(index));
        index++;
        userProfileMessage.setSelf(false);

        userProfileMessage.setRead(true);
        userProfileMessage.setFromUser(CacheKeys.buildUserCode(userId));

        // A single id is requested from the cache, and its first entry is taken as that user.
        TUser user = UserInfoRepository.getInstance().getCachedUsers(Collections.singletonList(userId)).get(0);
        userProfileData.setUser(user);
        userProfileMessage.setGreetingUserId(greetingUserId);
        userProfileMessage.setPeerRead(false);
        userProfileMessage.setStatus(2);

        // zip emits only after all five sources succeed. If any one fails, the error handler just
        // prints the stack trace, and the item keeps its cached state.
        disposables.add(
                io.reactivex.Single.zip(
                        UserInfoRepository.getInstance().loadUser(userId),//获取用户的基本信息 user
                        UserInfoRepository.getInstance().getDistances(Collections.singletonList(userId)).map(UserCardProvider::distanceOf),//获取 距离远近 distanceBean，ApiResult
                        UserInfoRepository.getInstance().loadExtendInfos(Collections.singletonList(userId)),//tuserExtendInfo
                        SelfRepository.getInstance().fetchPhotoList(1, 5, userId),//用户相册 ListBean
                        SelfRepository.getInstance().fetchPhotoInfo(userId),//InfoBean
                        UserCardProvider::combineData
                )
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(mixResult -> {
                            // Runs on the main thread because of observeOn, so changing the item
                            // and notifying the list happen on the UI thread.
                            applyLoadedData(userProfileData, userProfileMessage, mixResult);
                        }, Throwable::printStackTrace)
        );
        return userProfileMessage;
    }


    /**
     * Before reporting, each item whose view holder is laid out gets its global visible rect,
     * shifted down by the status bar height, stored as its bounds. Items without a holder keep
     * their previous bounds. Then the full list, the user id and the tapped position go to the
     * listener.
     */
    private void onPhotoClicked(BaseQuickAdapter adapter, RecyclerView rvPhoto, TUser user, BaseQuickAdapter baseQuickAdapter, View view, int position) {
        if (listener != null) {
            int itemCount = adapter.getData().size();
            for (int i = 0; i < itemCount; i++) {
                MediaItem item = (MediaItem) adapter.getData().get(i);
                RecyclerView.ViewHolder viewHolder = rvPhoto.findViewHolderForLayoutPosition(i);
                if (viewHolder != null) {
                    Rect rect = new Rect();
                    viewHolder.itemView.getGlobalVisibleRect(rect);
                    // For example, a top of 300 px with an 80 px status bar becomes 380.
                    rect.offset(0, ScreenUtil.getStatusBarHeight());
                    item.setBounds(rect);
                }
            }
            listener.onPhotoItemClick(adapter.getData(), user.getUserId(), position);
        }
    }

    private void onCardClick(TUser user, View view) {
        if (listener != null) {
            listener.onCardClick(user.getUserId());
        }
    }

    private void onAlbumClick(TUser user, View view) {
        if (listener != null) {
            listener.onAlbumClick(user.getUserId());
        }
    }

    /**
     * Static entry that forwards to the private onCardClick of the given provider.
     */
    public static void onCardClick(UserCardProvider provider, TUser user, View view) {
        provider.onCardClick(user, view);
    }

    /**
     * Static entry that forwards to the private onAlbumClick of the given provider.
     */
    public static void onAlbumClick(UserCardProvider provider, TUser user, View view) {
        provider.onAlbumClick(user, view);
    }

    /**
     * Only the first user's distance is read, which matches the single-id request in parseMessage.
     */
    public static ApiResult distanceOf(DistanceBean response) throws Exception {
        // The distance is wrapped with ApiResult.of so that applyLoadedData can check isPresent.
        return ApiResult.of(response.getUsers()[0].getDistance());
    }

    /**
     * The array order here must match the indexes 0 to 4 that applyLoadedData casts back.
     */
    public static Object[] combineData(TUser user, ApiResult distance, List<TUserExtendInfo> extendInfo, ListBean photoList, InfoBean photoCount) throws Exception {
        return new Object[]{
                user, distance, extendInfo, photoList, photoCount
        };
    }

    public static void applyLoadedData(UserProfileMessage.UserProfileData data, UserProfileMessage item, Object[] mixResult) throws Exception {
        TUser user = (TUser) mixResult[0];
        ApiResult distance = (ApiResult) mixResult[1];
        // The first extend info is taken, which matches the single-id request in parseMessage.
        TUserExtendInfo extendInfo = ((List<TUserExtendInfo>) mixResult[2]).get(0);
        ListBean photoList = (ListBean) mixResult[3];
        InfoBean photoCount = (InfoBean) mixResult[4];

        data.setUser(user);
        // The distance is unwrapped as a Double only when present; otherwise null is stored.
        data.setDistance(distance.isPresent() ? (Double) distance.get() : null);
        data.setExtendInfo(extendInfo);
        UserProfileMessage.UserProfileData.PhotoInfo photoInfo = new UserProfileMessage.UserProfileData.PhotoInfo();
        // The count comes from the photo info request, while the photos come from the separate
        // photo list request.
        photoInfo.setCount(photoCount.getCount());
        photoInfo.setPhotos(photoList.getPhotos());
        data.setPhotoInfo(photoInfo);
        // Asks the chat list to rebind this item, which runs bindView again with the loaded data.
        ChatListManager.getInstance().notifyItemChanged(item);
    }

    public void setListener(UserCardListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented outside this provider and set through setListener; it receives user ids and, for
     * photos, the media list with its updated bounds.
     */
    public interface UserCardListener {
        void onPhotoItemClick(List<MediaItem> media, long userId, int position);

        void onCardClick(long userId);

        void onAlbumClick(long userId);
    }

}

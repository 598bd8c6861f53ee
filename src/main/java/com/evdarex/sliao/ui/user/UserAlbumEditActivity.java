/*
 * Shows a paged three-column grid of one user's photos and, when the shown user is the signed-in
 * user, adds an "add" placeholder cell, upload flows, and drag-to-reorder and drag-to-delete
 * through AlbumDragHelper. Pages of 20 come from SelfRepository.fetchPhotoList and are mapped to
 * SelectablePhoto. Page 1 replaces the adapter data and later pages append to it, while refresh
 * resets the page counter and load-more advances it. Picked or captured media are converted to
 * MediaFile, uploaded, and followed by a reload of page 1. Every async picker or upload step calls
 * StartStopCallback.onStop before it starts and onStart in doFinally.
 */
package com.evdarex.sliao.ui.user;

import com.chad.library.adapter.base.BaseQuickAdapter;
import adapter.BaseRadioAdapter;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.api.Logger;
import app.api.StartStopCallback;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.luck.picture.lib.entity.LocalMedia;
import com.previewlibrary.GPreviewBuilder;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.user.photo.beans.ListBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.photo.beans.UploadBean;
import com.evdarex.sliao.util.MediaUploadInfoConverter;
import com.evdarex.uikit.activity.BaseActivity;
import com.xiayueapp.love.R;

import dialog.PhotoSourceDialog;
import dialog.PhotoSourceListenerDefaults;

import app.ui.ItemDragCallback;

import app.image.StarImageLoader;

import app.inject.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

import keyboard.KeyboardUtils;

import app.bean.MediaItem;
import app.bean.SelectablePhoto;

import permission.PermissionHelper;

import app.media.MediaSourceProvider;

import app.ui2.CustomImagePhotoFragment;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import app.user2.SelfRepository;
import app.user2.UserInfoRepository;

import result.ApiResult;

import schedulers.SchedulerProvider;

import dispose.AutoDisposeHelper;

import task.PendingTask;

import text.StringFormatter;

import app.util.DensityUtils;
import app.util.ImageLoader;
import app.upload.MediaFile;

public class UserAlbumEditActivity extends BaseActivity {
    /**
     * Both keys are namespaced with the class name and serve for the launch extras as well as the
     * saved instance state.
     */
    public static final String userIdKey = UserAlbumEditActivity.class.getName() + ".userId";
    public static final String isOpenPicKey = UserAlbumEditActivity.class.getName() + ".isOpenPic";
    public long userId;
    public ConstraintLayout rootLayout;
    public BaseRadioAdapter<SelectablePhoto, BaseViewHolder> adapter;
    public RecyclerView albumRecycler;
    public SmartRefreshLayout refreshLayout;
    /**
     * Decides whether the placeholder, drag sorting, confirm button, album view and explain group
     * are shown.
     */
    public boolean isSelf = false;
    public TextView titleView;
    /**
     * One-based page last requested. Refresh and successful uploads reset it to 1.
     */
    public int page = 1;
    public Button confirmButton;
    public View albumView;
    public Group explainGroup;
    public TextView deleteView;
    public PendingTask<Object> pendingTask = null;
    public boolean openPic;


    /**
     * Produces the extras that initBeforeView reads back under the same keys.
     */
    public static Bundle createArguments(long userId, boolean openPic) {
        Bundle bundle = new Bundle();
        bundle.putLong(userIdKey, userId);
        bundle.putBoolean(isOpenPicKey, openPic);
        return bundle;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.app_activity_user_album_edit;
    }

    @Override
    public int getStatusBarColor() {
        return R.id.vw_status;
    }

    @Override
    public void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);

        // Saved state takes precedence over the intent, so a recreated activity uses the values
        // written in onSaveInstanceState.
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = getIntent().getExtras();
        }
        userId = bundle.getLong(userIdKey);
        openPic = bundle.getBoolean(isOpenPicKey);
        ServiceLocator.get(MediaSourceProvider.class).releaseActivity(this);
    }

    @Override
    public void initWindow(Bundle savedInstanceState) {
        super.initWindow(savedInstanceState);

        KeyboardUtils.adjustForKeyboard(this);
        TUser self = SelfRepository.getInstance().getSelfUser();
        // A null self user counts as someone else's album.
        isSelf = self != null && self.getUserId() == userId;
        findViewById(R.id.header_back).setOnClickListener(v -> onBackClicked(v));
        rootLayout = findViewById(R.id.cl_root);
        albumRecycler = findViewById(R.id.rv_album_img);
        refreshLayout = findViewById(R.id.srl_refresh);
        titleView = findViewById(R.id.header_title);
        confirmButton = findViewById(R.id.btn_confirm);
        albumView = findViewById(R.id.vw_album);
        explainGroup = findViewById(R.id.gp_explain);
        deleteView = findViewById(R.id.tv_delete_album);
        // 设置 Header 为 默认
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        //设置 Footer 为 默认
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        //下拉刷新
        refreshLayout.setOnRefreshListener(refreshLayout -> onRefresh(refreshLayout));
        //上拉加载...
        refreshLayout.setOnLoadMoreListener(refreshLayout -> onLoadMore(refreshLayout));
        (adapter = new BaseRadioAdapter<SelectablePhoto, BaseViewHolder>(R.layout.app_item_user_album_image) {
            @Override
            public void convert(BaseViewHolder helper, SelectablePhoto item) {
                // Id -1 marks the placeholder, which shows the add icon instead of a cover. In
                // this adapter setGone(id, false) makes a view visible.
                if (item.getId() == -1) {
                    helper.setGone(R.id.iv_add_image, false);
                    helper.setGone(R.id.iv_image_and_video_cover, true);
                } else {
                    // Comparing from the Integer side also handles a null state: null is not equal
                    // to 2, so the auditing badge is shown.
                    if (!Integer.valueOf(2).equals(item.getState())) {
                        helper.setGone(R.id.iv_auditing, false);
                    } else {
                        helper.setGone(R.id.iv_auditing, true);
                    }
                    helper.setGone(R.id.iv_add_image, true);
                    helper.setGone(R.id.iv_image_and_video_cover, false);
                    ImageLoader.getInstance().load(UserAlbumEditActivity.this, item.getUrl(), helper.getView(R.id.iv_image_and_video_cover), R.mipmap.app_tx_moren, DensityUtils.dpToPx(106), DensityUtils.dpToPx(106), null);
                }
            }
        }).setOnItemLongClickListener((helper, view, position) -> onItemLongClick(helper, view, position));
        adapter.setItemClickListener((helper, view, position) -> onItemClicked(helper, view, position));
        // Three columns per row, the same layout the drag overlay copies.
        albumRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        albumRecycler.setAdapter(adapter);
        // Drag sorting is attached only for the user's own album, so other users' photos cannot be
        // moved or deleted from here.
        if (isSelf) {
            setupDragSort();
        }
        confirmButton.setVisibility(isSelf ? View.VISIBLE : View.GONE);
        albumView.setVisibility(isSelf ? View.VISIBLE : View.GONE);
        explainGroup.setVisibility(isSelf ? View.VISIBLE : View.GONE);
        confirmButton.setOnClickListener(v -> onAddClicked(v));
        loadPhotos(page);
        showTitle();
        // When launched with openPic, the source dialog opens at once after the first load is
        // started.
        if (openPic) {
            showPhotoSourceDialog();
        }
    }

    /**
     * deleteView is handed to the callback as its target view, and AlbumDragHelper receives the
     * callback's drag events. Attaching the ItemTouchHelper is what enables dragging on the grid.
     */
    public final void setupDragSort() {
        ItemDragCallback itemDragCallback = new ItemDragCallback<>(adapter);
        itemDragCallback.setTargetView(deleteView);
        itemDragCallback.setListener(new AlbumDragHelper(this));
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragCallback);
        itemTouchHelper.attachToRecyclerView(albumRecycler);
    }

    /**
     * Mapping runs on the io scheduler and results are delivered on the main thread, bound to
     * ON_DESTROY so a closed screen receives nothing.
     */
    public final void loadPhotos(int page) {
        SelfRepository.getInstance().fetchPhotoList(page, 20, userId)
                .map(photoListBean -> {
                    List<ListBean.PhotoBean> beans = photoListBean.getPhotos();
                    // 自己的相册第一页开头放一个 id 为 -1 的"添加"占位项
                    boolean addDefaultItem = beans.size() < 5000 && isSelf && page == 1;
                    // Capacity leaves room for the placeholder. With 20 photos the list holds 21,
                    // with the placeholder at index 0 and photos at 1 to 20.
                    List<SelectablePhoto> items = new ArrayList<>(addDefaultItem ? beans.size() + 1 : beans.size());
                    for (ListBean.PhotoBean bean : beans) {
                        SelectablePhoto photo = new SelectablePhoto();
                        photo.setId(bean.getId());
                        photo.setType(1);
                        photo.setUrl(bean.getUrl());
                        photo.setSelected(true);
                        photo.setState(bean.getState());
                        items.add(photo);
                    }
                    if (addDefaultItem) {
                        SelectablePhoto photo = new SelectablePhoto();
                        photo.setId(-1L);
                        photo.setSelected(false);
                        // Inserted at index 0 so the add cell is always the first grid position on
                        // page 1.
                        items.add(0, photo);
                    }
                    return items;
                })
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(() -> {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                })
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(items -> {
                    // Page 1 replaces the whole list, dropping a stale placeholder and any deleted
                    // photos. Other pages append.
                    if (page == 1) {
                        adapter.replaceData(items);
                    } else {
                        adapter.addData(items);
                    }
                    // Compared against the page size of 20 using the mapped list's size.
                    refreshLayout.setNoMoreData(items.size() < 20);
                }, ServiceLocator.get(Logger.class)::error);
    }


    public static void handleBackClick(UserAlbumEditActivity activity, View view) {
        activity.onBackClicked(view);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        page = 1;
        loadPhotos(page);
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        // Pre-increment requests the next page and keeps page pointing at it for the following
        // load-more.
        loadPhotos(++page);
    }

    /**
     * Returning true consumes the long press so it does not also count as a click.
     */
    public static boolean onItemLongClick(BaseQuickAdapter helper, View view, int position) {
        return true;
    }

    public static void handleItemClick(UserAlbumEditActivity activity, BaseQuickAdapter adapter, View view, int position) {
        activity.onItemClicked(adapter, view, position);
    }

    /**
     * The preview must not contain the placeholder, so both the item list and the shared views
     * start after it. On an own album, tapping position 3 opens the preview at index 2 of the list
     * without element 0. Views come from getViewByPosition and can be null for cells off screen,
     * which openPreview tolerates.
     */
    private void onItemClicked(BaseQuickAdapter helper, View view, int position) {
        List<SelectablePhoto> items = adapter.getData();
        List<SelectablePhoto> previewItems = new ArrayList<>(items);
        int itemCount = items.size();
        boolean hasDefaultItem = itemCount < 5000 && isSelf;
        // Tapping the placeholder starts adding photos instead of previewing.
        if (adapter.getItem(position).getId() == -1) {
            showPhotoSourceDialog();
        } else {
            List<View> sharedImages = new ArrayList<>(itemCount);
            for (int i = hasDefaultItem ? 1 : 0; i < itemCount; ++i) {
                sharedImages.add(helper.getViewByPosition(i, R.id.iv_image_and_video_cover));
            }
            if (hasDefaultItem) {
                previewItems.remove(0);
                openPreview(previewItems, position - 1, sharedImages);
            } else {
                openPreview(items, position, sharedImages);
            }
        }
    }

    private void onAddClicked(View view) {
        showPhotoSourceDialog();
    }

    /**
     * Each photo becomes a MediaItem whose bounds are the on-screen rectangle of its cover, or an
     * empty Rect when no view was found. sharedImages must have at least as many entries as items,
     * and currentIndex must fall inside items. An empty list opens nothing.
     */
    public final void openPreview(List<SelectablePhoto> items, int currentIndex, List<View> sharedImages) {
        if (items.size() > 0) {
            List<MediaItem> previewItems = new ArrayList<>(items.size());
            for (int i = 0; i < items.size(); i++) {
                SelectablePhoto item = items.get(i);
                View shareImage = sharedImages.get(i);
                MediaItem mediaItem = new MediaItem();
                mediaItem.setImageUrl(item.getUrl());
                mediaItem.setMediaType(1);
                Rect bounds = new Rect();
                if (shareImage != null) {
                    shareImage.getGlobalVisibleRect(bounds);
                }
                mediaItem.setBounds(bounds);
                previewItems.add(mediaItem);
            }
            GPreviewBuilder.from(this)
                    .to(CustomGPreviewActivity.class, CustomGPreviewActivity.newArguments(userId, false, !isSelf))
                    .setData(previewItems)
                    .setUserFragment(CustomImagePhotoFragment.class)
                    .setCurrentIndex(currentIndex)
                    .setSingleFling(true)
                    .setDrag(true)
                    .setFullscreen(false)
                    .start(StarImageLoader.getInstance());
        }
    }

    /**
     * Each source first goes through PermissionHelper and only then calls choosePhoto. The third
     * argument is true only on the camera path.
     */
    public void showPhotoSourceDialog() {
        new PhotoSourceDialog(this, new PhotoSourceDialog.Listener() {
            @Override
            public void onAlbumClick() {
                PermissionHelper.checkPermission(UserAlbumEditActivity.this, false, false, () -> choosePhoto(false));
            }

            @Override
            public void onCameraClick() {
                PermissionHelper.checkPermission(UserAlbumEditActivity.this, false, true, () -> choosePhoto(true));
            }

            @Override
            public void onCancel() {
                PhotoSourceListenerDefaults.onCancel(this);
            }
        }).show();
    }

    /**
     * onStop here is matched by onStart in each branch's doFinally, whether the load succeeds or
     * fails. The camera branch delivers one ApiResult to onPictureSelected, and the album branch
     * delivers a list to onMediaListSelected.
     */
    public void choosePhoto(boolean isTakeCamera) {
        ServiceLocator.get(StartStopCallback.class).onStop();
        if (isTakeCamera) {
            ServiceLocator.get(MediaSourceProvider.class).sourceForActivity(this)
                    .loadAllAlbums()
                    .subscribeOn(SchedulerProvider.io())
                    .doFinally(() -> dismissCaptureLoading())
                    .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(this::onPictureSelected, ServiceLocator.get(Logger.class)::error);

        } else {
            ServiceLocator.get(MediaSourceProvider.class).sourceForActivity(this)
                    .loadSelectedList(9)
                    .subscribeOn(SchedulerProvider.io())
                    .doFinally(() -> dismissPickerLoading())
                    .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(this::onMediaListSelected, ServiceLocator.get(Logger.class)::error);
        }
    }

    /**
     * An empty selection uploads nothing. Otherwise every LocalMedia is converted, and a fresh
     * onStop/onStart pair wraps the upload.
     */
    private void onMediaListSelected(List<LocalMedia> medias) throws Exception {
        if (medias.isEmpty()) {
            return;
        }
        List<MediaFile> infos = new ArrayList<>(medias.size());
        for (LocalMedia media : medias) {
            infos.add(MediaUploadInfoConverter.toUploadInfo(media));
        }
        ServiceLocator.get(StartStopCallback.class).onStop();
        SelfRepository.getInstance().uploadPhotos(infos, null)
                .subscribeOn(SchedulerProvider.io())
                .doFinally(() -> dismissUploadLoading())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onMultiPhotoUploaded, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * After a successful upload, page 1 is reloaded so the new photo appears through replaceData.
     */
    private void onPhotoUploaded(UploadBean bean) throws Exception {
        ServiceLocator.get(Logger.class).showShort(R.string.app_mine_edit_info_load_success);
        page = 1;
        loadPhotos(page);
    }

    /**
     * Same follow-up as the single upload: a success message, then a reload from page 1.
     */
    private void onMultiPhotoUploaded(UploadBean bean) throws Exception {
        ServiceLocator.get(Logger.class).showShort(R.string.app_mine_edit_info_load_success);
        page = 1;
        loadPhotos(page);
    }


    /**
     * A null result or a result without media ends here without uploading. Otherwise the single
     * item is uploaded like a one-item album selection.
     */
    private void onPictureSelected(ApiResult apiResult) throws Exception {
        if (apiResult == null) {
            return;
        }
        LocalMedia media = (LocalMedia) apiResult.getData();
        if (media == null) {
            return;
        }
        List<MediaFile> infos = new ArrayList<>(1);
        infos.add(MediaUploadInfoConverter.toUploadInfo(media));
        ServiceLocator.get(StartStopCallback.class).onStop();
        SelfRepository.getInstance().uploadPhotos(infos, null)
                .subscribeOn(SchedulerProvider.io())
                .doFinally(() -> dismissSelectLoading())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onPhotoUploaded, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Each of these four finishers closes the onStop of its own flow by calling onStart.
     */
    public static void dismissCaptureLoading() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    public static void dismissSelectLoading() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    public static void dismissPickerLoading() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    public static void dismissUploadLoading() throws Exception {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }


    /**
     * Inserts the other user's display name into the formatted title.
     */
    private void showUserTitle(TUser user) throws Exception {
        titleView.setText(StringFormatter.format(getString(R.string.app_activity_user_album_edit_other), user.getShowName()));
    }

    /**
     * Own albums get a fixed title. For another user the profile is fetched asynchronously, and
     * the title stays unset until it arrives.
     */
    public final void showTitle() {
        if (isSelf) {
            titleView.setText(getString(R.string.app_activity_user_album_edit_self));
        } else {
            UserInfoRepository.getInstance().getUser(userId)
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(SchedulerProvider.mainThread())
                    .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(this::showUserTitle, ServiceLocator.get(Logger.class)::error);
        }
    }

    /**
     * Persists the values initBeforeView reads first from saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putLong(userIdKey, userId);
        savedInstanceState.putBoolean(isOpenPicKey, openPic);
    }

    /**
     * Raw adapter type, so callers cast getItem results to SelectablePhoto.
     */
    public static BaseRadioAdapter getAdapter(UserAlbumEditActivity userAlbumEditActivity) {
        return userAlbumEditActivity.adapter;
    }

    public static ConstraintLayout getRootLayout(UserAlbumEditActivity userAlbumEditActivity) {
        return userAlbumEditActivity.rootLayout;
    }

    public static Button getConfirmButton(UserAlbumEditActivity userAlbumEditActivity) {
        return userAlbumEditActivity.confirmButton;
    }

    public static View getAlbumView(UserAlbumEditActivity userAlbumEditActivity) {
        return userAlbumEditActivity.albumView;
    }

    public static TextView getDeleteView(UserAlbumEditActivity userAlbumEditActivity) {
        return userAlbumEditActivity.deleteView;
    }
}

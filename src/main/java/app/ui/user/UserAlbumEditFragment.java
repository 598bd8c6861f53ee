/*
 * Shows a user's photo album as a three-column grid, loaded 20 photos per page from
 * SelfRepository. For the signed-in user's own album it also lets them add, delete and reorder
 * photos. onCreate reads userId and openPic from the arguments that newInstance stores.
 * onViewCreated sets isSelf, binds the views, builds the adapter, attaches drag-and-drop only for
 * the own album, then starts loading page 1 and the header title. Each page passes through
 * buildPhotoList and showPhotos. Uploads reload page 1, while drag moves and drag deletes edit the
 * adapter list in place.
 */
package app.ui.user;

import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.luck.picture.lib.entity.LocalMedia;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.user.photo.beans.ListBean;
import com.evdarex.datacenter.http.modules.business.moliao.user.photo.beans.UploadBean;
import com.evdarex.sliao.ui.user.CustomGPreviewActivity;
import com.evdarex.sliao.util.MediaUploadInfoConverter;
import com.xiayueapp.love.R;

import app.api.Logger;
import app.api.StartStopCallback;
import base.BaseFragment;
import app.bean.MediaItem;
import app.bean.SelectablePhoto;
import dialog.PhotoSourceDialog;
import app.image.StarImageLoader;
import app.inject.ServiceLocator;
import app.media.MediaSourceProvider;
import permission.PermissionHelper;
import result.ApiResult;
import text.StringFormatter;
import app.ui.ItemDragCallback;
import app.ui2.CustomImagePhotoFragment;
import app.user2.SelfRepository;
import app.user2.UserInfoRepository;
import app.util.DensityUtils;
import app.util.ImageLoader;
import app.util.ViewLocationUtils;
import app.util.ViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import app.upload.MediaFile;

public class UserAlbumEditFragment extends BaseFragment
{
    /**
     * Root constraint layout; it also hosts the floating copy of a dragged cell, so offsets
     * computed against it place that copy on screen.
     */
    public ConstraintLayout rootLayout;
    public View albumView;
    public Group explainGroup;
    /**
     * Drop target shown while a cell is dragged; onOverTargetChanged swaps its text and top icon
     * as the drag enters or leaves it.
     */
    public TextView deleteAlbumText;

    public RecyclerView albumRecycler;
    public SmartRefreshLayout refreshLayout;
    /**
     * Grid adapter; on page one of the own album, index 0 holds an add cell with id -1 ahead of
     * the real photos.
     */
    public adapter.BaseRadioAdapter<SelectablePhoto, BaseViewHolder> adapter;

    // 界面数据
    public long userId;
    /**
     * When true, the photo source dialog opens as soon as the view is set up.
     */
    public boolean openPic;
    public TextView headerTitle;
    public Button confirmButton;

    // 编辑数据
    public boolean isSelf = false;
    public TextView editText;
    /**
     * While true, convert shows a delete icon on every real photo; editText toggles it, and a drag
     * move or drag delete sets it back to false.
     */
    public boolean editMode = false;
    /**
     * Last requested page number, starting at 1; refresh and uploads reset it to 1 and load-more
     * pre-increments it.
     */
    public int page = 1;
    /**
     * Photo whose delete icon was tapped; deleteHandler reads it and clears it once the delete
     * request is sent.
     */
    public SelectablePhoto selectedPhoto = null;
    /**
     * Main-looper handler for message 10001, which each cell's delete icon posts; it ignores the
     * message when nothing is selected or the selection is the add cell (id -1), and on a
     * successful delete reloads page 1.
     */
    public final Handler deleteHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(final Message msg)
        {
            // 删除选中的照片
            if (msg.what == 10001 && selectedPhoto != null && selectedPhoto.getId() != -1L)
            {
                // The scope comes from getContext() cast to LifecycleOwner, so the hosting context
                // must be a LifecycleOwner or this cast throws; disposal follows that host's
                // lifecycle rather than this fragment's.
                SelfRepository.getInstance().deleteUserPhotos(Collections.singletonList(selectedPhoto.getId()))
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .as(com.uber.autodispose.AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(((LifecycleOwner) getContext()))))
                    .subscribe(result -> loadPage(1), ServiceLocator.get(Logger.class)::error);
                // Cleared right after subscribing, not when the request finishes; the id was
                // already captured by the chain, so the pending request is unaffected.
                selectedPhoto = null;
            }
        }
    };

    public com.bigkoo.pickerview.view.OptionsPickerView<Object> _trigger = null;

    /**
     * Attaches an ItemDragCallback over the adapter with deleteAlbumText as its target, and a
     * listener that floats a copy of the dragged cell, reorders on move and deletes on release.
     * Called only for the own album.
     */
    public final void setupDragAndDrop()
    {
        final ItemDragCallback<SelectablePhoto> callback = new ItemDragCallback<>(adapter);
        callback.setTargetView(deleteAlbumText);
        callback.setListener(new ItemDragCallback.DragListener()
        {
            private AnimatorSet animator;

            // Floating copy of an album cell, inflated once on the first drag, added to
            // rootLayout, then reused and hidden again when the drag ends.
            private View inflatedView;

            public final void cancelAnimator()
            {
                if (animator != null)
                    animator.cancel();
            }

            @SuppressLint("InflateParams")
            @Override
            public void onStateChanged(RecyclerView.ViewHolder viewHolder, int actionState)
            {
                // Drag start: reveal the delete target, place the copy over the dragged cell and
                // load that cell's image into it.
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG)
                {
                    // No holder means there is no cell to copy, so the drag start is ignored.
                    if (viewHolder == null)
                        return;
                    deleteAlbumText.setVisibility(View.VISIBLE);

                    if (inflatedView == null)
                    {
                        // Inflate child view layout here
                        inflatedView = View.inflate(getContext(), R.layout.app_item_user_album_image, null);
                        // A 106dp square, matching the size of the image load below, anchored to
                        // the parent's top-start so the later offsets measure from the root's
                        // origin.
                        final ConstraintLayout.LayoutParams layoutParams =
                            new ConstraintLayout.LayoutParams(DensityUtils.dpToPx(106.0f), DensityUtils.dpToPx(106.0f));
                        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                        rootLayout.addView(inflatedView, layoutParams);
                    }
                    // Converts the dragged cell's top-left point (0,0) into rootLayout
                    // coordinates; offsetting the top-start-anchored copy by that amount lays it
                    // exactly over the cell.
                    final int[] pos = ViewLocationUtils.convertPointBetweenViews(viewHolder.itemView, rootLayout, new int[] {0, 0});
                    ViewUtil.setOffsetX(inflatedView, pos[0]);
                    ViewUtil.setOffsetY(inflatedView, pos[1]);
                    // The copy reuses the grid item layout, so it is switched to the real-photo
                    // look: add icon gone, cover shown.
                    final ImageView addImage = inflatedView.findViewById(R.id.iv_add_image);
                    addImage.setVisibility(View.GONE);
                    final ImageView coverImage = inflatedView.findViewById(R.id.iv_image_and_video_cover);
                    coverImage.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadImage(getContext(), adapter.getItem(viewHolder.getBindingAdapterPosition()).getUrl(), coverImage,
                        R.mipmap.app_tx_moren, DensityUtils.dpToPx(106.0f), DensityUtils.dpToPx(106.0f), null);
                    inflatedView.setVisibility(View.VISIBLE);
                }
                else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE)
                {
                    // INVISIBLE rather than GONE keeps the target's space in the layout between
                    // drags.
                    deleteAlbumText.setVisibility(View.INVISIBLE);
                    if (inflatedView != null)
                    {
                        inflatedView.setVisibility(View.GONE);
                        cancelAnimator();
                    }
                }
            }

            @Override
            public void onItemDragged(RecyclerView.ViewHolder viewHolder, float dX, float dY, int position)
            {
                // Only when the callback reports position value 2 and a copy exists is the copy
                // re-aligned with the cell's current location in rootLayout.
                if (position == 2 && inflatedView != null)
                {
                    final int[] pos = ViewLocationUtils.convertPointBetweenViews(viewHolder.itemView, rootLayout, new int[] {0, 0});
                    ViewUtil.setOffsetX(inflatedView, pos[0]);
                    ViewUtil.setOffsetY(inflatedView, pos[1]);
                }
            }

            @Override
            public void onItemMoved(
                RecyclerView.ViewHolder source,
                int fromPosition,
                RecyclerView.ViewHolder target,
                int toPosition)
            {
                // A drop back on the same index needs neither a server call nor a list change.
                if (fromPosition == toPosition)
                    return;
                // Sends the moved photo's id and its new adapter index; on page one of the own
                // album that index counts the add cell at index 0.
                SelfRepository.getInstance().movePhoto(adapter.getItem(fromPosition).getId(), toPosition)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .as(com.uber.autodispose.AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(((LifecycleOwner) getContext()))))
                    .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), ServiceLocator.get(Logger.class)::error);
                // Remove then insert moves one item; for example [A,B,C] moved from 0 to 2 becomes
                // [B,C] then [B,C,A], and notifyItemMoved animates that without rebinding the
                // list.
                List<SelectablePhoto> list = adapter.getData();
                SelectablePhoto item = list.remove(fromPosition);
                list.add(toPosition, item);
                editMode = false;
                adapter.notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onItemReleased(int position)
            {
                // Requests deletion of the photo at the released position and removes it from the
                // adapter at once; unlike the handler path, no reload follows.
                SelfRepository.getInstance().deleteUserPhotos(Collections.singletonList(adapter.getItem(position).getId()))
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .as(com.uber.autodispose.AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(((LifecycleOwner) getContext()))))
                    .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), ServiceLocator.get(Logger.class)::error);
                editMode = false;
                adapter.removeAt(position);
            }

            @Override
            public void onOverTargetChanged(boolean dragToTarget)
            {
                // True while the dragged item is over the target: show the delete_tip string with
                // icon2; otherwise fall back to delete_tip2 with the plain icon.
                if (dragToTarget)
                {
                    deleteAlbumText.setText(R.string.app_activity_user_album_edit_delete_tip);
                    deleteAlbumText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.app_user_album_edit_delete_icon2, 0, 0);
                }
                else
                {
                    deleteAlbumText.setText(R.string.app_activity_user_album_edit_delete_tip2);
                    deleteAlbumText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.mipmap.app_user_album_edit_delete_icon, 0, 0);
                }
            }
        });

        // Attaching the helper to the recycler is what routes touch drags to the callback above.
        final ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(albumRecycler);
    }

    /**
     * Fetches one page of 20 photos for userId. buildPhotoList runs in map, before observeOn, so
     * it runs on the thread the fetch emits on. The result is shown on the main thread, doFinally
     * stops both refresh spinners on success or error, and the chain is disposed at ON_DESTROY.
     * The parameter shadows the page field and does not update it.
     */
    public final void loadPage(int page)
    {
        SelfRepository.getInstance().fetchPhotoList(page, 20, userId)
            .map((photoListBean) -> buildPhotoList(page, photoListBean))
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doFinally(this::finishRefreshing)
            .as(com.uber.autodispose.AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe((list) -> showPhotos(page, list), ServiceLocator.get(Logger.class)::error);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_user_album_edit;
    }

    @Nullable
    @Override
    public View getHeaderView()
    {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keys must match newInstance; requireArguments throws when no arguments were set.
        userId = requireArguments().getLong(".userId");
        openPic = requireArguments().getBoolean(".isOpenPic");
        ServiceLocator.get(MediaSourceProvider.class).releaseFragment(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        com.blankj.utilcode.util.KeyboardUtils.fixAndroidBug5497(requireActivity());
        final TUser userInfo = SelfRepository.getInstance().getSelfUser();

        // isSelf is true only when a self user exists and its id equals userId; with no self user
        // the album is view-only.
        isSelf = null != userInfo && userInfo.getUserId() == userId;
        rootLayout = findView(R.id.cl_root);
        albumRecycler = findView(R.id.rv_album_img);
        refreshLayout = findView(R.id.srl_refresh);
        headerTitle = findView(R.id.header_title);
        confirmButton = findView(R.id.btn_confirm);
        albumView = findView(R.id.vw_album);
        explainGroup = findView(R.id.gp_explain);
        deleteAlbumText = findView(R.id.tv_delete_album);
        editText = findView(R.id.tv_edit);

        if (isSelf)
        {
            findView(R.id.tv_changan).setVisibility(View.VISIBLE);
            editText.setVisibility(View.VISIBLE);
            editText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Both branches flip editMode and reload page 1, so every cell rebinds and
                    // shows or hides its delete icon.
                    if (editMode)
                    {
                        editMode = false;
                        editText.setText(getResources().getString(R.string.app_user_info_personal_edit));
                        loadPage(1);
                    }
                    else
                    {
                        editMode = true;
                        editText.setText(getResources().getString(R.string.app_user_info_personal_edit_finish));
                        loadPage(1);
                    }
                }
            });
        }
        else
        {
            findView(R.id.tv_changan).setVisibility(View.GONE);
            editText.setVisibility(View.GONE);
        }

        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        // Pull-to-refresh restarts from page 1; load-more asks for the next page.
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);

        adapter = new adapter.BaseRadioAdapter<SelectablePhoto, BaseViewHolder>(R.layout.app_item_user_album_image)
        {
            @Override
            public void convert(BaseViewHolder helper, SelectablePhoto item)
            {
                // Add cell (id -1): only the add image is visible; cover, auditing badge and
                // delete icon are hidden.
                if (item.getId() == -1L)
                {
                    helper.setGone(R.id.iv_add_image, false);
                    helper.setGone(R.id.iv_image_and_video_cover, true);
                    helper.setGone(R.id.iv_auditing, true);
                    helper.setGone(R.id.iv_del, true);
                }
                else
                {
                    if (editMode)
                    {
                        helper.setGone(R.id.iv_del, false);
                    }
                    else
                    {
                        helper.setGone(R.id.iv_del, true);
                    }
                    // Integer.valueOf(2).equals tolerates a null state; only state 2 hides the
                    // auditing badge, and any other value, null included, shows it.
                    if (Integer.valueOf(2).equals(item.getState()))
                    {
                        helper.setGone(R.id.iv_auditing, true);
                    }
                    else
                    {
                        helper.setGone(R.id.iv_auditing, false);
                    }
                    helper.setGone(R.id.iv_add_image, true);
                    helper.setGone(R.id.iv_image_and_video_cover, false);
                    ImageLoader.getInstance().loadFragmentImage(UserAlbumEditFragment.this, item.getUrl(), helper.getView(R.id.iv_image_and_video_cover),
                        R.mipmap.app_tx_moren, DensityUtils.dpToPx(106.0f), DensityUtils.dpToPx(106.0f), null);
                }
                // Set on every cell, including the add cell whose icon is hidden; the tap stores
                // the item and posts 10001 so the delete runs from deleteHandler.
                helper.getView(R.id.iv_del).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        selectedPhoto = item;
                        deleteHandler.sendEmptyMessage(10001);
                    }
                });
            }
        };
        // Returning true consumes long clicks so they do not also fire the item click.
        adapter.setOnItemLongClickListener(UserAlbumEditFragment::allowItemPress);
        adapter.setOnItemClickListener(this::onItemClick);
        albumRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // Three columns with 50 px horizontal spacing and outer edges included; see
        // GridSpacingDecoration for the split per column.
        albumRecycler.addItemDecoration(new GridSpacingDecoration(3, 50, true));
        albumRecycler.setAdapter(adapter);
        if (isSelf)
        {
            setupDragAndDrop();
        }

        confirmButton.setOnClickListener(this::onAddClick);

        // On first creation page is still 1, so this loads the first page.
        loadPage(page);

        loadHeaderTitle();
        // The picker dialog opens after the first load has only been started, not finished.
        if (openPic)
            showPhotoPickerDialog();
    }

    private void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout ignored)
    {
        page = 1;
        loadPage(page);
    }

    private void onLoadMore(com.scwang.smart.refresh.layout.api.RefreshLayout ignored)
    {
        // Pre-increment keeps the field equal to the page just requested; after page 1, load-more
        // asks for page 2.
        loadPage(++page);
    }

    /**
     * Long-click listener that accepts every press.
     */
    public static boolean allowItemPress(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position)
    {
        return true;
    }

    /**
     * Static forwarder that routes an adapter click to the given fragment's onItemClick.
     */
    public static void dispatchItemClick(UserAlbumEditFragment userAlbumEditFragment, com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position)
    {
        userAlbumEditFragment.onItemClick(adapter, view, position);
    }

    /**
     * The add cell opens the picker; any other cell opens a preview of the photos with their
     * on-screen bounds. front is 1 when the album is the user's own and the adapter holds fewer
     * than 5000 items; index 0 is then treated as the add cell, dropped from the data, and the
     * position shifts down by one. For example, a tap on adapter position 3 opens preview index 2.
     */
    private void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position)
    {
        final List<SelectablePhoto> origin = this.adapter.getData();
        final List<SelectablePhoto> data = new ArrayList<>(origin);
        final int front = origin.size() < 5000 && isSelf ? 1 : 0;
        final SelectablePhoto item = this.adapter.getItem(position);
        if (item.getId() == -1L)
            showPhotoPickerDialog();
        else
        {
            // Cover views are collected from index front onward, so images[i] lines up with the
            // photos passed to previewPhotos; views of cells not on screen may come back null, and
            // previewPhotos handles that.
            final List<View> images = new ArrayList<>(origin.size());
            for (int i = front; i < origin.size(); ++i)
                images.add(adapter.getViewByPosition(i, R.id.iv_image_and_video_cover));
            if (front != 0)
            {
                data.remove(0);
                previewPhotos(data, position - front, images);
            }
            else
                previewPhotos(origin, position, images);
        }
    }

    /**
     * Static forwarder that routes a click on the confirm button to the given fragment's
     * onAddClick.
     */
    public static void dispatchAddClick(UserAlbumEditFragment userAlbumEditFragment, View v) {
        userAlbumEditFragment.onAddClick(v);
    }

    private void onAddClick(View v)
    {
        showPhotoPickerDialog();
    }

    /**
     * doFinally action for the multi-photo upload; its onStart pairs with the onStop that
     * uploadMediaList calls before the upload.
     */
    public static void hideLoadingForUpload() throws Exception
    {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    /**
     * Shows the success message and reloads from page 1 so the new photos appear.
     */
    private void onUploadSuccess(UploadBean bean) throws Exception
    {
        ServiceLocator.get(Logger.class).showShort(R.string.app_mine_edit_info_load_success);
        page = 1;
        loadPage(page);
    }

    /**
     * Converts each picked LocalMedia to a MediaFile and uploads them all in one request. An empty
     * pick returns before onStop, so no call is left unpaired; otherwise hideLoadingForUpload
     * calls onStart after success or error.
     */
    private void uploadMediaList(List<LocalMedia> selectedList)
    {
        if (selectedList.isEmpty())
            return;
        final List<MediaFile> uploadList = new ArrayList<>(selectedList.size());
        for (LocalMedia media : selectedList)
            uploadList.add(MediaUploadInfoConverter.toUploadInfo(media));
        ServiceLocator.get(StartStopCallback.class).onStop();

        SelfRepository.getInstance().uploadPhotos(uploadList, null)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doFinally(UserAlbumEditFragment::hideLoadingForUpload)
            .as(com.uber.autodispose.AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(this::onUploadSuccess, ServiceLocator.get(Logger.class)::error);
    }

    /**
     * Album choice asks for permissions with flags (false, false) and then picks several photos;
     * camera choice uses (false, true) and then picks a single one.
     */
    public void showPhotoPickerDialog()
    {
        new PhotoSourceDialog(requireActivity(), new PhotoSourceDialog.Listener()
        {
            @Override
            public void onAlbumClick()
            {
                // getViewLifecycleOwner throws if the view is gone, so the dialog must be used
                // while the fragment's view exists.
                PermissionHelper.requestPermissions(getViewLifecycleOwner(), false, false, this::pickMultiple);
            }

            private void pickMultiple()
            {
                pickPhotos(false);
            }

            @Override
            public void onCameraClick()
            {
                PermissionHelper.requestPermissions(getViewLifecycleOwner(), false, true, this::pickSingle);
            }

            private void pickSingle()
            {
                pickPhotos(true);
            }
        }).show();
    }

    /**
     * Turns each photo into a MediaItem of type 1 with its url and the global visible rect of the
     * matching view; a null view leaves an empty Rect. images must have at least as many entries
     * as photos, or images.get(i) throws. An empty list opens nothing. The preview activity starts
     * at position and receives userId and !isSelf.
     */
    public final void previewPhotos(final List<SelectablePhoto> photos, final int position, final List<View> images)
    {
        if (photos.size() > 0)
        {
            final List<MediaItem> previewPhotoList = new ArrayList<>(photos.size());
            for (int i = 0; i < photos.size(); i++)
            {
                final SelectablePhoto photo = photos.get(i);
                final View image = images.get(i);
                final MediaItem item = new MediaItem();
                item.setImageUrl(photo.getUrl());
                item.setMediaType(1);
                final Rect bounds = new Rect();
                if (image != null)
                    image.getGlobalVisibleRect(bounds);
                item.setBounds(bounds);
                previewPhotoList.add(item);
            }
            com.previewlibrary.GPreviewBuilder.from(requireActivity())
                .to(CustomGPreviewActivity.class, CustomGPreviewActivity.newArguments(userId, false, !isSelf))
                .setData(previewPhotoList).setUserFragment(CustomImagePhotoFragment.class).setCurrentIndex(position).setSingleFling(true).setDrag(true).setFullscreen(false)
                .start(StarImageLoader.getInstance());
        }
    }

    /**
     * Calls onStop before loading and onStart in doFinally. Single mode takes one result from
     * loadAllAlbums into onSingleMediaPicked; multi mode passes 9 to loadSelectedList and sends
     * the list to uploadMediaList.
     */
    public void pickPhotos(boolean singleImage)
    {
        ServiceLocator.get(StartStopCallback.class).onStop();
        if (singleImage)
        {
            ServiceLocator.get(MediaSourceProvider.class).sourceForFragment(this)
                .loadAllAlbums()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(UserAlbumEditFragment::hideLoadingForPick)
                .as(com.uber.autodispose.AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onSingleMediaPicked, ServiceLocator.get(Logger.class)::error);
        }
        else
        {
            ServiceLocator.get(MediaSourceProvider.class).sourceForFragment(this)
                .loadSelectedList(9)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(UserAlbumEditFragment::hideLoadingForMulti)
                .as(com.uber.autodispose.AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::uploadMediaList, ServiceLocator.get(Logger.class)::error);
        }
    }

    public static void hideLoadingForPick() throws Exception
    {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    /**
     * A null result or a result without media ends quietly; otherwise the one file is uploaded,
     * with its own onStop here and its own onStart in hideLoadingForSingle.
     */
    private void onSingleMediaPicked(@Nullable ApiResult<LocalMedia> result) throws Exception
    {
        if (result == null)
            return;
        final LocalMedia media = result.getData();
        if (media == null)
            return;
        final List<MediaFile> uploadList = new ArrayList<>(1);
        uploadList.add(MediaUploadInfoConverter.toUploadInfo(media));
        ServiceLocator.get(StartStopCallback.class).onStop();

        SelfRepository.getInstance().uploadPhotos(uploadList, null)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doFinally(UserAlbumEditFragment::hideLoadingForSingle)
            .as(com.uber.autodispose.AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(this::onSingleUploadSuccess, ServiceLocator.get(Logger.class)::error);
    }

    public static void hideLoadingForSingle() throws Exception
    {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    /**
     * Same outcome as onUploadSuccess: message, then reload from page 1.
     */
    private void onSingleUploadSuccess(UploadBean bean)
        throws Exception
    {
        ServiceLocator.get(Logger.class).showShort(R.string.app_mine_edit_info_load_success);
        page = 1;
        loadPage(page);
    }

    public static void hideLoadingForMulti() throws Exception
    {
        ServiceLocator.get(StartStopCallback.class).onStart();
    }

    /**
     * The own album gets a fixed title; any other user's title waits for an async user lookup and
     * is filled in by showHeaderTitle.
     */
    public final void loadHeaderTitle()
    {
        if (isSelf)
        {
            headerTitle.setText(getString(R.string.app_activity_user_album_edit_self));
        }
        else
        {
            UserInfoRepository.getInstance().getUser(userId)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .as(com.uber.autodispose.AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::showHeaderTitle, ServiceLocator.get(Logger.class)::error);
        }
    }

    private void showHeaderTitle(TUser user) throws Exception
    {
        // The user's show name is put into the album_edit_other format string.
        headerTitle.setText(StringFormatter.format(getString(R.string.app_activity_user_album_edit_other), user.getShowName()));
    }

    /**
     * Stops both the refresh and the load-more animation, since loadPage does not track which one
     * started the load.
     */
    private void finishRefreshing() throws Exception
    {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    /**
     * Maps each PhotoBean to a SelectablePhoto of type 1, selected, carrying id, url and state. An
     * add cell is prepended only on page 1 of the own album when that page holds fewer than 5000
     * photos. For example, own page 1 with 20 photos gives 21 items with the add cell at index 0,
     * and page 2 gives 20 plain items.
     */
    private List<SelectablePhoto> buildPhotoList(int page, ListBean photoListBean) throws Exception
    {
        // 用户的照片列表
        final List<ListBean.PhotoBean> photos = photoListBean.getPhotos();
        final int size = photos.size();
        final boolean needAddEmpty = size < 5000 && isSelf && page == 1;
        final List<SelectablePhoto> data = new ArrayList<>(needAddEmpty ? size + 1 : size);
        for (ListBean.PhotoBean photo : photos)
        {
            SelectablePhoto selectablePhoto = new SelectablePhoto();
            selectablePhoto.setId(photo.getId());
            selectablePhoto.setType(1);
            selectablePhoto.setUrl(photo.getUrl());
            selectablePhoto.setSelected(true);
            selectablePhoto.setState(photo.getState());
            data.add(selectablePhoto);
        }
        // 自己可以添加图片
        if (needAddEmpty)
        {
            // The add cell has id -1 and no url; convert and onItemClick recognise it by that id.
            SelectablePhoto selectablePhoto = new SelectablePhoto();
            selectablePhoto.setId(-1L);
            selectablePhoto.setSelected(false);
            // Both branches insert at index 0, so the add cell always comes before the photos of
            // the first page.
            if (data.size() > 0)
                data.add(0, selectablePhoto);
            else
                data.add(0, selectablePhoto);
        }
        // Sizing is reserved up front: size + 1 when the add cell is added, so the insert at index
        // 0 fits without growth.
        return data;
    }

    /**
     * Page 1 replaces the adapter list and later pages append. The no-more-data flag is set when
     * fewer than 20 items arrive, counting the add cell: own page 1 with 19 photos yields 20 items
     * and keeps load-more enabled.
     */
    private void showPhotos(int page, List<SelectablePhoto> list) throws Exception
    {
        if (page == 1)
            adapter.setList(list);
        else
            adapter.addData(list);
        refreshLayout.setNoMoreData(list.size() < 20);
    }

    /**
     * Splits horizontal spacing across columns so cells keep equal widths. With includeEdge, each
     * column's left inset shrinks and its right inset grows by spacing/spanCount. For 3 columns
     * and 50 px: column 0 gets 50/16, column 1 gets 33/33, column 2 gets 16/50, so outer edges are
     * 50 and inner gaps 49 after truncation.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration
    {
        public int spanCount;
        public int spacing;
        public boolean includeEdge;

        public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge)
        {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
            // Column is the adapter position modulo spanCount, so on the own album the add cell at
            // position 0 falls in the first column.
            int position = parent.getChildAdapterPosition(view);
            int column = position % spanCount;
            //item的位置相对于spanCount取余，若column = 0 即为第一列

            if (includeEdge)
            {
                //spacing - column * ((1f / spanCount) * spacing)，将spacing拆分为spanCount份，再乘以当前column列数
                outRect.left = (int) (spacing - column * ((1f / spanCount) * spacing));
                //(column + 1) * ((1f / spanCount) * spacing)，将spacing拆分为spanCount份，乘以(column + 1)
                outRect.right = (int) ((column + 1) * ((1f / spanCount) * spacing));
                // Only the first row gets a top inset; with includeEdge, top and bottom use a
                // fixed 8 px that does not scale with spacing.
                if (position < spanCount)
                {
                    outRect.top = 8;
                }
                outRect.bottom = 8;
            }
            else
            {
                outRect.left = 0;
                // Without edges the left inset is 0 and integer math gives rights of 34, 17 and 0
                // for 3 columns at 50 px; rows after the first get spacing on top.
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount)
                {
                    outRect.top = spacing;
                }
            }
        }
    }

    /**
     * Stores the arguments under the keys that onCreate reads back with requireArguments.
     */
    public static UserAlbumEditFragment newInstance(long userId, boolean openPic)
    {
        UserAlbumEditFragment fragment = new UserAlbumEditFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(".userId", userId);
        bundle.putBoolean(".isOpenPic", openPic);
        fragment.setArguments(bundle);
        return fragment;
    }
}

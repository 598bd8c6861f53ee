/*
 * Shows the user's greeting images in a horizontal, pull-to-refresh list and lets them preview,
 * add and delete those images through AutoGreetManager. The view is wired on the first onResume
 * after each view creation, and initViews ends by starting the refresh that loads the list. An
 * upload reloads the list through that same refresh, while a delete edits the adapter in place.
 * Every Rx chain subscribes on the io scheduler and is disposed at ON_DESTROY; the load, upload
 * and delete chains deliver their results on the main thread. After each load or delete, the empty
 * view is updated and the host activity is told the new image count.
 */
package com.evdarex.sliao.ui.mine;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.previewlibrary.GPreviewBuilder;
import razerdp.basepopup.QuickPopupConfig;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.luck.picture.lib.entity.LocalMedia;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.qcloud.tim.uikit.component.photoview.PhotoViewCustomActivity;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans.ImagesBean;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.util.MediaUploadInfoConverter;
import com.xiayueapp.love.R;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import app.api.Logger;
import app.api.StartStopCallback;
import app.image.StarImageLoader;
import app.inject.ServiceLocator;
import app.media.MediaSourceProvider;
import app.model.PhotoItem;
import app.mine.click.MineActionClickListener;
import app.mine.click.MineActionPositionClickListener;
import app.notify.CertifyDialogManager;
import app.ui2.CustomImagePhotoFragment;
import app.user2.AutoGreetManager;
import app.user2.SelfRepository;
import app.util.DensityUtils;
import app.util.ImageLoader;

import schedulers.SchedulerProvider;

import screen.ScreenUtil;

import adapter.BaseRadioAdapter;

import base.BaseFragment;

import functions.Consumers;

import result.ApiResult;

import popup.PopupHelper;

import dispose.AutoDisposeHelper;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GreetSettingImageFragment extends BaseFragment {
    /**
     * Set on the first onResume after a view is created, so each view is wired only once and
     * later resumes skip initViews.
     */
    public boolean loaded = false;

    public View emptyView;
    public SmartRefreshLayout refreshLayout;
    public Button addButton;
    /**
     * Adapter over the current image list. Its data drives the empty view, the count sent to the
     * listener, the preview list and the 3-image limit in onAddClick.
     */
    public BaseRadioAdapter<ImagesBean.ImageBean, BaseViewHolder> imageAdapter;

    /**
     * Host activity, cast in onAttach and notified through notifyCountChanged.
     */
    public GreetSettingImageListener listener;

    /**
     * Null until the first long press. While it is null, deleteImageFromClick falls back to the
     * position it is given.
     */
    private ImagesBean.ImageBean longPressedImage;

    public static GreetSettingImageFragment newInstance() {
        return new GreetSettingImageFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.app_fragment_greet_setting_image;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The host context must implement GreetSettingImageListener; any other host fails
            // attach with a ClassCastException naming the context.
            listener = (GreetSettingImageListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement GreetSettingImageFragment" + ".Listener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServiceLocator.get(MediaSourceProvider.class).releaseFragment(this);
        // Starts a self-user fetch whose value is ignored and whose errors go to Logger.
        // onAddClick later reads SelfRepository.getSelfUser() and does nothing while that is null.
        SelfRepository.getInstance().fetchSelfUser()
                .subscribeOn(SchedulerProvider.io())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(Consumers.empty(), ServiceLocator.get(Logger.class)::error);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that a view created again for this fragment is wired again by onResume;
        // otherwise the fields would keep pointing at the old view.
        loaded = false;
    }

    @Override
    public void onResume() {
        if (!loaded) {
            loaded = true;
            initViews();
        }
        super.onResume();
    }

    public final void initViews() {
        emptyView = findView(R.id.vw_empty);
        refreshLayout = (SmartRefreshLayout) findView(R.id.srl_refresh);
        RecyclerView contentRv = (RecyclerView) findView(R.id.rv_content);
        addButton = (Button) findView(R.id.btn_add);

        ((LinearLayout) emptyView).setGravity(Gravity.CENTER_HORIZONTAL);
        View ivEmpty = emptyView.findViewById(R.id.iv_empty);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivEmpty.getLayoutParams();
        layoutParams.topMargin = DensityUtils.dpToPx(10);

        refreshLayout.setRefreshHeader(new ClassicsHeader(requireContext()));
        // Pull-to-refresh and the autoRefresh calls both end up in onRefresh, which reloads the
        // full list.
        refreshLayout.setOnRefreshListener(this::onRefresh);

        contentRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,
                false));
        // Spacing: the first item gets 17dp on the left and the others get 0. Every item gets 12dp
        // on top, 11dp on the right and nothing at the bottom.
        contentRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            public final int left = DensityUtils.dpToPx(17);
            public final int right = DensityUtils.dpToPx(11);
            public final int top = DensityUtils.dpToPx(12);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                // Reads imageAdapter, which is assigned below before it is set on the
                // RecyclerView. With no data, all offsets stay zero.
                if (imageAdapter.getData().isEmpty()) {
                    return;
                }
                int itemLeft = parent.getChildAdapterPosition(view) == 0 ? left : 0;
                outRect.set(itemLeft, top, right, 0);
            }
        });
        imageAdapter = new BaseRadioAdapter<ImagesBean.ImageBean, BaseViewHolder>(R.layout.app_item_greet_setting_image) {
            @Override
            public void convert(BaseViewHolder helper, ImagesBean.ImageBean item) {
                ImageView imageView = helper.getView(R.id.iv_image);
                TextView tvTitle = helper.findView(R.id.tv_title);


                // The title is the greeting string plus the 1-based position, e.g. the item at
                // index 2 gets the suffix 3.
                if (imageAdapter != null) {
                    tvTitle.setText(getResources().getString(R.string
                            .app_mine_meet_dashan) + (imageAdapter.getItemPosition(item) + 1));
                }

                tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                // The target size is read from the ImageView at bind time, so it can be 0 before
                // the view has been laid out.
                ImageLoader.getInstance().load(helper.itemView.getContext(), item.getUrl(), imageView,
                        0, imageView.getWidth(), imageView.getHeight(), null);

                // State 1 shows both checking views and any other state hides them, so a recycled
                // holder never keeps the previous item's overlay.
                if (item.getState() == 1) {
                    helper.setGone(R.id.vw_checking, false);
                    helper.setGone(R.id.tv_checking, false);

                } else {
                    helper.setGone(R.id.vw_checking, true);
                    helper.setGone(R.id.tv_checking, true);
                }

            }


        };
        // A tap opens the preview at that position, and a long press opens the delete menu.
        imageAdapter.setOnItemClickListener((adapter, view, position) -> onImageClick(contentRv,
                adapter, view, position));
        imageAdapter.setOnItemLongClickListener((adapter, view, position) -> onImageLongClick(adapter,
                view, position));
        contentRv.setAdapter(imageAdapter);
        addButton.setOnClickListener(new MineActionClickListener(this));

        // Starts the first load through onRefresh and shows the refresh header.
        refreshLayout.autoRefresh();
    }

    private void onRefresh(@NonNull RefreshLayout refreshLayout) {
        loadImages();
    }


    public final void loadImages() {
        // Fetches the whole image list. doFinally ends the refresh and shows the add button on
        // success, error or disposal alike.
        AutoGreetManager.getInstance().getImages()
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(this::onRefreshFinished)
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onImagesLoaded, ServiceLocator.get(Logger.class)::error);
    }

    private void onImagesLoaded(@NonNull ImagesBean imagesBean) throws Exception {
        // Replaces the list wholesale, so order and positions follow the response.
        imageAdapter.setList(imagesBean.getImages());
        updateEmptyView();
        // There is no paging, so load-more is marked finished after every load.
        refreshLayout.setNoMoreData(true);
        notifyCountChanged();
    }

    private void onRefreshFinished() throws Exception {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        // This is the only place the add button's visibility is set, after each load ends either
        // way.
        addButton.setVisibility(View.VISIBLE);
    }

    public final void updateEmptyView() {
        if (imageAdapter.getData().isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    //回调
    public final void notifyCountChanged() {
        if (listener != null) {
            // Sends the adapter size after the change, e.g. 2 after deleting one of 3 images.
            // Nothing is sent if no listener is set.
            listener.onImagesCountChanged(this, imageAdapter.getData().size());
        }
    }

    private void onImageClick(@NonNull RecyclerView contentRv,
                              @NonNull BaseQuickAdapter adapter,
                              @NonNull View view,
                              int position) {
        // Builds one PhotoItem per image in adapter order, so the tapped position is also the
        // preview's start index.
        List<PhotoItem> photoItemList = new ArrayList<>(imageAdapter.getData().size());
        for (int i = 0, size = imageAdapter.getData().size(); i < size; i++) {
            ImagesBean.ImageBean bean = imageAdapter.getData().get(i);
            PhotoItem photoItem = new PhotoItem();
            photoItem.setPhotoPath(bean.getUrl());
            RecyclerView.ViewHolder viewHolder = contentRv.findViewHolderForLayoutPosition(i);
            // Only items with a view holder at that layout position get on-screen bounds. Items
            // scrolled out of view carry just their url and size.
            if (viewHolder != null) {
                Rect rect = new Rect();
                viewHolder.itemView.getGlobalVisibleRect(rect);
                // 偏移状态栏高度
                rect.offset(0, ScreenUtil.getStatusBarHeight());
                photoItem.setBounds(rect);
            }
            photoItem.setHeight(bean.getHeight());
            photoItem.setWidth(bean.getWidth());
            photoItemList.add(photoItem);
        }
        GPreviewBuilder.from(requireActivity())
                .to(PhotoViewCustomActivity.class)
                .setData((List) photoItemList)
                .setUserFragment(CustomImagePhotoFragment.class)
                .setCurrentIndex(position).setSingleFling(true).setDrag(true).setFullscreen(false)
                .start(StarImageLoader.getInstance());
    }

    private boolean onImageLongClick(@NonNull BaseQuickAdapter adapter,
                                     @NonNull View view,
                                     int position) {
        // The image long pressed is what later gets deleted, looked up again by id at delete time.
        longPressedImage = imageAdapter.getItem(position);
        // The delete menu is centred on the pressed item and shifted 50dp right and 26dp down. Its
        // tv_delete click goes to MineActionPositionClickListener with this position.
        PopupHelper
                .with(this)
                .layout(R.layout.app_popup_greet_setting_delete_menu)
                .config(new QuickPopupConfig()
                        .gravity(Gravity.CENTER).offsetX(DensityUtils.dpToPx(50))
                        .offsetY(DensityUtils.dpToPx(26))
                        .withClick(R.id.tv_delete,
                                new MineActionPositionClickListener(this, position),
                                true))
                .show(view);
        // Returning true consumes the long press so it is not also handled as a tap.
        return true;
    }

    /**
     * Static entry that takes the fragment explicitly and reaches the private
     * deleteImageFromClick.
     */
    public static void handleDeleteClick(GreetSettingImageFragment fragment, int position, View view) {
        fragment.deleteImageFromClick(position, view);
    }

    private void deleteImageFromClick(int position, View view) {
        // Example: image id 7 is long-pressed at position 2, then a reload moves it to position 1,
        // so index 1 is deleted. If the reload dropped it, the index is -1 and nothing happens.
        int current = longPressedImage != null ? indexOfImage(longPressedImage) : position;
        if (current < 0) {
            return;
        }
        deleteImage(current);

    }

    private int indexOfImage(ImagesBean.ImageBean image) {
        List<ImagesBean.ImageBean> data = imageAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            // Linear scan from the front comparing ids with Objects.equals, so two null ids count
            // as equal. The first match wins, and -1 means the image is not listed.
            if (Objects.equals(data.get(i).getId(), image.getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Static entry for the add button that reaches the private onAddClick.
     */
    public static void handleAddClick(GreetSettingImageFragment fragment, View view) {
        fragment.onAddClick(view);
    }


    private void onAddClick(@NonNull View view) {
        // Checks run in order: no cached self user ends silently, a non-real-person user gets the
        // certify dialog, and 3 or more images shows the limit dialog. Only after all three pass
        // does media selection start; for example, with 3 images listed no selection opens.
        TUser selfUser = SelfRepository.getInstance().getSelfUser();
        if (selfUser == null) {
            return;
        }
        if (!selfUser.getIsRealPerson()) {
            CertifyDialogManager.getInstance().showRealPersonDialog(requireActivity());
            return;
        }
        if (imageAdapter.getData().size() >= 3) {
            showMaxImageDialog();
            return;
        }

        // The selected list arrives on the io thread and goes to uploadImages; errors from the
        // source go to Logger.
        ServiceLocator
                .get(MediaSourceProvider.class)
                .sourceForFragment(this)
                .loadSelectedList(1)
                .subscribeOn(SchedulerProvider.io())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::uploadImages, ServiceLocator.get(Logger.class)::error);

    }

    public final void showMaxImageDialog() {
        CommonWhiteDialog dialog = new CommonWhiteDialog(requireActivity());
        dialog.setTitleText(getString(R.string.app_dialog_greet_setting_add_image_max_title));
        dialog.setContentText(getString(R.string.app_dialog_greet_setting_add_max_content));
        dialog.setConfirmText(getString(R.string.app_common_known));
        dialog.hideButtons();
        // The action buttons are hidden. Only onCancel dismisses the dialog, and onConfirm does
        // nothing.
        dialog.setListener(new CommonWhiteDialog.WhiteListener() {
            @Override
            public void onCancel(@NonNull CommonWhiteDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(@NonNull CommonWhiteDialog dialog) {

            }
        });
        dialog.show();
    }

    private void uploadImages(@NonNull List<LocalMedia> mediaResult) throws Exception {
        // An empty selection returns before onStop, so onStop never runs without its matching
        // onStart.
        if (mediaResult.isEmpty()) {
            return;
        }
        // Creates one upload Single per picked item, in selection order.
        List<Single<?>> uploadImageFileObservables = new ArrayList<>(mediaResult.size());
        for (LocalMedia media : mediaResult) {
            Single<?> resultObservable = AutoGreetManager.getInstance().uploadImageFile
                    (MediaUploadInfoConverter.toUploadInfo(media));
            uploadImageFileObservables.add(resultObservable);
        }

        // Paired with onStart in doFinally, which runs after success, failure or disposal.
        ServiceLocator.get(StartStopCallback.class).onStop();
        // zip emits once every upload has succeeded. Any single failure goes to Logger and the
        // list is not refreshed.
        Single.zip(uploadImageFileObservables, objects -> objects)
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(() -> ServiceLocator.get(StartStopCallback.class).onStart())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(this::onUploadFinished, ServiceLocator.get(Logger.class)::error);

    }

    private void onUploadFinished(@NonNull Object[] objects) throws Exception {
        // The upload results are not read. The list is reloaded through the refresh so new images
        // appear as the response lists them.
        refreshLayout.autoRefresh();
    }

    /**
     * The id is read from the adapter at this position when called, and the image with that id is
     * removed on success. onStop and onStart are paired as in uploadImages.
     */
    public final void deleteImage(int position) {
        ServiceLocator.get(StartStopCallback.class).onStop();
        // The item is captured here, before the request, so later list changes do not alter which
        // id is deleted.
        ImagesBean.ImageBean image = imageAdapter.getItem(position);
        AutoGreetManager.getInstance().deleteGreet(image.getId())
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.mainThread())
                .doFinally(() -> ServiceLocator.get(StartStopCallback.class).onStart())
                .as(AutoDisposeHelper.bind(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(apiResult -> {
                            // The image is looked up again by id because a refresh may have
                            // replaced the list while the request ran. If it is gone, nothing is
                            // removed and the empty view and count stay as they are.
                            int current = indexOfImage(image);
                            if (current >= 0) {
                                onDeleteSuccess(current, apiResult);
                            }
                        },
                        ServiceLocator.get(Logger.class)::error);

    }

    private void onDeleteSuccess(int position, @NonNull ApiResult apiResult) throws Exception {
        // Edits the list in place rather than reloading, then updates the empty view and the count
        // from the new size.
        imageAdapter.remove(position);
        updateEmptyView();
        notifyCountChanged();
    }

    /**
     * Implemented by the host activity, which onAttach enforces. The count is the adapter size
     * after each load or delete.
     */
    public interface GreetSettingImageListener {
        void onImagesCountChanged(@NonNull GreetSettingImageFragment fragment,
                                  int count);
    }
}

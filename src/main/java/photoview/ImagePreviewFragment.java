/*
 * Shows one preview image and adds two features on top of the base fragment's image loading:
 * downloading the original-size image and saving the displayed image. loadData installs an
 * image-load callback. When a load is cleared, that callback looks up the chat message by the
 * preview item's URL. If no local original exists for that message, it shows a percentage label
 * that starts the download when tapped. Download progress flows through an RxJava Observable to
 * the label, and the shared loading flag blocks a second download until the first ends. A long
 * press opens a one-item dialog that requests storage permission and then writes the view to a
 * JPEG file.
 */
package photoview;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.tencent.imsdk.v2.V2TIMDownloadCallback;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.uikit.dialog.CommonListSelectionDialog;

import java.io.File;
import java.util.Collections;
import java.util.List;

import androidx.core.view.ViewCompat;

import base.BaseFragment;

import dispose.AutoDisposeHelper;

import app.error2.CodedException;

import payload.ImMessageUtil;

import imagecache.ImageKeyUtils;
import imagecache.UriUtils;

import imagefile.ImageFileUtils;

import app.imagecontrol.ImageLoadCallback;

import app.inject.ServiceLocator;

import app.api.Logger;

import model.PreviewItem;

import permission.PermissionRequest;
import permission.MessageService;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.SingleEmitter;
import io.reactivex.Single;

import res.LayoutIds;
import base.ResIds;
import res.StringIds;

import schedulers.SchedulerProvider;

import text.StringFormatter;

public class ImagePreviewFragment extends BaseFragment {

    public static final String TAG = "h0";

    /**
     * True while an original download runs; set in loadOrigin and cleared by doFinally on
     * completion, error or disposal.
     */
    public boolean loading = false;
    public TextView percentView;   // 显示原图加载百分比

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_image_preview, container, false);
    }

    /**
     * 当前 Fragment 的视图创建完成后，调用此方法
     * @param view 视图
     * @param savedInstanceState 保存的实例状态
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 长按事件
        imageView.setOnLongClickListener(this::onImageLongPress);
    }

    /**
     * 加载图片数据
     * @param view 视图
     */
    @Override
    public void loadData(View view) {
        // percentView is looked up after the base loadData and before the callback is built,
        // because the callback's handlers write to it.
        super.loadData(view);
        // 原图加载进度
        percentView = requireView().findViewById(ResIds.tv_percent);
        // 图片加载回调
        loadCallback = new ImageLoadCallback(){
                @Override
                public void onResourceReady(Drawable resource) {
                    // Both the spinner and the hint are hidden on success; a null drawable leaves
                    // the current image in place.
                    loadingView.setVisibility(View.GONE);
                    hintView.setVisibility(View.GONE);
                    if (resource != null) {
                        imageView.setImageDrawable(resource);
                    }
                }

                @Override
                public void onLoadCleared() {
                    loadingView.setVisibility(View.GONE);
                    // The hint fades in only when the item has a non-empty path; a null or empty
                    // path keeps it hidden.
                    PreviewItem previewItem = getPreviewItem();
                    String path = previewItem.getPath();
                    if (path != null && !path.isEmpty()) {
                        // 渐显提示视图
                        hintView.setVisibility(View.VISIBLE);
                        ViewCompat.animate(hintView).alpha(1.0f).setDuration(1000L).start();
                    } else {
                        hintView.setVisibility(View.GONE);
                    }
                    // The item's URL serves as the message key for the lookup. The result arrives
                    // on the main thread, is dropped once the fragment reaches ON_DESTROY, and
                    // lookup failures are only logged.
                    createMessageObservable(previewItem.getUrl())
                            .observeOn(SchedulerProvider.mainThread())
                            .as(AutoDisposeHelper.and(AndroidLifecycleScopeProvider.from(ImagePreviewFragment.this, Lifecycle.Event.ON_DESTROY)))
                            .subscribe(this::showOriginButton, ImagePreviewFragment::logTimError);
                }

            // 显示加载原图按钮
                private void showOriginButton(V2TIMMessage timMessage) throws Exception {
                    // The label appears only when no local path is cached for the message's key,
                    // so a message whose original is already stored gets no button.
                    if (ImageKeyUtils.getLocalPath(ImMessageUtil.getMessageKey(timMessage)) == null) {
                        // 本地没有原图
                        percentView.setVisibility(View.VISIBLE);
                        percentView.setOnClickListener(v -> loadOrigin(timMessage, v));
                    }
                }

                // 加载原图
                private void loadOrigin(V2TIMMessage message, View v) {
                    // Taps while a download is in flight are ignored.
                    if (loading) {
                        return;
                    }
                    V2TIMImageElem.V2TIMImage image = null;
                    V2TIMImageElem imageElem = message.getImageElem();
                    for (V2TIMImageElem.V2TIMImage imageElemImage : imageElem.getImageList()) {
                        // 类型 0 为原图
                        if (imageElemImage.getType() == 0) {
                            image = imageElemImage;
                            break;
                        }
                    }
                    // A message without an original-size entry logs a debug line and leaves the
                    // label as it is.
                    if (image == null) {
                        ServiceLocator.get(Logger.class).debug("Origin image not found");
                        return;
                    }
                    loadingView.setVisibility(View.VISIBLE);
                    String key;
                    final V2TIMImageElem.V2TIMImage finalImage = image;
                    // The key built from the image's UUID and type is used both as the download
                    // target and, after completion, as the URI for the image view.
                    key = ImageKeyUtils.buildKey(finalImage.getUUID(), finalImage.getType());
                    // Set before subscribing so that a tap arriving during the download is
                    // rejected.
                    loading = true;
                    // downloadOrigin runs on subscription; progress, error and completion go to
                    // updateProgress, onDownloadError and showOriginImage on the main thread, and
                    // the stream is disposed at ON_DESTROY.
                    Observable.<Double>create(emitter -> downloadOrigin(finalImage, key, emitter)).observeOn(SchedulerProvider.mainThread())
                            .doFinally(this::finishLoading)
                            .as(AutoDisposeHelper.and(AndroidLifecycleScopeProvider.from(ImagePreviewFragment.this, Lifecycle.Event.ON_DESTROY)))
                            .subscribe(this::updateProgress, this::onDownloadError, () -> showOriginImage(key));
                }

                private void downloadOrigin(V2TIMImageElem.V2TIMImage image, String key, ObservableEmitter<Double> emitter) throws Exception {
                    image.downloadImage(key, new V2TIMDownloadCallback() {

                        @Override
                        public void onError(int code, String error) {
                            // Every SDK failure becomes a CodedException with code 1 and the SDK's
                            // text; the SDK's own code is not kept.
                            emitter.onError(new CodedException(1, error));
                        }

                        @Override
                        public void onProgress(V2TIMElem.V2ProgressInfo info) {
                            // Fraction of bytes received, from 0 to 1; for example, 512 of 2048
                            // bytes gives 0.25.
                            double progress = info.getCurrentSize() * 1.0 / info.getTotalSize();
                            emitter.onNext(progress);
                        }

                        @Override
                        public void onSuccess() {
                            emitter.onComplete();
                        }

                    });
                }
                private void updateProgress(Double progress) throws Exception {
                    // Converts the fraction to a whole percentage rounded down: 0.257 gives 25.7,
                    // which is floored to 25 and shown as 25%.
                    int p = (int) Math.floor(progress * 100);
                    ImagePreviewFragment.this.percentView.setText(StringFormatter.format("%d%%", p));
                }

                private void finishLoading() throws Exception {
                    loading = false;
                }

                private void onDownloadError(Throwable throwable) throws Exception {
                    // Only the spinner is hidden, so the percentage label stays visible with its
                    // tap listener and can start another attempt.
                    ServiceLocator.get(Logger.class).error(throwable);
                    ImagePreviewFragment.this.loadingView.setVisibility(View.GONE);
                }

                private void showOriginImage(String key) throws Exception {
                    ImagePreviewFragment.this.loadingView.setVisibility(View.GONE);
                    // Points the view at the downloaded file through the same key that served as
                    // the download path.
                    ImagePreviewFragment.this.imageView.setImageURI(UriUtils.toUri(key));
                    ImagePreviewFragment.this.percentView.setText(ImagePreviewFragment.this.getString(StringIds.origin_image_loaded));
                    // Clearing the listener and hiding the label stop a repeat download of an
                    // image that is already shown.
                    ImagePreviewFragment.this.percentView.setOnClickListener(null);
                    ImagePreviewFragment.this.percentView.setVisibility(View.INVISIBLE);
                }
            };
    }

    /**
     * 根据 key 查询 TIMMessage
     * @param key 消息 key
     * @param emitter 发射器
     */
    private void fetchMessage(String key, SingleEmitter<V2TIMMessage> emitter) throws Exception {
        V2TIMManager.getMessageManager()
                .findMessages(Collections.singletonList(key), new V2TIMValueCallback<List<V2TIMMessage>>() {

                    @Override
                    public void onSuccess(List<V2TIMMessage> messageList) {
                        // An empty result becomes an error carrying the localized
                        // message-not-found text; otherwise only the first match is used.
                        if (messageList.size() == 0) {
                            emitter.onError(new CodedException(1, ImagePreviewFragment.this.getString(chat.StringIds.message_not_found)));
                            return;
                        }
                        emitter.onSuccess(messageList.get(0));
                    }

                    @Override
                    public void onError(int code, String desc) {
                        emitter.onError(new CodedException(1, desc));
                    }

                });
    }

    // 通过 key 获取 TIMMessage
    public final Single<V2TIMMessage> createMessageObservable(String key) {
        // Nothing is queried until subscription, and each subscription runs a fresh findMessages
        // call.
        return Single.create((emitter -> fetchMessage(key, emitter)));
    }

    // 图片长按事件
    private boolean onImageLongPress(View v) {
        showSaveDialog();
        // Returning false leaves the long press unconsumed, so the view treats it as not handled.
        return false;
    }

    // 显示保存图片对话框
    public final void showSaveDialog() {
        CommonListSelectionDialog dialog = new CommonListSelectionDialog(requireActivity(), Collections.singletonList(getString(StringIds.save_image)));
        // Any selected item triggers the save, since the dialog has only one entry and the option
        // index is ignored.
        dialog.setItemListener(this::onSaveOptionSelected);
        dialog.show();
    }

    // 保存对话框点击事件
    private void onSaveOptionSelected(CommonListSelectionDialog dialog, int option) {
        requestSaveImage(imageView);
    }
    // 请求获取存储权限
    public final void requestSaveImage(View imageView) {
        // Requests the storage permission through MessageService; the grant result arrives on the
        // main thread, the request is disposed at ON_DESTROY, and errors go to the Logger.
        ServiceLocator.get(MessageService.class).request(new PermissionRequest("STORAGE", true)).observeOn(SchedulerProvider.mainThread())
                .as(AutoDisposeHelper.and(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(granted -> saveImageToGallery(imageView, granted), ServiceLocator.get(Logger.class)::error);
    }

    // 权限请求回调，保存图片到本地文件
    private void saveImageToGallery(View v, Boolean granted) throws Exception {
        // Only an explicit TRUE proceeds; false or null returns without saving.
        if (!Boolean.TRUE.equals(granted)) {
            return;
        }
        // The preview view is handed to ImageFileUtils to get a bitmap, which is then written as a
        // JPEG.
        Bitmap bitmap = ImageFileUtils.toBitmap(v);
        File savedFile = ImageFileUtils.saveToFile(bitmap, Bitmap.CompressFormat.JPEG);
        // Success is logged only for a non-null file with a non-empty absolute path; otherwise the
        // save ends silently.
        if (savedFile == null || TextUtils.isEmpty(savedFile.getAbsolutePath())) {
            return;
        }
        ServiceLocator.get(Logger.class).info(getString(StringIds.save_success));
    }

    private static void logTimError(Throwable throwable) throws Exception {
        // Serves as the error handler of the message lookup started in onLoadCleared.
        Log.e(TAG, "getTimMessage exception", throwable);
    }
}

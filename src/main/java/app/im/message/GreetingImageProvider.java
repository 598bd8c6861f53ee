/*
 * Renders greeting image messages (custom type 1000027) as rounded image bubbles and opens a
 * full-screen preview when tapped. parseMessage builds an ImageMessageData from the custom
 * element's JSON. bindView sizes the bubble with fitLayoutParams, loads the image and clears the
 * default bubble background. Clicks pass through a throttled handler, then onImageClick and
 * handleImageClick, to openImagePreview.
 */
package app.im.message;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import io.reactivex.disposables.CompositeDisposable;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.previewlibrary.GPreviewBuilder;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.component.photoview.PhotoViewCustomActivity;
import com.evdarex.datacenter.notify.MoLiaoIMGreetingImageNotify;
import com.xiayueapp.love.R;

import app.im.message2.ImMessageManager;
import app.image.StarImageLoader;
import app.model.PhotoItem;
import app.ui2.CustomImagePhotoFragment;

import json.JsonParser;

import app.util.ImageLoader;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 打招呼图片消息
 */
public class GreetingImageProvider extends MultiTypeMessageProvider<ImageMessageData, ImageMessageViewHolder> {
    /**
     * Shared instance, created lazily by getInstance.
     */
    public static GreetingImageProvider instance;

    /**
     * 内存对象
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    /**
     * 获取实例
     *
     * @return 实例
     */
    public static GreetingImageProvider getInstance() {
        if (instance == null) {
            instance = new GreetingImageProvider();
        }

        return instance;
    }

    @Override
    public int getItemType() {
        return 100018;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // 清除取消订阅
        if (disposables.size() > 0) {
            // The container is replaced after disposal, because a disposed one would dispose
            // anything added to it later.
            disposables.dispose();
            // 直接换成新的
            disposables = new CompositeDisposable();
        }
    }

    @Override
    public List<Integer> getMessageTypes() {
        List<Integer> typeList = new ArrayList<>();
        // Matches the type check in parseMessage.
        typeList.add(1000027);
        return typeList;
    }

    @Override
    public boolean bindView(ImageMessageViewHolder holder, final ImageMessageData data,
                            int position, List<Object> payloads) {
        // A partial rebind with payloads leaves the current content in place.
        if (!payloads.isEmpty()) {
            return true;
        }

        View customContentLayout = View.inflate(holder.itemView.getContext(), R.layout.app_im_image_item, null);
        RoundRectView rrvContent = (RoundRectView) customContentLayout.findViewById(R.id.rrv_content);
        ImageView ivContent = (ImageView) customContentLayout.findViewById(R.id.iv_content);
        // The bubble is sized from the message's own width and height before the image loads, and
        // every corner gets radius 10.
        rrvContent.setLayoutParams(fitLayoutParams(rrvContent.getLayoutParams(), data));
        rrvContent.setTopLeftRadius(10);
        rrvContent.setTopRightRadius(10);
        rrvContent.setBottomLeftRadius(10);
        rrvContent.setBottomRightRadius(10);

        ImageLoader.getInstance().loadImage(holder.itemView.getContext(), data.getUrl(), ivContent, 0, null);

        // Clicks go to a throttled handler that holds this provider and the data.
        ivContent.setOnClickListener(new ThrottledClickHandler(this, data));
        holder.setContent(customContentLayout);
        // Clears the content bubble background and sets horizontal padding, so only the rounded
        // image shows.
        resetContentStyle(holder);
        return true;
    }

    @Override
    public ImageMessageViewHolder createViewHolder(ViewGroup parent) {
        return new ImageMessageViewHolder(inflateContentView(parent));
    }

    /**
     * 计算分辨率
     *
     * @param layoutParams LayoutParams
     * @param data         ImageMessageData
     * @return LayoutParams
     */
    public final ViewGroup.LayoutParams fitLayoutParams(
            ViewGroup.LayoutParams layoutParams, ImageMessageData data) {

        // The longer side is scaled to 540 px, keeping the ratio with integer division: 1080x720
        // gives 540x360, and 600x1200 gives 270x540. If either size is 0, the params come back
        // unchanged and no division happens.
        if (data.getWidth() != 0 && data.getHeight() != 0) {
            if (data.getWidth() > data.getHeight()) {
                layoutParams.width = 540;
                layoutParams.height = data.getHeight() * 540 / data.getWidth();
            } else {
                layoutParams.width = data.getWidth() * 540 / data.getHeight();
                layoutParams.height = 540;
            }
        }

        return layoutParams;
    }

    /**
     * 重置内容样式
     *
     * @param holder ImageMessageViewHolder
     */
    public final void resetContentStyle(ImageMessageViewHolder holder) {
        holder.contentLayout.setBackground(null);
        // Padding in px: 17 on the left, 13 on the right, none on top or bottom.
        holder.contentLayout.setPadding(17, 0,
                13, 0);
    }

    @Override
    public ImageMessageData parseMessage(V2TIMMessage v2TIMMessage) {
        // Returns null for other custom types; otherwise the url, width and height from the JSON
        // data object fill the payload.
        int type = ImMessageManager.getInstance().getCustomType(v2TIMMessage);

        if (type != 1000027) {
            return null;
        }

        JsonParser parser = new JsonParser();
        MoLiaoIMGreetingImageNotify audioNotify = parser.parse(new String(v2TIMMessage.getCustomElem().getData(),
                StandardCharsets.UTF_8), MoLiaoIMGreetingImageNotify.class);

        return new ImageMessageData(audioNotify.getData().getUrl(),
                audioNotify.getData().getWidth(),
                audioNotify.getData().getHeight());
    }

    /**
     * Static bridge that forwards a click to the given provider's handleImageClick.
     */
    public static void onImageClick(GreetingImageProvider provider, ImageMessageData data, View view) {
        provider.handleImageClick(data, view);
    }

    private void handleImageClick(ImageMessageData data, View view) {
        openImagePreview(data, view);
    }


    public final void openImagePreview(ImageMessageData data, View view) {
        // Builds a single PhotoItem with the image URL, its size and the tapped view's on-screen
        // rectangle. It then launches the preview from the current top activity at index 0, full
        // screen and draggable.
        PhotoItem item = new PhotoItem();
        item.setPhotoPath(data.getUrl());
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        item.setBounds(rect);
        item.setHeight(data.getHeight());
        item.setWidth(data.getWidth());

        GPreviewBuilder.from(com.blankj.utilcode.util.ActivityUtils.getTopActivity())
                .to(PhotoViewCustomActivity.class)
                .setData(Collections.singletonList(item))
                .setUserFragment(CustomImagePhotoFragment.class)
                .setCurrentIndex(0)
                .setSingleFling(true)
                .setDrag(true)
                .setFullscreen(true)
                .start(StarImageLoader.getInstance());
    }

}

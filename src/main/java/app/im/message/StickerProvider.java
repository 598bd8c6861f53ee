/*
 * Shows sticker custom messages as bare images in the chat list. parseMessage decodes the JSON
 * payload into a StickerItem through parseSticker. bindView places a view built by
 * createStickerView in the holder and hides the bubble. A single instance is created lazily by
 * getInstance and reused after that.
 */
package app.im.message;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.evdarex.datacenter.notify.MoLiaoIMStickerNotify;
import com.xiayueapp.love.R;

import app.util.DensityUtils;
import app.util.ImageLoader;
import app.util.ImageSizeCalculator;

import json.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

public class StickerProvider extends MultiTypeMessageProvider<StickerItem, StickerViewHolder> {

    public static StickerProvider instance;

    public StickerProvider() {
    }

    public static StickerProvider getInstance() {
        if (instance == null) {
            instance = new StickerProvider();
        }
        return instance;
    }

    /**
     * Attached to every sticker image but does nothing, so taps have no effect.
     */
    private void onStickerClick(View view) {
        // Nothing
    }

    @Override
    public int getItemType() {
        return 100011;
    }

    @Override
    public List<Integer> getMessageTypes() {
        return Collections.singletonList(1000020);
    }

    @Override
    public boolean bindView(StickerViewHolder holder, StickerItem messageData, int position, List<Object> payloads) {
        // Stickers have no partial updates: any payload returns at once and keeps the current
        // view.
        if (!payloads.isEmpty()) {
            return true;
        }
        // A full bind builds a new sticker view every time.
        holder.setCustomView(createStickerView(holder, messageData));

        holder.setBubbleVisible(false);
        return true;
    }

    @Override
    public StickerViewHolder createViewHolder(ViewGroup parent) {
        View view = inflateContentView(parent);
        return new StickerViewHolder(view);
    }

    @Override
    public StickerItem parseMessage(V2TIMMessage message) {
        return parseSticker(message);
    }

    public final View createStickerView(StickerViewHolder holder, StickerItem data) {
        View view = View.inflate(holder.itemView.getContext(), R.layout.app_message_adapter_sticker_item, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);

        ImageView ivPicture = view.findViewById(R.id.iv_sticker);
        // Sizing is delegated to ImageSizeCalculator with the sticker's height and width and the
        // values 40 and 120. The result's first entry is used as the width and the second as the
        // height, both treated as dp.
        float[] size = ImageSizeCalculator.calculateScaledSize(data.getHeight(), data.getWidth(), 40, 120);
        layoutParams = ivPicture.getLayoutParams();
        layoutParams.height = DensityUtils.dpToPx(size[1]);
        layoutParams.width = DensityUtils.dpToPx(size[0]);
        ivPicture.setLayoutParams(layoutParams);

        ImageLoader.getInstance().loadWithPlaceholder(holder.itemView.getContext(), data.getImage(), ivPicture, 0, null);
        ivPicture.setOnClickListener(this::onStickerClick);
        return view;
    }

    public final StickerItem parseSticker(V2TIMMessage message) {
        // The custom element bytes are read as UTF-8 JSON and copied field by field, with height
        // before width to match the StickerItem constructor.
        MoLiaoIMStickerNotify notify = new JsonParser().fromJson(new String(message.getCustomElem().getData(), StandardCharsets.UTF_8), MoLiaoIMStickerNotify.class);
        return new StickerItem(notify.getData().getName(), notify.getData().getImage(), notify.getData().getHeight(), notify.getData().getWidth());
    }

}

/*
 * Turns custom IM messages about moment comments and likes into chat rows. parseMessage reads the
 * custom type through ImMessageManager and decodes the UTF-8 JSON body of the custom element into
 * a comment or like notify. It wraps the notify's sender, its moment and a fixed just-now label in
 * a CommentMessageData. bindView later builds the row from that data with buildCommentView and
 * picks a left or right bubble. One shared instance from getInstance holds a single
 * CommentClickListener, and a tap on any row reports the moment id to it.
 */
package app.im.message;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.im.message2.ImMessageManager;
import app.util.DensityUtils;
import app.util.ImageLoader;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.evdarex.datacenter.notify.MoLiaoIMCommentMomentNotify;
import com.evdarex.datacenter.notify.MoLiaoIMLikeMomentNotify;
import com.evdarex.datacenter.notify.base.MoLiaoIMMomentBaseInfo;
import com.xiayueapp.love.R;

import text.StringFormatter;
import json.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CommentLikeMessageProvider extends MultiTypeMessageProvider<CommentMessageData, CommentViewHolder> {

    /**
     * Receives the moment id of a tapped row; while it is null, taps do nothing.
     */
    public CommentClickListener listener;

    /**
     * Shared instance, so the listener set on it applies to every row built through it.
     */
    public static CommentLikeMessageProvider instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CommentLikeMessageProvider getInstance() {
        if (instance == null) {
            instance = new CommentLikeMessageProvider();
        }
        return instance;
    }

    /**
     * The four notify methods differ only in which media branch of buildCommentView wires them up;
     * each passes the moment id to the listener and ignores the view.
     */
    private void notifyTextCommentClicked(long commentId, View v) {
        if (listener != null) {
            listener.onCommentClicked(commentId);
        }
    }

    private void notifyImageCommentClicked(long commentId, View v) {
        if (listener != null) {
            listener.onCommentClicked(commentId);
        }
    }

    private void notifyAudioCommentClicked(long commentId, View v) {
        if (listener != null) {
            listener.onCommentClicked(commentId);
        }
    }

    private void notifyVideoCommentClicked(long commentId, View v) {
        if (listener != null) {
            listener.onCommentClicked(commentId);
        }
    }

    @Override
    public int getItemType() {
        // Matches the payload type that CommentMessageData sets in its constructor, 100010.
        return 100010;
    }

    @Override
    public List<Integer> getMessageTypes() {
        // 1000000 is the comment notify and 1000001 the like notify, the same two values
        // parseMessage switches on.
        List<Integer> types = new ArrayList<>();
        types.add(1000000);
        types.add(1000001);
        return types;
    }

    @Override
    public boolean bindView(CommentViewHolder holder, CommentMessageData data, int position, List<Object> payloads) {
        // A non-empty payload list means a partial refresh; the row is left as it is and still
        // reported as handled.
        if (!payloads.isEmpty()) {
            return true;
        }
        // A fresh content view is built on every full bind; it is null when the moment type is not
        // 0, 1 or 2, or when its video or audio is missing.
        View comment = buildCommentView(holder, data.getMoment(), data.getTimeText());
        holder.setContentView(comment);

        View view = holder.bubble;
        // Own messages get the right-hand bubble, all others the left-hand one.
        if (data.isSelf()) {
            view.setBackgroundResource(R.mipmap.app_im_custom_message_moment_buble_right);
        } else {
            view.setBackgroundResource(R.mipmap.app_im_custom_message_moment_buble_left);
        }
        return true;

    }

    @Override
    public CommentViewHolder createViewHolder(ViewGroup parent) {
        return new CommentViewHolder(inflateContentView(parent));
    }


    /**
     * Inflates one of two layouts by moment type: 0 is text or image, 1 is video, 2 is audio. In
     * each branch the time label appears once. When the moment has text, the title view shows the
     * time and the content view shows the text. When the text is empty, the title is hidden and
     * the content view shows the time instead.
     */
    public final View buildCommentView(CommentViewHolder holder, MoLiaoIMMomentBaseInfo moment, String timeText) {
        View inflate =null;
        switch (moment.getType()) {
            case 0: {
                // An empty image array selects the text-only layout; otherwise only the first
                // image is used as the thumbnail.
                if (moment.getImages().length == 0) {
                    //无图文
                    inflate = View.inflate(holder.itemView.getContext(), R.layout.app_im_no_image_comment_item, null);
                    TextView content = inflate.findViewById(com.mobile.auth.R.id.content);
                    TextView time_text = inflate.findViewById(com.mobile.auth.R.id.title);
                    time_text.setText(timeText);
                    long id = moment.getId();
                    inflate.setOnClickListener(v -> notifyTextCommentClicked(id, v));
                    content.setText(moment.getContent());
                } else {
                    inflate = View.inflate(holder.itemView.getContext(), R.layout.app_im_comment_or_like_item, null);
                    MoLiaoIMMomentBaseInfo.Image[] images = moment.getImages();
                    MoLiaoIMMomentBaseInfo.Image image = images[0];
                    View iv_video_icon = inflate.findViewById(R.id.iv_video_icon);
                    // The shared layout carries a play icon; it is hidden for pictures and shown
                    // only in the video branch.
                    iv_video_icon.setVisibility(View.GONE);
                    ImageView iv_icon = inflate.findViewById(com.mobile.auth.R.id.icon);
                    TextView content = inflate.findViewById(com.mobile.auth.R.id.title);
                    RoundRectView rlv = inflate.findViewById(R.id.clv);
                    TextView c = inflate.findViewById(com.mobile.auth.R.id.content);
                    rlv.setVisibility(View.VISIBLE);
                    long id = moment.getId();
                    inflate.setOnClickListener(v -> notifyImageCommentClicked(id, v));
                    ImageLoader.getInstance().loadImage(holder.itemView.getContext(), image.getUrl(), iv_icon, 0, null);
                    content.setText(timeText);
                    if (TextUtils.isEmpty(moment.getContent())) {
                        content.setVisibility(View.GONE);
                        c.setText(timeText);
                    } else {
                        content.setVisibility(View.VISIBLE);
                        c.setText(moment.getContent());
                    }
                }
                break;
            }
            case 1: {
                MoLiaoIMMomentBaseInfo.Video video = moment.getVideo();
                if (video != null) {
                    inflate = View.inflate(holder.itemView.getContext(), R.layout.app_im_comment_or_like_item, null);
                    String url = video.getUrl();
                    long duration = video.getDuration();
                    ImageView iv_icon = inflate.findViewById(com.mobile.auth.R.id.icon);
                    TextView content = inflate.findViewById(com.mobile.auth.R.id.content);
                    RoundRectView rlv = inflate.findViewById(R.id.clv);
                    TextView time = inflate.findViewById(R.id.tv_video);
                    TextView title = inflate.findViewById(com.mobile.auth.R.id.title);
                    View iv_video_icon = inflate.findViewById(R.id.iv_video_icon);
                    iv_video_icon.setVisibility(View.VISIBLE);
                    time.setVisibility(View.GONE);
                    rlv.setVisibility(View.VISIBLE);
                    title.setText(timeText);
                    long id = moment.getId();
                    inflate.setOnClickListener(v -> notifyVideoCommentClicked(id, v));
                    ((TextView) inflate.findViewById(com.mobile.auth.R.id.time)).setText(String.valueOf(duration / 1000));
                    // The thumbnail is taken from the video URL through loadVideoCover, not from a
                    // separate image URL.
                    ImageLoader.getInstance().loadVideoCover(holder.itemView.getContext(), url, iv_icon, 0, null);
                    if (TextUtils.isEmpty(moment.getContent())) {
                        title.setVisibility(View.GONE);
                        content.setText(timeText);
                    } else {
                        title.setVisibility(View.VISIBLE);
                        content.setText(moment.getContent());
                    }
                }
                break;
            }
            case 2: {
                MoLiaoIMMomentBaseInfo.Audio audio = moment.getAudio();
                if (audio != null) {
                    inflate = View.inflate(holder.itemView.getContext(), R.layout.app_im_comment_or_like_item, null);
                    TextView time = inflate.findViewById(R.id.tv_video);
                    TextView title = inflate.findViewById(com.mobile.auth.R.id.title);
                    View iv_video_icon = inflate.findViewById(R.id.iv_video_icon);
                    iv_video_icon.setVisibility(View.GONE);
                    // Audio rows show the duration label instead of the play icon, and this branch
                    // does not make the thumbnail frame visible.
                    time.setVisibility(View.VISIBLE);
                    title.setText(timeText);
                    long duration = audio.getDuration();
                    TextView content = inflate.findViewById(com.mobile.auth.R.id.content);
                    // Integer division plus a trailing double quote, so a duration of 5300 renders
                    // as 5".
                    time.setText(StringFormatter.format("%d\"", duration / 1000));
                    long id = moment.getId();
                    inflate.setOnClickListener(v -> notifyAudioCommentClicked(id, v));
                    if (TextUtils.isEmpty(moment.getContent())) {
                        title.setVisibility(View.GONE);
                        content.setText(timeText);
                    } else {
                        title.setVisibility(View.VISIBLE);
                        content.setText(moment.getContent());
                    }
                }
                break;
            }
        }
        if (inflate != null) {
            // Fixes the row width at 241 dp converted to pixels and lets the height wrap the
            // content.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DensityUtils.dpToPx(241.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
            inflate.setLayoutParams(params);
        }
        return inflate;
    }

    public final CommentMessageData parseCommentNotify(V2TIMMessage data) {
        // The notify's from field becomes the sender, and its content becomes the moment that
        // buildCommentView renders.
        MoLiaoIMCommentMomentNotify notify = new JsonParser().fromJson(new String(data.getCustomElem().getData(), StandardCharsets.UTF_8), MoLiaoIMCommentMomentNotify.class);
        // The time label is always the comment just-now string, never a time taken from the
        // message.
        return new CommentMessageData(notify.getData().getFrom(), notify.getData().getContent(), com.blankj.utilcode.util.Utils.getApp().getString(R.string.app_im_custom_message_comment_just_now));
    }

    public final CommentMessageData parseLikeNotify(V2TIMMessage data) {
        MoLiaoIMLikeMomentNotify notify = new JsonParser().fromJson(new String(data.getCustomElem().getData(), StandardCharsets.UTF_8), MoLiaoIMLikeMomentNotify.class);
        // Same shape as parseCommentNotify, but labelled with the like just-now string.
        return new CommentMessageData(notify.getData().getFrom(), notify.getData().getContent(), com.blankj.utilcode.util.Utils.getApp().getString(R.string.app_im_custom_message_like_just_now));
    }

    @Override
    public CommentMessageData parseMessage(V2TIMMessage data) {
        int type = ImMessageManager.getInstance().getCustomType(data);
        switch (type) {
            case 1000000:
                return parseCommentNotify(data);
            case 1000001:
                return parseLikeNotify(data);
        }
        // Any custom type other than the two listed in getMessageTypes yields null.
        return null;
    }

    public void setListener(CommentClickListener listener) {
        this.listener = listener;
    }

    /**
     * One callback serves all four media kinds; momentId is the id of the moment shown in the row.
     */
    public interface CommentClickListener {
        void onCommentClicked(long momentId);
    }
}

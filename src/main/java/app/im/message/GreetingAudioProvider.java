/*
 * Renders greeting voice messages (custom type 1000026) as chat rows and plays them when tapped.
 * parseMessage turns the custom element's UTF-8 JSON into a VoiceMessageData. bindView lays out a
 * voice bubble whose width grows with clip length and starts a background download. A tap either
 * stops whatever is playing, or downloads the clip and plays it while animating the icon. Download
 * and playback subscriptions share the disposables container, which onDetach disposes and
 * replaces, and the static helpers restore the idle icon when playback ends or fails.
 */
package app.im.message;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import audio.AudioPlayer;

import io.reactivex.disposables.CompositeDisposable;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.evdarex.datacenter.notify.MoLiaoIMGreetingAudioNotify;
import com.xiayueapp.love.R;

import app.api.Logger;
import app.api.MediaTaskManager;
import app.im.message2.ImMessageManager;
import app.inject.ServiceLocator;
import resource.EggModule;

import chat.holder.ChatLayoutConfig;

import functions.Consumers;

import schedulers.SchedulerProvider;

import json.JsonParser;

import text.StringFormatter;

import app.util.DensityUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Greeting audio message.
 */
public class GreetingAudioProvider extends MultiTypeMessageProvider<VoiceMessageData, AudioMessageViewHolder> {
    /**
     * Single shared provider, created lazily by getInstance without locking and returned unchanged
     * afterwards.
     */
    public static GreetingAudioProvider instance;

    /**
     * 内存对象
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    /**
     * 获取实例
     *
     * @return 实例
     */
    public static GreetingAudioProvider getInstance() {
        if (instance == null) {
            instance = new GreetingAudioProvider();
        }

        return instance;
    }

    @Override
    public int getItemType() {
        // Matches the item type that VoiceMessageData sets on itself.
        return 100017;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // 清除取消订阅
        if (disposables.size() > 0) {
            // A disposed CompositeDisposable disposes anything added to it later, so after pending
            // downloads and playback subscriptions are cancelled, a fresh container takes its
            // place for later binds. An empty container is left as it is.
            disposables.dispose();
            // 直接换成新的
            disposables = new CompositeDisposable();
        }
    }

    @Override
    public List<Integer> getMessageTypes() {
        List<Integer> typeList = new ArrayList<>();
        // Only custom type 1000026 is listed; parseMessage checks the same value.
        typeList.add(1000026);
        return typeList;
    }

    @Override
    public boolean bindView(AudioMessageViewHolder holder, final VoiceMessageData data,
                            int position, List<Object> payloads) {
        // A partial rebind with payloads keeps the current content and reports the row as handled.
        if (!payloads.isEmpty()) {
            return true;
        }

        // 把语音消息布局加进来
        View contentView = LayoutInflater.from(holder.itemView.getContext())
                .inflate(R.layout.message_adapter_content_audio, holder.contentLayout, false);

        final TextView audioTimeTv = (TextView) contentView.findViewById(R.id.audio_time_tv);
        final ImageView playIv = (ImageView) contentView.findViewById(R.id.audio_play_iv);
        RelativeLayout audioContentLl = (RelativeLayout) contentView.findViewById(R.id.audio_content_ll);
        final ViewGroup contentLayout = (RelativeLayout) contentView.findViewById(R.id.content_layout);

        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.addRule(RelativeLayout.CENTER_VERTICAL);

        // 消息对象
        if (data.isSelf()) {
            // Own messages: the bubble is aligned right and the idle icon is re-added last so it
            // follows the duration text. The text is white and there is no unread dot.
            contentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // 播放按钮
            playIv.setImageResource(R.drawable.voice_msg_playing_6);
            contentLayout.removeView(playIv);
            contentLayout.addView(playIv);

            // 显示秒数
            audioTimeTv.setTextColor(Color.WHITE);

            holder.unreadDot.setVisibility(View.GONE);

        } else {
            // Received messages: the bubble is aligned left and the icon is re-added at index 0 so
            // it comes before the text. The text is black.
            contentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // 播放按钮
            playIv.setImageResource(R.drawable.voice_msg_playing_3);
            contentLayout.removeView(playIv);
            contentLayout.addView(playIv, 0);

            // 显示秒数
            audioTimeTv.setTextColor(Color.BLACK);

            //未读状态
            if (data.getStatus() == 0) {
                // Status 0 marks the clip as unplayed. The unread dot gets the anchor view's own
                // LinearLayout params object, changed in place to centre vertically with a 10 px
                // left margin.
                LinearLayout.LayoutParams anchorParams = (LinearLayout.LayoutParams) holder.anchorView.getLayoutParams();
                anchorParams.gravity = Gravity.CENTER_VERTICAL;
                anchorParams.leftMargin = 10;
                holder.unreadDot.setVisibility(View.VISIBLE);
                holder.unreadDot.setLayoutParams(anchorParams);
            } else {
                holder.unreadDot.setVisibility(View.GONE);
            }
        }

        audioContentLl.setLayoutParams(contentParams);

        // 音频URL
        String audioUrl = ServiceLocator.get(EggModule.class).resolvePath(data.getUrl());

        // 预加载
        disposables.add(loadAudio(audioUrl)
                .subscribe(Consumers.noOp(), ServiceLocator.get(Logger.class)::error));

        // 根据讯息长度调整宽度
        long duration = data.getDuration();
        // Duration is in milliseconds, truncated to whole seconds with a floor of one: 4500 ms
        // gives 4, and 800 ms gives 0, which becomes 1.
        int recodeTime = (int) (duration / 1000);
        recodeTime = recodeTime == 0 ? 1 : recodeTime;
        ViewGroup.LayoutParams params = holder.contentLayout.getLayoutParams();

        // Width is BASE_WIDTH plus 0.1 dp per second, capped at MAX_WIDTH; 4 seconds adds
        // dpToPx(0.4).
        params.width = ChatLayoutConfig.BASE_WIDTH + DensityUtils.dpToPx(recodeTime * 0.1f);

        if (params.width > ChatLayoutConfig.MAX_WIDTH) {
            params.width = ChatLayoutConfig.MAX_WIDTH;
        }

        holder.contentLayout.setLayoutParams(params);

        // Shows the seconds followed by two apostrophes, e.g. 4''.
        audioTimeTv.setText(StringFormatter.format("%d''", recodeTime));
        holder.setContent(contentView);

        // The listener captures this bind's views and resolved URL, so a recycled holder gets a
        // new listener on its next bind.
        holder.contentLayout.setOnClickListener(v -> onVoiceClick(data, audioTimeTv, playIv, holder, audioUrl, v));
        return true;
    }

    @Override
    public AudioMessageViewHolder createViewHolder(ViewGroup parent) {
        return new AudioMessageViewHolder(inflateContentView(parent));
    }

    /**
     * 下载音频
     *
     * @param url 音频URL
     * @return 下载结果
     */
    public final Single<String> loadAudio(String url) {
        // Each subscription runs downloadAudio again on the io scheduler, so the preload in
        // bindView and the tap in onVoiceClick each request the file.
        return Single.<String>create(subscriber -> downloadAudio(url, subscriber))
                .subscribeOn(SchedulerProvider.io());
    }

    /**
     * 下载音频
     *
     * @param url        音频URL
     * @param subscriber Emitter
     */
    private void downloadAudio(String url, SingleEmitter<String> subscriber) throws Exception {
        // Bridges MediaTaskManager callbacks to the emitter: success emits the local file path,
        // and failure emits the error.
        ServiceLocator.get(MediaTaskManager.class)
                .startDownload(url, 3, false, null,
                        new MediaTaskManager.TaskFailureListener() {
                            @Override
                            public void onSucceeded(MediaTaskManager mediaTaskManager, String mediaFile) {
                                subscriber.onSuccess(mediaFile);
                            }

                            @Override
                            public void onFailed(MediaTaskManager mediaTaskManager, Throwable error) {
                                subscriber.onError(error);
                            }
                        });
    }

    /**
     * 音频发生了点击事件
     *
     * @param data       消息
     * @param audioTimeTv 文本框
     * @param playIv     音量图标
     * @param view       View
     * @param url        URL
     */
    private void onVoiceClick(VoiceMessageData data, TextView audioTimeTv,
                              final ImageView playIv, AudioMessageViewHolder
                                      holder, String url, View view) {
        // 正在播放则停止
        if (AudioPlayer.getInstance().isPlaying()) {
            // Any clip that is playing, not only this one, is stopped and the click goes no
            // further, so a tap during playback acts as stop.
            AudioPlayer.getInstance().stop();
            return;
        }
        // 切换播放图标
        if (data.isSelf()) {
            audioTimeTv.setTextColor(Color.WHITE);
            // Swaps in the playing drawable; the cast below requires it to be an
            // AnimationDrawable.
            playIv.setImageResource(R.drawable.play_voice_message);
        } else {
            playIv.setImageResource(R.drawable.play_other_voice_message);
            audioTimeTv.setTextColor(Color.BLACK);
        }
        // 播放动画
        AnimationDrawable voiceAnimation = (AnimationDrawable) playIv.getDrawable();
        // 开始动画
        voiceAnimation.start();

        // Marks the clip as played, so a later bind of this data hides the unread dot.
        data.setStatus(1);

        // The dot is hidden at once. The file is then fetched again and played, and the
        // subscription is kept in disposables so that onDetach can cancel it.
        holder.unreadDot.setVisibility(View.GONE);

        // 下载后开始播放
        disposables.add(loadAudio(url).subscribe(s -> playVoice(playIv, voiceAnimation, data, s),
                e -> onPlayError(voiceAnimation, data, playIv, e)));
    }

    /**
     * 播放音频文件
     *
     * @param playIv         音量按钮
     * @param voiceAnimation 动画
     * @param data           消息
     * @param s              音频文件路径
     * @throws Exception Exception
     */
    public static void playVoice(ImageView playIv, AnimationDrawable voiceAnimation,
                                  VoiceMessageData data, String s) throws Exception {
        // Completion arrives through the player callback, which hands off to postResetIcon; its
        // Boolean is not used.
        AudioPlayer.getInstance().play(s, b -> postResetIcon(playIv, voiceAnimation, data, b));
    }

    /**
     * 播放音频文件出错
     *
     * @param voiceAnimation 动画
     * @param data           消息
     * @param playIv         音量按钮
     * @param e              Throwable
     * @throws Exception Exception
     */
    public static void onPlayError(AnimationDrawable voiceAnimation, VoiceMessageData data,
                                    ImageView playIv, Throwable e) throws Exception {
        // Logs the failure, stops the animation and puts back the same idle drawable per sender
        // side that bindView sets.
        ServiceLocator.get(Logger.class).error(e);
        voiceAnimation.stop();

        if (data.isSelf()) {
            playIv.setImageResource(R.drawable.voice_msg_playing_6);
        } else {
            playIv.setImageResource(R.drawable.voice_msg_playing_3);
        }
    }

    /**
     * 重置图标
     *
     * @param playIv         音量按钮
     * @param voiceAnimation 动画
     * @param data           消息
     * @param b              播放回调结果
     */
    public static void postResetIcon(ImageView playIv, AnimationDrawable voiceAnimation, VoiceMessageData data, Boolean b) {
        // View.post runs the reset on playIv's UI thread, whatever thread the player calls back
        // on.
        playIv.post(() -> resetVoiceIcon(voiceAnimation, data, playIv));
    }

    /**
     * 重置图标
     *
     * @param voiceAnimation 动画
     * @param data           消息
     * @param playIv         音量按钮
     */
    public static void resetVoiceIcon(AnimationDrawable voiceAnimation, VoiceMessageData data, ImageView playIv) {
        voiceAnimation.stop();

        if (data.isSelf()) {
            playIv.setImageResource(R.drawable.voice_msg_playing_6);
        } else {
            playIv.setImageResource(R.drawable.voice_msg_playing_3);
        }
    }

    @Override
    public VoiceMessageData parseMessage(V2TIMMessage v2TIMMessage) {
        // Returns null for any other custom type. Otherwise the custom element's bytes are read as
        // UTF-8 JSON, and the url and duration from its data object become the payload.
        int type = ImMessageManager.getInstance().getCustomType(v2TIMMessage);

        if (type != 1000026) {
            return null;
        }

        JsonParser parser = new JsonParser();
        MoLiaoIMGreetingAudioNotify audioNotify = parser.parse(new String(v2TIMMessage.getCustomElem().getData(),
                StandardCharsets.UTF_8), MoLiaoIMGreetingAudioNotify.class);

        return new VoiceMessageData(audioNotify.getData().getUrl(),
                audioNotify.getData().getDuration());
    }
}

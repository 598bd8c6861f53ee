/*
 * Plays a gift effect for a GiftRecord on one of three channels: a full-screen SVGA animation, an
 * SVGA effect followed by a card-and-gift box timeline that flies toward the receiver, or an SVGA
 * video followed by a receiver portrait with a bouncing badge. play() tears down every channel,
 * stores the record in currentItem and starts one channel. Each asynchronous decode or image-load
 * callback compares currentItem with its own record, so results for a replaced record are dropped.
 * Completion or failure is reported through FinishListener.onDone. Teardown works quietly:
 * resetBox and hidePortrait strip animator listeners before cancelling, and hideBigVideo raises
 * the stopped flag, so a torn-down effect does not report completion.
 */
package app.gift.effect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;

import androidx.activity.ComponentActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.gyf.immersionbar.ImmersionBar;
import com.opensource.svgaplayer.SVGAImageView;
import com.xiayueapp.love.R;

import app.rank.data.GiftRecord;
import app.inject.ServiceLocator;
import app.util.DensityUtils;
import app.util.ImageLoader;

import util.CommonUtil;

import com.blankj.utilcode.util.ScreenUtils;

import resource.EggModule;

import java.net.MalformedURLException;
import java.net.URL;

import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.opensource.svgaplayer.SVGAParser;

public class GiftEffectPlayer {

    public static final String TAG = "c";
    public final SVGAImageView bigVideo;
    public final SVGAImageView effectVideo;
    public final SVGAImageView videoView;
    public final ImageView cardView;
    public final ImageView giftView;
    public final ConstraintLayout container;
    public final ImageView portraitView;
    public final ImageView badgeView;

    /**
     * The record whose async results are still accepted. Each callback compares it by reference
     * with the record it was started for, so callbacks from a record replaced by a later play() do
     * nothing.
     */
    public GiftRecord currentItem;
    public GiftRecord pendingItem;
    /**
     * canPlayVideo and cachedVideo are the two readiness halves of the effect channel. The gift
     * image load sets the first, the SVGA decode sets the second, and resetAll clears both.
     */
    public boolean canPlayVideo = false;
    public SVGAVideoEntity cachedVideo;
    /**
     * Card-and-gift timeline, rebuilt on each playBoxAnimation and silenced by resetBox.
     */
    public AnimatorSet boxAnimator;
    /**
     * Portrait badge timeline, built on first use and reused by later portrait plays; only its
     * listeners change between plays.
     */
    public AnimatorSet bounceAnimator;
    /**
     * Set by hidePortrait and cleared just before the badge timeline starts; the end listener
     * skips onDone while it is set.
     */
    public boolean cancelled;
    public final FinishListener finishListener;
    public final PositionProvider positionProvider;
    /**
     * Raised by hideBigVideo and lowered only once a newly decoded full-screen animation has
     * started, so onFinished from a hidden animation does not call onDone.
     */
    public boolean stopped;
    public final ComponentActivity activity;

    /**
     * Update listener for the badge timeline: applies the animated value as both X and Y scale.
     */
    private void updateScale(ValueAnimator animation) {
        float scale = (float) animation.getAnimatedValue();
        badgeView.setScaleX(scale);
        badgeView.setScaleY(scale);
    }

    /**
     * Update listener for the badge timeline: applies the animated value as the badge's alpha.
     */
    private void updateAlpha(ValueAnimator animation) {
        float alpha = (float) animation.getAnimatedValue();
        badgeView.setAlpha(alpha);
    }

    /**
     * Supplies a user's on-screen point as {x, y} for the box to fly toward; returning null makes
     * the box shrink in place instead.
     */
    public interface PositionProvider {
        int[] getUserPosition(long uid);
    }

    /**
     * Called when a record's effect finishes or fails to load.
     */
    public interface FinishListener {
        void onDone();
    }

    public GiftEffectPlayer(ComponentActivity activity,
                            PositionProvider positionProvider, FinishListener finishListener,
                            SVGAImageView bigVideo, SVGAImageView effectVideo, ImageView giftView, ImageView cardView,
                            SVGAImageView videoView, ConstraintLayout container, ImageView portraitView, ImageView badgeView) {
        this.activity=activity;
        this.positionProvider = positionProvider;
        this.finishListener = finishListener;
        this.bigVideo = bigVideo;
        this.effectVideo = effectVideo;
        this.cardView = cardView;
        this.giftView = giftView;
        this.videoView = videoView;
        this.container = container;
        this.portraitView = portraitView;
        this.badgeView = badgeView;

        //Activity 生命周期回调时停止所有礼物动画
        ActivityUtils.addActivityLifecycleCallbacks(activity, new Utils.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                super.onActivityDestroyed(activity);
                // Runs the same three teardown steps that play() uses, so no effect keeps running
                // or reporting after the activity is destroyed.
                hideBigVideo();
                resetAll();
                hideVideoView();
            }
        });
    }

    /**
     * Entry point that clears all three channels first, so at most one effect shows.
     * record.getCount() then picks the channel: 0 is full-screen, 1 is effect plus box, 2 is video
     * plus portrait. Any other value is only logged and onDone is not called; a null record just
     * clears the screen.
     */
    public void play(GiftRecord record) {

        hideBigVideo();
        resetAll();
        hideVideoView();

        currentItem = record;
        if (record != null) {
            switch (record.getCount()) {
                case 0:  //大动画
                    playBigVideo(record, finishListener);
                    break;
                case 1:
                    playSvgaEffect(record, finishListener);
                    break;
                case 2:
                    playVideoEffect(record, finishListener);
                    break;
                default:
                    CommonUtil.logError("Wrong AnimationType: " + record.getCount());
                    break;
            }
        }
    }

    /**
     * Starts two loads in parallel: the gift image into giftView and the SVGA effect decode. Each
     * success calls playCachedVideo, which waits until both have succeeded, so the effect starts
     * when the slower load lands. A failure of either reports onDone.
     */
    public final void playSvgaEffect(GiftRecord record, FinishListener listener) {
        pendingItem = record;
        // Clears readiness left by an earlier record before the new loads can set it.
        resetAll();

        ImageLoader.getInstance().load(activity, record.getExtra().getImageUrl(), giftView, 0, new ImageLoader.LoadListener() {
            @Override
            public void onLoadSuccess() {
                // Compares against this call's own record, so a later playSvgaEffect call does
                // not change what is compared.
                if (currentItem == record) {
                    canPlayVideo = true;
                    playCachedVideo(record, listener);
                }
            }

            @Override
            public void onLoadFailed(ImageLoader.LoadResult result) {
                if (currentItem == record) {
                    listener.onDone();
                }
            }
        });

        URL url = null;
        try {
            // Resolves the effect path to a full URL through EggModule. A malformed result ends
            // the record at once via onDone, even though the image load above is already running.
            url = new URL(ServiceLocator.get(EggModule.class).getUrl(record.getExtra().getEffectPath()));
        } catch (MalformedURLException e) {
            Log.e(TAG, "build url exception.", e);
            listener.onDone();
            return;
        }
        SVGAParser.Companion.shareParser().decodeFromURL(url, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity item) {
                if (currentItem == record) {
                    cachedVideo = item;
                    playCachedVideo(record, listener);
                }
            }

            @Override
            public void onError() {
                if (currentItem == record) {
                    listener.onDone();
                }
            }
        }, null);
    }

    public final void hideEffectVideo() {
        effectVideo.setVisibility(View.GONE);
        effectVideo.stopAnimation(true);
    }

    /**
     * Builds and starts the box timeline (ms from start). 0–500: the card scales in from 0 while
     * rising by dy1 - dy0. 500–700: it folds to zero width, then its front image is swapped in and
     * giftView is shown. 700–900: card and gift unfold. With a receiver position, the pair flies
     * and halves in size at 1900–2400, holds until 2900 and fades out by 3200. Without one, both
     * shrink to 0 at 1900–2200. The end listener then hides the effect, resets the views and calls
     * onDone.
     */
    public final void playBoxAnimation(GiftRecord record, FinishListener listener) {
        // Silently cancels any earlier box timeline and restores view defaults before the same
        // views are reused.
        resetBox();

        ImageLoader.getInstance().loadImage(activity,
                R.mipmap.app_gift_effect_box_card_back, cardView, null);
        cardView.setVisibility(View.VISIBLE);
        Animator cardScaleInX = ObjectAnimator.ofFloat(cardView, "scaleX", 0f, 1f).setDuration(500);
        Animator cardScaleInY = ObjectAnimator.ofFloat(cardView, "scaleY", 0f, 1f).setDuration(500);
        int cardHeight = DensityUtils.dpToPx(100);
        int cardMargin = DensityUtils.dpToPx(45.5f);
        int cardY = DensityUtils.dpToPx(50);
        int statusBarHeight = ImmersionBar.getStatusBarHeight(activity);
        // dy0 and dy1 are heights below the status bar, and translating by dy1 - dy0 moves the
        // card from dy0 up to dy1. For example, with a 1920 px screen, a 60 px status bar, and
        // 200, 91 and 100 px for 100, 45.5 and 50 dp: dy0 = 1920 - 60 - 91 - 100 = 1669. With 400
        // px for 200 dp, dy1 = 400 + 50 = 450, giving a -1219 px move.
        float dy0 = ScreenUtils.getScreenHeight() - statusBarHeight - cardMargin - cardHeight / 2;
        float dy1 = DensityUtils.dpToPx(200) + cardY / 2;
        Animator cardDy0 = ObjectAnimator.ofFloat(cardView, "translationY", 0, (dy1 - dy0)).setDuration(500);

        Animator cardScaleOutX = ObjectAnimator.ofFloat(cardView, "scaleX", 1f, 0f).setDuration(200);
        // Once the card has folded to zero width, its back image is replaced by the front and the
        // gift appears, so the unfold that follows reveals them.
        cardScaleOutX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ImageLoader.getInstance().loadImage(activity,
                        R.mipmap.app_gift_effect_box_card_front, cardView, null);
                giftView.setVisibility(View.VISIBLE);
            }
        });
        Animator cardScaleInX2 = ObjectAnimator.ofFloat(cardView, "scaleX", 0f, 1f).setDuration(200);
        Animator flowerScaleInX = ObjectAnimator.ofFloat(giftView, "scaleX", 0f, 1f).setDuration(200);

        //第一幕：大图和盒子一起放大，然后盒子翻转消失，展示大图
        boxAnimator = new AnimatorSet();
        boxAnimator.play(cardScaleInX).with(cardScaleInY).with(cardDy0).before(cardScaleOutX);
        // after(long) places these by delay from the set's start rather than by chaining, so they
        // begin at 500 + 200 = 700 ms, right after the fold.
        boxAnimator.play(cardScaleInX2).with(flowerScaleInX).after(cardScaleInX.getDuration() + cardScaleOutX.getDuration());

        int[] pos = positionProvider.getUserPosition(record.getReceiver().getUserId());
        if (pos != null) {
            //第二幕：大图移动四放小，放小结束后停顿半秒，然后渐隐
            int screenWidth = ScreenUtils.getScreenWidth();
            // dx is the receiver's horizontal offset from screen center (screenWidth / 2 is
            // integer division). dy is its height below the status bar, the same frame as dy0 and
            // dy1.
            float dx = pos[0] - screenWidth / 2;
            float dy = pos[1] - statusBarHeight;

            Animator flowerDx = ObjectAnimator.ofFloat(giftView, "translationX", 0,
                    dx).setDuration(500);
            // The gift's translation counts from dy1, while the card's continues from dy1 - dy0,
            // so both end at height dy. For example, dy = 900 with dy1 = 450 moves the gift down
            // by 450.
            Animator flowerDy = ObjectAnimator.ofFloat(giftView, "translationY", 0,
                    dy - dy1).setDuration(500);
            Animator flowerScaleX = ObjectAnimator.ofFloat(giftView, "scaleX", 1f, 0.5f).setDuration(500);
            Animator flowerScaleY = ObjectAnimator.ofFloat(giftView, "scaleY", 1f, 0.5f).setDuration(500);
            Animator cardDx = ObjectAnimator.ofFloat(cardView, "translationX", 0, dx).setDuration(500);
            Animator cardDy = ObjectAnimator.ofFloat(cardView, "translationY", (dy1 - dy0), dy - dy0).setDuration(500);
            Animator cardScaleX = ObjectAnimator.ofFloat(cardView, "scaleX", 1f, 0.5f).setDuration(500);
            Animator cardScaleY = ObjectAnimator.ofFloat(cardView, "scaleY", 1f, 0.5f).setDuration(500);
            // Starts at 500 + 200 + 200 + 1000 = 1900 ms, leaving the revealed gift in place for
            // one second first.
            boxAnimator.play(flowerDx).with(flowerDy).with(flowerScaleX).with(flowerScaleY)
                    .with(cardDx).with(cardDy).with(cardScaleX).with(cardScaleY)
                    .after(cardScaleInX.getDuration() + cardScaleOutX.getDuration() + cardScaleInX2.getDuration() + 1000);

            //空动画，仅用于停顿
            ValueAnimator stopAnimator = ValueAnimator.ofFloat(0f, 1f);
            stopAnimator.setDuration(500);
            boxAnimator.play(stopAnimator).after(cardScaleInX.getDuration() + cardScaleOutX.getDuration()
                    + cardScaleInX2.getDuration() + 1000 + flowerDx.getDuration());

            Animator flowerAlphaOut = ObjectAnimator.ofFloat(giftView, "alpha", 1f, 0.0f).setDuration(300);
            Animator cardAlphaOut = ObjectAnimator.ofFloat(cardView, "alpha", 1f, 0.0f).setDuration(300);
            // Fades both over 300 ms from 2900 ms, so this timeline ends, and its end listener
            // fires, at 3200 ms.
            boxAnimator.play(flowerAlphaOut).with(cardAlphaOut)
                    .after(cardScaleInX.getDuration() + cardScaleOutX.getDuration()
                            + cardScaleInX2.getDuration() + 1000
                            + flowerDx.getDuration() + stopAnimator.getDuration());
        } else {
            //大图和盒子缩小至消失
            Animator flowerScaleX = ObjectAnimator.ofFloat(giftView, "scaleX", 1f, 0f).setDuration(300);
            Animator flowerScaleY = ObjectAnimator.ofFloat(giftView, "scaleY", 1f, 0f).setDuration(300);
            Animator cardScaleX = ObjectAnimator.ofFloat(cardView, "scaleX", 1f, 0f).setDuration(300);
            Animator cardScaleY = ObjectAnimator.ofFloat(cardView, "scaleY", 1f, 0f).setDuration(300);
            // Starts at 1900 ms and lasts 300 ms, so this branch ends at 2200 ms.
            boxAnimator.play(flowerScaleX).with(flowerScaleY).with(cardScaleX).with(cardScaleY).
                    after(cardScaleInX.getDuration() + cardScaleOutX.getDuration() + cardScaleInX2.getDuration() + 1000);
        }
        // Reached after natural completion. resetBox strips listeners before cancel(), which would
        // otherwise also call onAnimationEnd and report a cancelled box as done.
        boxAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hideEffectVideo();
                resetViews();
                listener.onDone();
            }
        });
        boxAnimator.start();
    }

    /**
     * Undoes every property the box timeline animates and hides both views, so the next run starts
     * from identity values rather than where a cancelled run stopped.
     */
    public final void resetViews() {
        cardView.setTranslationX(0);
        cardView.setTranslationY(0);
        cardView.setScaleX(1f);
        cardView.setScaleY(1f);
        cardView.setAlpha(1f);
        cardView.setVisibility(View.GONE);

        giftView.setTranslationX(0);
        giftView.setTranslationY(0);
        giftView.setScaleX(1f);
        giftView.setScaleY(1f);
        giftView.setAlpha(1f);
        giftView.setVisibility(View.GONE);
    }

    //礼物动画和Box动画触发条件
    public final void playCachedVideo(GiftRecord record, FinishListener listener) {
        // Acts only when both the image and the SVGA data are ready, that is, on whichever of the
        // two calls arrives second.
        if (canPlayVideo && cachedVideo != null) {
            effectVideo.setVisibility(View.VISIBLE);
            effectVideo.setVideoItem(cachedVideo);
            effectVideo.setLoops(1);
            effectVideo.startAnimation();
            effectVideo.setCallback(new SVGACallback() {
                @Override
                public void onStep(int frame, double percentage) {
                    // The box waits for frame 10 of the effect. The isStarted check keeps later
                    // frames from restarting a box that is already running.
                    if (frame < 10) {
                        return;
                    }
                    if (boxAnimator == null || !boxAnimator.isStarted()) {
                        playBoxAnimation(record, listener);
                    }
                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onPause() {

                }

                @Override
                public void onRepeat() {

                }
            });
        }
    }

    /**
     * Stops the effect channel: hides the SVGA view, silences and resets the box, and clears
     * readiness so playCachedVideo waits for both loads again.
     */
    public final void resetAll() {
        hideEffectVideo();
        resetBox();

        canPlayVideo = false;
        cachedVideo = null;
    }

    /**
     * Listeners go before cancel() so the cancelled timeline's end listener neither hides views
     * nor calls onDone for a replaced record.
     */
    public final void resetBox() {
        if (boxAnimator != null) {
            boxAnimator.removeAllListeners();
            boxAnimator.cancel();
        }
        resetViews();
    }

    /**
     * Loads the receiver portrait and the gift image into the overlay, then runs the badge
     * timeline. From 0 to 500 ms the badge scale falls from 2 to 1 with a bounce while its alpha
     * rises from 0 to 1. A 2700 ms hold follows, so onDone is reached at 3200 ms.
     */
    public final void playPortraitAnimation(GiftRecord record, FinishListener listener) {
        // Silences any running badge timeline and drops its listeners, so only the listener added
        // below reports this play.
        hidePortrait();

        ImageLoader.getInstance().load(activity,
                record.getReceiver().getPortrait(), portraitView, 0, null);
        ImageLoader.getInstance().load(activity,
                record.getExtra().getImageUrl(), badgeView, 0, null);
        container.setVisibility(View.VISIBLE);

        //第一幕：入场 badge缩放并渐显
        if (bounceAnimator == null) {
            // Drives the badge scale from 2 to 1 through updateScale, bouncing as it settles.
            ValueAnimator alphaAnimator = ValueAnimator.ofFloat(2f, 1f);
            alphaAnimator.addUpdateListener(GiftEffectPlayer.this::updateScale);
            alphaAnimator.setDuration(500);
            alphaAnimator.setInterpolator(new BounceInterpolator());

            // Drives the badge alpha from 0 to 1 through updateAlpha, alongside the scale.
            ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0f, 1f);
            scaleAnimator.addUpdateListener(GiftEffectPlayer.this::updateAlpha);
            scaleAnimator.setDuration(500);

            //停顿2.7s后结束
            ValueAnimator stopAnimator = ValueAnimator.ofFloat(0f, 1f);
            stopAnimator.setDuration(2700);

            bounceAnimator = new AnimatorSet();
            bounceAnimator.play(alphaAnimator).with(scaleAnimator).before(stopAnimator);
        }
        // Added on every play. The hidePortrait call at the top of this method removed the
        // previous play's listener, so only this one is attached.
        bounceAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    listener.onDone();
                }
            }
        });
        // Cleared only after hidePortrait has run, so the flag it set cannot block this play's
        // completion.
        cancelled = false;
        bounceAnimator.start();
    }

    public final void hidePortrait() {
        container.setVisibility(View.GONE);
        if (bounceAnimator != null) {
            //cancelled = true，说明bounceAnimator被cancelled了，这样停顿动画被取消，就会删除对应listener，不会导致
            //动画播放结束后调用listener
            cancelled = true;
            bounceAnimator.removeAllListeners();
            bounceAnimator.cancel();
        }
    }

    /**
     * Decodes the video from the EggModule-resolved URL and plays it once, starting the portrait
     * overlay at frame 10. The portrait timeline's end, not the video's end, calls onDone; the
     * video view only hides itself when it finishes.
     */
    public final void playVideoEffect(GiftRecord record, FinishListener listener) {
        hideVideoView();
        videoView.setVisibility(View.VISIBLE);
        URL url = null;
        try {
            url = new URL(ServiceLocator.get(EggModule.class).getUrl(record.getExtra().getEffectPath()));
        } catch (MalformedURLException e) {
            Log.e(TAG, "build url exception.", e);
            listener.onDone();
            return;
        }
        SVGAParser.Companion.shareParser().decodeFromURL(url, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity item) {
                if (currentItem == record) {
                    videoView.setVideoItem(item);
                    videoView.setLoops(1);
                    videoView.startAnimation();
                    videoView.setCallback(new SVGACallback() {
                        // Per-callback flag, because onStep fires on every frame but the portrait
                        // must start only once per video.
                        private boolean portraitStarted;

                        @Override
                        public void onStep(int frame, double percentage) {
                            if (frame < 10) {
                                return;
                            }
                            if (!portraitStarted) {
                                portraitStarted = true;
                                playPortraitAnimation(record, listener);
                            }
                        }

                        @Override
                        public void onFinished() {
                            videoView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onPause() {

                        }

                        @Override
                        public void onRepeat() {

                        }
                    });
                }
            }

            @Override
            public void onError() {
                if (currentItem == record) {
                    listener.onDone();
                }
            }
        }, null);
    }

    /**
     * Stops the video channel, including its portrait overlay.
     */
    public final void hideVideoView() {
        videoView.setVisibility(View.GONE);
        videoView.stopAnimation(true);
        hidePortrait();
    }

    /**
     * Full-screen channel: decodes the effect, plays it once, and calls onDone when it finishes
     * unless hideBigVideo has raised stopped since.
     */
    public final void playBigVideo(GiftRecord record, FinishListener listener) {
        hideBigVideo();
        bigVideo.setVisibility(View.VISIBLE);
        URL url = null;
        try {
            url = new URL(ServiceLocator.get(EggModule.class).getUrl(record.getExtra().getEffectPath()));
        } catch (MalformedURLException e) {
            Log.e(TAG, "build url exception.", e);
            listener.onDone();
            return;
        }
        SVGAParser.Companion.shareParser().decodeFromURL(url, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity item) {
                if (currentItem == record) {
                    bigVideo.setVideoItem(item);
                    bigVideo.setLoops(1);
                    bigVideo.startAnimation();
                    bigVideo.setCallback(new SVGACallback() {
                        @Override
                        public void onStep(int frame, double percentage) {

                        }

                        @Override
                        public void onFinished() {
                            if (!stopped) {
                                listener.onDone();
                            }
                            //播放完成
                        }

                        @Override
                        public void onPause() {

                        }

                        @Override
                        public void onRepeat() {

                        }
                    });
                    // Lowered only after the new callback is attached; between hideBigVideo and
                    // this point, stopped stays raised.
                    stopped = false;
                }
            }

            @Override
            public void onError() {
                if (currentItem == record) {
                    listener.onDone();
                }
            }
        }, null);

    }

    /**
     * Raises stopped before stopping the view, so a finish callback from the stopped animation
     * fails the onFinished check.
     */
    public final void hideBigVideo() {
        stopped = true;
        bigVideo.setVisibility(View.GONE);
        bigVideo.stopAnimation(true);
    }
}

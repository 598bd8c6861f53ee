/*
 * A FrameLayout that plays one video URL through an AliPlayer created in init and renders it onto
 * the surface of an inflated TextureView. The texture listener hands a new Surface to the player
 * whenever the texture becomes available, and detaches and releases it when the texture is
 * destroyed. Player callbacks update the playing flag and are relayed to an optional
 * PlayerListener. While attached to a LifecycleOwner context, the view pauses itself on window
 * detach and on ON_PAUSE, records in resumeOnAttach or resumeOnResume whether to restart, and on
 * ON_DESTROY releases the player through destroy().
 */
package com.evdarex.uikit.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import res.Layouts;
import res.ViewIds;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.AliPlayerGlobalSettings;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.source.UrlSource;

import storage.StoragePaths;

import app.inject.ServiceLocator;
import app.api.Logger;

public class AlivcVideoPlayView extends FrameLayout implements LifecycleObserver {
    public static final String TAG = "AlivcVideoPlayView";
    /**
     * Guards destroy() so that the player is released only once.
     */
    public boolean destroyed = false;
    /**
     * Starts true to match the auto-play that init turns on. It changes only through start(),
     * pause() and the completion and error callbacks, not from the player's own state.
     */
    public boolean playing = true;
    /**
     * Set by onDetachedFromWindow when playback was running, and read on the next attach to
     * restart it.
     */
    public boolean resumeOnAttach;
    /**
     * Set by onPause when playback was running, and read by onResume to restart it.
     */
    public boolean resumeOnResume;
    public AliPlayer player;
    public PlayerListener listener;
    public float volume;
    public interface PlayerListener {
        void onPrepared();
        void onCompletion();
        void onError(ErrorInfo errorInfo);
    }

    static {
        // Runs once when the class loads, before any instance exists, and turns on the player's
        // local cache in the app cache directory with the size value 1024.
        AliPlayerGlobalSettings.enableLocalCache(true, 1024, StoragePaths.cacheDir());
    }

    public AlivcVideoPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlivcVideoPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AlivcVideoPlayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Static accessor that the anonymous texture listener uses to reach the player. It returns
     * null until init has created the player.
     */
    public static AliPlayer getPlayer(AlivcVideoPlayView view) {
        return view.player;
    }

    private void notifyPrepared(){
        if(listener != null){
            listener.onPrepared();
        }
    }

    private void notifyCompletion(){
        playing = false;
        if(listener != null){
            listener.onCompletion();
        }
    }

    private void notifyError(ErrorInfo errorInfo){
        playing = false;
        if(listener != null){
            listener.onError(errorInfo);
        }
    }

    public void destroy(){
        // Makes the method idempotent, so a second call (for example a repeated ON_DESTROY)
        // returns without releasing the player again.
        if(destroyed){
            return;
        }
        destroyed = true;
        ServiceLocator.get(Logger.class).info(TAG,"Instance: "+this+", destroy");
        player.release();
    }

    public final void init(Context context) {
        // In the layout editor nothing is inflated and no player is created, so player stays null.
        if(isInEditMode()){
            return;
        }

        ServiceLocator.get(Logger.class).info(TAG,"init context: "+context);
        // Inflating with this view as the root attaches the layout's children here. The layout
        // must contain a TextureView with the textureView id.
        TextureView textureView = LayoutInflater.from(context).inflate(Layouts.videoPlayView,this).findViewById(ViewIds.textureView);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            private Surface videoSurface;

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Releases the previous Surface before wrapping the new texture, so a repeated
                // availability callback does not leave the old one unreleased.
                if(videoSurface != null){
                    videoSurface.release();
                }
                videoSurface = new Surface(surface);
                // The listener is installed before the player is created, so each callback checks
                // for a player first.
                if(getPlayer(AlivcVideoPlayView.this) != null){
                    getPlayer(AlivcVideoPlayView.this).setSurface(videoSurface);
                    // Asks the player to draw onto the new surface right away instead of waiting
                    // for the next frame.
                    getPlayer(AlivcVideoPlayView.this).redraw();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                if(getPlayer(AlivcVideoPlayView.this) != null){
                    getPlayer(AlivcVideoPlayView.this).redraw();
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Detaches the surface from the player before releasing it, so the player never
                // renders into a released Surface.
                if(getPlayer(AlivcVideoPlayView.this) != null){
                    getPlayer(AlivcVideoPlayView.this).setSurface(null);
                }
                if(videoSurface != null){
                    videoSurface.release();
                    videoSurface = null;
                }
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
        // Loop and auto-play are turned on, so prepare() in setSourceWithCover starts playback by
        // itself and the video repeats. Volume starts at full (1).
        player = AliPlayerFactory.createAliPlayer(getContext());
        player.setOnPreparedListener(()->notifyPrepared());
        player.setOnCompletionListener(()->notifyCompletion());
        player.setOnErrorListener(errorInfo -> notifyError(errorInfo));
        player.setLoop(true);
        player.setAutoPlay(true);
        setVolume(1f);
    }

    public boolean isPlaying(){
        return playing;
    }

    public void pause(){
        ServiceLocator.get(Logger.class).info(TAG,"Instance: "+this+", pause");
        playing = false;
        player.pause();
    }

    public void seekTo(long timeMillis){
        ServiceLocator.get(Logger.class).info(TAG,"Instance: "+this+", seekToTime: "+timeMillis);
        // Inaccurate mode lets the player seek to a nearby position instead of the exact
        // millisecond.
        player.seekTo(timeMillis, IPlayer.SeekMode.Inaccurate);
    }

    public void setSource(Uri uri){
        setSourceWithCover(uri,null);
    }

    public void setSourceWithCover(Uri uri,String coverPath){
        // uri must not be null, because toString() is called on it here and again below. coverPath
        // may be null.
        ServiceLocator.get(Logger.class).info(TAG,"Instance: "+this+", setSource uri: "+uri.toString()+", coverUrl: "+coverPath);
        UrlSource urlSource = new UrlSource();
        urlSource.setUri(uri.toString());
        urlSource.setCoverPath(coverPath);
        player.setDataSource(urlSource);
        // prepare() loads the new source. When it finishes, onPrepared reaches notifyPrepared, and
        // with auto-play on, playback starts.
        player.prepare();
    }

    public void start(){
        ServiceLocator.get(Logger.class).info(TAG,"Instance: "+this+", start");
        playing = true;
        player.start();
    }

    @Override
    public void onAttachedToWindow() {
        ServiceLocator.get(Logger.class).info(TAG,"Instance: "+this+", onAttachedToWindow context: "+getContext());
        super.onAttachedToWindow();
        // Only a context that is a LifecycleOwner gets observed. With any other context, onPause,
        // onResume and onDestroy never fire, and destroy() has to be called directly.
        if(getContext() instanceof LifecycleOwner){
            ((LifecycleOwner)getContext()).getLifecycle().addObserver(this);
        }

        // resumeOnAttach stays false until a detach happens while playing, so the first attach
        // does not call start().
        if(resumeOnAttach){
            start();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy(){
        ServiceLocator.get(Logger.class).info(TAG,"Instance: "+this+", onDestroy context: "+getContext());
        destroy();
    }

    @Override
    public void onDetachedFromWindow() {
        ServiceLocator.get(Logger.class).info(TAG,"Instance: "+this+", onDetachedFromWindow context: "+getContext());
        super.onDetachedFromWindow();
        if(getContext() instanceof LifecycleOwner){
            ((LifecycleOwner)getContext()).getLifecycle().removeObserver(this);
        }

        // Remembers whether playback was running before pausing, so the next onAttachedToWindow
        // can restart it. A stopped player stays stopped on reattach.
        if(isPlaying()){
            resumeOnAttach = true;
            pause();
        }else{
            resumeOnAttach = false;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause(){
        ServiceLocator.get(Logger.class).info(TAG,"Instance: "+this+", onPause context: "+getContext());
        // For example, if the video is playing when the host pauses, resumeOnResume becomes true
        // and the next ON_RESUME calls start(). If the video had finished or errored, it stays
        // stopped.
        if(isPlaying()){
            resumeOnResume = true;
            pause();
        }else{
            resumeOnResume = false;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume(){
        ServiceLocator.get(Logger.class).info(TAG,"Instance: "+this+", onResume context: "+getContext());

        if(resumeOnResume){
            start();
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        ServiceLocator.get(Logger.class).info(TAG,"Instance: "+this+", setAutoPlay: "+autoPlay);
        player.setAutoPlay(autoPlay);
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setLoop(boolean loop) {
        ServiceLocator.get(Logger.class).info(TAG,"Instance: "+this+", setLoop: "+loop);
        player.setLoop(loop);
    }

    public void setScaleMode(IPlayer.ScaleMode scaleMode) {
        ServiceLocator.get(Logger.class).info(TAG,"Instance: "+this+", setScaleMode: "+scaleMode);
        player.setScaleMode(scaleMode);
    }

    public void setVolume(float volume) {
        ServiceLocator.get(Logger.class).info(TAG,"Instance: "+this+", setVolume: "+volume);
        // Keeps the last volume in a field so it can be read back later.
        this.volume = volume;
        player.setVolume(volume);
    }
}

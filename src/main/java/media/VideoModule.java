package media;

import io.reactivex.Single;

/**
 * The resources that voice and video calls need at run time (engine libraries, sounds, effect
 * files), prepared after start and kept in the app's files. The program registers its
 * implementation with ServiceLocator (app.registry.ModuleRegistry).
 */
public interface VideoModule {

    /**
     * Prepares the resources; emits true when voice and video calls can run.
     */
    Single<Boolean> prepareResources();

    /**
     * Emits true once the video call resources are loaded, preparing them when needed.
     */
    Single<Boolean> load();

    /**
     * Downloads a file of the file server into the resources and hands on its local path.
     */
    void download(String name, String md5, Callback<String> callback);

    /**
     * The local path of a resource file, or an empty string when there is none.
     */
    String getAssetFilePath(String name);

    String getNativeLibPath();

    /**
     * The local path of the ring tone with this id, or an empty string when there is none.
     */
    String getVideoUrl(long toneId);

    boolean isVoiceReady();

    boolean isVideoReady();

    /** Same as {@link #getAssetFilePath(String)}. */
    default String getAssetPath(String name) {
        return getAssetFilePath(name);
    }

    /** Same as {@link #isVideoReady()}. */
    default boolean isInitialized() {
        return isVideoReady();
    }

    /** Same as {@link #isVideoReady()}. */
    default boolean isReady() {
        return isVideoReady();
    }

    /** Same as {@link #isVideoReady()}. */
    default boolean isVideoInitialized() {
        return isVideoReady();
    }

    /** Same as {@link #isVideoReady()}. */
    default boolean isVideoResourceReady() {
        return isVideoReady();
    }

    /** Same as {@link #isVoiceReady()}. */
    default boolean isVoiceInitialized() {
        return isVoiceReady();
    }

    /** Same as {@link #isVoiceReady()}. */
    default boolean isAudioResourceReady() {
        return isVoiceReady();
    }

    interface Callback<T> {
        void onSuccess(T result);

        void onError(Throwable error);
    }
}

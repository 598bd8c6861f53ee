package resource;

/**
 * Turns the paths the server hands out for uploaded files (pictures, voices, videos, effects)
 * into URLs on the file server. A path that already is a full URL stays as it is. The program
 * registers its implementation with ServiceLocator (app.registry.ModuleRegistry).
 */
public interface EggModule {

    String buildUrl(String path);

    /**
     * The picture at about this size.
     */
    String getResizedImageUrl(String path, int width, int height);

    /**
     * The cover picture of a video.
     */
    String getVideoCoverUrl(String videoPath);

    /** Same as {@link #buildUrl(String)}. */
    default String getUrl(String path) {
        return buildUrl(path);
    }

    /** Same as {@link #buildUrl(String)}. */
    default String getFullUrl(String path) {
        return buildUrl(path);
    }

    /** Same as {@link #buildUrl(String)}. */
    default String resolvePath(String path) {
        return buildUrl(path);
    }

    /** Same as {@link #buildUrl(String)}. */
    default String getSourceUrl(String path) {
        return buildUrl(path);
    }

    /** Same as {@link #buildUrl(String)}. */
    default String getImageUrl(String path) {
        return buildUrl(path);
    }

    /** Same as {@link #buildUrl(String)}. */
    default String getPathUrl(String path) {
        return buildUrl(path);
    }

    /** Same as {@link #buildUrl(String)}. */
    default String getFileUrl(String path) {
        return buildUrl(path);
    }

    /** Same as {@link #buildUrl(String)}. */
    default String resolveVideoUrl(String path) {
        return buildUrl(path);
    }

    /** Same as {@link #getResizedImageUrl(String, int, int)}. */
    default String getThumbUrl(String path, int width, int height) {
        return getResizedImageUrl(path, width, height);
    }

    /** Same as {@link #getVideoCoverUrl(String)}. */
    default String resolveCoverUrl(String videoPath) {
        return getVideoCoverUrl(videoPath);
    }

    /** Same as {@link #getVideoCoverUrl(String)}. */
    default String getEgg(String videoPath) {
        return getVideoCoverUrl(videoPath);
    }
}

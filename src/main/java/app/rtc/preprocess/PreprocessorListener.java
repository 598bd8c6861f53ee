/*
 * Callback notified when a video preprocessor is attached or detached.
 */
package app.rtc.preprocess;

public interface PreprocessorListener {
    void onPreprocessorAttached(VideoPreprocessor preprocessor);

    void onPreprocessorDetached(VideoPreprocessor preprocessor);
}

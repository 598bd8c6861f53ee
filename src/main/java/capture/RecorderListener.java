/*
 * Six recorder callbacks; recordEnd and recordShort take a long, and recordZoom takes a float.
 */
package capture;

public interface RecorderListener {
    void recordStart();
    void recordEnd(long time);
    void recordZoom(float zoom);
    void recordError();
    void recordShort(long time);
    void takePictures();
}

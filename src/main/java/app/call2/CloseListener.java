/*
 * Callback that CallTimer.endCall invokes once when a call ends.
 */
package app.call2;

/***
 * 音视频通话关闭监听器
 */
public interface CloseListener {

    void onClose();

}

package app.holder;

/**
 * Event bus event: danmaku.
 */
public class DanmakuEvent {
}

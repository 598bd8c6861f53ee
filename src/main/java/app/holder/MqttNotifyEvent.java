package app.holder;

/**
 * Event bus event: mqtt notify.
 */
public class MqttNotifyEvent {
}

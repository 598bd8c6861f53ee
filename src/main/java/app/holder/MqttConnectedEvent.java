/*
 * Announces an MQTT connection, carrying a login type value fixed at construction.
 */
package app.holder;

/**
 * Event bus event: mqtt connected.
 */
public class MqttConnectedEvent {
    public final int loginType;

    public MqttConnectedEvent(int loginType) {
        this.loginType = loginType;
    }

    public int getLoginType() {
        return loginType;
    }
}

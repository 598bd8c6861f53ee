// Stand-in for info.mqtt.android.service.MqttAndroidClient (the Android service wrapper around
// Paho, not served): the app's MQTT client. The real one runs Paho's client inside an Android
// service; this one hands every call to Paho's MqttAsyncClient in the app's process. Like the real
// one, its calls don't throw: a failure goes to the action listener, or to the log.
package info.mqtt.android.service;

import android.content.Context;
import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttAndroidClient {
    private static final String TAG = "MqttAndroidClient";
    private final MqttAsyncClient client;
    /** Set by disconnect(): the real client drops the connection then, so reconnect() does nothing. */
    private volatile boolean closed;

    public MqttAndroidClient(Context context, String serverUri, String clientId) {
        try {
            client = new MqttAsyncClient(serverUri, clientId, new MemoryPersistence());
        } catch (MqttException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getClientId() {
        return client.getClientId();
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    /** Messages, lost connections and completed connects go to the callback. */
    public void setCallback(MqttCallback callback) {
        client.setCallback(callback);
    }

    public IMqttToken connect(MqttConnectOptions options, Object userContext, IMqttActionListener callback) {
        closed = false;
        try {
            return client.connect(options, userContext, callback);
        } catch (MqttException e) {
            fail(callback, e);
            return null;
        }
    }

    /** Connects again after a lost connection, with the options of the last connect. */
    public void reconnect() {
        if (closed) {
            return;
        }
        try {
            client.reconnect();
        } catch (MqttException e) {
            fail(null, e);
        }
    }

    public IMqttToken subscribe(String topic, int qos, Object userContext, IMqttActionListener callback) {
        try {
            return client.subscribe(topic, qos, userContext, callback);
        } catch (MqttException e) {
            fail(callback, e);
            return null;
        }
    }

    public IMqttToken unsubscribe(String topic) {
        try {
            return client.unsubscribe(topic);
        } catch (MqttException e) {
            fail(null, e);
            return null;
        }
    }

    public IMqttDeliveryToken publish(String topic, byte[] payload, int qos, boolean retained,
                                      Object userContext, IMqttActionListener callback) {
        try {
            return client.publish(topic, payload, qos, retained, userContext, callback);
        } catch (MqttException e) {
            fail(callback, e);
            return null;
        }
    }

    public IMqttToken disconnect() {
        closed = true;
        try {
            return client.disconnect();
        } catch (MqttException e) {
            fail(null, e);
            return null;
        }
    }

    /** Stops handing events to the app's callback (the real one unbinds from its service here). */
    public void unregisterResources() {
        client.setCallback(null);
    }

    private static void fail(IMqttActionListener callback, MqttException e) {
        if (callback != null) {
            callback.onFailure(null, e);
        } else {
            Log.w(TAG, e);
        }
    }
}

/*
 * Holds one MQTT connection for the app and turns broker traffic into events. connect stores the
 * settings, and createClient builds a MqttAndroidClient whose callback posts each arriving message
 * to the bus from getClient(). A list of wanted topics, filled by enqueuePublish and trimmed by
 * unsubscribe, is subscribed at once when connected and again after each connect or reconnect.
 * connectLock guards the client field and pendingLock the topic list, and where both are taken
 * connectLock comes first. A lost connection starts a fixed-delay retry task, kept in a static map
 * by client id, which the task itself or disconnect cancels.
 */
package app.mqtt;

import android.util.Log;

import com.aliyun.aliyunface.utils.StringUtil;
import com.blankj.utilcode.util.Utils;

import app.holder.MessageEvent;
import app.holder.TokenInvalidEvent;
import core.LazyClientHolder;
import com.google.gson.Gson;

import info.mqtt.android.service.MqttAndroidClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import startup.StringRes;
import util.CommonUtil;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public final class MqttManager extends LazyClientHolder {
    private static final String TAG = MqttManager.class.getSimpleName();
    private String serverUri;
    private String clientId;
    private String userName;
    private String password;
    private boolean cleanSession;
    private String authToken;
    private long userId;
    private MqttAndroidClient mqttClient;
    /**
     * Set true only after a completed connect or a retry that found the client up. enqueuePublish
     * and unsubscribe use it to decide whether to talk to the broker now or leave the topic for
     * the next resubscribe.
     */
    private boolean connected;

    /**
     * Each entry holds a topic, QoS and listener that are subscribed, not published. disconnect
     * does not clear the list, so its topics are replayed after a later connect.
     */
    private final List<PendingPublish> pendingPublishes = new ArrayList<>();
    private final Object connectLock = new Object();
    private final Object pendingLock = new Object();
    /**
     * Fired at most once per connect. connectComplete for a first connect, the connect failure
     * listener and disconnect each copy it, set the field to null and then call the copy, so a
     * later event cannot fire it again.
     */
    private ConnectCallback connectCallback;
    // 自动重连定时任务
    static HashMap<String, ScheduledFuture<?>> reconnectTasks = new HashMap<>();


    /**
     * A client left by a pending or finished connect makes this call report code 3 and change
     * nothing. connect can run again only after disconnect or a failed attempt has cleared the
     * field.
     */
    public void connect(String serverIp, String serverPort, String clientId, String userName, String password,
                        boolean cleanSession, String authToken, long userId, ConnectCallback connectCallback) {
        synchronized (connectLock) {
            if (mqttClient != null) {
                if (connectCallback != null) {
                    connectCallback.onFailure(3, "Already connected");
                }
                return;
            }
        }

        this.serverUri = (StringUtil.isNullorEmpty(serverPort) ? "tcp://" + serverIp + ":" + "1883" : "tcp://" + serverIp + ":" + serverPort);
        this.clientId = clientId;
        this.userName = userName;
        this.authToken = authToken;
        this.userId = userId;
        this.connectCallback = connectCallback;
        this.password = password;
        this.cleanSession = cleanSession;
        createClient();
    }

    private void createClient() {
        synchronized (connectLock) {
            mqttClient = new MqttAndroidClient(Utils.getApp(), serverUri, clientId);
            mqttClient.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectionLost(Throwable cause) {
                    // 当前已经启动过重连任务
                    ScheduledFuture<?> curr = reconnectTasks.get(mqttClient.getClientId());
                    // A live retry task for this client id means an earlier loss is already being
                    // handled, so no second task is scheduled.
                    if (curr != null && !curr.isCancelled()) {
                        return;
                    }
                    connected = false;
                    ScheduledExecutorService scheduledExecutorService = CommonUtil.getScheduledExecutor();
                    long currentTimeMillis = System.currentTimeMillis();
                    MqttAndroidClient client = mqttClient;
                    // The first try runs 5 seconds after the loss. The client is captured in a
                    // local, so the task keeps reconnecting this client even after the field is
                    // cleared.
                    ScheduledFuture<?> scheduledFuture = scheduledExecutorService.scheduleWithFixedDelay(() -> reconnect(client), 5, 5, TimeUnit.SECONDS);
                    String clientId = mqttClient.getClientId();
                    reconnectTasks.put(clientId, scheduledFuture);
                }

                // Each run of the retry task either tries again or, once the client is up,
                // finishes the recovery. While the client is down, it sleeps 2 seconds and calls
                // reconnect, so with the 5-second fixed delay the tries come about every 7 seconds
                // plus the time reconnect takes. Every exception is caught, because a thrown
                // exception would stop all later runs of a fixed-delay task. Once the client is
                // connected, it marks connected, resubscribes every pending topic and cancels
                // itself.
                private void reconnect(MqttAndroidClient mqttClient) {
                    if (!mqttClient.isConnected()) {
                        try {
                            // 间隔时间 2秒
                            TimeUnit.SECONDS.sleep(2);
                            Log.w("mqtt", "mqtt正在尝试重连~");
                            if (!mqttClient.isConnected()) {
                                try {
                                    mqttClient.reconnect();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (MqttManager.this.mqttClient.isConnected()) {
                                Log.d(MqttManager.getTag(), "mqtt重连成功!: ");
                            }
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {

                        // 防止主动断开后，再加入消息订阅中（也可以防止并发问题）
                        synchronized (connectLock) {
                            if (MqttManager.this.mqttClient != null) {
                                // 重新订阅所有主题
                                synchronized (pendingLock) {
                                    connected = true;
                                    for (PendingPublish pendingPublish : pendingPublishes) {
                                        MqttManager.this.mqttClient.subscribe(PendingPublish.messageOf(pendingPublish).getTopic(),
                                                PendingPublish.messageOf(pendingPublish).getQos(), null, PendingPublish.callbackOf(pendingPublish));
                                    }
                                }
                            }
                        }
                        // 取消重连任务
                        if (MqttManager.this.mqttClient != null && MqttManager.this.mqttClient.isConnected()) {
                            ScheduledFuture<?> scheduledFuture = MqttManager.getReconnectTasks().get(MqttManager.this.mqttClient.getClientId());
                            if (scheduledFuture != null && !scheduledFuture.isCancelled()) {
                                try {
                                    // cancel(true) is called from inside the task it cancels.
                                    // Removing the map entry lets a later connectionLost schedule
                                    // a fresh task.
                                    scheduledFuture.cancel(true);
                                    MqttManager.getReconnectTasks().remove(MqttManager.this.mqttClient.getClientId());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    // Reconnects, whether from Paho's automatic reconnect or the retry task,
                    // arrive with reconnect true, so they only resubscribe and never call
                    // onSuccess.
                    if (!reconnect) {
                        ConnectCallback callback = connectCallback;
                        connectCallback = null;
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    synchronized (connectLock) {
                        if (mqttClient == null) {
                            return;
                        }

                        synchronized (pendingLock) {
                            connected = true;
                            // Resubscribing is needed at least when cleanSession is true, as the
                            // broker then drops the subscriptions along with the session.
                            for (PendingPublish pendingPublish : pendingPublishes) {
                                mqttClient.subscribe(PendingPublish.messageOf(pendingPublish).getTopic(),
                                        PendingPublish.messageOf(pendingPublish).getQos(), null, PendingPublish.callbackOf(pendingPublish));
                            }
                        }
                    }
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    handleMessage(topic, message);
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });

            org.eclipse.paho.client.mqttv3.MqttConnectOptions options = new org.eclipse.paho.client.mqttv3.MqttConnectOptions();
            // Paho's own automatic reconnect runs as well as the retry task from connectionLost.
            // Both paths end with the pending topics subscribed again.
            options.setAutomaticReconnect(true);
            options.setKeepAliveInterval(30);
            options.setCleanSession(cleanSession);
            options.setUserName(userName);
            options.setPassword(password.toCharArray());
            // The failure handler below clears the field only if it still holds this attempt's
            // client, so it cannot drop a client made by a later connect.
            MqttAndroidClient connectingClient = mqttClient;
            mqttClient.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e(getTag(), "connect failure", exception);
                    synchronized (connectLock) {
                        if (mqttClient == connectingClient) {
                            mqttClient = null;
                        }
                    }
                    ConnectCallback callback = connectCallback;
                    connectCallback = null;
                    if (callback != null) {
                        callback.onFailure(1, exception.getLocalizedMessage());
                    }
                }
            });
        }
    }

    public static String getTag() {
        return TAG;
    }

    public static HashMap<String, ScheduledFuture<?>> getReconnectTasks() {
        return reconnectTasks;
    }

    /**
     * Cancels the retry task, then clears the client and callback under both locks, so the
     * callbacks and the retry task, which check for null, stop using this client. Only after that
     * are the service resources released and the client disconnected. A connect still waiting for
     * its result gets code 2. Pending topics are kept.
     */
    public void disconnect() {
        synchronized (connectLock) {
            synchronized (pendingLock) {
                MqttAndroidClient client = mqttClient;
                if (client == null) {
                    return;
                }

                ScheduledFuture<?> reconnectTask = reconnectTasks.remove(client.getClientId());
                if (reconnectTask != null) {
                    reconnectTask.cancel(true);
                }
                ConnectCallback callback = connectCallback;
                this.mqttClient = null;
                connectCallback = null;
                client.unregisterResources();
                client.disconnect();
                if (callback != null) {
                    callback.onFailure(2, Utils.getApp().getString(StringRes.mqttDisconnected));
                }
                connected = false;
            }
        }
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * The field is read once into a local, so a disconnect that nulls it between the check and the
     * call cannot cause a null dereference.
     */
    public boolean isConnected() {
        // 是否连上了
        MqttAndroidClient client = mqttClient;
        return client != null && client.isConnected();
    }

    private void handleMessage(String topic, MqttMessage message) {
        if (getClient() == null) {
            Log.d(TAG, "onMessageArrived: eventBus is null");
            return;
        }
        // An expired or invalid token ends the session: LoginManager, registered on this bus,
        // takes TokenInvalidEvent and logs out, as it does for the HTTP token codes.
        if (topic.equals("$SYS/tokenExpireNotice") || topic.equals("$SYS/tokenInvalidNotice")) {
            getClient().post(new TokenInvalidEvent());
        } else {
            // Only one trailing slash is stripped: "room/5/" is posted as "room/5", while
            // "room/5//" becomes "room/5/".
            if (topic.lastIndexOf("/") == topic.length() - 1) {
                topic = topic.substring(0, topic.length() - 1);
            }
            MessageEvent messageEvent = new MessageEvent(topic, message.toString());
            getClient().post(messageEvent);
        }
    }

    /**
     * Sends the payload at once, not retained and not queued. Its bytes come from getBytes() in
     * the platform default charset. With no client, the callback gets onFailure with a null token.
     */
    public void publishRaw(String topic, String payload, int qos, IMqttActionListener callback) {
        MqttAndroidClient client = mqttClient;
        if (client != null) {
            client.publish(topic, payload.getBytes(), qos, false, null, callback);
        } else {
            callback.onFailure(null, new Exception("MQTT client not exist."));
        }
    }

    /**
     * Adding the same topic twice stores two entries, and both are subscribed again on every
     * reconnect.
     */
    public void enqueuePublish(Message message, IMqttActionListener callback) {
        synchronized (pendingLock) {
            pendingPublishes.add(new PendingPublish(message, callback));
            if (connected) {
                mqttClient.subscribe(message.getTopic(), message.getQos(), null, callback);
            }
        }
    }

    /**
     * Only the first stored entry for the topic is removed, so a duplicate stays and is still
     * resubscribed. The broker is told only when connected and an entry was found, so an unknown
     * topic changes nothing.
     */
    public void unsubscribe(String topic) {
        synchronized (pendingLock) {
            PendingPublish pendingPublish = null;
            for (int i = 0, size = pendingPublishes.size(); i < size; i++) {
                if (Message.topicOf(PendingPublish.messageOf(pendingPublishes.get(i))).equals(topic)) {
                    pendingPublish = pendingPublishes.remove(i);
                    break;
                }
            }
            if (connected && pendingPublish != null) {
                mqttClient.unsubscribe(topic);
            }
        }
    }

    /**
     * onFailure codes used here: 1 when the connect attempt fails, with the exception's message; 2
     * when disconnect ends a connect still waiting; 3 when connect is called while a client
     * exists. onSuccess runs only for a first connection.
     */
    public interface ConnectCallback {
        void onSuccess();

        void onFailure(int code, String description);
    }

    private static final class PendingPublish {
        private final Message message;
        private final IMqttActionListener callback;

        private PendingPublish(Message message, IMqttActionListener callback) {
            this.message = message;
            this.callback = callback;
        }

        static Message messageOf(PendingPublish instance) {
            return instance.message;
        }

        static IMqttActionListener callbackOf(PendingPublish instance) {
            return instance.callback;
        }
    }

    public static final class Message {
        private final String topic;
        private final String payload;
        private final int qos;

        public Message(String topic, String payload, int qos) {
            this.topic = topic;
            this.payload = payload;
            this.qos = qos;
        }

        static String topicOf(Message instance) {
            return instance.topic;
        }

        public int getQos() {
            return qos;
        }

        public String getTopic() {
            return topic;
        }
    }
}

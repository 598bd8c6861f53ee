/*
 * Pairs a topic with a string message.
 */
package app.holder;

/**
 * Event bus event: message.
 */
public class MessageEvent {
    public final String topic;
    public final String message;

    public MessageEvent(String topic, String message) {
        this.topic = topic;
        this.message = message;
    }

    public String getTopic() {
        return topic;
    }

    public String getMessage() {
        return message;
    }

    /**
     * getPayload, getContent and getData all return the same message string as getMessage, so any
     * of these names reads one value.
     */
    public String getPayload() {
        return message;
    }

    public String getContent() {
        return message;
    }

    public String getData() {
        return message;
    }
}

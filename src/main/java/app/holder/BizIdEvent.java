package app.holder;

/**
 * Event bus event: biz id.
 */
public class BizIdEvent {
    public final String bizId;

    public BizIdEvent(String bizId) {
        this.bizId = bizId;
    }

    public String getBizId() {
        return bizId;
    }
}

package app.holder;

/**
 * Event bus event: report security token.
 */
public class ReportSecurityTokenEvent {
    public final String bizId;

    public ReportSecurityTokenEvent(String bizId) {
        this.bizId = bizId;
    }

    public String getBizId() {
        return bizId;
    }
}

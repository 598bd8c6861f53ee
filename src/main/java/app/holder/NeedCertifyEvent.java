/*
 * Signals that certification is needed; showSelfCert tells subscribers whether to show self
 * certification.
 */
package app.holder;

/**
 * Event bus event: need certify.
 */
public class NeedCertifyEvent {
    public final boolean showSelfCert;

    public NeedCertifyEvent(boolean showSelfCert) {
        this.showSelfCert = showSelfCert;
    }

    public boolean isShowSelfCert() {
        return showSelfCert;
    }
}

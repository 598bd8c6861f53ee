/*
 * Carries one SingRoundInfo, stored by the constructor and handed back by getDetail without
 * change.
 */
package app.holder;

import app.model2.SingRoundInfo;

/**
 * Event bus event: detail changed.
 */
public class DetailChangedEvent {
    public final SingRoundInfo detail;

    public DetailChangedEvent(SingRoundInfo detail) {
        this.detail = detail;
    }

    public SingRoundInfo getDetail() {
        return detail;
    }
}

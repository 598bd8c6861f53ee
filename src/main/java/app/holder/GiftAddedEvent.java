/*
 * Carries the id and coin type of an added gift to event subscribers; both are fixed at
 * construction.
 */
package app.holder;

/**
 * Event bus event: gift added.
 */
public class GiftAddedEvent {
    public final long id;
    public final int coinType;

    public GiftAddedEvent(long id, int coinType) {
        this.id = id;
        this.coinType = coinType;
    }

    public long getId() {
        return id;
    }

    public int getCoinType() {
        return coinType;
    }
}

package app.holder;

/**
 * Event bus event: not enough money.
 */
public class NotEnoughMoneyEvent {
    public final Long offerId;

    public NotEnoughMoneyEvent(Long offerId) {
        this.offerId = offerId;
    }

    public Long getOfferId() {
        return offerId;
    }
}

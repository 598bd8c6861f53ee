/*
 * Carries an order's state as an int, fixed when the event is built.
 */
package app.holder;

/**
 * Event bus event: order state.
 */
public class OrderStateEvent {
    public final int orderState;

    public OrderStateEvent(int orderState) {
        this.orderState = orderState;
    }

    public int getOrderState() {
        return orderState;
    }
}

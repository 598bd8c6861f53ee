/*
 * Binds GiftSend entries to a fixed array of RoomGiftItem slots by index and relays each slot's
 * combo events to a GiftActionListener, tagged with that index. While a gift is bound, its count
 * LiveData is observed with the activity as lifecycle owner, and each change asks the slot to
 * resume its combo if idle. Rebinding the slot or the end of the combo stops that observation.
 */
package app.gift.effect;

import android.view.View;

import androidx.activity.ComponentActivity;

import com.evdarex.sliao.ui.room.widget.RoomGiftItem;

import app.rank.data.GiftSend;

public class GiftPanel {
    public final RoomGiftItem[] items;
    public final GiftActionListener listener;
    public final ComponentActivity activity;
    private final GiftSend[] boundGifts;

    public GiftPanel(ComponentActivity activity, GiftActionListener listener, RoomGiftItem[] items) {
        this.activity=activity;
        this.listener = listener;
        this.items = items;
        this.boundGifts = new GiftSend[items.length];
    }

    public interface GiftActionListener {
        void onGiftSent(int index);

        void onGiftCountChanged(int index, int count);
    }

    public void bindGift(GiftSend gift, int index) {
        // index must be below items.length, or the array access throws.
        RoomGiftItem item = items[index];
        GiftSend previous = boundGifts[index];
        if (previous != null) {
            // Drops every observer this activity registered on the old gift's count, so an unbound
            // gift no longer drives the slot.
            previous.getCountData().removeObservers(activity);
        }
        boundGifts[index] = gift;
        item.setGift(gift);
        if (gift == null) {
            item.setVisibility(View.GONE);
        } else {
            item.setVisibility(View.VISIBLE);
            gift.getCountData().observe(activity, integer -> {
                item.resumeComboIfIdle();
            });
            item.setListener(new RoomGiftItem.ComboListener() {
                @Override
                public void onComboChanged(int currentCount) {
                    listener.onGiftCountChanged(index, currentCount);
                }

                @Override
                public void onComboEnd() {
                    gift.getCountData().removeObservers(activity);
                    listener.onGiftSent(index);
                }
            });
        }
    }
}

package viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.holder.GiftSentEvent;
import app.rank.data.GiftRecord;
import app.rank.data.GiftSend;
import app.user2.ShopManager;
import live.ObservableData;

/**
 * The state of a room's gift show (RoomGiftShow): three gift rows, where a further gift of the same
 * sender, gift and receiver adds to its row's combo and other gifts wait for a free row, and the
 * queue of full-screen effects, played one at a time while the screen is not paused. Runs on the
 * main thread.
 */
public class GiftShowViewModel {
    public static final int ROWS = 3;

    public final List<ObservableData> giftSends = new ArrayList<>(ROWS);
    public final ObservableData<GiftRecord> effects = new ObservableData<>();
    public final LinkedList<GiftSend> pendingSends = new LinkedList<>();
    public final LinkedList<GiftRecord> pendingEffects = new LinkedList<>();
    public boolean paused;
    public boolean effectPlaying;

    public GiftShowViewModel() {
        for (int i = 0; i < ROWS; i++) {
            giftSends.add(new ObservableData<GiftSend>());
        }
    }

    /**
     * One entry per row; each holds the row's gift, or null while the row is free.
     */
    public List<ObservableData> getGiftSends() {
        return giftSends;
    }

    public LiveData<GiftRecord> getEffects() {
        return effects;
    }

    /**
     * Shows a sent gift: in a row, and as an effect when the gift has one. Gifts missing from the
     * local config are dropped.
     */
    public void play(GiftSentEvent event) {
        ConfigBean config = ShopManager.getInstance().getLocalConfig();
        GiftSentEvent.Data data = event.getData();
        ConfigBean.GiftBean gift = config == null ? null : config.getGiftById(data.getGift().getId());
        if (gift == null) {
            return;
        }
        ConfigBean.GiftBean bonusGift = data.getSrcGift() == null ? null : config.getGiftById(data.getSrcGift().getId());
        showSend(new GiftSend(event.getTime(), data.getSender(), data.getReceiver(), gift, gift.getPrice(),
                data.getAmount(), data.getComboCount(), System.currentTimeMillis(), (int) data.getLottery(), false, bonusGift, null));
        if (!TextUtils.isEmpty(gift.getEffect())) {
            GiftRecord.Extra extra = new GiftRecord.Extra();
            extra.setLabel(gift.getIcon());
            extra.setDesc(gift.getEffect());
            // The gift's type is its effect kind (see GiftEffectPlayer.play).
            pendingEffects.add(new GiftRecord(data.getSender(), data.getReceiver(),
                    gift.getPrice() * (double) data.getAmount(), gift.getType(), extra));
            playNextEffect();
        }
    }

    /**
     * Same as {@link #play}.
     */
    public void handle(GiftSentEvent event) {
        play(event);
    }

    @SuppressWarnings("unchecked")
    public final void showSend(GiftSend send) {
        for (ObservableData row : giftSends) {
            GiftSend shown = (GiftSend) row.getValue();
            if (shown != null && shown.getKey().equals(send.getKey())) {
                shown.setLevel(send.getLevel());
                shown.addCount(send.getCount());
                return;
            }
        }
        for (ObservableData row : giftSends) {
            if (row.getValue() == null) {
                row.setValue(send);
                return;
            }
        }
        pendingSends.add(send);
    }

    /**
     * The row's combo ended: the next waiting gift takes the row.
     */
    @SuppressWarnings("unchecked")
    public void onGiftSent(int row) {
        giftSends.get(row).setValue(pendingSends.poll());
    }

    /**
     * The row's combo counter moved on.
     */
    public void onGiftCountChanged(int row, int count) {
        GiftSend shown = (GiftSend) giftSends.get(row).getValue();
        if (shown != null) {
            shown.comboCount = count;
        }
    }

    /**
     * The effect on screen finished.
     */
    public void onEffectEvent() {
        effectPlaying = false;
        playNextEffect();
    }

    public final void playNextEffect() {
        if (paused || effectPlaying || pendingEffects.isEmpty()) {
            return;
        }
        effectPlaying = true;
        effects.setValue(pendingEffects.poll());
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        playNextEffect();
    }

    /**
     * Drops every waiting gift and effect and frees the rows.
     */
    public void release() {
        pendingSends.clear();
        pendingEffects.clear();
        for (ObservableData row : giftSends) {
            row.setValue(null);
        }
        effectPlaying = false;
    }
}

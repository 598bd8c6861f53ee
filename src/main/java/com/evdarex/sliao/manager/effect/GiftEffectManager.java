/*
 * Finds a gift in the local shop config and queues a player built from its icon. A missing gift
 * runs the listener at once and returns -1 in place of an effect id.
 */
package com.evdarex.sliao.manager.effect;

import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;

import app.effect.EffectDialogController;
import app.user2.ShopManager;

public class GiftEffectManager {
    public static GiftEffectManager instance;

    public static GiftEffectManager getInstance() {
        if (instance == null) {
            instance = new GiftEffectManager();
        }
        return instance;
    }

    public long playGift(long giftId, Runnable listener) {
        
        ConfigBean.GiftBean gift = ShopManager.getInstance().getLocalConfig().getGiftById(giftId);
        if (gift == null) {
            if (listener != null)
                listener.run();
            return -1;
        }

        // The lambda defers createGiftPlayer until the scheduler actually starts this effect.
        return EffectSubmitter.getInstance().submit(() -> createGiftPlayer(gift), listener);
    }

    public static EffectSubmitter.EffectPlayer createGiftPlayer(ConfigBean.GiftBean gift) {
        String data = gift.getIcon();

        return new EffectDialogController(data);
    }
}

/*
 * Caches the IM stickers bean, loaded from its JSON in MmkvStore when the shared instance is
 * created and written back whenever setSticker stores a different object. It does not extend
 * CacheBase and posts no change event.
 */
package app.store;

import com.evdarex.datacenter.http.modules.business.moliao.im.common.beans.StickersBean;

import com.google.gson.Gson;

import app.common.MmkvStore;

public class StickerManager {
    public static volatile StickerManager instance;

    public StickersBean sticker;


    public StickerManager() {
        loadSticker();
    }

    public static StickerManager getInstance() {
        if (instance == null) {
            synchronized (StickerManager.class) {
                if (instance == null) {
                    instance = new StickerManager();
                }
            }
        }
        return instance;
    }

    public StickersBean getSticker() {
        return sticker;
    }

    public final void loadSticker() {
        String json = MmkvStore.getDefaultStore().decodeString("data_center_mo_liao_sticker");
        // With nothing stored, sticker stays null, so getSticker callers must handle null until a
        // value is set.
        if (json == null) {
            sticker = null;
        } else {
            Gson gson = new Gson();
            sticker = gson.fromJson(json, StickersBean.class);
        }
    }

    public final void saveSticker() {
        Gson gson = new Gson();
        String json = gson.toJson(sticker);
        MmkvStore.getDefaultStore().putString("data_center_mo_liao_sticker", json);
    }

    public void setSticker(StickersBean sticker) {
        // Identity check. Setting null writes Gson's serialization of null, which loads back as
        // null.
        if (this.sticker == sticker) {
            return;
        }
        this.sticker = sticker;
        saveSticker();
    }
}

/*
 * Keeps the intimacy level config in memory and as Gson JSON in the MmkvStore default store under
 * data_center_mo_liao_intimacy_level_config. The singleton's constructor loads any stored copy,
 * and setLevelConfig replaces it and saves at once, so a later process start reads back the last
 * object set. Nothing is locked or announced.
 */
package app.store;

import com.evdarex.datacenter.http.modules.business.moliao.user.intimacy.beans.LevelConfigBean;

import app.common.MmkvStore;

import com.google.gson.Gson;

public class IntimacyLevelConfigCache extends CacheBase {

    public static IntimacyLevelConfigCache instance = null;

    public LevelConfigBean levelConfig;

    public IntimacyLevelConfigCache() {
        this.loadLevelConfig();
    }

    /**
     * Created lazily, without locking.
     */
    public static IntimacyLevelConfigCache getInstance() {
        if (instance == null) {
            instance = new IntimacyLevelConfigCache();
        }
        return instance;
    }

    public LevelConfigBean getLevelConfig() {
        return this.levelConfig;
    }

    public final void loadLevelConfig() {
        String text = MmkvStore.getDefaultStore().decodeString("data_center_mo_liao_intimacy_level_config");
        if (text == null) {
            return;
        }
        Gson jsonParser = new Gson();
        this.levelConfig = jsonParser.fromJson(text, LevelConfigBean.class);
    }

    public final void saveLevelConfig() {
        Gson jsonParser = new Gson();
        String text = jsonParser.toJson(this.levelConfig);
        MmkvStore.getDefaultStore().putString("data_center_mo_liao_intimacy_level_config", text);
    }

    /**
     * Skips the save when the same object is passed again; an equal copy still triggers one.
     */
    public void setLevelConfig(LevelConfigBean levelConfig) {
        if (this.levelConfig == levelConfig) {
            return;
        }
        this.levelConfig = levelConfig;
        this.saveLevelConfig();
    }
}

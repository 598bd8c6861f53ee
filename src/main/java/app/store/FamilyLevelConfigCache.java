/*
 * Caches the family level config in memory and as Gson JSON in the MmkvStore default store under
 * data_center_mo_liao_family_level_config. The constructor loads the saved copy once, so
 * levelConfig is null until something has been stored or set. setLevelConfig swaps in a new object
 * and saves it, posting no event and taking no lock.
 */
package app.store;

import com.evdarex.datacenter.http.modules.business.moliao.im.family.beans.LevelConfigBean;

import app.common.MmkvStore;

import com.google.gson.Gson;

public class FamilyLevelConfigCache extends CacheBase {
    public static FamilyLevelConfigCache instance = null;

    public LevelConfigBean levelConfig;

    public FamilyLevelConfigCache() {
        this.loadLevelConfig();
    }

    /**
     * Created on the first call, with no synchronization.
     */
    public static FamilyLevelConfigCache getInstance() {
        if (instance == null) {
            instance = new FamilyLevelConfigCache();
        }
        return instance;
    }

    public LevelConfigBean getLevelConfig() {
        return this.levelConfig;
    }

    /**
     * A missing key leaves levelConfig as it was, which is null while the constructor runs.
     */
    public final void loadLevelConfig() {
        String text = MmkvStore.getDefaultStore().decodeString("data_center_mo_liao_family_level_config");
        if (text == null) {
            return;
        }
        Gson jsonParser = new Gson();
        this.levelConfig = jsonParser.fromJson(text, LevelConfigBean.class);
    }

    public final void saveLevelConfig() {
        Gson jsonParser = new Gson();
        String text = jsonParser.toJson(this.levelConfig);
        MmkvStore.getDefaultStore().putString("data_center_mo_liao_family_level_config", text);
    }

    public void setLevelConfig(LevelConfigBean levelConfig) {
        if (this.levelConfig == levelConfig) {
            return;
        }
        this.levelConfig = levelConfig;
        this.saveLevelConfig();
    }
}

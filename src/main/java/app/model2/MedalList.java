/*
 * Holds a level and a list of medal items, each pairing a medal config with an owned flag that is
 * false until set.
 */
package app.model2;

import com.evdarex.datacenter.http.modules.business.moliao.user.medal.beans.ConfigBean;

import java.util.List;

public class MedalList {
    public int getLevel() {
        return level;
    }

    public List<MedalItem> getItems() {
        return items;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public static class MedalItem {
        public void setConfig(ConfigBean.MedalBean config) {
            this.config = config;
        }

        public void setOwned(boolean owned) {
            this.owned = owned;
        }

        public ConfigBean.MedalBean getConfig() {
            return config;
        }

        public boolean isOwned() {
            return owned;
        }

        /**
         * This is the MedalBean from the user medal package, not the hall ConfigBean that the gift
         * classes use.
         */
        public ConfigBean.MedalBean config;
        public boolean owned;
    }

    public void setItems(List<MedalItem> items) {
        this.items = items;
    }

    public int level;
    public List<MedalItem> items;
}

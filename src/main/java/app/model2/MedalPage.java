/*
 * Holds one page of medals: a level, the medal entries with owned flags and an int total.
 */
package app.model2;

import com.evdarex.datacenter.http.modules.business.moliao.user.medal.beans.ConfigBean;

import java.util.List;

public class MedalPage {
    public int getLevel() {
        return level;
    }

    public List<MedalEntry> getItems() {
        return items;
    }

    public int getTotal() {
        return total;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setItems(List<MedalEntry> items) {
        this.items = items;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Same shape as MedalList.MedalItem but a separate type, so neither can be passed where the
     * other is expected.
     */
    public static class MedalEntry {
        public ConfigBean.MedalBean getConfig() {
            return config;
        }

        public boolean isOwned() {
            return owned;
        }

        public void setOwned(boolean owned) {
            this.owned = owned;
        }

        public void setConfig(ConfigBean.MedalBean config) {
            this.config = config;
        }

        public ConfigBean.MedalBean config;
        public boolean owned;
    }

    public int level;
    public List<MedalEntry> items;
    /**
     * Set independently of items, so it need not equal items.size().
     */
    public int total;
}

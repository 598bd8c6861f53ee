/*
 * Holds the dictionaries bean, read with MmkvStore getObject under data_center_dics when the
 * singleton is built and written back with putObject. getDics and setDics share lock, so a read
 * waits while setDics assigns, saves and posts its change event. loadDics and saveDics take no
 * lock themselves.
 */
package app.store;

import com.evdarex.datacenter.http.modules.business.moliao.base.common.beans.DicsBean;

import app.common.MmkvStore;

import app.holder.MoLiaoDicsChangedEvent;

public class DicsCache extends CacheBase {
    public static volatile DicsCache instance;

    public DicsBean dics;

    /**
     * Guards the dics field in getDics and setDics.
     */
    public final Object lock = new Object();

    public DicsCache() {
        this.loadDics();
    }

    /**
     * Double-checked creation on the volatile field; the constructor loads from storage.
     */
    public static DicsCache getInstance() {
        if (instance == null) {
            synchronized (DicsCache.class) {
                if (instance == null) {
                    instance = new DicsCache();
                }
            }
        }
        return instance;
    }

    public DicsBean getDics() {
        synchronized (lock) {
            return this.dics;
        }
    }

    public final void loadDics() {
        this.dics = MmkvStore.getDefaultStore().getObject("data_center_dics", DicsBean.class);
    }

    public final void saveDics() {
        MmkvStore.getDefaultStore().putObject("data_center_dics", this.dics);
    }

    /**
     * Only a different object is handled, compared by identity, not equals. It is saved and then
     * passed in a MoLiaoDicsChangedEvent to getClient().post, all under lock.
     */
    public void setDics(DicsBean dics) {
        synchronized (lock) {
            if (this.dics == dics) {
                return;
            }
            this.dics = dics;
            saveDics();
            getClient().post(new MoLiaoDicsChangedEvent(this.dics));
        }
    }

}

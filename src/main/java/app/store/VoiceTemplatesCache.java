/*
 * Holds the voice templates bean in memory only, with no storage, and announces each replacement.
 * getTemplates and setTemplates share lock, so a read waits while setTemplates assigns and posts.
 * The singleton is double-checked, and templates stays null until the first set.
 */
package app.store;

import com.evdarex.datacenter.http.modules.base.user.voice.beans.TemplatesBean;

import app.holder.RewardManager;

public class VoiceTemplatesCache extends CacheBase {
    public static volatile VoiceTemplatesCache instance;

    public TemplatesBean templates;

    public static VoiceTemplatesCache getInstance() {
        if (instance == null) {
            synchronized (VoiceTemplatesCache.class) {
                if (instance == null) {
                    instance = new VoiceTemplatesCache();
                }
            }
        }
        return instance;
    }

    /**
     * Although declared after getInstance, this initializer runs when each instance is
     * constructed, before any method can use it.
     */
    public final Object lock = new Object();

    public TemplatesBean getTemplates() {
        synchronized (lock) {
            return this.templates;
        }
    }

    /**
     * Each different object, compared by identity, is wrapped in a RewardManager and passed to
     * getClient().post while lock is held.
     */
    public void setTemplates(TemplatesBean templates) {
        synchronized (lock) {
            if (this.templates == templates) {
                return;
            }
            this.templates = templates;
            getClient().post(new RewardManager(this.templates));
        }
    }
}

/*
 * Keeps the teen-mode password in memory and as a string in MmkvStore, loading it once in the
 * constructor. setPassword stores a changed value, saves it and posts a TeenPasswordChangedEvent
 * through getClient(). getPassword and setPassword share one lock.
 */
package app.store;

import java.util.Objects;

import app.holder.TeenPasswordChangedEvent;

import app.common.MmkvStore;

public class TeenPasswordManager extends CacheBase {
    public static volatile TeenPasswordManager instance;

    public final Object lock = new Object();
    public String password;

    public TeenPasswordManager() {
        loadPassword();
    }

    public static TeenPasswordManager getInstance() {
        if (instance == null) {
            synchronized (TeenPasswordManager.class) {
                if (instance == null) {
                    instance = new TeenPasswordManager();
                }
            }
        }
        return instance;
    }

    public String getPassword() {
        synchronized (lock) {
            return password;
        }
    }

    public final void loadPassword() {
        password = MmkvStore.getDefaultStore().decodeString("data_center_teen_password");
    }

    public final void savePassword() {
        MmkvStore.getDefaultStore().putString("data_center_teen_password", password);
    }

    public void setPassword(String password) {
        synchronized (lock) {
            // Objects.equals compares contents, so an equal string or a repeated null neither
            // saves nor posts an event.
            if (Objects.equals(this.password, password)) {
                return;
            }
            this.password = password;
            savePassword();
            TeenPasswordChangedEvent event = new TeenPasswordChangedEvent(this.password);
            getClient().post(event);
        }
    }
}

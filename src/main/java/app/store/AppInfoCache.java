/*
 * Holds one AppInfo with five boolean options and two host lists, loaded from the MmkvStore
 * default store under data_center_app_info when the singleton is built and written back as Gson
 * JSON after each change. Readers go straight to the in-memory object. Every setter and adder
 * returns early when nothing would change, so storage is written only on a real change. When no
 * text is stored it starts from a new AppInfo, unlike the config caches, which leave their field
 * null. No method takes a lock.
 */
package app.store;

import app.common.MmkvStore;

import app.holder.BooleanHolder;

import appinfo.AppInfo;

import com.google.gson.Gson;

public class AppInfoCache extends CacheBase {
    public static volatile AppInfoCache instance;

    public AppInfo appInfo;

    public AppInfoCache() {
        this.loadAppInfo();
    }

    public static AppInfoCache getInstance() {
        if (instance == null) {
            synchronized (AppInfoCache.class) {
                if (instance == null) {
                    instance = new AppInfoCache();
                }
            }
        }
        return instance;
    }

    public boolean isOptionOne() {
        return this.appInfo.isOptionOne();
    }

    /**
     * Uses contains on the stored list, so the host must equal an added string exactly, including
     * case.
     */
    public boolean hasBlockedHost(String host) {
        return this.appInfo.getBlockedHosts().contains(host);
    }

    public boolean isOptionTwo() {
        return this.appInfo.isOptionTwo();
    }

    public boolean isOptionThree() {
        return this.appInfo.isOptionThree();
    }

    public boolean isWhitelisted(String host) {
        return this.appInfo.getWhitelistedHosts().contains(host);
    }

    public boolean isOptionFour() {
        return this.appInfo.isOptionFour();
    }

    public boolean isOptionFive() {
        return this.appInfo.isOptionFive();
    }

    public final void loadAppInfo() {
        String text = MmkvStore.getDefaultStore().decodeString("data_center_app_info");
        if (text == null) {
            this.appInfo = new AppInfo();
            return;
        }
        Gson jsonParser = new Gson();
        this.appInfo = jsonParser.fromJson(text, AppInfo.class);
    }

    public final void saveAppInfo() {
        Gson jsonParser = new Gson();
        String text = jsonParser.toJson(this.appInfo);
        MmkvStore.getDefaultStore().putString("data_center_app_info", text);
    }

    /**
     * The contains check before add keeps this method from adding a host twice; each new host is
     * saved at once.
     */
    public void addBlockedHost(String host) {
        if (this.hasBlockedHost(host)) {
            return;
        }
        this.appInfo.getBlockedHosts().add(host);
        this.saveAppInfo();
    }

    /**
     * Writes only when the value differs, so repeating the same value costs no storage write.
     */
    public void setOptionTwo(boolean optionTwo) {
        if (this.appInfo.isOptionTwo() == optionTwo) {
            return;
        }
        this.appInfo.setOptionTwo(optionTwo);
        this.saveAppInfo();
    }

    public void setOptionThree(boolean optionThree) {
        if (this.appInfo.isOptionThree() == optionThree) {
            return;
        }
        this.appInfo.setOptionThree(optionThree);
        this.saveAppInfo();
        // Only option three notifies, passing a BooleanHolder with the new value to getClient().post
        // after saving.
        getClient().post(new BooleanHolder(optionThree));
    }

    /**
     * Same duplicate guard and immediate save as addBlockedHost, applied to the whitelisted list.
     */
    public void addWhitelisted(String whitelisted) {
        if (this.isWhitelisted(whitelisted)) {
            return;
        }
        this.appInfo.getWhitelistedHosts().add(whitelisted);
        this.saveAppInfo();
    }

    public void setOptionFour(boolean optionFour) {
        if (this.appInfo.isOptionFour() == optionFour) {
            return;
        }
        this.appInfo.setOptionFour(optionFour);
        this.saveAppInfo();
    }

    public void setOptionFive(boolean optionFive) {
        if (this.appInfo.isOptionFive() == optionFive) {
            return;
        }
        this.appInfo.setOptionFive(optionFive);
        this.saveAppInfo();
    }

}

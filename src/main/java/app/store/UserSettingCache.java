/*
 * Holds the signed-in user's settings, stored as Gson JSON in that user's own MmkvStore under
 * data_center_user_extend_info. load must run with a user id before the setters act: until then
 * settings is null, the getters return fixed defaults (true for the flags except intimacy guide,
 * which is false, 0 for times, an empty quick-word list) and the setters do nothing. Each setter
 * returns early on an unchanged value, updates the object, then saves under the current self
 * user's id from SelfRepository. clear drops the object without touching storage.
 */
package app.store;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.proxy.beans.UserSettingInfo;

import app.common.MmkvStore;
import com.tencent.mmkv.MMKV;

import app.holder.CallNotifyOpenEvent;

import app.user2.SelfRepository;

import com.google.gson.Gson;

import java.util.Collections;
import java.util.List;

public class UserSettingCache extends CacheBase {
    public static volatile UserSettingCache instance;

    /**
     * Null before load and after clear; every accessor checks it first.
     */
    public UserSettingInfo settings;

    /**
     * Double-checked creation; nothing is loaded here, since load supplies the data.
     */
    public static UserSettingCache getInstance() {
        if (instance == null) {
            synchronized (UserSettingCache.class) {
                if (instance == null) {
                    instance = new UserSettingCache();
                }
            }
        }
        return instance;
    }

    /**
     * When SelfRepository has no self user, the new value stays in memory only and is replaced by
     * the stored one on the next load.
     */
    public void setMessageNotifyOpen(boolean messageNotifyOpen) {
        if (this.settings == null) {
            return;
        }
        if (this.settings.isMessageNotifyOpen() == messageNotifyOpen) {
            return;
        }
        this.settings.setMessageNotifyOpen(messageNotifyOpen);
        // The save goes to the store of the current self user, not of the id passed to load, so a
        // change made after a user switch lands in the new user's store.
        TUser user = SelfRepository.getInstance().getSelfUser();
        if (user != null) {
            this.saveSettings(user.getUserId());
        }
    }

    public void setMessageSoundOpen(boolean messageSoundOpen) {
        if (this.settings == null) {
            return;
        }
        if (this.settings.isMessageSoundOpen() == messageSoundOpen) {
            return;
        }
        this.settings.setMessageSoundOpen(messageSoundOpen);
        TUser user = SelfRepository.getInstance().getSelfUser();
        if (user != null) {
            this.saveSettings(user.getUserId());
        }
    }

    public void setMessageTopOpen(boolean messageTopOpen) {
        if (this.settings == null) {
            return;
        }
        if (this.settings.isMessageTopOpen() == messageTopOpen) {
            return;
        }
        this.settings.setMessageTopOpen(messageTopOpen);
        TUser user = SelfRepository.getInstance().getSelfUser();
        if (user != null) {
            this.saveSettings(user.getUserId());
        }
    }

    public void setMessageVibrationOpen(boolean messageVibrationOpen) {
        if (this.settings == null) {
            return;
        }
        if (this.settings.isMessageVibrationOpen() == messageVibrationOpen) {
            return;
        }
        this.settings.setMessageVibrationOpen(messageVibrationOpen);
        TUser user = SelfRepository.getInstance().getSelfUser();
        if (user != null) {
            this.saveSettings(user.getUserId());
        }
    }

    public void setRecommendOpen(boolean recommendOpen) {
        if (this.settings == null) {
            return;
        }
        if (this.settings.isRecommendOpen() == recommendOpen) {
            return;
        }
        this.settings.setRecommendOpen(recommendOpen);
        TUser user = SelfRepository.getInstance().getSelfUser();
        if (user != null) {
            this.saveSettings(user.getUserId());
        }
    }

    /**
     * Returns true whenever settings exist, whether or not addCustomQuickWords changed anything,
     * and saves on every such call; it returns false only before load or after clear.
     */
    public boolean addCustomQuickWord(String word) {
        if (this.settings == null) {
            return false;
        }
        this.settings.addCustomQuickWords(word);
        TUser user = SelfRepository.getInstance().getSelfUser();
        if (user != null) {
            this.saveSettings(user.getUserId());
        }
        return true;
    }

    /**
     * Only the in-memory copy is dropped; the stored JSON stays, and a later load for the same id
     * restores it.
     */
    public void clear() {
        this.settings = null;
    }

    /**
     * Before load this is Collections.emptyList(), which throws if a caller tries to modify it.
     */
    public List<String> getCustomQuickWords() {
        if (this.settings == null) {
            return Collections.emptyList();
        }
        return this.settings.getCustomQuickWords();
    }

    /**
     * Returns 0 before load, the same fallback as the other two time getters.
     */
    public long getLastNotShowVipIntroTime() {
        if (this.settings == null) {
            return 0;
        }
        return this.settings.getLastNotShowVIPIntroTime();
    }

    public long getLastNotShowVideoCallRefuseTime() {
        if (this.settings == null) {
            return 0;
        }
        return this.settings.getLastNotShowVideoCallRefuseTime();
    }

    public long getLastShowSignTime() {
        if (this.settings == null) {
            return 0;
        }
        return this.settings.getLastShowSignTime();
    }

    public boolean isCallNotifyOpen() {
        if (this.settings == null) {
            return true;
        }
        return this.settings.isCallNotifyOpen();
    }

    public boolean isIntimacyGuideShowed() {
        if (this.settings == null) {
            return false;
        }
        return this.settings.isIntimacyGuideShowed();
    }

    public boolean isMessageNotifyOpen() {
        if (this.settings == null) {
            return true;
        }
        return this.settings.isMessageNotifyOpen();
    }

    public boolean isMessageSoundOpen() {
        if (this.settings == null) {
            return true;
        }
        return this.settings.isMessageSoundOpen();
    }

    public boolean isMessageTopOpen() {
        if (this.settings == null) {
            return true;
        }
        return this.settings.isMessageTopOpen();
    }

    public boolean isMessageVibrationOpen() {
        if (this.settings == null) {
            return true;
        }
        return this.settings.isMessageVibrationOpen();
    }

    public boolean isRecommendOpen() {
        if (this.settings == null) {
            return true;
        }
        return this.settings.isRecommendOpen();
    }

    /**
     * Replaces settings outright from storage, discarding in-memory changes that were never saved.
     */
    public void load(long userId) {
        this.loadSettings(userId);
    }

    /**
     * Unlike add, it saves and returns true only when removeCustomQuickWords reports a removal,
     * e.g. removing a word that is not in the list returns false and writes nothing.
     */
    public boolean removeCustomQuickWord(String word) {
        if (this.settings == null) {
            return false;
        }
        boolean removed = this.settings.removeCustomQuickWords(word);
        if (removed) {
            TUser user = SelfRepository.getInstance().getSelfUser();
            if (user != null) {
                this.saveSettings(user.getUserId());
            }
        }
        return removed;
    }

    /**
     * With no stored text, a new UserSettingInfo is used, so a first-time user starts from that
     * class's defaults rather than from the fallbacks the getters give before load.
     */
    public final void loadSettings(long userId) {
        String text = MmkvStore.getUserStore(userId).decodeString("data_center_user_extend_info");
        if (text == null) {
            this.settings = new UserSettingInfo();
        } else {
            Gson jsonParser = new Gson();
            this.settings = jsonParser.fromJson(text, UserSettingInfo.class);
        }
    }

    /**
     * Writes the whole object each time under the given id, so saving with an id other than the
     * loaded one copies these settings into that user's store.
     */
    public final void saveSettings(long userId) {
        Gson jsonParser = new Gson();
        String text = jsonParser.toJson(this.settings);
        MMKV store = MmkvStore.getUserStore(userId);
        store.putString("data_center_user_extend_info", text);
    }

    /**
     * This is the only setter that also notifies. A CallNotifyOpenEvent goes to getClient().post
     * after saving, and only when the value changed.
     */
    public void setCallNotifyOpen(boolean open) {
        if (this.settings == null) {
            return;
        }
        if (this.settings.isCallNotifyOpen() == open) {
            return;
        }
        this.settings.setCallNotifyOpen(open);
        TUser user = SelfRepository.getInstance().getSelfUser();
        if (user != null) {
            this.saveSettings(user.getUserId());
        }
        // The event is posted even when no self user was found and nothing was saved.
        getClient().post(new CallNotifyOpenEvent(open));
    }

    /**
     * The change check means marking the guide shown a second time writes nothing.
     */
    public void setIntimacyGuideShowed(boolean intimacyGuideShowed) {
        if (this.settings == null) {
            return;
        }
        if (this.settings.isIntimacyGuideShowed() == intimacyGuideShowed) {
            return;
        }
        this.settings.setIntimacyGuideShowed(intimacyGuideShowed);
        TUser user = SelfRepository.getInstance().getSelfUser();
        if (user != null) {
            this.saveSettings(user.getUserId());
        }
    }

    /**
     * Times compare by exact value: passing the stored time again skips the save, and any other
     * value, even an earlier one, replaces it.
     */
    public void setLastNotShowVipIntroTime(long time) {
        if (this.settings == null) {
            return;
        }
        if (this.settings.getLastNotShowVIPIntroTime() == time) {
            return;
        }
        this.settings.setLastNotShowVIPIntroTime(time);
        TUser user = SelfRepository.getInstance().getSelfUser();
        if (user != null) {
            this.saveSettings(user.getUserId());
        }
    }

    public void setLastNotShowVideoCallRefuseTime(long time) {
        if (this.settings == null) {
            return;
        }
        if (this.settings.getLastNotShowVideoCallRefuseTime() == time) {
            return;
        }
        this.settings.setLastNotShowVideoCallRefuseTime(time);
        TUser user = SelfRepository.getInstance().getSelfUser();
        if (user != null) {
            this.saveSettings(user.getUserId());
        }
    }

    public void setLastShowSignTime(long time) {
        if (this.settings == null) {
            return;
        }
        if (this.settings.getLastShowSignTime() == time) {
            return;
        }
        this.settings.setLastShowSignTime(time);
        TUser user = SelfRepository.getInstance().getSelfUser();
        if (user != null) {
            this.saveSettings(user.getUserId());
        }
    }
}

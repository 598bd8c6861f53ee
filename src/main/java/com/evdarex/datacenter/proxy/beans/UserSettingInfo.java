/*
 * Local per-user settings kept as plain fields with getters and setters, plus a list of custom
 * quick words that addCustomQuickWords keeps free of duplicates. A new object has message notices
 * and call notices on, every other flag off and every time at zero.
 */
package com.evdarex.datacenter.proxy.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's local settings: message notices, recommendation, call notices, custom quick words and the times prompts were last shown or dismissed.
 */
public class UserSettingInfo {
    /**
     * Starts as true, so a new settings object has message notices on; callNotifyOpen below starts
     * the same way, and all other flags start false.
     */
    private boolean messageNotifyOpen = true;
    private boolean messageSoundOpen;
    private boolean messageTopOpen;
    private boolean messageVibrationOpen;
    private boolean recommendOpen;
    private boolean callNotifyOpen = true;
    private boolean intimacyGuideShowed;
    /**
     * Starts as an empty list, so add and remove work on a new object without a null check.
     * getCustomQuickWords returns this same list, and entries added through it skip the duplicate
     * check in addCustomQuickWords.
     */
    private List<String> customQuickWords = new ArrayList<>();
    /**
     * These times start at zero until a setter is called; the unit is whatever the callers pass.
     */
    private long lastNotShowVIPIntroTime;
    private long lastNotShowVideoCallRefuseTime;
    private long lastShowSignTime;

    public boolean isMessageNotifyOpen() {
        return messageNotifyOpen;
    }

    public void setMessageNotifyOpen(boolean messageNotifyOpen) {
        this.messageNotifyOpen = messageNotifyOpen;
    }

    public boolean isMessageSoundOpen() {
        return messageSoundOpen;
    }

    public void setMessageSoundOpen(boolean messageSoundOpen) {
        this.messageSoundOpen = messageSoundOpen;
    }

    public boolean isMessageTopOpen() {
        return messageTopOpen;
    }

    public void setMessageTopOpen(boolean messageTopOpen) {
        this.messageTopOpen = messageTopOpen;
    }

    public boolean isMessageVibrationOpen() {
        return messageVibrationOpen;
    }

    public void setMessageVibrationOpen(boolean messageVibrationOpen) {
        this.messageVibrationOpen = messageVibrationOpen;
    }

    public boolean isRecommendOpen() {
        return recommendOpen;
    }

    public void setRecommendOpen(boolean recommendOpen) {
        this.recommendOpen = recommendOpen;
    }

    public boolean isCallNotifyOpen() {
        return callNotifyOpen;
    }

    public void setCallNotifyOpen(boolean callNotifyOpen) {
        this.callNotifyOpen = callNotifyOpen;
    }

    public boolean isIntimacyGuideShowed() {
        return intimacyGuideShowed;
    }

    public void setIntimacyGuideShowed(boolean intimacyGuideShowed) {
        this.intimacyGuideShowed = intimacyGuideShowed;
    }

    public List<String> getCustomQuickWords() {
        return customQuickWords;
    }

    public long getLastNotShowVIPIntroTime() {
        return lastNotShowVIPIntroTime;
    }

    public void setLastNotShowVIPIntroTime(long lastNotShowVIPIntroTime) {
        this.lastNotShowVIPIntroTime = lastNotShowVIPIntroTime;
    }

    public long getLastNotShowVideoCallRefuseTime() {
        return lastNotShowVideoCallRefuseTime;
    }

    public void setLastNotShowVideoCallRefuseTime(long lastNotShowVideoCallRefuseTime) {
        this.lastNotShowVideoCallRefuseTime = lastNotShowVideoCallRefuseTime;
    }

    public long getLastShowSignTime() {
        return lastShowSignTime;
    }

    public void setLastShowSignTime(long lastShowSignTime) {
        this.lastShowSignTime = lastShowSignTime;
    }

    /**
     * Adds the word unless it is already there; returns whether it was added.
     */
    public boolean addCustomQuickWords(String word) {
        // contains compares with equals, so words that differ only in case are both kept; a null
        // word is added once and rejected after that.
        if (customQuickWords.contains(word)) {
            return false;
        }
        // ArrayList.add always returns true, so every new word is reported as added.
        return customQuickWords.add(word);
    }

    /**
     * Returns whether the word was there.
     */
    public boolean removeCustomQuickWords(String word) {
        // Removes only the first equal entry, which is the only one when words came in through
        // addCustomQuickWords; returns false and changes nothing when the word is absent.
        return customQuickWords.remove(word);
    }
}

/*
 * Holds five boolean switches and two host lists as public fields, each with a plain accessor.
 * optionOne has only a getter, so code changes it through the field itself.
 */
package appinfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's locally kept switches and the hosts the user blocked or allowed, stored as JSON.
 */
public class AppInfo {

    public boolean optionOne;
    public boolean optionTwo;
    public boolean optionThree;
    public boolean optionFour;
    public boolean optionFive;
    /**
     * Both lists start empty when the object is constructed, not null. getBlockedHosts and
     * getWhitelistedHosts return these same list objects, so adding to or removing from a returned
     * list changes this instance.
     */
    public List<String> blockedHosts = new ArrayList<>();
    public List<String> whitelistedHosts = new ArrayList<>();

    public boolean isOptionOne() {
        return optionOne;
    }

    public boolean isOptionTwo() {
        return optionTwo;
    }

    public void setOptionTwo(boolean optionTwo) {
        this.optionTwo = optionTwo;
    }

    public boolean isOptionThree() {
        return optionThree;
    }

    public void setOptionThree(boolean optionThree) {
        this.optionThree = optionThree;
    }

    public boolean isOptionFour() {
        return optionFour;
    }

    public void setOptionFour(boolean optionFour) {
        this.optionFour = optionFour;
    }

    public boolean isOptionFive() {
        return optionFive;
    }

    public void setOptionFive(boolean optionFive) {
        this.optionFive = optionFive;
    }

    public List<String> getBlockedHosts() {
        return blockedHosts;
    }

    public List<String> getWhitelistedHosts() {
        return whitelistedHosts;
    }
}

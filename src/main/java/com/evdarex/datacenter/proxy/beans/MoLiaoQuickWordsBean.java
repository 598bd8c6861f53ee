/*
 * Four lists of preset quick words, a short and a full list each for female and for male, filled
 * from JSON and read only through getters.
 */
package com.evdarex.datacenter.proxy.beans;

import java.util.List;

/**
 * Data holder; the field names are the JSON names.
 */
public class MoLiaoQuickWordsBean {
    private List<String> femaleShort;
    private List<String> maleShort;
    private List<String> female;
    private List<String> male;

    public List<String> getFemaleShort() {
        return femaleShort;
    }

    public List<String> getMaleShort() {
        return maleShort;
    }

    public List<String> getFemale() {
        return female;
    }

    public List<String> getMale() {
        return male;
    }
}

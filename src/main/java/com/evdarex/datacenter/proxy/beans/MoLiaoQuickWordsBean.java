package com.evdarex.datacenter.proxy.beans;

import java.util.List;

/**
 * Data holder; the field names are the JSON names.
 */
public class MoLiaoQuickWordsBean {
    private List<Object> femaleShort;
    private List<Object> maleShort;
    private List<Object> female;
    private List<Object> male;

    public List<Object> getFemaleShort() {
        return femaleShort;
    }

    public List<Object> getMaleShort() {
        return maleShort;
    }

    public List<Object> getFemale() {
        return female;
    }

    public List<Object> getMale() {
        return male;
    }
}

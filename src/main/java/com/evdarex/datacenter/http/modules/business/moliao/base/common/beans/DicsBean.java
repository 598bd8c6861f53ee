package com.evdarex.datacenter.http.modules.business.moliao.base.common.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * The dictionaries of profile attributes (region, job, ...), each entry with its type and sort order.
 */
public class DicsBean {
    private DicBean[] dics;

    public DicBean[] getDics() {
        return dics;
    }

    /**
     * The entries of one dictionary type, in ascending sort order.
     */
    public List<DicBean> getSortedDicsByType(int type) {
        List<DicBean> result = new ArrayList<>();
        if (dics != null) {
            for (DicBean dic : dics) {
                if (dic.getType() == type) {
                    result.add(dic);
                }
            }
        }
        result.sort((a, b) -> Integer.compare(a.getSort(), b.getSort()));
        return result;
    }

    public static class DicBean {
        private long id;
        private String name;
        private int sort;
        private int type;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getSort() {
            return sort;
        }

        public int getType() {
            return type;
        }
    }
}

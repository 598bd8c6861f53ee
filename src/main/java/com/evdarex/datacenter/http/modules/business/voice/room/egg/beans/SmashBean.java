/*
 * Result of a smash: a list of eggs, each with a win flag and a GiftBean made of a gift id and a
 * count.
 */
package com.evdarex.datacenter.http.modules.business.voice.room.egg.beans;

import java.util.List;

/**
 * Data of the server's business.voice.room.egg API; the field names are the JSON names.
 */
public class SmashBean {
    private List<EggBean> eggs;

    public List<EggBean> getEggs() {
        return eggs;
    }

    public static class EggBean {
        private boolean isWin;
        /**
         * Kept beside isWin; this class does not tie the gift to the flag in any way.
         */
        private GiftBean gift;

        /**
         * Named getIsWin, not isWin, after the field name.
         */
        public boolean getIsWin() {
            return isWin;
        }

        public GiftBean getGift() {
            return gift;
        }

        public static class GiftBean {
            private long id;
            private int num;

            public long getId() {
                return id;
            }

            public int getNum() {
                return num;
            }
        }
    }
}

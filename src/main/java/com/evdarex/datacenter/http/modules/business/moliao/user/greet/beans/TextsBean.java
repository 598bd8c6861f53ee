/*
 * Holds the greeting texts, each with a state code, an id and the text itself, with a setter on
 * every field.
 */
package com.evdarex.datacenter.http.modules.business.moliao.user.greet.beans;

import java.util.List;

/**
 * Data of the server's business.moliao.user.greet API; the field names are the JSON names.
 */
public class TextsBean {
    /**
     * texts stays null when the JSON has no texts key, so check it before iterating.
     */
    private List<TextBean> texts;

    public List<TextBean> getTexts() {
        return texts;
    }

    public static class TextBean {
        /**
         * No state codes are defined in this class, and state reads 0 when missing.
         */
        private int state;
        private long id;
        private String text;

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getText() {
            return text;
        }

        /**
         * setText stores null or an empty string as given.
         */
        public void setText(String text) {
            this.text = text;
        }
    }
}

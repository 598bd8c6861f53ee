package com.evdarex.datacenter.http.modules.business.moliao.im.family.beans;

/**
 * Data of the server's business.moliao.im.family API; the field names are the JSON names.
 */
public class BaseInfoBean {
    public static class FamilyBean {
        private long id;
        private String name;
        private String portrait;

        public FamilyBean() {
        }

        public FamilyBean(long id, String name) {
            this.id = id;
            this.name = name;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPortrait() {
            return portrait;
        }
    }
}

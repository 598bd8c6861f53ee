package com.evdarex.datacenter.http.modules.business.moliao.user.medal.beans;

/**
 * Data of the server's business.moliao.user.medal API; the field names are the JSON names.
 */
public class ConfigBean {
    /**
     * A medal just obtained; the dialog shows it as a MedalInfo (icon and name).
     */
    public static class Medal extends MedalInfo {
    }

    public static class MedalBean {
        private String name;
        private String icon;
        private String description;

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getDescription() {
            return description;
        }
    }

    public static class MedalInfo {
        private String iconUrl;
        private String name;

        public String getIconUrl() {
            return iconUrl;
        }

        public String getName() {
            return name;
        }
    }
}

package com.evdarex.datacenter.http.modules.base.user.bags.beans;

/**
 * Data of the server's base.user.bags API; the field names are the JSON names.
 */
public class ItemsNumBean {
    private ItemNumBean[] items;

    public ItemNumBean[] getItems() {
        return items;
    }

    public static class ItemNumBean {
        private long num;
        private long id;

        public long getNum() {
            return num;
        }

        public long getId() {
            return id;
        }
    }
}

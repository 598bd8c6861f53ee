package com.evdarex.datacenter.event;

/**
 * Data holder; the field names are the JSON names.
 */
public class BlackOPTEvent {
    private String data;

    public String getData() {
        return data;
    }
}

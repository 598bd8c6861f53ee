// Stand-in for Reyun tracking's InitParameters: the key, channel and device id of init.
package com.reyun.tracking.sdk;

public class InitParameters {
    public String appKey;
    public String channelId;
    public String oaid;
}

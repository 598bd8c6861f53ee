// Stand-in for NetEase mobsec's WatchManConf: the collection options and channel.
package com.netease.mobsec;

public class WatchManConf {
    public boolean collectApk;
    public boolean collectSensor;
    public String channel;

    public void setCollectApk(boolean collectApk) {
        this.collectApk = collectApk;
    }

    public void setCollectSensor(boolean collectSensor) {
        this.collectSensor = collectSensor;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}

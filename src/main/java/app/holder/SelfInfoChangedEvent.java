/*
 * Event that carries one self info snapshot; the field and getSelfInfo return the same reference
 * the constructor received.
 */
package app.holder;

import com.evdarex.datacenter.proxy.beans.SelfInfo;

/**
 * Event bus event: self info changed.
 */
public class SelfInfoChangedEvent {
    public final SelfInfo.SelfInfoData selfInfo;

    public SelfInfoChangedEvent(SelfInfo.SelfInfoData selfInfo) {
        this.selfInfo = selfInfo;
    }

    public SelfInfo.SelfInfoData getSelfInfo() {
        return selfInfo;
    }
}

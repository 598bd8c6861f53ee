// Stand-in for the Tencent IM SDK's V2TIMElem: the base of the message elements.
package com.tencent.imsdk.v2;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class V2TIMElem {

    /** The element as the JSON that the IM relay of the server stand-in carries. */
    abstract JSONObject toJson() throws JSONException;

    /** Download progress in bytes. */
    public static class V2ProgressInfo {
        public final long currentSize;
        public final long totalSize;

        public V2ProgressInfo(long currentSize, long totalSize) {
            this.currentSize = currentSize;
            this.totalSize = totalSize;
        }

        public long getCurrentSize() {
            return currentSize;
        }

        public long getTotalSize() {
            return totalSize;
        }
    }
}

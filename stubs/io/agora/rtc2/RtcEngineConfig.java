// Stand-in for Agora RTC's RtcEngineConfig: the context, app id, event handler and extensions of a
// new engine.
package io.agora.rtc2;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class RtcEngineConfig {
    public Context mContext;
    public String mAppId;
    public IRtcEngineEventHandler mEventHandler;
    public int mChannelProfile = Constants.CHANNEL_PROFILE_LIVE_BROADCASTING;
    public String mNativeLibPath;
    public List<String> mExtensionList = new ArrayList<>();

    public void addExtension(String providerName) {
        mExtensionList.add(providerName);
    }
}

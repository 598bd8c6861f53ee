package app.mine.click;

import android.view.View;

import com.evdarex.datacenter.http.modules.business.moliao.user.wechat.beans.InfoBean;
import com.evdarex.sliao.ui.mine.WechatSettingActivity;

import app.util.ThrottleClickListener;
import app.util.ThrottleClickUtils;

/**
 * Taps go through ThrottleClickUtils.performThrottleClick.
 * WechatSettingActivity.onWechatIdRowClick then receives the held activity and the InfoBean
 * captured when this listener was built, not any later one.
 */
public final class WechatSettingIdRowClick implements ThrottleClickListener {
    public final WechatSettingActivity activity;

    public final InfoBean wechatInfo;

    public WechatSettingIdRowClick(WechatSettingActivity activity, InfoBean wechatInfo) {
        this.activity = activity;
        this.wechatInfo = wechatInfo;
    }

    @Override
    public int getThrottleInterval() {
        return ThrottleClickUtils.defaultThrottleInterval(this);
    }

    @Override
    public void onClick(View view) {
        ThrottleClickUtils.performThrottleClick(this, view);
    }

    @Override
    public final void onThrottleClick(View view) {
        WechatSettingActivity.onWechatIdRowClick(this.activity, this.wechatInfo, view);
    }
}

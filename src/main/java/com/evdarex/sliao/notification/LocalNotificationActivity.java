/*
 * Trampoline activity opened from a local notification: onCreate reads the intent extras,
 * dispatches on the integer "type" key, and then finishes without showing any UI of its own. Type
 * 0 opens a private chat with the user id in "t_user_id". Types 1 to 3 parse the JSON string under
 * "data" into a notification bean and hand it to CallOrderNotifyManager. Any other type is
 * ignored. createIntent builds the type-0 form of the intent.
 */
package com.evdarex.sliao.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.navigation.AppNavigator;
import app.notification.CallOrderNotifyManager;
import app.user2.SelfRepository;

import com.evdarex.uikit.activity.BaseActivity;

import json.JsonParser;

public class LocalNotificationActivity extends BaseActivity
{
    public final void handleExtras()
    {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null)
            return;
        // A missing "type" key yields -1, which falls to the default branch and does nothing.
        int type = bundle.getInt("type", -1);
        Log.d("消息", "消息类型->" + type);
        switch (type)
        {
            case 0:
            {
                // getLong returns 0 when the key is absent, so a type-0 intent without an id takes
                // the logging branch.
                long toUserId = bundle.getLong("t_user_id");
                if (toUserId > 0)
                {
                    AppNavigator.getInstance().toPrivateChat(this, toUserId, false);
                }
                else
                {
                    Log.d("系统通知", "用户id为空");
                }
                break;
            }
            case 1:
            {
                String dataStr = bundle.getString("data");
                // Returning here has the same effect as break, since nothing runs after the
                // switch.
                if (dataStr == null)
                    return;
                RecommendCallOrderReceivedNotificationData data = new JsonParser().fromJson(dataStr, RecommendCallOrderReceivedNotificationData.class);
                CallOrderNotifyManager.getInstance().onRecommendCallOrderReceived(data);
                break;
            }
            case 2:
            {
                String dataStr = bundle.getString("data");
                if (dataStr == null)
                    return;
                CallOrderReceivedNotificationData data = new JsonParser().fromJson(dataStr, CallOrderReceivedNotificationData.class);
                CallOrderNotifyManager.getInstance().onCallOrderReceived(data);
                break;
            }
            case 3:
            {
                String dataStr = bundle.getString("data");
                if (dataStr == null)
                    return;
                RecommendVideoCallNotificationData data = new JsonParser().fromJson(dataStr, RecommendVideoCallNotificationData.class);
                CallOrderNotifyManager.getInstance().onRecommendVideoCall(data);
                break;
            }
            default:
            {
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Extras are handled first. The activity then finishes whether or not a type matched,
        // unless it is already finishing.
        handleExtras();
        if (!isFinishing())
            finish();
    }

    public static Intent createIntent(Context context)
    {
        Intent result = new Intent(context, LocalNotificationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        // The target is the last user id held by SelfRepository. If that id is 0 or less, opening
        // this intent only writes a log line.
        bundle.putLong("t_user_id", SelfRepository.getInstance().getLastUserId());
        result.putExtras(bundle);
        return result;
    }
}

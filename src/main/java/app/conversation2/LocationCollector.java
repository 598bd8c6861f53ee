/*
 * Reads the device's most precise last known location and reports its longitude and latitude to
 * the server, asking for location permission first when needed. startCollect first cancels earlier
 * reports. If both location permissions are already held, it reports at once; otherwise it shows
 * an explanation dialog whose positive button starts a permission request that reports on grant.
 * queryLocationInfo gives the report as a Single, which fails when no location is known or the
 * login connection is down. Subscriptions are kept in one composite so that disposeRequests can
 * cancel them.
 */
package app.conversation2;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import app.inject.ServiceLocator;

import app.user.api.UserApi;

import app.user2.LoginManager;

import permission.MessageService;

import com.blankj.utilcode.util.PermissionUtils;

import app.permission.PermissionRequester;
import com.blankj.utilcode.util.Utils;

import java.util.List;

import io.reactivex.Single;

/**
 * 位置信息收集与上报器
 * 负责获取设备地理位置并上报至服务器，支持权限检查与错误处理
 */
public class LocationCollector {
    public volatile static LocationCollector instance;

    public io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();


    /**
     * 获取单例实例
     */
    public static LocationCollector getInstance() {
        if (instance == null) {
            synchronized (LocationCollector.class) {
                if (instance == null) {
                    instance = new LocationCollector();
                }
            }
        }
        return instance;
    }

    /**
     * 获取各定位提供者中精度最高的最近已知位置
     */
    public final Location getBestLastKnownLocation() {
        Location bestResult = null;
        // Accuracy is a radius in meters, so a smaller value is more precise. For example,
        // providers giving 12 and 40 keep the 12 fix. This starting value is only compared once
        // bestResult is set.
        float bestAccuracy = Float.MAX_VALUE;

        LocationManager locMgr = (LocationManager) Utils.getApp().getSystemService(Context.LOCATION_SERVICE);
        // Passing true limits the loop to enabled providers. With none, or none holding a cached
        // fix, the method returns null.
        List<String> matchingProviders = locMgr.getProviders(true);

        for (String provider : matchingProviders) {
            Location location = locMgr.getLastKnownLocation(provider);
            if (location == null) {
                continue;
            }
            if (bestResult == null) {
                bestAccuracy = location.getAccuracy();
                bestResult = location;
                continue;
            }
            float accuracy = location.getAccuracy();
            if (accuracy < bestAccuracy) {
                bestAccuracy = accuracy;
                bestResult = location;
            }
        }
        return bestResult;
    }


    public final Single<Boolean> queryLocationInfo() {
        Location location = getBestLastKnownLocation();
        if (location == null) {
            Log.d("位置", "位置为空~~");
            return Single.error(new Exception("getLastKnownLocation failed"));
        } else {
            // Reporting also needs the login connection; without it the Single fails instead of
            // sending anything.
            if (LoginManager.getInstance().isMqttConnected()) {
                Log.d("位置", "开始请求~~");
                return UserApi.reportGps(location.getLongitude(), location.getLatitude())
                        .map(result -> true);
            } else {
                Log.d("位置", "用户未登录~~");
                return Single.error(new Exception("User not login"));
            }
        }
    }

    /**
     * 开始采集位置信息
     */
    public void startCollect(Activity activity) {
        // Each call starts from an empty set of pending reports, so a repeated call cancels the
        // reports started by the previous one.
        disposeRequests();

        // The utility's isGranted is true only when every listed permission is granted, so holding
        // just coarse location still leads to the dialog.
        if (PermissionUtils.isGranted(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)) {
            disposables.add(queryLocationInfo()
                    .subscribe(aBoolean -> {
                    }, throwable -> {
                        Log.e("LocationManager", "startCollectLocation", throwable);
                    }));
            return;
        }

        MessageService msgService = ServiceLocator.get(MessageService.class);
        String message = "位置权限使用说明\n用于向你推荐附近的相关信息，提升浏览体验";

        msgService.showDialog(activity, message, new MessageService.Callback() {


            @Override
            public void onPositiveClick() {
                // The requester is built again on each click, so it always uses the activity
                // from the current call, and no field keeps that activity afterwards.
                PermissionRequester.PermissionCallback callback = new PermissionRequester.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        disposables.add(queryLocationInfo()
                                .subscribe(aBoolean -> {
                                }, throwable -> {
                                    Log.e("LocationManager", "startCollectLocation", throwable);
                                }));
                    }
                };
                // 10086 is the request code handed to the requester together with the callback.
                // The report only starts from onGranted, so refusing the permission reports
                // nothing.
                new PermissionRequester(activity, new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, 10086, callback).requestMissingPermissions();
            }

            @Override
            public void onNegativeClick() {
                Log.d("onNegativeClick", "onNegativeClick1111");
            }
        });
    }

    public void disposeRequests() {
        // Only a composite that holds something is replaced. A disposed composite would dispose
        // any later addition, hence the fresh instance.
        if (disposables.size() > 0) {
            disposables.dispose();
            disposables = new io.reactivex.disposables.CompositeDisposable();
        }
    }
}

package com.evdarex.sliao.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

public class MarketUtils {
    /**
     * Created on the first getInstance call and reused afterwards; the class holds no other state.
     */
    public static MarketUtils instance;

    public static MarketUtils getInstance() {
        if (instance == null) {
            instance = new MarketUtils();
        }
        return instance;
    }

    /**
     * 跳转到各个厂商应用市场
     *
     * @param pkgName 包名
     * @param marketPkg 应用市场包名
     */
    public void openMarketByVendor(Context context, String pkgName, String marketPkg) {
        try {
            Log.d("跳转厂商","厂商:"+marketPkg);
            // launchMarketDetail already catches ActivityNotFoundException and other exceptions
            // itself, so a missing store is logged inside it and this method returns normally.
            launchMarketDetail(context, pkgName, marketPkg);
        } catch (ActivityNotFoundException anfe) {
            Log.e("MarketUtils", "要跳转的应用市场不存在!");
        } catch (Exception e) {
            Log.e("MarketUtils", "其他错误：" + e.getMessage());
        }
    }

    /**
     * 获取手机厂商品牌
     *
     * @return 厂商名称
     */
    public final String getBrand() {
        // This is the raw brand string, which may be mixed case, so openAppMarket upper-cases it
        // before the lookup.
        return Build.BRAND;
    }

    /**
     * 判断应用市场是否存在
     *
     * @param marketPkg 应用市场包名
     */
    public final boolean isMarketInstalled(Context context, String marketPkg) {
        return isPackageInstalled(marketPkg, context);
    }

    /**
     * 某个应用是否已安装？
     *
     * @param packageName 包名
     */
    public final boolean isPackageInstalled(String packageName, Context context) {
        // An empty name returns false without querying the package manager.
        if (!"".equals(packageName) && packageName.length() > 0) {
            PackageInfo packageInfo;
            try {
                // getPackageInfo throws NameNotFoundException for a package it cannot find; that
                // becomes null and so false.
                packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                packageInfo = null;
            }
            return packageInfo != null;
        }
        return false;
    }

    /**
     * 跳转到应用市场
     *
     * @param packageName 包名
     * @param marketPkg   应用市场的包名
     */
    public final void launchMarketDetail(Context context, String packageName, String marketPkg) {
        try {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Restricts resolution to the chosen store package. If that store has no matching
            // activity, startActivity throws ActivityNotFoundException, which is caught below.
            intent.setPackage(marketPkg);
            // Required because context may be a non-Activity context such as the application
            // context, which cannot start an activity outside a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Log.e("MarketUtils", "要跳转的应用市场不存在!");
        } catch (Exception e) {
            Log.e("MarketUtils", "其他错误：" + e.getMessage());
        }
    }

    /**
     * 跳转到当前app的应用市场
     */
    public boolean openAppMarketForSelf(Context context) {
        return openAppMarket(context, context.getPackageName());
    }

    /**
     * 跳转到自己的应用市场详情页
     */
    public boolean openAppMarket(Context context, String packageName) {
        try {
            // getMarketPackage uses case-sensitive equals against uppercase literals, so the brand
            // is upper-cased first; a lower-case brand would otherwise match nothing and go to the
            // fallback.
            String brand = getBrand().toUpperCase();
            if (TextUtils.isEmpty(brand)) {
                Log.e("MarketUtils", "没有读取到手机厂商~~");
                return false;
            }
            String marketPackage = getMarketPackage(brand);
            // 特殊机型或者没有对应的应用市场就跳到百度市场
            if (marketPackage == null || "".equals(marketPackage)) {
                // 判断是否安装百度应用市场
                if (isMarketInstalled(context, "com.baidu.appsearch")) {
                    openMarketByVendor(context, packageName, "com.baidu.appsearch");
                    return true;
                } else if (isMarketInstalled(context, "com.tencent.android.qqdownloader")) {
                    // 如果百度不存在判断是否安装应用宝应用市场
                    openMarketByVendor(context, packageName, "com.tencent.android.qqdownloader");
                    return true;
                }
            }
            // Reached for a mapped brand, and also for an unmapped brand when neither fallback
            // store is installed. In that second case the empty package string is passed on and
            // true is still returned.
            openMarketByVendor(context, packageName, marketPackage);
            return true;
        } catch (ActivityNotFoundException anfe) {
            Log.e("MarketUtils", "要跳转的应用市场不存在!");
        } catch (Exception e) {
            Log.e("MarketUtils", "其他错误：" + e.getMessage());
        }
        return false;
    }

    /**
     * Maps an upper-cased brand to a store package, and several brands share one package. Unknown
     * brands, and null, get the empty string, which openAppMarket treats as unmapped.
     */
    public final String getMarketPackage(String brand) {

        if ("HUAWEI".equals(brand)) { // 华为
            return "com.huawei.appmarket";
        } else if ("OPPO".equals(brand)) { // OPPO
            return "com.oppo.market";
        } else if ("VIVO".equals(brand)) { // VIVO
            return "com.bbk.appstore";
        } else if ("XIAOMI".equals(brand) || "REDMI".equals(brand)) { // 小米
            return "com.xiaomi.market";
        } else if ("LENOVO".equals(brand)) {// 联想
            return "com.lenovo.leos.appstore";
        } else if ("360".equals(brand)) {// 360手机
            return "com.qihoo.appstore";
        } else if ("MEIZU".equals(brand)) { // 魅族
            return "com.meizu.mstore";
        } else if ("HONOR".equals(brand)) {// 华为副牌
            return "com.huawei.appmarket";
        } else if ("XIAOLAJIAO".equals(brand)) {// 小辣椒
            return "com.zhuoyi.market";
        } else if ("ZTE".equals(brand)) {// 中兴手机
            return "zte.com.market";
        } else if ("NUBIA".equals(brand)) {// nubia手机是中兴的子集，所以这里要单独区分出来
            return "com.nubia.neostore";
        } else if ("ONEPLUS".equals(brand)) { // OnePlus
            return "com.oppo.market";
        } else if ("MEITU".equals(brand)) { // 美图
            return "com.android.mobile.appstore";
        } else if ("SONY".equals(brand)) { // 索尼
            return "com.android.vending";
        } else if ("GOOGLE".equals(brand)) { // 谷歌应用商店
            return "com.android.vending";
        } else {
            return "";
        }
    }
}

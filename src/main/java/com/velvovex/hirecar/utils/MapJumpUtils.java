/*
 * Starts a navigation app (Amap, Baidu Maps or Tencent Maps) on a drive to a destination. Each
 * jump method builds that app's URI scheme and sends an ACTION_VIEW intent pinned to its package.
 * isInstallMapAPP and isAppInstalled ask the package manager whether those packages exist.
 * Latitude and longitude go into the URIs exactly as passed, while place names are URI-encoded.
 */
package com.velvovex.hirecar.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.velvovex.hirecar.R;

/**
 * 调起第三方地图应用（高德、百度、腾讯）导航到目的地。坐标都是高德（国测局 gcj02）坐标
 */
public class MapJumpUtils {

    private static final String PACKAGE_GAODE = "com.autonavi.minimap";
    private static final String PACKAGE_BAIDU = "com.baidu.BaiduMap";
    private static final String PACKAGE_QQ = "com.tencent.map";

    /**
     * 是否安装了任一支持的地图应用
     */
    public static boolean isInstallMapAPP(Context context) {
        // Short-circuits at the first installed package, checking Amap, then Baidu, then Tencent.
        return isAppInstalled(context, PACKAGE_GAODE) || isAppInstalled(context, PACKAGE_BAIDU)
                || isAppInstalled(context, PACKAGE_QQ);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which becomes the false result.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 高德地图：从当前位置驾车导航到目的地
     */
    public static void jumpGaodeMap(Activity activity, String lon, String lat, String dest) {
        // Names go through Uri.encode so spaces, '&' and Chinese text can't break the query;
        // coordinates are appended raw.
        String uri = "androidamap://navi?sourceApplication=" + Uri.encode(activity.getString(R.string.app_name))
                + "&poiname=" + Uri.encode(dest) + "&lat=" + lat + "&lon=" + lon + "&dev=0&style=2";
        startMap(activity, uri, PACKAGE_GAODE);
    }

    /**
     * 百度地图：从我的位置到目的地的驾车路线
     */
    public static void jumpBaiduMap(Activity activity, String mylon, String mylat, String lon, String lat, String dest, String mypos) {
        // Baidu takes latitude before longitude for both ends. coord_type=gcj02 states the
        // coordinate system, and src names this app by its package.
        String uri = "baidumap://map/direction?origin=latlng:" + mylat + "," + mylon + "|name:" + Uri.encode(mypos)
                + "&destination=latlng:" + lat + "," + lon + "|name:" + Uri.encode(dest)
                + "&mode=driving&coord_type=gcj02&src=andr." + activity.getPackageName();
        startMap(activity, uri, PACKAGE_BAIDU);
    }

    /**
     * 腾讯地图：从当前位置到目的地的驾车路线
     */
    public static void jumpQQMap(Activity activity, String lon, String lat, String dest) {
        // The start is the phone's current location; tocoord is latitude then longitude.
        String uri = "qqmap://map/routeplan?type=drive&fromcoord=CurrentLocation&to=" + Uri.encode(dest)
                + "&tocoord=" + lat + "," + lon + "&referer=" + Uri.encode(activity.getString(R.string.app_name));
        startMap(activity, uri, PACKAGE_QQ);
    }

    private static void startMap(Activity activity, String uri, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Pinning the package means only that app receives the intent. startActivity throws
        // ActivityNotFoundException when it is not installed, so isAppInstalled is the check to
        // make first.
        intent.setPackage(packageName);
        activity.startActivity(intent);
    }
}

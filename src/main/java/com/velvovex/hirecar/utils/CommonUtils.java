/*
 * Stateless helpers that format times, distances and money into display strings, parse user input
 * and coordinates, and read device identifiers. The number parsers swallow failures and fall back
 * to 0, so callers get a value instead of an exception. The dialog helper needs a Context that can
 * show a dialog and start an activity.
 */
package com.velvovex.hirecar.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.velvovex.hirecar.LeCarShareApplication;
import com.velvovex.hirecar.R;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class CommonUtils {

    /**
     * Turns each literal backslash-n pair into a real newline; a null input throws.
     */
    public static String unescapeNewlines(String str) {

        // 将字面的 "\n" 转为换行符
        return str.replace("\\n", "\n");
    }

    /**
     * Formats seconds as zero-padded "HH:MM", dropping leftover seconds: 3725 gives h=1, m=2, so
     * "01:02"; hours never wrap at 24, so 360000 gives "100:00".
     */
    public static String converts2hm(int s) {
        StringBuilder times = new StringBuilder();
        int h = s / 3600;
        int m = s / 60 % 60;
        if (h >= 10)
            times.append(h);
        else
            times.append(0).append(h);
        times.append(CommonConst.COLON);
        if (m >= 10)
            times.append(m);
        else
            times.append(0).append(m);
        return times.toString();
    }

    /**
     * Minutes are padded only after an hours part: 3725 gives "1小时02分", while 125 gives "2分".
     */
    public static String converts2hmString(int s) {
        StringBuilder times = new StringBuilder();
        int h = s / 3600;
        int m = s / 60 % 60;
        if (h > 0) {
            times.append(h).append("小时");
        }
        if (times.length() > 0 && m < 10) times.append(0);
        times.append(m).append("分");
        return times.toString();
    }

    /**
     * Returns the fractional part with its dot, taken from Double's string form: 12.5 gives ".5",
     * 3.0 gives ".0".
     */
    public static String getFormatDouble(double money) {
        String moneyStr = money + "";
        int index = moneyStr.indexOf(".");
        moneyStr = moneyStr.substring(index, moneyStr.length());
        return moneyStr;
    }

    /**
     * Below 1000 the value is truncated to whole meters (999.9 gives "999米"); otherwise kilometers
     * with two decimals, so 1500 gives "1.50公里".
     */
    public static String convertm2km(double dis) {
        DecimalFormat df = new DecimalFormat("#.00");
        String result = "";
        if (dis < 1000) {
            result += (int) dis;
            result += "米";
        } else {
            result += df.format(dis / 1000);
            result += "公里";
        }

        return result;
    }

    public static String convertm2km1f(double dis) {
        DecimalFormat df = new DecimalFormat("#.00");
        String result = "";
        if (dis < 1000) {
            result += (int) dis;
            result += "米";
        } else {
            result += df.format(dis / 1000);
            result += "公里";

        }

        return result;
    }

    public static String dataformat(float dis) {
        DecimalFormat df = new DecimalFormat("#.00");
        return dis < 1000 ? String.valueOf((int) dis) + "米"
                : df.format(dis / 1000) + "公里";
    }

    public static String moneyformat(double money) {
        return String.format("%.2f", money);
    }

    /**
     * Unparseable or null text becomes 0, so the result is "0.00" rather than an error.
     */
    public static String moneyformat(String moneyStr) {
        double money = 0;
        try
        {
            money = Double.parseDouble(moneyStr);
        } catch (Exception e)
        {

        }

        return moneyformat(money);
    }

    /**
     * Strictly above 1000 picks kilometers, so exactly 1000 reports meters.
     */
    public static String distance2Point(float distance) {
        return distance > 1000 ? "公里" : "米";
    }

    /**
     * matches needs the whole string: exactly 11 digits starting with 1, so spaces or a country
     * prefix fail.
     */
    public static boolean isMobileNO(String mobiles) {
        String telRegex = "(1)\\d{10}";

        return mobiles.matches(telRegex);
    }

    /**
     * Accepts 6 to 16 ASCII letters or digits only; symbols or spaces reject the password.
     */
    public static boolean isValidPW(String password) {
        String telRegex = "[a-zA-Z0-9]{6,16}";

        return password.matches(telRegex);
    }

    /**
     * Confirm uses ACTION_CALL, which places the call directly instead of opening the dialer;
     * cancel just closes, and back cannot dismiss the dialog.
     */
    public static void callCustomerServicePhone(final Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.service_phone_no)
                .setPositiveButton(R.string.tips_btn_call, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + CommonConst.KEFU_NO)));
                    }
                })
                .setNegativeButton(R.string.tips_btn_cancel, null)
                .setCancelable(false)
                .create().show();
    }

    /**
     * Input is "longitude,latitude": the second field becomes the latitude and the first the
     * longitude; a missing comma or non-numeric part throws.
     */
    public static LatLng string2LatLng(String pos) {
        String[] latlngstr = pos.trim().split(",");
        return new LatLng(Double.valueOf(latlngstr[1]), Double.valueOf(latlngstr[0]));
    }

    /**
     * An empty device id falls back to the Wi-Fi MAC, then to ANDROID_ID; returns JSON with "mac"
     * and "device_id", or null if any step throws.
     */
    public static String getDeviceInfo(Context context) {
        try {
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = tm.getDeviceId();
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            json.put("mac", mac);

            if (TextUtils.isEmpty(device_id))
            {
                device_id = mac;
            }

            if (TextUtils.isEmpty(device_id)) {
                device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", device_id);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean checkExternalStorageState() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            DialogToastUtils.showToast(LeCarShareApplication.getCurrentActivity(), "请打开存储权限");

            return false;
        }

        return true;
    }

    /**
     * Any parse failure, including null or "1.5", yields 0, indistinguishable from a real "0".
     */
    public static int string2int(String text) {
        int num = 0;

        try {
            num = Integer.parseInt(text);
        } catch (Exception e) {
        }

        return num;
    }


    public static double string2double(String text) {
        double result = 0;


            try {
                result = Double.parseDouble(text);
            } catch (Exception e) {
            }


        return result;
    }


}

/*
 * Central navigation helper. jumpActivity opens a screen chosen by a string flag, while
 * jumpActivityFromMainActivity starts Act_Main with the flag in key_activity_flag so that activity
 * can route onward. A static lastFlag blocks repeated main-routed jumps to the calculate screen
 * until clearLastFlag or a different flag resets it. checkLoginStatus opens login when
 * AccountManager reports no login.
 */
package com.velvovex.hirecar.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.velvovex.hirecar.ui.activity.Act_IdAuth;
import com.velvovex.hirecar.ui.activity.Act_Login;
import com.velvovex.hirecar.ui.activity.Act_Main;
import com.velvovex.hirecar.ui.activity.Act_MyTourDetail;
import com.velvovex.hirecar.ui.activity.Act_PeccancyList;
import com.velvovex.hirecar.ui.activity.Act_PersonCenter;
import com.velvovex.hirecar.ui.activity.Act_TourDetail;
import com.velvovex.hirecar.utils.AccountManager;

/**
 * 跳转管理类
 */
public class JumpControl {

    public static final String FLAG_LOGIN_ACTIVITY_BY_MAIN_ACTIVITY = "LoginActivityByMainActivity";
    public static final String FLAG_PERSON_CENTER_ACTIVITY_BY_MAIN_ACTIVITY = "PersonCenterActivityByMainActivity";
    public static final String FLAG_TOUR_DETAIL_ACTIVITY = "TourDetailActivity";
    public static final String FLAG_TOUR_CALCULATE_ACTIVITY = "TourCalculateActivity";
    public static final String FLAG_MIAN_ACTIVITY = "MainActivity";
    public static final String FLAG_ILLEGAL_LIST_ACTIVITY = "IllegalListActivity";
    public static final String FLAG_TOUR_AUTH_ACTIVITY = "AuthActivity";
    /**
     * Flag of the last main-routed jump, shared by every caller.
     */
    private static String lastFlag;

    public static void clearLastFlag() {
        // The empty string differs from every flag, so the next calculate jump passes again.
        lastFlag = "";
    }

    /**
     * 检查登录状态，没有登录就跳转登录界面
     */
    public static boolean checkLoginStatus(Context mContext) {
        boolean needLogin = false;
        // Returns true after starting the login screen, so callers can stop their own action.
        if (!AccountManager.getInstance().isLoined()) {
            Intent intent = new Intent(mContext, Act_Login.class);
            mContext.startActivity(intent);
            //没有登录跳转登录界面，return true;
            needLogin = true;
        }
        return needLogin;
    }

    public static void gotoMainActivity(Context mContext) {
        // A null flag always passes the repeat check and is stored as the bundle's flag value.
        jumpActivityFromMainActivity(mContext, null, null);
    }

    public static void jumpActivityFromMainActivity(Context mContext, String activityFlag, Bundle bundle) {
        // The jump is skipped only when the flag is FLAG_TOUR_CALCULATE_ACTIVITY and the previous
        // main-routed jump used the same flag. For example, two calculate jumps in a row start
        // Act_Main once, but a login jump between them lets the second one through.
        if (TextUtils.isEmpty(activityFlag) || !activityFlag.equals(lastFlag) || !activityFlag.equals(FLAG_TOUR_CALCULATE_ACTIVITY)) {
            lastFlag = activityFlag;
            Intent mainIntent = new Intent(mContext, Act_Main.class);
            if (bundle == null) {
                bundle = new Bundle();
            }
            // When the caller passes a bundle, that same bundle receives the flag key.
            bundle.putString("key_activity_flag", activityFlag);
            mainIntent.putExtras(bundle);
            mContext.startActivity(mainIntent);
        }
    }

    public static void jumpActivity(Context mContext, String activityFlag, Bundle bundle) {
        if (null != mContext) {
            Intent intent = null;
            // A null context or an empty flag starts nothing.
            if (!TextUtils.isEmpty(activityFlag)) {
                if (bundle == null) {
                    bundle = new Bundle();
                }
                switch (activityFlag) {
                    case FLAG_TOUR_DETAIL_ACTIVITY:
                        intent = new Intent(mContext, Act_TourDetail.class);
                        break;
                    case FLAG_TOUR_CALCULATE_ACTIVITY:
                        // The calculate flag opens Act_MyTourDetail.
                        intent = new Intent(mContext, Act_MyTourDetail.class);
                        break;
                    case FLAG_ILLEGAL_LIST_ACTIVITY:
                        intent = new Intent(mContext, Act_PeccancyList.class);
                        break;
                    case FLAG_MIAN_ACTIVITY:
                        intent = new Intent(mContext, Act_Main.class);
                        break;
                    case FLAG_PERSON_CENTER_ACTIVITY_BY_MAIN_ACTIVITY:
                        intent = new Intent(mContext, Act_PersonCenter.class);
                        break;
                    case FLAG_LOGIN_ACTIVITY_BY_MAIN_ACTIVITY:
                        intent = new Intent(mContext, Act_Login.class);
                        break;
                    case FLAG_TOUR_AUTH_ACTIVITY:
                        intent = new Intent(mContext, Act_IdAuth.class);
                        break;
                }
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        }
    }
}

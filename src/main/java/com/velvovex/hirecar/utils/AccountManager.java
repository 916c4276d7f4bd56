/*
 * Keeps the app's account state in one private SharedPreferences file, plus an in-memory copy of
 * the signed-in user. getmUserInfo loads the user lazily, and storeUserInfo replaces it;
 * updateUserInfo calls storeUserInfo after a successful server fetch. logout clears both the
 * memory and the stored copy. Most other members are read/write pairs over a single key and return
 * a default when nothing is stored. The two server calls report to an ActionAfterUpdateUserInfo,
 * which also gets an immediate doFailure when the device is offline.
 */
package com.velvovex.hirecar.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.velvovex.hirecar.LeCarShareApplication;
import com.velvovex.hirecar.bean.ConfigurationOptionEntity;
import com.velvovex.hirecar.bean.MsgListEntity;
import com.velvovex.hirecar.bean.TipItemEntity;
import com.velvovex.hirecar.bean.UserInfoEntity;
import com.velvovex.hirecar.network.HttpRequestManager;
import com.velvovex.hirecar.network.JsonUtils;
import com.velvovex.hirecar.network.NetworkCallBack;
import com.velvovex.hirecar.network.NetworkInfoManager;
import com.velvovex.hirecar.network.URLConstant;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 账户信息管理：登录用户、推送token、城市、搜索历史等，保存在应用的SharedPreferences中
 */
public class AccountManager {

    /**
     * All the keys below share one private preferences file. Each getter reads it afresh through
     * getPreferences, and values written with apply are visible to the next read in this process.
     */
    private static final String PREFERENCES_NAME = "account";
    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_XG_TOKEN = "xg_token";
    private static final String KEY_XG_PUSH_MESSAGE = "xg_push_message";
    private static final String KEY_CITY = "city";
    private static final String KEY_SEARCH_HISTORY = "search_history";
    private static final String KEY_MSG_LIST = "msg_list";
    private static final String KEY_FEEDBACK = "feedback";
    private static final String KEY_SHOW_AD_TIME = "show_ad_time";
    private static final String KEY_SHOW_OPEN_DOOR_DIALOG = "show_open_door_dialog";
    private static final String KEY_VERSION_CODE = "version_code";
    private static final String KEY_CONFIGURATION_OPTION = "configuration_option";

    /**
     * Created on the first getInstance call and kept for the life of the process. Only the user
     * fields below are held in memory; everything else is read from preferences on each call.
     */
    private static AccountManager mInstance;

    /**
     * 当前登录用户，首次读取时从SharedPreferences中恢复
     */
    private UserInfoEntity mUserInfo;
    /**
     * Set once the stored user has been read, or replaced by storeUserInfo or logout. This stops
     * getmUserInfo from looking up a missing user again on every call.
     */
    private boolean isUserInfoLoaded;

    /**
     * 用户信息更新后的回调
     */
    public interface ActionAfterUpdateUserInfo {
        /**
         * 用户状态有效
         */
        void doIfAccountStatusCorrect();

        /**
         * 获取用户信息异常
         */
        void doFailure();
    }

    private AccountManager() {
    }

    /**
     * Synchronized so two threads calling at the same moment cannot each create an instance.
     */
    public static synchronized AccountManager getInstance() {
        if (mInstance == null) {
            mInstance = new AccountManager();
        }
        return mInstance;
    }

    /**
     * Uses the application context rather than a caller's Context, so the manager works without
     * any activity.
     */
    private SharedPreferences getPreferences() {
        return LeCarShareApplication.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /* ---------------- 用户 ---------------- */

    /**
     * 保存登录用户，同时作为当前会话的用户
     */
    public void storeUserInfo(UserInfoEntity userInfo) {
        // The memory copy is set and flagged as loaded before the write. Readers in this process
        // see the new user at once, and getmUserInfo does not parse the stored copy again.
        mUserInfo = userInfo;
        isUserInfoLoaded = true;
        // Stored as the entity's own JSON text, which getmUserInfo later parses back through
        // JsonUtils.
        getPreferences().edit().putString(KEY_USER_INFO, userInfo.toJsonString()).apply();
    }

    /**
     * @return 登录时或更新时服务器返回的整个entity，未登录时为null
     */
    public UserInfoEntity getmUserInfo() {
        // Only the first call reads preferences. Later calls return the cached field, even when
        // nothing was stored.
        if (!isUserInfoLoaded) {
            String json = getPreferences().getString(KEY_USER_INFO, null);
            // An absent or empty entry leaves mUserInfo null, which every helper below treats as
            // signed out.
            if (!TextUtils.isEmpty(json)) {
                mUserInfo = (UserInfoEntity) JsonUtils.parseMainBeanFromJson(json, UserInfoEntity.class);
            }
            isUserInfoLoaded = true;
        }
        return mUserInfo;
    }

    /**
     * @return 当前用户，未登录时为null。每次返回同一个对象，修改会保留到下次更新
     */
    public UserInfoEntity.User getUserInfo() {
        UserInfoEntity userInfo = getmUserInfo();
        return userInfo == null ? null : userInfo.getUser();
    }

    public String getUserId() {
        UserInfoEntity.User user = getUserInfo();
        return user == null ? null : user.getUserID();
    }

    /**
     * 是否已登录：保存的用户带有userID
     */
    public boolean isLoined() {
        // A stored user with an empty or null userID counts as signed out, the same as having no
        // user at all.
        return !TextUtils.isEmpty(getUserId());
    }

    /**
     * 进行中的订单id，没有时为null
     */
    public String getProgressOrderID() {
        UserInfoEntity.User user = getUserInfo();
        return user == null ? null : user.getProgressOrderID();
    }

    /**
     * 未结算的订单id，没有时为null
     */
    public String getNoPayedOrderId() {
        UserInfoEntity.User user = getUserInfo();
        return user == null ? null : user.getNoPayOrderID();
    }

    /**
     * Same as the three-argument form, with no dialog.
     */
    public void updateUserInfo(Context context, ActionAfterUpdateUserInfo listener) {
        updateUserInfo(context, null, listener);
    }

    /**
     * 从服务器获取当前用户的信息并保存。成功时回调doIfAccountStatusCorrect，失败时回调doFailure；
     * 未登录时直接回调doFailure。dialog为请求期间显示的对话框，可为null
     */
    public void updateUserInfo(Context context, final Dialog dialog, final ActionAfterUpdateUserInfo listener) {
        // Without a signed-in user no request is sent, and the listener, if any, fails at once.
        if (!isLoined()) {
            if (listener != null) {
                listener.doFailure();
            }
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userID", getUserId());
        HttpRequestManager.postRequest(URLConstant.ACCOUNT_INFO, params,
                new NetworkCallBack<UserInfoEntity>(UserInfoEntity.class) {

                    @Override
                    public void doSuccess(UserInfoEntity entity) {
                        // The fresh entity replaces both the cached and the stored user before the
                        // listener runs, so the listener reads the updated order ids.
                        storeUserInfo(entity);
                        if (listener != null) {
                            listener.doIfAccountStatusCorrect();
                        }
                    }

                    @Override
                    public void doFailure(int errorType, String msg) {
                        if (listener != null) {
                            listener.doFailure();
                        }
                    }

                    @Override
                    public Dialog getDialog() {
                        return dialog;
                    }
                });
        // Runs right after the request is queued, so an offline caller hears doFailure within this
        // same call.
        failIfOffline(listener);
    }

    /**
     * 无网络时网络层只给出提示、不会回调，按失败处理
     */
    private static void failIfOffline(ActionAfterUpdateUserInfo listener) {
        if (!NetworkInfoManager.isNetConnected() && listener != null) {
            listener.doFailure();
        }
    }

    /**
     * 退出登录：通知服务器，并清除保存的用户及其消息列表
     */
    public void logout() {
        // 无网络时不通知服务器（本地退出照常进行，也不弹出无网络提示）
        if (isLoined() && NetworkInfoManager.isNetConnected()) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("userID", getUserId());
            // 只通知服务器，不处理返回结果（也不经过错误码处理，以免再次触发退出）
            HttpRequestManager.postRequest(URLConstant.ACCOUNT_LOGOUT, params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                }
            });
        }
        // The user is dropped from memory and the loaded flag stays true, so getmUserInfo returns
        // null instead of reading the entry being removed.
        mUserInfo = null;
        isUserInfoLoaded = true;
        // Both keys are removed in one edit. City, search history, feedback draft, push token and
        // the other keys are kept across sign-outs.
        getPreferences().edit().remove(KEY_USER_INFO).remove(KEY_MSG_LIST).apply();
    }

    /* ---------------- 信鸽推送 ---------------- */

    public void storeXGToken(String token) {
        getPreferences().edit().putString(KEY_XG_TOKEN, token).apply();
    }

    public String getXgtoken() {
        // Defaults to an empty string, unlike getXGPushMessage, which returns null when nothing is
        // stored.
        return getPreferences().getString(KEY_XG_TOKEN, "");
    }

    /**
     * 保存待处理的推送消息（customContent），主页面启动时读取
     */
    public void storeXGPushMessage(String customContent) {
        getPreferences().edit().putString(KEY_XG_PUSH_MESSAGE, customContent).apply();
    }

    public String getXGPushMessage() {
        return getPreferences().getString(KEY_XG_PUSH_MESSAGE, null);
    }

    public void clearXGPushMessage() {
        getPreferences().edit().remove(KEY_XG_PUSH_MESSAGE).apply();
    }

    /* ---------------- 城市 ---------------- */

    public void setCity(String city) {
        getPreferences().edit().putString(KEY_CITY, city).apply();
    }

    /**
     * 最近一次定位所在城市，还没有定位时为""
     */
    public String getCity() {
        return getPreferences().getString(KEY_CITY, "");
    }

    /* ---------------- 搜索历史 ---------------- */

    /**
     * 保存一条搜索历史，记下保存时间，同一地点只保留最新的一条，最新的在前
     */
    public void storeSearchHistory(TipItemEntity item) {
        // The timestamp is set on the caller's own object before saving, so the caller sees it
        // too.
        item.setCurrenttime(System.currentTimeMillis());
        List<TipItemEntity> list = getSearchHistory();
        // Entries match on both name and location, and TextUtils.equals counts two nulls as equal.
        // For example, history [A, B, C] with B stored again becomes [B, A, C], with B's time
        // updated.
        Iterator<TipItemEntity> it = list.iterator();
        while (it.hasNext()) {
            TipItemEntity old = it.next();
            if (TextUtils.equals(old.getName(), item.getName()) && TextUtils.equals(old.getLocation(), item.getLocation())) {
                it.remove();
            }
        }
        list.add(0, item);
        // The whole list is rewritten as Gson JSON on each call.
        getPreferences().edit().putString(KEY_SEARCH_HISTORY, new Gson().toJson(list)).apply();
    }

    /**
     * @return 搜索历史（新的在前），没有时为空列表
     */
    public List<TipItemEntity> getSearchHistory() {
        String json = getPreferences().getString(KEY_SEARCH_HISTORY, null);
        List<TipItemEntity> list = null;
        if (!TextUtils.isEmpty(json)) {
            // The TypeToken gives Gson the element type, so entries come back as TipItemEntity
            // rather than maps. Each call parses a new list, so changes to the returned list are
            // not saved unless written back.
            list = new Gson().fromJson(json, new TypeToken<ArrayList<TipItemEntity>>() {
            }.getType());
        }
        return list == null ? new ArrayList<TipItemEntity>() : list;
    }

    public boolean hasSearchHistory() {
        // Parses the whole stored list only to test whether it is empty.
        return !getSearchHistory().isEmpty();
    }

    public void clearSearchHistory() {
        getPreferences().edit().remove(KEY_SEARCH_HISTORY).apply();
    }

    /* ---------------- 消息列表缓存 ---------------- */

    /**
     * 缓存消息列表第一页的返回结果
     */
    public void storeMsgListInfo(String respondResult) {
        // Kept as raw response text and parsed only when getMsgListInfo reads it; logout removes
        // it.
        getPreferences().edit().putString(KEY_MSG_LIST, respondResult).apply();
    }

    /**
     * @return 缓存的消息列表，没有时为null
     */
    public MsgListEntity getMsgListInfo() {
        String json = getPreferences().getString(KEY_MSG_LIST, null);
        return TextUtils.isEmpty(json) ? null : (MsgListEntity) JsonUtils.parseMainBeanFromJson(json, MsgListEntity.class);
    }

    /* ---------------- 意见反馈草稿 ---------------- */

    public void storeFeedBack(String feedback) {
        getPreferences().edit().putString(KEY_FEEDBACK, feedback).apply();
    }

    public String getFeedback() {
        return getPreferences().getString(KEY_FEEDBACK, "");
    }

    public void clearFeedback() {
        getPreferences().edit().remove(KEY_FEEDBACK).apply();
    }

    /* ---------------- 广告 ---------------- */

    /**
     * 记录用户关闭或点击广告的时间
     */
    public void storeShowAdTime() {
        // Stored as wall-clock milliseconds; isShowAd compares only the calendar day of this time
        // with today's.
        getPreferences().edit().putLong(KEY_SHOW_AD_TIME, System.currentTimeMillis()).apply();
    }

    /**
     * 广告每天自动弹出一次：今天还没有关闭或点击过广告时返回true
     */
    public boolean isShowAd() {
        // With nothing stored, the default 0 falls in a year long past, so the ad shows on first
        // run.
        long time = getPreferences().getLong(KEY_SHOW_AD_TIME, 0);
        Calendar last = Calendar.getInstance();
        last.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        // Both fields are compared. Day 45 of last year and day 45 of this year share DAY_OF_YEAR
        // but differ in YEAR, so the ad shows. A time stored late yesterday and a check just after
        // midnight differ in DAY_OF_YEAR, so the ad shows then too.
        return last.get(Calendar.YEAR) != now.get(Calendar.YEAR)
                || last.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR);
    }

    /* ---------------- 开门提示 ---------------- */

    public boolean isShowOpenDoorDialog() {
        // Defaults to true, so the tip shows until noMoreShowOpenDoorDialog stores false; nothing
        // here sets it back.
        return getPreferences().getBoolean(KEY_SHOW_OPEN_DOOR_DIALOG, true);
    }

    public void noMoreShowOpenDoorDialog() {
        getPreferences().edit().putBoolean(KEY_SHOW_OPEN_DOOR_DIALOG, false).apply();
    }

    /* ---------------- 版本号（引导页） ---------------- */

    /**
     * 保存的版本号是否等于versionCode，首次安装时没有保存的版本号
     */
    public boolean equalsVersionCode(int versionCode) {
        // The -1 default stands for nothing stored. With a current versionCode of 5 this returns
        // false until storeVersionCode saves 5. After an upgrade to 6, the stored 5 no longer
        // matches, so the check is false again.
        return getPreferences().getInt(KEY_VERSION_CODE, -1) == versionCode;
    }

    /**
     * 保存当前应用的版本号，引导页看完后调用
     */
    public void storeVersionCode() {
        getPreferences().edit().putInt(KEY_VERSION_CODE, LeCarShareApplication.getVersionCode()).apply();
    }

    /* ---------------- 配置项 ---------------- */

    public void updateMessageOptions() {
        // Fetches without a listener, so a success only refreshes the stored and shared options.
        updateMessageOptions(null);
    }

    /**
     * 从服务器获取配置项（取消原因、充值活动文本等），保存并更新ConfigurationOptionEntity
     */
    public void updateMessageOptions(final ActionAfterUpdateUserInfo listener) {
        // Sent with no parameters, so the sign-in state plays no part, unlike in updateUserInfo.
        HttpRequestManager.postRequest(URLConstant.ORDER_MESSAGE_OPTION, null,
                new NetworkCallBack<ConfigurationOptionEntity>(ConfigurationOptionEntity.class) {

                    @Override
                    public void saveRespondResult(String respondResult) {
                        // Stores the string that NetworkCallBack passes in under the configuration
                        // key; this is the same text getConfigurationOption parses back.
                        getPreferences().edit().putString(KEY_CONFIGURATION_OPTION, respondResult).apply();
                    }

                    @Override
                    public void doSuccess(ConfigurationOptionEntity entity) {
                        // The shared options object is updated before the listener runs.
                        ConfigurationOptionEntity.updateInstance(entity);
                        if (listener != null) {
                            listener.doIfAccountStatusCorrect();
                        }
                    }

                    @Override
                    public void doFailure(int errorType, String msg) {
                        if (listener != null) {
                            listener.doFailure();
                        }
                    }

                    @Override
                    public Dialog getDialog() {
                        // No dialog for this call, unlike updateUserInfo, which takes one from its
                        // caller.
                        return null;
                    }
                });
        // The same offline rule as in updateUserInfo, so a listener still hears doFailure when
        // there is no network.
        failIfOffline(listener);
    }

    /**
     * @return 保存的配置项，没有时为null
     */
    public ConfigurationOptionEntity getConfigurationOption() {
        String json = getPreferences().getString(KEY_CONFIGURATION_OPTION, null);
        // Null until some options text has been saved.
        return TextUtils.isEmpty(json) ? null
                : (ConfigurationOptionEntity) JsonUtils.parseMainBeanFromJson(json, ConfigurationOptionEntity.class);
    }
}

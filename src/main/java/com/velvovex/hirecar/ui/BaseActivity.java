/*
 * Common base for screens that tracks visibility, refreshes account data after a Home key press,
 * and joins the shared finish broadcast. The static isPressHome flag is shared by all subclasses.
 * Once setPressHome(true) is called, the next onStart clears the flag and asks AccountManager to
 * update user info, with this activity as callback. Receivers are paired with lifecycle calls: the
 * Home receiver runs from onStart to onStop, the finish receiver from onCreate to onDestroy.
 * Subclasses that override these methods must call super.
 */
package com.velvovex.hirecar.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.velvovex.hirecar.LeCarShareApplication;
import com.velvovex.hirecar.receiver.FinishActivityReceiver;
import com.velvovex.hirecar.receiver.HomeKeyReceiver;
import com.velvovex.hirecar.utils.AccountManager;

import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends AppCompatActivity implements AccountManager.ActionAfterUpdateUserInfo {
    private HomeKeyReceiver mHomeKeyReceiver;

    private static boolean isPressHome = false;
    /**
     * True only between onResume and onPause.
     */
    private boolean isActive;


    public static void setPressHome(boolean isPressHome) {
        BaseActivity.isPressHome = isPressHome;
    }

    public static boolean getPressHome() {
        return isPressHome;
    }

    /**
     * 返回当前Activity的状态
     */
    public boolean isActive() {
        return isActive;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHomeKeyReceiver = new HomeKeyReceiver();
        // 注册退出当前activity的广播
        registerReceiver(FinishActivityReceiver.getInstance(), FinishActivityReceiver.getBroadcastReceiverIntentFilter());
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Cleared before the update, so only the first activity to start afterwards refreshes user
        // info.
        if (isPressHome) {
            isPressHome = false;
            getUserInfo();
        }

        // Registered on each onStart and unregistered in onStop, which keeps registrations
        // balanced across repeated start and stop cycles.
        registerReceiver(mHomeKeyReceiver,
                new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(mHomeKeyReceiver);

    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        //更新用户信息
        AccountManager.getInstance().updateUserInfo(this, this);
    }


    @Override
    protected void onResume() {
        // Any orientation other than landscape is replaced by portrait, so a subclass that wants
        // landscape must request it before this runs.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            //设置竖屏显示
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        LeCarShareApplication.setCurrentActivity(this);
        super.onResume();
        isActive = true;
    }

    @Override
    protected void onDestroy() {
        // 反注册退出当前activity的广播
        unregisterReceiver(FinishActivityReceiver.getInstance());
        super.onDestroy();
    }

    public void hideSystemKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {//软键盘正打开，就隐藏它；如果软键盘是关着的，则忽略以下代码
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showSystemKeyBoard(final View view) {
        // 延迟100毫秒后弹出软键盘
        final Timer timer = new Timer();
        // The Timer runs the task once on its own thread after 100 ms, then cancels itself so that
        // thread ends.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) BaseActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
                timer.cancel();
            }
        }, 100);
    }

    /**
     * 用户状态有效
     */
    @Override
    public void doIfAccountStatusCorrect() {

    }

    /**
     * 获取用户信息异常
     */
    @Override
    public void doFailure() {

    }


    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }
}

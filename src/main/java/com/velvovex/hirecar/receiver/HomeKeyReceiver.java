/*
 * Turns the system's close-dialogs broadcast into a static flag on BaseActivity when the
 * broadcast's reason is the Home key.
 */
package com.velvovex.hirecar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvovex.hirecar.ui.BaseActivity;

/**
 * 监听Home键：按下Home键时系统发出关闭系统对话框的广播，reason为"homekey"。
 * 记下按过Home键，回到应用时BaseActivity.onStart据此刷新用户信息
 */
public class HomeKeyReceiver extends BroadcastReceiver {

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constants keeps a missing action or reason from throwing, and any
        // other reason leaves the flag unchanged.
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && SYSTEM_DIALOG_REASON_HOME_KEY.equals(intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY))) {
            BaseActivity.setPressHome(true);
        }
    }
}

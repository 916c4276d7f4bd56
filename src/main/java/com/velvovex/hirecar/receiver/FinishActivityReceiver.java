/*
 * One shared receiver closes activities when a finish broadcast arrives. Activities register the
 * single instance with getBroadcastReceiverIntentFilter, and senders build the broadcast with
 * getSendBroadcastReceiverIntent. onReceive then runs once per registration, each time with the
 * registering context, so every registered activity can finish itself.
 */
package com.velvovex.hirecar.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.velvovex.hirecar.ui.activity.Act_Main;

public class FinishActivityReceiver extends BroadcastReceiver {
    /**
     * 退出当前activity的广播的intentfilter
     */
    public final static String INTENT_FILTER = "com.lecarx.lecarx.receiver.finish_activity";

    /**
     * 该值标识MainActivity是否不需要被finish。如果该值为true，当前activity是MainActivity的时候
     * 这个broadcast接收器不会调用MainActivity的finish方法。
     */
    public final static String KEY_DONT_FINISH_MAINACTIVITY = "key_dont_finish_MainActivity";

    private static FinishActivityReceiver mFinishActivityReceiver = null;

    private FinishActivityReceiver() {

    }

    public static FinishActivityReceiver getInstance() {
        if (mFinishActivityReceiver == null) {
            mFinishActivityReceiver = new FinishActivityReceiver();
        }
        return mFinishActivityReceiver;
    }

    public static IntentFilter getBroadcastReceiverIntentFilter() {
        return new IntentFilter(FinishActivityReceiver.INTENT_FILTER);
    }

    public static Intent getSendBroadcastReceiverIntent(boolean dontFinishMainActivity) {
        final Intent intent = new Intent(INTENT_FILTER);
        intent.putExtra(KEY_DONT_FINISH_MAINACTIVITY, dontFinishMainActivity);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean dontfinishActivity = intent.getBooleanExtra(KEY_DONT_FINISH_MAINACTIVITY, false);
        // Finish unless the extra is true and this is Act_Main: with false every registered
        // activity closes, with true all but Act_Main close; a missing extra counts as false.
        if (!dontfinishActivity || !(context instanceof Act_Main)) {
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
    }
}

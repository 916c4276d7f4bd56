/*
 * Writes error-level entries under one fixed tag through a single, lazily created instance. Arrays
 * print element by element instead of as their type and hash.
 */
package com.velvovex.hirecar.utils;

import android.util.Log;

import java.util.Arrays;

/**
 * 日志输出（android.util.Log），通过gLog()取得
 */
public class Logger {

    private static final String TAG = "HireCar";

    private static Logger mLogger;

    private Logger() {
    }

    /**
     * Synchronized so two threads can't both see null and create two instances.
     */
    public static synchronized Logger gLog() {
        if (mLogger == null) {
            mLogger = new Logger();
        }
        return mLogger;
    }

    /**
     * 输出错误级别日志。数组（如异常的堆栈）逐项输出
     */
    public void e(Object msg) {
        Log.e(TAG, msg instanceof Object[] ? Arrays.toString((Object[]) msg) : String.valueOf(msg));
    }
}

/*
 * Wraps Android's Base64 with the DEFAULT flag, so output is broken into lines and ends with a
 * newline.
 */
package com.velvovex.hirecar.utils;

import android.util.Base64;

/**
 * Base64 编码
 */
public class Base64Coder {

    /**
     * Base64编码，每76个字符换一行（"\n"），末尾也有换行
     */
    public static String encodeLines(byte[] in) {
        return Base64.encodeToString(in, Base64.DEFAULT);
    }
}

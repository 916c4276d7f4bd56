/*
 * Hashes a string with MD5 in the given charset and returns the digest as 32 lowercase hex
 * characters, or null if anything throws.
 */
package com.velvovex.hirecar.utils;

import java.security.MessageDigest;

/**
 * MD5 摘要
 */
public class MD5Util {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * @param origin      原文
     * @param charsetname 原文的编码，为null或空时用平台默认编码
     * @return 32位小写十六进制的MD5值，出错时为null
     */
    public static String MD5Encode(String origin, String charsetname) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // An unknown charset name throws UnsupportedEncodingException, and a null origin
            // throws NullPointerException; both are caught below and end in null.
            byte[] bytes = (charsetname == null || "".equals(charsetname)) ? origin.getBytes() : origin.getBytes(charsetname);
            byte[] digest = md.digest(bytes);
            StringBuilder result = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // High nibble first, then low, each masked to 0..15 so negative bytes index
                // correctly: byte -1 (0xff) gives "ff", byte 10 gives "0a".
                result.append(HEX_DIGITS[(b >> 4) & 0x0f]).append(HEX_DIGITS[b & 0x0f]);
            }
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

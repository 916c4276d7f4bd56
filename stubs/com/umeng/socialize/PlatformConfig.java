// Stand-in for the Umeng share SDK's PlatformConfig, which no registry serves. The share stand-in talks to no
// platform, so the app keys are not used.
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}

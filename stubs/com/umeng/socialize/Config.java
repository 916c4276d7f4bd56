// Stand-in for the Umeng share SDK's Config, which no registry serves: its switch for the SDK's own toasts. The
// share stand-in shows no toast of its own either way.
package com.umeng.socialize;

public class Config {

    public static boolean IsToastTip = true;
}

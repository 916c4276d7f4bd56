/*
 * Leaves all WeChat callback handling to the superclass it inherits.
 */
package com.velvovex.hirecar.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}

/*
 * Subclasses the share library's Weibo callback activity unchanged, adding no behavior.
 */
package com.velvovex.hirecar;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {

}

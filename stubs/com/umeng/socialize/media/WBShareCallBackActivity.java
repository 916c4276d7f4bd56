// Stand-in for the Umeng share SDK's WBShareCallBackActivity, which no registry serves: the screen Sina Weibo calls
// back after a share. No Weibo client is installed here to call back, so it closes at once.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

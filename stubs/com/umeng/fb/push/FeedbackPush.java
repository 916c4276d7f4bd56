// Stand-in for the Umeng feedback SDK's FeedbackPush, which no registry serves: the push of the developer's answers
// to feedback. The feedback stand-in sends no answers, so there is nothing to set up.
package com.umeng.fb.push;

import android.content.Context;

public class FeedbackPush {

    private static final FeedbackPush INSTANCE = new FeedbackPush();

    public static FeedbackPush getInstance(Context context) {
        return INSTANCE;
    }

    public void init(boolean pushOnly) {
    }
}

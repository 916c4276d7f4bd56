// Stand-in for the support library's Toolbar (appcompat-v7), which no registry here serves: the framework's
// android.widget.Toolbar under the support class name, so layouts can inflate it by that name.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

// Stand-in for the support library's AppCompatActivity (appcompat-v7), which no registry here serves: it sits on
// support-v4 r7's FragmentActivity and adds setSupportActionBar, which hands the Toolbar to the framework's own
// Toolbar action bar, so the options menu shows in it. As with the real one, the activity's theme must have no
// window action bar.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}

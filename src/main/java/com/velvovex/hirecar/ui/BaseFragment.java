package com.velvovex.hirecar.ui;

import android.content.Context;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    /** The hosting activity: support-v4 r7's Fragment has no getContext() of its own. */
    public Context getContext() {
        return getActivity();
    }
}

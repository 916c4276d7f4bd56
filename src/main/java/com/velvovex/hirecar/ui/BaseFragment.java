package com.velvovex.hirecar.ui;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}

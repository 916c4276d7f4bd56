package com.velvovex.hirecar.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velvovex.hirecar.R;
import com.velvovex.hirecar.ui.BaseFragment;

/**
 * The start picture. Act_Splash moves on to Act_Main once the update check lets it.
 */
public class Fm_Splash extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fm_splash, container, false);
    }
}

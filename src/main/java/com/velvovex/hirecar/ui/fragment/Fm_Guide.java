/*
 * Builds the guide pages in code from two parallel arrays, hands them to CarInfoViewPagerAdapter,
 * and wires the finishing action to the last page only.
 */
package com.velvovex.hirecar.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvovex.hirecar.R;
import com.velvovex.hirecar.adapter.CarInfoViewPagerAdapter;
import com.velvovex.hirecar.ui.BaseFragment;
import com.velvovex.hirecar.ui.activity.Act_Main;
import com.velvovex.hirecar.utils.AccountManager;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run guide: pages swiped in a ViewPager. The button of the last page stores the version
 * code, so the guide does not show again for this version, and opens Act_Main, which Act_Splash
 * does not do while the guide shows.
 */
public class Fm_Guide extends BaseFragment {

    /**
     * Index i of PAGE_COLORS pairs with index i of PAGE_TEXTS. The loop runs over PAGE_TEXTS, so
     * PAGE_COLORS needs at least as many entries or it throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] PAGE_COLORS = {Color.parseColor("#2E9BEF"), Color.parseColor("#27C08D"),
            Color.parseColor("#F5A623")};
    private static final String[] PAGE_TEXTS = {"附近网点，随时找车", "手机开门，即租即走", "异地还车，按时计费"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fm_guide, container, false);
        List<View> pages = new ArrayList<View>();
        for (int i = 0; i < PAGE_TEXTS.length; i++) {
            // Each page is inflated without a parent because instantiateItem adds it to the pager
            // later; a page already attached here could not be added again.
            View page = inflater.inflate(R.layout.fm_guide_page, null);
            page.setBackgroundColor(PAGE_COLORS[i]);
            ((TextView) page.findViewById(R.id.tv_guide_text)).setText(PAGE_TEXTS[i]);
            pages.add(page);
        }
        // pages.size() - 1 picks the third page, given the three texts here; only that page's
        // button is made visible.
        View btn_start = pages.get(pages.size() - 1).findViewById(R.id.btn_guide_start);
        btn_start.setVisibility(View.VISIBLE);
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountManager.getInstance().storeVersionCode();
                startActivity(new Intent(getActivity(), Act_Main.class));
                // Finishing the host takes the guide off the back stack, so Back from Act_Main
                // does not return here.
                getActivity().finish();
            }
        });
        ((ViewPager) rootView.findViewById(R.id.vp_guide)).setAdapter(new CarInfoViewPagerAdapter(pages));
        return rootView;
    }
}

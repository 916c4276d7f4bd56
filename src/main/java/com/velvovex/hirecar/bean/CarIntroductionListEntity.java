/*
 * Holds a parsed list of car-type introductions, each shown as a row that opens its web page when
 * tapped. getIntroductions creates and keeps an empty list on first access when none was parsed,
 * so later additions persist. Each entry implements Act_PersonCenter.IPersonCenter with no icon,
 * no description and a row type that can be set.
 */
package com.velvovex.hirecar.bean;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velvovex.hirecar.LeCarShareApplication;
import com.velvovex.hirecar.network.BaseEntity;
import com.velvovex.hirecar.ui.activity.Act_PersonCenter;
import com.velvovex.hirecar.ui.activity.Act_Web;

import java.util.ArrayList;

public class CarIntroductionListEntity extends BaseEntity {

    private ArrayList<CarIntroductionEntity> introductions;

    public ArrayList<CarIntroductionEntity> getIntroductions() {
        if (null == introductions) {
            introductions = new ArrayList<>();
        }
        return introductions;
    }

    public static class CarIntroductionEntity extends BaseEntity implements Act_PersonCenter.IPersonCenter {

        private String name;
        private String url;
        /**
         * Stays 0 until setType changes it, and getType reports it as the row type.
         */
        private int type = 0;

        public void setType(int type) {
            this.type = type;
        }

        public String getCarTypeName() {
            return name;
        }

        public String getUrl() {
            // Turns a null url into an empty string, so the emptiness check in onClick and the
            // key_url extra never see null.
            return TextUtils.isEmpty(url) ? "" : url;
        }

        @Override
        public int getIcon() {
            return 0;
        }

        @Override
        public CharSequence getTitle() {
            return getCarTypeName();
        }

        @Override
        public CharSequence getDescription() {
            return null;
        }

        @Override
        public void onClick() {
            // Each click starts from the activity current at that click.
            Context mContext = LeCarShareApplication.getCurrentActivity();

            // An entry without a url starts nothing when clicked.
            if (!TextUtils.isEmpty(getUrl())) {
                Intent intent = new Intent(mContext, Act_Web.class);
                intent.putExtra("key_url", getUrl());
                mContext.startActivity(intent);
            }
        }

        @Override
        public int getType() {
            return type;
        }
    }
}

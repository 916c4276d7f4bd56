/*
 * Wraps a parsed coupon list. getCouponItemList creates and keeps an empty list when none was
 * parsed, so later additions persist.
 */
package com.velvovex.hirecar.bean;

import com.velvovex.hirecar.network.BaseEntity;

import java.util.ArrayList;

public class CouponListEntity extends BaseEntity {


    private ArrayList<CouponItem> coupons;

    public ArrayList<CouponItem> getCouponItemList() {
        if (null == coupons) {
            coupons = new ArrayList<>();
        }

        return coupons;
    }
}

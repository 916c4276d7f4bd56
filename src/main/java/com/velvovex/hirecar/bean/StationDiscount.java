/*
 * Describes a station's discount. isSiteDiscount is true for any discount value other than "1",
 * including null.
 */
package com.velvovex.hirecar.bean;

import com.velvovex.hirecar.network.BaseEntity;

/**
 *
 * 优惠信息
 *
 */
public class StationDiscount extends BaseEntity {

    private String kind;

    // 1=全场优惠
    private String discount;

    private String startTime;

    private String endTime;

    public boolean isSiteDiscount() {
        return !"1".equals(discount);
    }
}

/*
 * Holds one coupon from a list response and derives its display values. The valid code picks a
 * used or expired tag icon, and orderValid decides whether the coupon can be applied to an order
 * being created. The amount is parsed into a number or formatted as text, falling back to 0 or an
 * empty string when it cannot be parsed.
 */
package com.velvovex.hirecar.bean;

import android.text.TextUtils;

import com.velvovex.hirecar.R;
import com.velvovex.hirecar.utils.CommonConst;

import java.io.Serializable;

public class CouponItem implements Serializable {

    private String couponID;
    private String name;
    private String needHour; //小时
    /**
     * amount 1、优惠券面额，比如5.00 2、如果是折扣券，则折扣率为，比如 0.95，线下再转换成95折，这个字段纯数字，不加单位
     */
    private String amount;
    private String endTime; //结束时间
    private String valid; //状态 401 已使用 402 已过期
    private String orderValid; //可使用限制，只有在订单创建中返回coupons列表用此判断是否可用，只有501代表可用

    public boolean isRelativeToOrder() {
        // A non-empty orderValid marks a coupon that came from an order-creation list.
        return !TextUtils.isEmpty(orderValid);
    }

    public String getOrderValid() {
        return orderValid;
    }

    public boolean isValidForOrder() {
        return isValidForOrder(orderValid);
    }

    public static boolean isValidForOrder(String orderValid) {
        // Calling equals on the constant gives false rather than throwing when orderValid is null.
        return CommonConst.COUPON_ORDER_STATUS_AVAILABLE.equals(orderValid);
    }

    public int getCouponTagResource() {
        // 0 means no tag; only "401" and "402" map to drawables.
        int couponTag = 0;
        if (getValid() != null) {
            switch (getValid()) {
                case "401":
                    couponTag = R.drawable.ic_coupon_used;
                    break;
                case "402":
                    couponTag = R.drawable.ic_coupon_expire;
                    break;
            }
        }

        return couponTag;
    }

    public double getAmountDouble() {
        double result = 0;
        try {
            result = Double.parseDouble(amount);
        } catch (Exception e) {
        }

        return result;
    }

    public String getAmountString(int precision) {
        String amountStr = "";
        try {
            // precision sets the number of decimal places: amount "5" with precision 2 gives
            // "5.00元", and "0.95" with precision 0 gives "1元". An empty amount, a non-numeric
            // amount or a negative precision all end as an empty string.
            amountStr = TextUtils.isEmpty(amount) ? "" : String.format("%." + precision + "f", Double.parseDouble(amount)) + "元";
        } catch (Exception e) {
        }

        return amountStr;
    }

    public String getAmount() {
        return amount;
    }

    public String getValid() {
        return valid;
    }

    public String getNeedHourString() {
        // A needHour of "0", or none, hides the hour limit. Otherwise, e.g., "3" shows as "3小时".
        return needHour == null || "0".equals(needHour) ? "" : needHour.concat("小时");
    }

    public String getEndTime() {
        return endTime;
    }

    public String getCouponID() {
        return couponID;
    }

    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }
}

/*
 * Holds one priced charge line of a rental, keeping minutes, amount, unit and original price as
 * strings, and formats them for display. The amount is shown with two decimals and a yuan suffix,
 * and minutes go through the CommonUtils converters. Price text is built by joining name, price
 * and unit.
 */
package com.velvovex.hirecar.bean;

import android.text.TextUtils;

import com.velvovex.hirecar.utils.CommonUtils;

import java.io.Serializable;
import java.text.DecimalFormat;

public class ChargeRentalPriceItem implements Serializable {
    private String name;    //名字，有白天的价格、夜里的价格、冷却费、延迟费
    private String time; //分钟
    private String amount; //元
    private String price; // 价格
    private String originalPrice; // 原始价格
    private String startTime; // 收取此费用起始时间
    private String endTime; // 收取此费用结束时间
    private String unit; // 收取费用单位，如180元/天，中的元/天
    private String rentalPriceID;   // 计价方式

    public String getOriginalPrice() {
        return originalPrice;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getUnit() {
        return unit;
    }

    /**
     * 带“元”字的amount
     *
     * @return
     */
    public String getAmountString() {
        // The amount must be numeric or empty. A null or empty amount gives "0.00元" and "12.5"
        // gives "12.50元", while any other text makes Double.valueOf throw to the caller.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        return (TextUtils.isEmpty(amount) ? "0.00" : decimalFormat.format(Double.valueOf(amount))) + "元";
    }

    /**
     * 接口返回的中文格式时间
     *
     * @return
     */
    public String getCostTimeString() {
        String costString = "0分";
        // time holds whole minutes. A null or non-integer value, or any exception from the
        // converter, keeps the default "0分".
        try {
            costString = CommonUtils.converts2hmString(Integer.parseInt(time));
        } catch (Exception e) {
        }

        return costString;
    }

    /**
     * 转换为时分格式时间
     *
     * @return
     */
    public String getCostTime() {
        String costString = "00:00";
        // Parses time the same way as getCostTimeString and keeps "00:00" on any failure.
        try {
            costString = CommonUtils.converts2hm(Integer.parseInt(time));
        } catch (Exception e) {
        }

        return costString;
    }

    public boolean isNotCouponPrice() {
        // True when price and originalPrice parse to the same value.
        return CommonUtils.string2double(price) ==  CommonUtils.string2double(originalPrice);
    }

    public String getPriceDescriptionWithColon() {
        return getNameWithColon() + getUnitPrice() ;
    }

    public String getStartEndTime() {
        // Wraps both times in parentheses, e.g. "(08:00--20:00)".
        return "(" + startTime + "--" + endTime + ")";
    }

    /**
     * 获取整合过单位的价格如: 180 元/天
     *
     * @return
     */
    public String getUnitPrice() {
        // Plain concatenation: price "180" with unit "元/天" gives "180元/天".
        return price + unit ;
    }

    public String getOriginalPriceString() {
        return originalPrice + unit ;
    }

    public String getNameWithColon() {
        return name + ":";
    }

    public String getDescription() {
        return name + getUnitPrice();
    }
}

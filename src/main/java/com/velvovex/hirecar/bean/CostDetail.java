/*
 * Holds a cost total and its charge breakdown, reading rental price items by position: index 0 is
 * the day charge and index 1 the night charge. The accessors tolerate a missing charge or a short
 * list and return empty text, "0.00元", "0分" or true instead of failing.
 */
package com.velvovex.hirecar.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 费用明细
 */
public class CostDetail implements Serializable {

    private String cost;
    private ChargeInfo charge;

    public double getCost() {
        double cost1 = 0d;

        try {
            // A null or non-numeric cost string gives 0.
            cost1 = Double.parseDouble(cost);
        } catch (Exception e) {

        }
        return cost1;
    }

    public boolean isNotCouponPrice() {
        return charge == null ? true : charge.isNotCouponPrice();
    }

    public ArrayList<ChargeRentalPriceItem> getRentalPrice() {
        // Returns a new, unstored list when charge is absent. When a charge exists, the list it
        // returns is kept on ChargeInfo.
        return charge == null ? new ArrayList<ChargeRentalPriceItem>() : charge.getRentalPrice();
    }

    /**
     * 获取白天的描述文本信息
     *
     * @return
     */
    public String getDayDescription() {
        return getRentalPrice().size() >= 1 ? getRentalPrice().get(0).getDescription() : "";
    }

    /**
     * 获取晚上的描述文本信息
     *
     * @return
     */
    public String getNightDescription() {
        return getRentalPrice().size() >= 2 ? getRentalPrice().get(1).getDescription() : "";
    }

    /**
     * 当index = 0时，获取的是白天收取的费用
     * 当index = 1时，获取的是晚上收取的费用
     *
     * @param index
     * @return
     */
    public String getCostPrice(int index) {
        // index must not be negative. An index past the end of the list gives "0.00元"; for
        // example, with a single item, getCostPrice(1) returns "0.00元".
        return getRentalPrice().size() > index ? getRentalPrice().get(index).getAmountString() : "0.00元";
    }

    /**
     * 当index = 0时，获取的是白天收取费用的时间
     * 当index = 1时，获取的是晚上收取费用的时间
     *
     * @param index
     * @return
     */
    public String getCostTimeString(int index) {
        return getRentalPrice().size() > index ? getRentalPrice().get(index).getCostTimeString() : "0分";
    }

    /**
     * 当index = 0时，获取的是白天收取费用的名字
     * 当index = 1时，获取的是晚上收取费用的名字
     *
     * @param index
     * @return
     */
    public String getCostName(int index) {
        return getRentalPrice().size() > index ? getRentalPrice().get(index).getName() : "";
    }

    public class ChargeInfo implements Serializable {
        private String cost;

        private ArrayList<ChargeRentalPriceItem> rentalPrice;

        public ArrayList<ChargeRentalPriceItem> getRentalPrice() {
            if (rentalPrice == null) {
                rentalPrice = new ArrayList<>();
            }

            return rentalPrice;
        }

        public boolean isNotCouponPrice() {
            // Checks only the first two items. No items means true, one item is judged alone, and
            // two or more require both the first and the second to have price equal to original
            // price; later items are ignored.
            int size = getRentalPrice().size();
            if (size <= 0) {
                return true;
            } else if (size <= 1) {
                // getRentalPrice above has already replaced a null list, so rentalPrice is
                // non-null here.
                return rentalPrice.get(0).isNotCouponPrice();
            } else {
                return rentalPrice.get(0).isNotCouponPrice() && rentalPrice.get(1).isNotCouponPrice();
            }
        }
    }
}

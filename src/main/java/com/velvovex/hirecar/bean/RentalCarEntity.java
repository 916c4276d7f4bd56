/*
 * Wraps one rentable car as parsed from the server. The nested Car holds model details,
 * rentalStation the pickup point, and rentalPrice a list of price items read by position, with
 * index 0 as the daytime period and index 1 as the night period. Car fields are reached only
 * through null-guarded getters that return an empty string when no car is present. Most price
 * getters catch any exception, so an absent list or missing entry also yields an empty string.
 */
package com.velvovex.hirecar.bean;

import android.content.Context;
import android.text.TextUtils;

import com.velvovex.hirecar.R;
import com.velvovex.hirecar.network.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 租赁车辆信息（包括车的详情，租赁点，租金，以及是否在线等）
 */
public class RentalCarEntity extends BaseEntity {

    // 车ID
    private String rentalCarID;

    // 在线状态
    private String online;

    // 车类型
    private Car car;

    // 车牌
    private String license;

    // 车牌照
    private String licenseImage;

    // 车引擎号
    private String engineNumber;

    // 车架号
    private String chassisNumber;
    private String mileage;
    private String image;

    public String getEngineNo() {
        return engineNumber;
    }

    public String getLicenseImage() {
        // Null and empty both come back as an empty string, so callers can use the result without
        // a null check.
        return TextUtils.isEmpty(licenseImage) ? "" : licenseImage;
    }

    public boolean isOnline() {
        // Only the exact string "1" counts as online. Null, "0" or any other value reads as
        // offline, and RentalCarListEntity.initData drops such cars.
        return "1".equals(online);
    }

    private String rentalPriceText;
    private String discountText;

    // 租赁点
    private StationEntity rentalStation;

    // 租金
    private ArrayList<ChargeRentalPriceItem> rentalPrice;

    private String back;

    private Position position;

    public StationEntity getRentalStation() {
        return rentalStation;
    }

    /**
     * Kept private so callers go through the wrappers below, each of which returns an empty string
     * when no car was parsed.
     */
    private Car getCar() {
        return car;
    }

    public String getCarName() {
        return getCar() != null ? getCar().getName() : "";
    }

    public String getCarSeat() {
        return getCar() != null ? getCar().getSeat() : "";
    }

    public String getCarBodyType() {
        return getCar() != null ? getCar().getBodyType() : "";
    }

    public String getCarLicense() {
        return license;
    }

    public String getRentalCarID() {
        return rentalCarID;
    }

    public String getMileageString(Context context) {
        // With mileage "35", the car_mileage format resource receives "35" as its argument. An
        // empty or null mileage skips the lookup and returns an empty string.
        return TextUtils.isEmpty(mileage) ? "" : context.getString(R.string.car_mileage, mileage);
    }

    public String getCarImage() {
        return image;
    }

    private Position getPosition() {
        return position;
    }

    public class Position implements Serializable {
        private String latitude;
        private String longitude;
    }

    /**
     * Serializable so it can travel with the entity. getSeat appends the seat unit, so seat "5"
     * becomes "5座".
     */
    public class Car implements Serializable {

        private String carID;

        private String name;

        private String bodyType;

        private String seat;

        public String getBodyType() {
            return bodyType;
        }

        public String getSeat() {
            return seat + "座";
        }

        // 保险
        private String insuranceAmount;

        private String insuranceText;

        private String carDiscount;

        private String keyPositionImgUrl;

        private String useCarIntroduceUrl;

        public String getName() {
            return name;
        }
    }

    public List<ChargeRentalPriceItem> getRentalPrice() {
        return rentalPrice;
    }

    /**
     * @return 白天价格的单位
     */
    public String getUnit() {
        // The empty default survives when the list is null or empty, because get(0) throws and the
        // catch leaves str unchanged. The same pattern repeats in the positional price getters
        // below.
        String str = "";
        try {
            str = getRentalPrice().get(0).getUnit();
        } catch (Exception e) {
        }
        return str;
    }

    public String getOrignalDayPriceString() {
        String str = "";
        try {
            str = getRentalPrice().get(0).getOriginalPriceString();
        } catch (Exception e) {
        }
        return str;
    }

    public String getOrignalNightPriceString() {
        String str = "";
        try {
            // Index 1 is the night item, so a list with only a daytime entry makes this and the
            // other night getters return an empty string.
            str = getRentalPrice().get(1).getOriginalPriceString();
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * @return 白天的时间描述
     */
    public String getDayTimeName() {
        String str = "";
        try {
            str = getRentalPrice().get(0).getName();
        } catch (Exception e) {
        }
        return str;
    }

    public String getNightTimeName() {
        String str = "";
        try {
            str = getRentalPrice().get(1).getName();
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * @return 不带单位的白天的价格
     */
    public String getDayRentalPriceWithoutUnit() {
        String str = "";
        try {
            str = getRentalPrice().get(0).getPrice();
        } catch (Exception e) {
        }
        return str;
    }

    public String getNightRentalPriceWithoutUnit() {
        String str = "";
        try {
            str = getRentalPrice().get(1).getPrice();
        } catch (Exception e) {
        }
        return str;
    }

    public String getDayRentalPriceWithoutTime() {
        String str = "";
        try {
            // String concatenation adds the yuan suffix, so an original price of 120 gives "120元".
            str = getRentalPrice().get(0).getOriginalPrice() + "元";
        } catch (Exception e) {
        }
        return str;
    }

    public String getNightRentalPriceWithoutTime() {
        String str = "";
        try {
            str = getRentalPrice().get(1).getOriginalPrice() + "元";
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * @return 带冒号的白天价格描述
     */
    public String getDayRentalPrice() {
        String str = "";
        try {
            str = getRentalPrice().get(0).getPriceDescriptionWithColon();
        } catch (Exception e) {
        }
        return str;
    }

    public String getNightRentalPrice() {
        String str = "";
        try {
            str = getRentalPrice().get(1).getPriceDescriptionWithColon();
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * @return 白天和夜间的价格是否都没有优惠券优惠
     */
    public boolean isNotCouponPrice() {
        // Requires a list with at least two items, because there is no try block: a null list or a
        // single item raises an exception to the caller. Returns true only when both the day item
        // and the night item report no coupon price.
        return getRentalPrice().get(0).isNotCouponPrice() && getRentalPrice().get(1).isNotCouponPrice();
    }

    /**
     * @return 白天的描述信息
     */
    public String getDayDescription() {
        String str = "";
        try {
            str = getRentalPrice().get(0).getDescription();
        } catch (Exception e) {
        }
        return str;
    }

    public String getNightDescription() {
        String str = "";
        try {
            str = getRentalPrice().get(1).getDescription();
        } catch (Exception e) {
        }
        return str;
    }

    public String getKeyLocationImgUrl() {
        // Reads the inner Car's private field directly, which the enclosing class is allowed to
        // do. Returns an empty string when no car is present.
        return getCar() != null ? getCar().keyPositionImgUrl : "";
    }

    public String getUseCarIntroduceUrl() {
        return getCar() != null ? getCar().useCarIntroduceUrl : "";
    }

}

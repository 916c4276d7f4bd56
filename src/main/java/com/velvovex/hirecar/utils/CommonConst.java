/*
 * Central table of fixed values shared across the app: status codes kept as numeric strings,
 * display units, intent and bundle keys, and small numeric limits. Status codes are compared with
 * equals against values read elsewhere, as DialogToastUtils does with the IDENTITY_ values, so
 * each must stay a String with its exact digits. All are compile-time constants and are inlined
 * into the classes that use them.
 */
package com.velvovex.hirecar.utils;

/**
 *
 * 常量类
 *
 */
public class CommonConst {
    /**
     * Appended to "tel:" to form the URI that CommonUtils.callCustomerServicePhone dials.
     */
    public static final String KEFU_NO = "4000000000"; //客服电话
    /**
     * Separator between hours and minutes in CommonUtils.converts2hm, e.g. "01:05".
     */
    public static final String COLON = ":";
    public static final String NICKNAME = "nickname"; //账户昵称
    public static final String MSG_UNREAD = "1000"; //未读
    public static final String MSG_READ = "1001"; //已读
    /**
     * createAuthDialog gives 200, 202 and 203 their own messages and treats any other value,
     * including 201, as still under review.
     */
    public static final String IDENTITY_UNCONFIRM = "200"; // 未认证
    public static final String IDENTITY_CONFIRMING = "201"; // 待认证
    public static final String IDENTITY_CONFIRM_FAILED = "202"; // 认证失败
    public static final String IDENTITY_CONFIRM_EXPIRE = "203"; // 认证过期
    /**
     * checkRentCondition needs the user's auth status to equal this value exactly before it looks
     * at unpaid orders or violations.
     */
    public static final String IDENTITY_CONFIRM_SUCCESS = "299"; // 认证成功
    public static final String UNIT_SECOND = "秒";
    public static final String UNIT_HOUR = "小时";
    public static final String UNIT_MINUTE = "分";
    public static final String UNIT_KILOMETER = "km";
    public static final String UNIT_KILOMETER_ZH = "公里";
    public static final String UNIT_METER_ZH = "米";
    public static final String UNIT_YUAN = "元";
    public static final String CAR_STATUS_UNRENT = "300"; //车状态-未出租
    public static final String CAR_STATUS_RENTED = "301"; //车状态-已出租
    public static final String CAR_RETURN_ORGIN_PLACE = "600"; //还车到本地
    public static final String CAR_RETURN_DIFF_PLACE = "601"; //还车到异地
    public static final String GENDER_KEEP_SERCRET = "900";
    public static final String GENDER_MALE = "901";
    public static final String GENDER_FEMALE = "902";
    public static final int PROFILE_AGE = 1;
    public static final int PROFILE_OCCUPATION = 2;
    public static final int PROFILE_TRADE = 3;
    public static final int PROFILE_GENDER = 4;
    public static final String ISNOT_SALESITE = "1";
    /**
     * Passed as the format argument of both cancel-limit dialog messages in DialogToastUtils.
     */
    public static final int MAX_FREE_CANCEL_ORDER = 2;
    /**
     * Built from MAX_FREE_CANCEL_ORDER at compile time, so with the limit at 2 this is "2次";
     * changing the limit updates both together.
     */
    public static final String ORDER_CANCEL_COUNT = MAX_FREE_CANCEL_ORDER + "次";
    public static final String DEFAULT_NICKNAME = "小易达人";
    public final static String DEFAULT_CITY = "北京";
    public final static String WX_APP_ID = "0";

    public static final int SEARCHTYPE_MAIN = 0;
    public static final int SEARCHTYPE_RETURN = 1;
    public static final int SEARCHTYPE_RECOMMAND = 2;

    //车辆租赁状态
    public static final String ORDER_STATUS_FINISHI_PAY = "199"; //已完成已支付
    /**
     * Order statuses are plain strings like the other codes, so callers compare them with equals,
     * not by numeric order.
     */
    public static final String ORDER_STATUS_CANCEL = "100"; //已取消
    public static final String ORDER_STATUS_NOT_GETCAR = "101"; //未开始取车
    public static final String ORDER_STATUS_NOT_RETURNCAR = "102"; //未开始还车
    public static final String ORDER_STATUS_NOT_PAYED = "103"; //未支付
    public static final String COUPON_STATUS_AVAILABLE = "400"; //优惠卡状态-可用
    public static final String COUPON_STATUS_USED = "401"; //优惠卡状态-已用
    public static final String COUPON_STATUS_OVERDUE = "402"; //优惠卡状态-过期
    public static final String COUPON_ORDER_STATUS_UNAVAILABLE = "500"; //优惠卡使用状态-不可用
    public static final String COUPON_ORDER_STATUS_AVAILABLE = "501"; //优惠卡使用状态-可用
    public static final String INDEX = "index";
    public static final String FROM = "from";
    /**
     * Key under which an order id travels, both as an Intent extra for Act_MyTourDetail and as a
     * Bundle entry when a new order opens its detail page.
     */
    public static final String ORDER_ID = "order_id";
    public static final String ORDER_DETAIL = "order_detail";

    public static final String INVOICE_STATUS_NOT_INVOICE = "1100"; //还没申请发票
    public static final String INVOICE_STATUS_SUCCESS = "1101"; //申请发票成功
    public static final String INVOICE_STATUS_NOT_DELIVERY = "1200"; //发票还未邮寄（待处理）
    public static final String INVOICE_STATUS_DELIVERY_SUCCESS = "1201"; //发票已邮寄（已处理）

    public static final String RECHARGE_STATUS_NOT_PAY = "1500"; //充值状态-未支付
    public static final String RECHARGE_STATUS_SUCCESS = "1599"; //充值状态-支付成功
    public static final double MIN_INVOICE_AMOUNT = 500.0; //申请发票最小金额

    public static final int SDK_PAY_FLAG = 1;
    public static final int SDK_CHECK_FLAG = 2;

    public static final int FINISH_ACT = 11100;

    public static final int MAP_TYPE_MAIN = 0;
    public static final int MAP_TYPE_RETURN = 1;

    public static final int FEEDBACK_MAX_COUNT = 140;

    public static final String QQ_APPID = "0";
    public static final String QQ_APPKEY = "0";
    public static final String WEIBO_APPID = "0";
    public static final String WEIBO_APPSECRET = "0";
    public static final String WEIXIN_APPID = "0";
    public static final String WEIXIN_APPSECRET = "0";
    public static final String UNIT_TIAO = "条";
    public static final String UNIT_ZHANG = "张";
    public static final String UNIT_SEAT = "座";
    public static final String UNIT_ILLEGAL_COUNT = "分";

}

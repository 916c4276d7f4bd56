/*
 * Defines the integer error codes a server response can carry, grouped by domain into blocks of
 * negative numbers: addresses from -10001, stations from -20001, rental cars from -30001, members
 * from -40001, orders from -50001, traffic violations from -60001, coupons from -70001, votes from
 * -80001, car operations from -90001 and settlement from -170001. ErrorCodeControl.doByErrorCode
 * switches on these values to choose the dialog, toast or navigation that follows a failed
 * response.
 */
package com.velvovex.hirecar.control;

/**
 * 错误码常量类
 */
public class ErrorCodeConstant {
    //----------------------------------------地址错误码-10001~-19999----------------------------------------
    public static final int ERROR_CODE_NO_AREA = -10001; //地址不属于所选城市
    //----------------------------------------网点错误码-20001~-29999----------------------------------------
    public static final int ERROR_CODE_NO_STATION = -20001; //没有网点
    /**
     * Both station codes are listed in doByErrorCode but trigger nothing there, so the caller
     * handles them.
     */
    public static final int ERROR_CODE_NO_PARKING_SPACE = -20002; //没有车位
    //----------------------------------------出租车辆错误码-30001~-39999----------------------------------------
    public static final int ERROR_CODE_NO_RENTAL_CAR = -30001; //没有车辆
    /**
     * Handled the same way as -30003: a dialog whose only button finishes the current screen
     * unless that screen is Act_Main.
     */
    public static final int ERROR_CODE_NO_RENTAL_TYPE = -30002; //没有租车方式
    public static final int ERROR_CODE_CAR_RENTAL_TYPE = -30003; //该车型已被***（自驾或代驾）预定租用，请选择其他时段取车
    public static final int ERROR_CODE_DISTANCE_MUCH = -30004; //您提供的停车位距离门店较远，请租用……
    //----------------------------------------会员错误码-40001~-49999----------------------------------------
    public static final int ERROR_CODE_NO_MEMBER = -40001; //会员不存在
    public static final int ERROR_CODE_MEMBER_REGISTERED = -40002; //会员已注册
    public static final int ERROR_CODE_VERIFY_CODE_WRONG = -40003; //验证码无效或已过期
    public static final int ERROR_CODE_VERIFY_NOT_MATCH_MOBILE = -40004; //手机号与接收验证码手机号不匹配
    /**
     * Like -40001, this shows the login-failure text on the login screen and the server message
     * elsewhere, but it does not log out.
     */
    public static final int ERROR_CODE_PASSWORD_WRONG = -40005; //密码错误
    public static final int ERROR_CODE_INVALID_CODE = -40006; //无效授权码
    public static final int ERROR_CODE_CAR_LOGOUT = -40007; //该账户已被管理员登出
    public static final int ERROR_CODE_BLACK_LIST = -40008; //您已被加入黑名单！
    /**
     * -40009, -40011 and -40012 each become an identity dialog from
     * ErrorCodeControl.getAuthDialog, while -40010 only shows a toast.
     */
    public static final int ERROR_CODE_NO_AUTH = -40009; // 您尚未通过身份认证
    public static final int ERROR_CODE_WAIT_AUTH = -40010; // 您的身份信息正在等待审核
    public static final int ERROR_CODE_AUTH_FAIL = -40011; // 您的身份信息审核失败，请重新提交审核
    public static final int ERROR_CODE_AUTH_EXPIRE = -40012; // 您的身份信息已过期，请重新提交审核
    public static final int ERROR_CODE_VERIFY_MOBILE_WRONG = -40013; // 今日该手机单日发送验证码次数已超过上限！
    //----------------------------------------订单相关错误码-50001~-59999-------------------------------------
    public static final int ERROR_CODE_NO_ORDER = -50001; //订单不存在
    /**
     * Shares its handling with -50007; for -50007 the dialog buttons use the pay labels instead of
     * the complete labels.
     */
    public static final int ERROR_CODE_ORDER_NOT_PAYED = -50002; //该订单未结算
    public static final int ERROR_CODE_ORDER_END = -50003; //该订单已终止
    public static final int ERROR_CODE_ORDER_PAYED = -50004; //该订单已支付
    public static final int ERROR_CODE_ORDER_END_NO_PAY = -50007; //该订单已终止，请到未结算订单中支付
    /**
     * Like -50013, this opens the order detail screen with key_no_pay set and closes the calling
     * activity.
     */
    public static final int ERROR_CODE_ORDER_CANCEL_MORE_TIMES = -50008; // 操作处理次数超过预设值，已终止订单
    public static final int ERROR_CODE_OTHER_ID_ORDER_NO_PAY = -50012; // 您正在使用其他账号的车辆，该账号尚有订单未结算，请先结算
    public static final int ERROR_CODE_ORDER_CANCEL_OVERTIME = -50013; // 长时间未操作，系统将取消该次订单。
    //----------------------------------------违章相关错误码-60001~-69999-------------------------------------
    public static final int ERROR_CODE_NO_ILLEGAL_RECORD = -60001; //暂无违章
    /**
     * Its dialog offers a button that opens the violation list through Act_Main.
     */
    public static final int ERROR_CODE_ILLEGAL_RECORD = -60002; //有违章记录未处理
    //----------------------------------------优惠券错误码-70001~-79999-------------------------------------
    public static final int ERROR_CODE_NO_COUPON = -70001; //没有优惠券
    public static final int ERROR_CODE_INVALID_EXCHANGE_CODE = -70002; //无效的兑换码
    public static final int ERROR_CODE_HAS_EXCHANGE = -70003; //已兑换过该优惠券
    public static final int ERROR_CODE_HAS_EXPIRED = -70004; //该优惠券已过期
    //----------------------------------------投票相关错误码-80001~-89999----------------------------------------
    public static final int ERROR_CODE_NO_VOTE = -80001; //没有该投票
    public static final int ERROR_CODE_NO_VOTE_OPTION = -80002; //请选择投票项
    //----------------------------------------车辆操作错误码-90001~-99999----------------------------------------
    public static final int ERROR_CODE_OPEN_DOOR_FAIL = -90001; //开门失败
    public static final int ERROR_CODE_CLOSE_DOOR_FAIL = -90002; //关门失败
    public static final int ERROR_CODE_FIND_CAR_FAIL = -90003; //寻车失败
    public static final int ERROR_CODE_NO_PERMISSION = -90004; // 无操作权限
    //----------------------------------------结算操作错误码-170001~-179999----------------------------------------
    public static final int ERROR_CODE_HAVING_PAYMENT = -170001; //结算失败，该订单已有其他支付信息
}

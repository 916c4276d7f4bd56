/*
 * Holds the fixed addresses the app talks to: REST endpoints, each built by appending a path to
 * HOST, and web pages, each built by appending a path to WAP_HOST. Every value is a static final
 * string fixed at class load, so callers read them through the class and nothing here changes at
 * run time. Each private path constant is joined to its base once to form the public address
 * beside it.
 */
package com.velvovex.hirecar.network;

public class URLConstant {

    /**
     * 版本号
     */
    private static final String API_VERSION = "";

    /**
     * 服务器地址
     */
    private static final String SERVER = "https://service.carhire.example";

    /**
     * Base for every API address below, since each is HOST followed by its path, so editing SERVER
     * or API_VERSION moves all of them at once. These are compile-time constants, so classes that
     * read them must be recompiled to see a change.
     */
    public static final String HOST = SERVER + API_VERSION;

    /**
     * Base for the web pages shown in the app, such as the agreements, about and pricing pages; it
     * is separate from HOST, so changing the API server leaves these pages where they are.
     */
    public static final String WAP_HOST = "https://web.carhire.example";
    //用户协议
    private static final String USER_PROTOCOL = "/wap/protocol";
    /**
     * Each page address is WAP_HOST joined to its private path, so the user agreement is WAP_HOST
     * followed by /wap/protocol.
     */
    public static final String SERVER_USER_PROTOCOL = WAP_HOST + USER_PROTOCOL;

    //充值协议
    private static final String RECHARGE_PROTOCOL = "/wap/activity/rechargeProtocol";
    public static final String SERVER_RECHARGE_PROTOCOL = WAP_HOST + RECHARGE_PROTOCOL;

    //关于我们
    private static final String ABOUT_ME = "/wap/apiAbout";
    public static final String SERVER_ABOUT_ME = WAP_HOST + ABOUT_ME;

    //价格介绍
    private static final String PRICE_INFO = "/mobile/document/charge";
    public static final String SERVER_PRICE_INFO = WAP_HOST + PRICE_INFO;


    //远程救援介绍
    private static final String REMOTE_HELP = "/wap/activity/appReturnCar";
    public static final String SERVER_REMOTE_HELP = WAP_HOST + REMOTE_HELP;

    //下载app页面
    private static final String DOWN_APP = "/wap/app/down";
    /**
     * Named for sharing, but built the same way as the other page addresses: WAP_HOST followed by
     * the download page path.
     */
    public static final String SHARE_APP_WEBURL = WAP_HOST + DOWN_APP;

    /**
     * A separate literal, not derived from SERVER, so it keeps its value if SERVER is edited.
     */
    public static final String SERVER_IMAGE = "https://service.carhire.example";


    /**
     * Also a standalone literal; it does not follow SERVER or HOST when those are edited.
     */
    public static final String FORMAL_URL_FLAG = "https://service.carhire.example";
    /**
     * 获取短信验证码
     * 发送短信--手机号验证
     */
    public final static String ACCOUNT_GET_CODE = HOST + "/account/login/code";

    /**
     * 短信验证登录
     * 手机号验证成功登录
     */
    public final static String ACCOUNT_VERIFY_LOGIN = HOST + "/account/verify/login";

    /**
     * 获取账户绑定信息
     * 读取账户信息
     */
    public final static String ACCOUNT_INFO = HOST + "/account/info";

    /**
     * 从服务器获取个人实名信息
     * 获取用户绑定信息
     */
    public final static String ACCOUNT_USER = HOST + "/account/user";

    /**
     * 退出登录
     */
    public final static String ACCOUNT_LOGOUT = HOST + "/account/logout";

    /**
     * 获取站列表
     */
    public static final String STATION_LIST = HOST + "/station/list";

    /**
     * 获取位置对应图片
     */
    public static final String STATION_LAT_LNG_IMG = HOST + "/station/getLatlngImage";

    /**
     * 推荐站点
     */
    public static final String RECOMMAND_BUILD_STATION = HOST + "/station/recommend";

    /**
     * 获取站点车俩
     */
    public final static String RENTALCAR_GET_CARS = HOST + "/stationCars/get";

    /**
     * 预约车辆
     */
    public final static String RENTALCAR_ORDER = HOST + "/rentalCar/order";

    /**
     * 地图中-更换还车点
     */
    public final static String MAP_CHANGE_RETURNSTATION = HOST + "/order/changeReturnStation";

    /**
     * 获取所有车信息
     * 用于主页面显示车辆相关信息
     */
    public static final String CAR_INTRODUCTION_LIST = HOST + "/car/introduction/list";

    /**
     * 激活用车请求
     * 用户锁车
     */
    public static final String ORDER_LOCK = HOST + "/order/lock";

    /**
     * 取消订单
     */
    public static final String ORDER_CANCEL = HOST + "/order/cancel_15";

    /**
     * 获取订单列表
     */
    public static final String ORDER_LIST = HOST + "/order/list";

    /**
     * 获取订单信息
     */
    public static final String ORDER_FIND = HOST + "/order/find";

    /**
     * 根据订单状态返回不同数据
     */
    public static final String ORDER_GET_RENTAL_ORDER = HOST + "/order/getRentOrder";

    /**
     * 结束用车请求
     * 用户还车
     */
    public final static String ORDER_END_ORDER = HOST + "/order/endRentalOrder";

    /**
     * 订单最终金额
     * 返回订单结算金额
     */
    public final static String ORDER_SETTLE_RENT_ORDER = HOST + "/order/settleRentOrder";

    /**
     * 支付用车费用
     * 对订单进行支付
     */
    public final static String ORDER_RENT_ORDER_PAY = HOST + "/order/rentOrderPay";

    /**
     * 交易记录列表
     * 该接口管理订单交易记录
     */
    public final static String PAYMENT_LIST = HOST + "/payment/list";

    /**
     * 交易细则
     * 查看订单交易细则详情
     */
    public final static String PAYMENT_DETAIL = HOST + "/payment/details";

    /**
     * 微信订单
     * 该接口获取微信充值数据
     */
    public final static String PAYMENT_WECHAT = HOST + "/payment/wechat/order";

    /**
     * 支付宝订单
     * 服务器获取支付宝订单
     */
    public final static String PAYMENT_ALI = HOST + "/payment/alipay/order";

    /**
     * 新版充值
     */
    public final static String RECHARGE_WECHAT = HOST + "/recharge/wechat2/order";
    /**
     * Alipay counterpart of RECHARGE_WECHAT above; both sit under the /recharge prefix of HOST and
     * differ only in the payment path segment.
     */
    public final static String RECHARGE_ALI = HOST + "/recharge/alipay2/order";


    /**
     * Recharge order address with no payment channel in its path, unlike the two above it.
     */
    public final static String RECHARGE_ORDER_NEW = HOST + "/recharge/new/order";

    /**
     * Uses the same /recharge prefix as the recharge order addresses; RECHARGE_INFO further down
     * is a different path, /recharge/activity/list.
     */
    public final static String RECHARGE_CHECK = HOST + "/recharge/info";



    //充值金额列表
    public final static String RECHARGE_INFO = HOST + "/recharge/activity/list";

    /**
     * 获取发票信息
     * 读取发票信息
     */
    public final static String INVOICE_LIST = HOST + "/invoice/list";

    /**
     * 获取可开发票金额
     * 获取可开发票金额
     */
    public final static String INVOICE_QUOTA = HOST + "/invoice/quota";

    /**
     * 申请发票
     * 发票申请
     */
    public final static String INVOICE_ADD = HOST + "/invoice/add";

    /**
     * 获取消息
     */
    public final static String ORDER_MESSAGE_OPTION = HOST + "/message/options";

    /**
     * 获取消息列表
     */
    public final static String MSG_LIST = HOST + "/message/list";

    /**
     * 获取广告
     */
    public final static String LESHARE_AD = HOST + "/message/ad";



    /**
     * 申请检查更新
     */
    public static final String CHECK_UPDATE = HOST + "/upgrade/check";

    //分享app
    public static final String SHARE_APP = HOST + "/coupon/appShare";

    //分享免费订单使用优惠券
    public static final String SHARE_ORDER_COUPON = HOST + "/coupon/orderShare";


    /**
     * 市场活动
     */
    //优惠券数量
    public static final String COUPON_LIST = HOST + "/coupon/list";
    //优惠券领取
    public static final String COUPON_DRAW = HOST + "/coupon/draw";
    //不可用优惠券列表
    public static final String COUPON_UNUSABLE_LIST = HOST + "/coupon/unusable/list";
    //可用优惠券列表
    public static final String COUPON_USABLE_LIST = HOST + "/coupon/usable/list";
    //活动列表
    public static final String ACTIVITIES_LIST = HOST + "/activity/list";


    // 取消取车提醒
    public final static String REMIND_CANCEL = HOST + "/remind/rentalStation/cancel";
    // 添加取车提醒
    public final static String REMIND_ADD = HOST + "/remind/rentalStation/add";

    // 取车提醒列表
    public final static String REMIND_LIST = HOST + "/remind/rentalStation/list";

    /**
     * 查询罚单
     */
    public static final String WEIZHANG_LIST = HOST + "/illegalRecord/list";

    /**
     * 查询罚单详情
     */
    public static final String WEIZHANG_DETAIL = HOST + "/illegalRecord/show";

    /**
     * 支付免费订单积分
     */
    public final static String PAY_FREE_ORDER = HOST + "/pay/free/order";

    /**
     * 支付免费订单微信/支付宝支付
     */
    public final static String PAY_ORDER_WECHAT = HOST + "/pay/wechat/order";
    /**
     * Alipay counterpart of PAY_ORDER_WECHAT; the /pay addresses are separate from the /payment
     * and /recharge ones above, although all three groups have Alipay and WeChat variants.
     */
    public final static String PAY_ORDER_ALI = HOST + "/pay/alipay/order";

}

/*
 * Covers the end of a rental under Robolectric: returning the car, the bill with coupon and
 * wallet, payment by wallet, Alipay and WeChat, cost detail, the paged trip and message lists, and
 * sharing. Orders are prepared with backend requests layered one on another. book reserves car
 * 2002, startTrip sends the lock request, endedTrip ends the trip after an optional charge, and
 * paidTrip settles and pays it at no remaining cost. Screens are built from intents carrying
 * order_id, plus KEY_NO_PAY for an unpaid bill, and their text is compared with order(), which
 * reads the order back from the server. Channel payments are confirmed by posting the channel's
 * notice straight to the backend's notify address.
 */
package com.velvovex.hirecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.BaseResp;
import com.velvovex.hirecar.adapter.CostDetailAdapter;
import com.velvovex.hirecar.bean.CouponItem;
import com.velvovex.hirecar.bean.CouponListEntity;
import com.velvovex.hirecar.bean.OrderEntity;
import com.velvovex.hirecar.bean.OrderItemEntity;
import com.velvovex.hirecar.bean.PayEntity;
import com.velvovex.hirecar.bean.RechargeEntity;
import com.velvovex.hirecar.network.BaseEntity;
import com.velvovex.hirecar.network.URLConstant;
import com.velvovex.hirecar.ui.activity.Act_CostDetail;
import com.velvovex.hirecar.ui.activity.Act_MsgCenter;
import com.velvovex.hirecar.ui.activity.Act_MyTourDetail;
import com.velvovex.hirecar.ui.activity.Act_MyTourList;
import com.velvovex.hirecar.ui.activity.Act_ReturnCar;
import com.velvovex.hirecar.ui.activity.Act_TourDetail;
import com.velvovex.hirecar.utils.AccountManager;
import com.velvovex.hirecar.view.SwipeRefreshListView;
import com.velvovex.hirecar.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Renting, second half: return the car, settle and pay, cost detail, trip list, share after a paid trip. */
public class SettleJobsTest extends JobTestBase {
    private static final String PHONE = "13800000031";

    /**
     * Starts a trip, opens its detail and waits for the return button, then goes through
     * Act_ReturnCar. It checks that the trip screen finishes on the relayed result, the order
     * reaches 103, and the bill opens unpaid with the order's cost string.
     */
    @Test
    public void returnCarEndsTheOrderAndOpensItsBill() {
        login(PHONE, true);
        String orderId = startTrip();
        Act_TourDetail tour = Robolectric.buildActivity(Act_TourDetail.class, new Intent().putExtra("order_id", orderId)).setup().get();
        View returnButton = tour.findViewById(R.id.btn_returncar);
        waitFor("the trip in progress", () -> returnButton.getVisibility() == View.VISIBLE);
        returnButton.performClick();
        // The trip screen starts Act_ReturnCar directly, so its next started intent must be that
        // screen.
        Intent returnIntent = shadowOf(tour).getNextStartedActivity();
        assertEquals(Act_ReturnCar.class.getName(), returnIntent.getComponent().getClassName());

        Act_ReturnCar returnCar = Robolectric.buildActivity(Act_ReturnCar.class, returnIntent).setup().get();
        returnCar.findViewById(R.id.btn_returncar).performClick();
        waitFor("the return", returnCar::isFinishing);
        assertEquals("还车成功", ShadowToast.getTextOfLatestToast());
        // The return's result is relayed by hand with receiveResult; receiving it is what makes
        // the trip screen finish.
        shadowOf(tour).receiveResult(returnIntent, shadowOf(returnCar).getResultCode(), null);
        assertTrue(tour.isFinishing());

        OrderEntity ended = order(orderId);
        assertEquals("103", ended.getStatus());
        // Act_ReturnCar itself starts the bill, with KEY_NO_PAY set.
        Intent bill = shadowOf(returnCar).getNextStartedActivity();
        assertTrue(bill.getBooleanExtra(Act_MyTourDetail.KEY_NO_PAY, false));
        Act_MyTourDetail detail = Robolectric.buildActivity(Act_MyTourDetail.class, bill).setup().get();
        waitFor("the bill", () -> "待支付".equals(text(detail, R.id.tv_tour_status)));
        assertEquals(ended.getCostString(), text(detail, R.id.tv_cost));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_confirm_pay).getVisibility());
    }

    /**
     * A booked but unopened car cannot be returned: the tap brings a toast, no finish, no started
     * activity, and the status stays 101. After the lock request and an end-order request, the
     * same screen instead finishes with RESULT_OK and opens the unpaid bill.
     */
    @Test
    public void returningACarNotOpenedOrAlreadyEndedIsRefused() {
        login(PHONE, true);
        String orderId = book();
        Act_ReturnCar returnCar = Robolectric.buildActivity(Act_ReturnCar.class, new Intent().putExtra("order_id", orderId)).setup().get();
        // Clears starts from building the screen, so the null check below covers only the refused
        // tap.
        shadowOf(returnCar).clearNextStartedActivities();
        returnCar.findViewById(R.id.btn_returncar).performClick();
        waitFor("the refusal", () -> "尚未开始用车，不能还车".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(returnCar.isFinishing());
        assertNull(shadowOf(returnCar).getNextStartedActivity());
        assertEquals("101", order(orderId).getStatus());

        // Opened, then ended elsewhere meanwhile: returning it again leads to its bill instead.
        call(URLConstant.ORDER_LOCK, BaseEntity.class, "orderID", orderId, "status", "0");
        call(URLConstant.ORDER_END_ORDER, OrderItemEntity.class, "orderID", orderId);
        returnCar.findViewById(R.id.btn_returncar).performClick();
        waitFor("the bill", returnCar::isFinishing);
        assertEquals("该订单已终止", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(returnCar).getResultCode());
        Intent bill = shadowOf(returnCar).getNextStartedActivity();
        assertEquals(Act_MyTourDetail.class.getName(), bill.getComponent().getClassName());
        assertTrue(bill.getBooleanExtra(Act_MyTourDetail.KEY_NO_PAY, false));
    }

    /**
     * Draws two coupons and ends a trip at once, so the 10-yuan coupon is the one applied and
     * nothing remains due. Paying completes the trip with status 199, and only the 20-yuan coupon
     * stays usable.
     */
    @Test
    public void theBestUsableCouponMakesAFreeOrderPaidAtOnce() {
        login(PHONE, true);
        call(URLConstant.COUPON_DRAW, BaseEntity.class, "code", "WELCOME10");
        call(URLConstant.COUPON_DRAW, BaseEntity.class, "code", "HOUR20");   // 20 yuan, but only for trips of 2 hours
        String orderId = endedTrip(false);
        Act_MyTourDetail detail = bill(orderId);
        assertEquals("10元", text(detail, R.id.tv_coupon));
        assertEquals("- 10.00元", text(detail, R.id.tv_cost_coupon));
        assertEquals("还需支付0.00元", text(detail, R.id.tv_confirm_pay));

        detail.findViewById(R.id.btn_pay).performClick();
        waitFor("the paid trip", () -> "已完成".equals(text(detail, R.id.tv_tour_status)));
        assertTrue(ShadowToast.showedToast("支付成功"));
        OrderEntity paid = order(orderId);
        assertEquals("199", paid.getStatus());
        assertEquals("- 10.00元", "- " + paid.getCouponAmountString());
        CouponListEntity left = call(URLConstant.COUPON_USABLE_LIST, CouponListEntity.class, "page", "1");
        assertEquals(1, left.getCouponItemList().size());
        assertEquals("20元", left.getCouponItemList().get(0).getAmountString(0));
    }

    /**
     * Fills the wallet with 100 and ends a trip that has cost something. The wallet line offers
     * the full cost, but the deduction applies only once the switch is checked. Payment then
     * completes, and the refreshed wallet equals 100 minus the cost.
     */
    @Test
    public void theWalletPaysWhatIsDue() throws Exception {
        login(PHONE, true);
        fillWallet();
        String orderId = endedTrip(true);
        Act_MyTourDetail detail = bill(orderId);
        String cost = order(orderId).getAmount();
        assertEquals("余额抵扣" + cost + "元", text(detail, R.id.tv_wallet));
        assertEquals("- 0.00元", text(detail, R.id.tv_cost_wallet));   // the switch is off until the user turns it on
        ((CheckBox) detail.findViewById(R.id.btn_wallet_switch)).setChecked(true);
        assertEquals("- " + cost + "元", text(detail, R.id.tv_cost_wallet));
        assertEquals("还需支付0.00元", text(detail, R.id.tv_confirm_pay));

        detail.findViewById(R.id.btn_pay).performClick();
        waitFor("the paid trip", () -> "已完成".equals(text(detail, R.id.tv_tour_status)));
        assertEquals("- " + cost + "元", text(detail, R.id.tv_cost_wallet));
        AccountManager.getInstance().updateUserInfo(null, null);
        // Both sides go through %.2f, so the server's wallet string and the computed double are
        // compared at two decimals; e.g. cost 1.20 expects 98.80.
        waitFor("the wallet", () -> String.format("%.2f", 100 - Double.parseDouble(cost))
                .equals(String.format("%.2f", Double.parseDouble(AccountManager.getInstance().getUserInfo().getWallet()))));
    }

    /**
     * With an empty wallet and the switch on, the full cost stays due. Alipay and WeChat taps end
     * in failure or not-installed toasts and leave the order at 103. Only a WeChat notice posted
     * to the backend, followed by WXPayEntryActivity's answer, moves the trip to 已完成 and status
     * 199.
     */
    @Test
    public void alipayAndWechatStayUnpaidUntilTheChannelConfirms() throws Exception {
        login(PHONE, true);
        String orderId = endedTrip(true);
        Act_MyTourDetail detail;
        synchronized (server) {   // the wallet switched on before the bill's answer comes
            detail = Robolectric.buildActivity(Act_MyTourDetail.class,
                    new Intent().putExtra("order_id", orderId).putExtra(Act_MyTourDetail.KEY_NO_PAY, true)).setup().get();
            ((CheckBox) detail.findViewById(R.id.btn_wallet_switch)).setChecked(true);
        }
        waitFor("the bill", () -> "待支付".equals(text(detail, R.id.tv_tour_status)));
        String cost = order(orderId).getAmount();
        assertEquals("余额抵扣0.00元", text(detail, R.id.tv_wallet));   // an empty wallet takes nothing
        assertEquals("还需支付" + cost + "元", text(detail, R.id.tv_confirm_pay));

        detail.findViewById(R.id.btn_pay).performClick();
        // The first tap waits for a popup to exist. The second waits for it to be showing, because
        // the earlier popup may still be the latest one.
        waitFor("the pay choice", () -> payChoice() != null);
        payChoice().getContentView().findViewById(R.id.btn_popup_alipay).performClick();
        waitFor("Alipay's answer", () -> ShadowToast.showedToast("支付失败"));
        assertEquals("103", order(orderId).getStatus());

        detail.findViewById(R.id.btn_pay).performClick();
        waitFor("the pay choice", () -> payChoice().isShowing());
        payChoice().getContentView().findViewById(R.id.btn_popup_wechat).performClick();
        waitFor("WeChat's answer", () -> ShadowToast.showedToast("未安装微信"));
        assertEquals("103", order(orderId).getStatus());

        // Paid by other means: WeChat's notice reaches the backend, then WeChat hands its answer to the app.
        PayEntity pay = call(URLConstant.PAY_ORDER_WECHAT, PayEntity.class, "orderID", orderId);
        // WeChat amounts are in fen: the yuan cost times 100, rounded, so 1.23 becomes 123.
        String fen = String.valueOf(Math.round(Double.parseDouble(cost) * 100));
        // The notice names the prepay id as out_trade_no, and the backend must reply with the
        // SUCCESS acknowledgement.
        assertEquals("<xml><return_code>SUCCESS</return_code></xml>", notice("wechat", "<xml><out_trade_no><![CDATA["
                + pay.getWXPayData().prepayid + "]]></out_trade_no><result_code>SUCCESS</result_code><total_fee>" + fen + "</total_fee></xml>"));
        WXPayEntryActivity wechat = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get();
        // An anonymous BaseResp with default fields is passed to onResp. The screen finishes, and
        // the open bill then picks up the server's paid state.
        wechat.onResp(new BaseResp() { });
        assertTrue(wechat.isFinishing());
        waitFor("the paid trip", () -> "已完成".equals(text(detail, R.id.tv_tour_status)));
        assertTrue(ShadowToast.showedToast("支付成功"));
        assertEquals("199", order(orderId).getStatus());
    }

    /**
     * Pays a trip with the 10-yuan coupon through paidTrip and checks the finished trip shows 0.00
     * paid and no pay bar. It then reads every cost-detail row into a title-to-content map and
     * compares plate, stations, pay time, total, coupon and amount paid with the server's order.
     */
    @Test
    public void costDetailListsTheFinishedTrip() {
        login(PHONE, true);
        call(URLConstant.COUPON_DRAW, BaseEntity.class, "code", "WELCOME10");
        String orderId = paidTrip();
        Act_MyTourDetail detail = Robolectric.buildActivity(Act_MyTourDetail.class, new Intent().putExtra("order_id", orderId)).setup().get();
        waitFor("the finished trip", () -> "已完成".equals(text(detail, R.id.tv_tour_status)));
        assertEquals("京Q·E2345", text(detail, R.id.tv_carno));
        assertEquals("实付：0.00元", text(detail, R.id.tv_realpay));
        assertEquals(View.GONE, detail.findViewById(R.id.layout_confirm_pay).getVisibility());

        detail.findViewById(R.id.btn_detail).performClick();
        Act_CostDetail costs = Robolectric.buildActivity(Act_CostDetail.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView list = costs.findViewById(R.id.list_costdetail);
        Map<String, String> rows = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are read through the adapter, so off-screen rows count too; a repeated title
            // would keep its last content.
            CostDetailAdapter.ICostDetail row = (CostDetailAdapter.ICostDetail) list.getAdapter().getItem(i);
            rows.put(String.valueOf(row.getTitle()), String.valueOf(row.getContent()));
        }
        OrderEntity paid = order(orderId);
        assertEquals("京Q·E2345", rows.get("车牌"));
        assertEquals("王府井站", rows.get("取车点"));
        assertEquals("王府井站", rows.get("还车点"));
        assertEquals(paid.getPayTime(), rows.get("支付时间"));
        assertEquals("总计" + paid.getCostString(), rows.get("租赁费用"));
        assertEquals("- 10.00元", rows.get("优惠券"));
        assertEquals("0.00元", rows.get("实付"));
    }

    @Test
    public void tripListPagesItsTripsAndOpensOne() throws Exception {
        login(PHONE, true);
        // paidTrip lets the wallet cover whatever each trip cost, so the wallet must hold money
        // first.
        fillWallet();
        String newest = null;
        // Eleven trips are one more than a page of ten, which forces a second page.
        for (int i = 0; i < 11; i++) {
            newest = paidTrip();
        }
        Act_MyTourList tours = Robolectric.buildActivity(Act_MyTourList.class).setup().get();
        SwipeRefreshListView refresh = tours.findViewById(R.id.refresh_list);
        ListView list = refresh.getListView();
        waitFor("the first page", () -> list.getCount() > 2);
        assertEquals("11次", text(tours, R.id.tv_tour_total_count));
        assertEquals("0.00公里", text(tours, R.id.tv_tour_total_mileage));
        // The list count includes the header and the footer, not only the trips.
        assertEquals(1 + 10 + 1, list.getCount());   // header, ten trips, the footer that loads more

        whileNetworkFails(() -> scrollToEnd(list));   // the second page fails: the next scroll asks for it again
        scrollToEnd(list);
        waitFor("the second page", () -> list.getCount() == 1 + 11 + 1);
        View end = list.getAdapter().getView(list.getCount() - 1, null, list);
        assertEquals("没有更多行程了", ((TextView) end.findViewById(R.id.tv_footerview_nomore)).getText().toString());

        refresh.onRefresh();   // pulled down: back to the first page
        waitFor("the first page again", () -> list.getCount() == 1 + 10 + 1);
        // Position 1 is the first trip after the header at 0, and it must be the newest, the last
        // one paidTrip made.
        list.performItemClick(null, 1, 0);
        Intent trip = shadowOf(tours).getNextStartedActivity();
        assertEquals(newest, trip.getStringExtra("order_id"));
        Act_MyTourDetail detail = Robolectric.buildActivity(Act_MyTourDetail.class, trip).setup().get();
        waitFor("the trip", () -> "已完成".equals(text(detail, R.id.tv_tour_status)));

        // Each paid trip left a message: the message centre pages them the same way.
        Act_MsgCenter messages = Robolectric.buildActivity(Act_MsgCenter.class).setup().get();
        ListView messageList = ((SwipeRefreshListView) messages.findViewById(R.id.refresh_list)).getListView();
        waitFor("the first page of messages", () -> messageList.getCount() == 1 + 10 + 1);
        whileNetworkFails(() -> scrollToEnd(messageList));
        scrollToEnd(messageList);
        // Only growth past one full page is required of the message list.
        waitFor("the second page of messages", () -> messageList.getCount() > 1 + 10 + 1);
    }

    /**
     * After a paid trip, the share board opens once its offer has loaded. Sharing to WeChat fails
     * with a not-installed toast and closes the board; the other option ends in a success toast.
     */
    @Test
    public void sharingAPaidTripOffersItsCoupon() {
        login(PHONE, true);
        call(URLConstant.COUPON_DRAW, BaseEntity.class, "code", "WELCOME10");
        String orderId = paidTrip();
        Act_MyTourDetail detail = Robolectric.buildActivity(Act_MyTourDetail.class, new Intent().putExtra("order_id", orderId)).setup().get();
        Dialog board = shareBoard(detail);
        board.findViewById(R.id.share_dialog_wechat).performClick();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(board.isShowing());

        shareBoard(detail).findViewById(R.id.share_dialog_sina).performClick();
        waitFor("the shared trip", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ------------------------------------------------------------------ the order, set up as the app does

    /** Books car 2002 at 王府井站 to be returned there, as the car card does. */
    private String book() {
        // costDetailListsTheFinishedTrip expects this car's plate to be 京Q·E2345.
        return call(URLConstant.RENTALCAR_ORDER, OrderItemEntity.class, "rentalCarID", "2002", "returnStationID", "1001", "source", "2")
                .getOrder().getOrderID();
    }

    /** A booked car whose door the user opened: the trip is in progress. */
    private String startTrip() {
        String orderId = book();
        // This lock request with status "0" is what separates a booked order from one
        // Act_ReturnCar accepts; returningACarNotOpenedOrAlreadyEndedIsRefused is refused before
        // it.
        call(URLConstant.ORDER_LOCK, BaseEntity.class, "orderID", orderId, "status", "0");
        return orderId;
    }

    /** A trip returned at once, or once it has cost something (the backend charges by the second since booking). */
    private String endedTrip(boolean charged) {
        String orderId = startTrip();
        if (charged) {
            // Polls the order until its payment, with no coupon, is above zero, so the bill has
            // something to charge.
            waitFor("a charge", () -> order(orderId).getRealPayment(0) > 0);
        }
        call(URLConstant.ORDER_END_ORDER, OrderItemEntity.class, "orderID", orderId);
        return orderId;
    }

    /** An ended trip paid as its bill does it: the best coupon and the wallet take all of it, so it is free to pay. */
    private String paidTrip() {
        String orderId = endedTrip(false);
        // Settling gives the usable coupon and the wallet maximum. due is getRealPayment with the
        // coupon amount, clamped at zero, and the wallet share is the smaller of due and that
        // maximum. For example, due 2.40 with a 100.00 maximum puts 2.4 on the wallet.
        OrderItemEntity bill = call(URLConstant.ORDER_SETTLE_RENT_ORDER, OrderItemEntity.class, "orderID", orderId);
        CouponItem coupon = bill.getAbleCoupon();
        double due = Math.max(0, bill.getOrder().getRealPayment(coupon == null ? 0 : coupon.getAmountDouble()));
        double wallet = Math.min(due, bill.getMaxWalletAmount());
        // wallet + "" uses Java's double formatting, e.g. "2.4" or "0.0"; couponID is null when no
        // coupon is usable.
        call(URLConstant.ORDER_RENT_ORDER_PAY, OrderItemEntity.class, "orderID", orderId, "wallet", wallet + "",
                "couponID", coupon == null ? null : coupon.getCouponID());
        call(URLConstant.PAY_FREE_ORDER, BaseEntity.class, "orderID", orderId);
        return orderId;
    }

    /** 100 yuan into the wallet: a recharge paid through Alipay, confirmed by Alipay's notice to the backend. */
    private void fillWallet() throws IOException {
        // Creates a 100 recharge and asks for its Alipay order string, then posts a TRADE_SUCCESS
        // notice echoing that string's out_trade_no and total_fee. The backend must answer
        // "success".
        RechargeEntity recharge = call(URLConstant.RECHARGE_ORDER_NEW, RechargeEntity.class, "amount", "100");
        String order = call(URLConstant.RECHARGE_ALI, PayEntity.class, "orderID", recharge.getRechargeOrderID()).getAliPayData().alipayString;
        assertEquals("success", notice("alipay", "out_trade_no=" + field(order, "out_trade_no") + "&trade_status=TRADE_SUCCESS&total_fee="
                + field(order, "total_fee")));
    }

    /** The unpaid bill, opened as the return does it. */
    private static Act_MyTourDetail bill(String orderId) {
        Act_MyTourDetail detail = Robolectric.buildActivity(Act_MyTourDetail.class,
                new Intent().putExtra("order_id", orderId).putExtra(Act_MyTourDetail.KEY_NO_PAY, true)).setup().get();
        // The bill counts as loaded once the status reads 待支付.
        waitFor("the bill", () -> "待支付".equals(text(detail, R.id.tv_tour_status)));
        return detail;
    }

    /** The share board, once the trip's share offer has come (a tap before it is ignored). */
    private static Dialog shareBoard(Act_MyTourDetail detail) {
        waitFor("the share offer", () -> {
            // The share button is tapped on every poll because earlier taps do nothing. The wait
            // ends when a showing dialog holds the Sina option.
            detail.findViewById(R.id.btn_share).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.share_dialog_sina) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    private OrderEntity order(String orderId) {
        // Same server read as the trip helpers use; each call is a fresh request.
        return call(URLConstant.ORDER_GET_RENTAL_ORDER, OrderItemEntity.class, "orderID", orderId).getOrder();
    }

    private static PopupWindow payChoice() {
        // The application's latest popup is taken to be the pay choice; it can be null before any
        // has shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A pay channel's asynchronous notice to the backend (Alipay posts a form, WeChat XML); returns the backend's reply. */
    private static String notice(String channel, String body) throws IOException {
        // Posts straight to HOST/pay/notify/<channel>, bypassing the app. Alipay bodies go as a
        // form and any other channel as XML, and the reply body is read as UTF-8. A non-2xx reply
        // makes getInputStream throw IOException.
        HttpURLConnection connection = (HttpURLConnection) new URL(URLConstant.HOST + "/pay/notify/" + channel).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "alipay".equals(channel) ? "application/x-www-form-urlencoded" : "text/xml");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A field of Alipay's order string: key="value". */
    private static String field(String order, String key) {
        // key goes into the pattern unescaped, and the value is whatever lies between the quotes
        // after key=, e.g. total_fee="100.00" gives 100.00. A missing key fails the assertion with
        // the key as its message.
        Matcher matcher = Pattern.compile(key + "=\"([^\"]*)\"").matcher(order);
        assertTrue(key, matcher.find());
        return matcher.group(1);
    }
}

/*
 * Drives the app's coupon, recharge, payment and invoice screens under Robolectric against the
 * fresh backend of JobTestBase, each test logging in its own phone number so that no user's data
 * is shared between tests. Backend state is made through call, which sends requests through the
 * app's own request layer as the logged-in user, and is read back the same way or through refusal.
 * Screens are built with Robolectric.buildActivity; because answers arrive on the main looper,
 * every check on a list, toast or field goes through waitFor first. The helpers at the end reach a
 * list's own rows and its footer through the HeaderViewListAdapter that wraps the screen's
 * adapter, and paidRecharge makes money paid by handing Alipay's order string to
 * AlipayCashier.notifyPaid.
 */
package com.velvovex.hirecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovex.hirecar.bean.CouponItem;
import com.velvovex.hirecar.bean.OrderItemEntity;
import com.velvovex.hirecar.bean.PayEntity;
import com.velvovex.hirecar.bean.RechargeEntity;
import com.velvovex.hirecar.network.BaseEntity;
import com.velvovex.hirecar.network.URLConstant;
import com.velvovex.hirecar.ui.activity.Act_CouponList;
import com.velvovex.hirecar.ui.activity.Act_InvoiceDetail;
import com.velvovex.hirecar.ui.activity.Act_InvoiceList;
import com.velvovex.hirecar.ui.activity.Act_PaymentDetail;
import com.velvovex.hirecar.ui.activity.Act_PaymentList;
import com.velvovex.hirecar.ui.activity.Act_Recharge;
import com.velvovex.hirecar.view.SwipeRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The money jobs: coupons (lists, pick for an order, redeem a code), recharge, payments and paying one, invoices;
 * then the paging of these lists, the invoice quota and the coupon states. Paid money comes from the pay channel's
 * notice to the backend (AlipayCashier), never from the billing stand-ins.
 */
public class MoneyJobsTest extends JobTestBase {

    /**
     * A new user has no coupons: the usable list's no-more footer carries the empty message, a
     * redeemed code then adds the only row, and the expired tab stays empty.
     */
    @Test
    public void couponsUsableUsedAndRedeemed() {
        login("13800000101", false);
        Act_CouponList coupons = Robolectric.buildActivity(Act_CouponList.class).setup().get();
        ListView list = listOf(coupons);
        // footerText stays null while the footer is absent or is the loading one, so a non-null
        // value means the first page has been handled.
        waitFor("the usable coupons", () -> footerText(list) != null);
        assertEquals("暂无可用的优惠券", footerText(list));

        EditText code = coupons.findViewById(R.id.coupon_exchange_code);
        View exchange = coupons.findViewById(R.id.coupon_exchange);
        // The assertions pin the button to the code's length: five characters keep it disabled,
        // six enable it, whatever the characters are.
        code.setText("WRONG");
        assertFalse(exchange.isEnabled());
        code.setText("WRONG1");
        assertTrue(exchange.isEnabled());
        exchange.performClick();
        // The refusal comes back as a toast; ShadowToast keeps only the latest one, so the wait
        // polls it until the backend's answer has been shown.
        waitFor("the refusal", () -> "无效的兑换码".equals(ShadowToast.getTextOfLatestToast()));

        // The lower-case form of the code that other tests draw as WELCOME10 is accepted here too.
        code.setText("welcome10");
        exchange.performClick();
        // rows unwraps the footer, so a count of one is the new coupon alone.
        waitFor("the new coupon", () -> rows(list).getCount() == 1);
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        // A successful redeem empties the code field.
        assertEquals("", code.getText().toString());
        assertEquals("新用户专享券", ((CouponItem) rows(list).getItem(0)).getName());

        coupons.findViewById(R.id.top_title_right).performClick();   // "已失效": the used and expired ones
        waitFor("the used coupons", () -> "暂无失效的优惠券".equals(footerText(list)));
        assertEquals(0, rows(list).getCount());
    }

    /**
     * Booking needs an approved user, hence login with approval; the order is made first and both
     * coupons drawn afterwards through the request layer.
     */
    @Test
    public void couponPickedForAnOrder() {
        login("13800000102", true);
        String order = unpaidOrder();
        call(URLConstant.COUPON_DRAW, BaseEntity.class, "code", "WELCOME10");
        call(URLConstant.COUPON_DRAW, BaseEntity.class, "code", "HOUR20");   // needs 2 hours of use

        // A null coupon extra means none is chosen yet; the order ID lets the screen judge each
        // coupon against that order.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), Act_CouponList.class)   // as Act_MyTourDetail asks
                .putExtra("coupon", (CouponItem) null).putExtra("isSelectMode", true).putExtra("key_order_id", order);
        Act_CouponList coupons = Robolectric.buildActivity(Act_CouponList.class, pick).setup().get();
        ListView list = listOf(coupons);
        // In select mode the exchange row is hidden and the right title becomes the option to use
        // no coupon.
        waitFor("the coupons for the order", () -> rows(list).getCount() == 2);
        assertEquals(View.GONE, coupons.findViewById(R.id.layout_exchange).getVisibility());
        assertEquals("不使用优惠券", ((TextView) coupons.findViewById(R.id.top_title_right)).getText().toString());
        // The coupon list has no header view, so child 0 is WELCOME10 and child 1 is HOUR20.
        View hourRow = list.getChildAt(1);
        assertEquals("用车满2小时可用", ((TextView) hourRow.findViewById(R.id.coupon_timerequire)).getText().toString());
        View deadline = hourRow.findViewById(R.id.coupon_deadline);   // the expiry date is drawn inside its row
        // The deadline's bottom is relative to its parent, so adding the parent's top places it in
        // the row's coordinates, on the condition that the parent sits directly in the row; the
        // sum must not pass the row's height.
        assertTrue(((View) deadline.getParent()).getTop() + deadline.getBottom() <= hourRow.getHeight());
        // The order just booked and ended has not reached two hours of use, so this coupon only
        // toasts and the screen stays open.
        hourRow.performClick();
        assertEquals("该优惠券不可用", ShadowToast.getTextOfLatestToast());
        assertFalse(coupons.isFinishing());
        // A usable coupon ends the screen with RESULT_OK and returns the CouponItem serialized
        // under "coupon".
        list.getChildAt(0).performClick();
        assertTrue(coupons.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(coupons).getResultCode());
        CouponItem chosen = (CouponItem) shadowOf(coupons).getResultIntent().getSerializableExtra("coupon");
        assertEquals("新用户专享券", chosen.getName());
    }

    /**
     * No pay app exists on the Robolectric device, so neither channel can pay and the balance must
     * stay at zero.
     */
    @Test
    public void rechargeNeedsTheAgreementAndStaysUnpaidWithoutAPayApp() {
        login("13800000103", false);
        Act_Recharge recharge = Robolectric.buildActivity(Act_Recharge.class).setup().get();
        GridView amounts = recharge.findViewById(R.id.gridview_recharge);
        // The grid is filled from the backend's four amounts; the button stays disabled until one
        // is picked.
        waitFor("the amounts", () -> amounts.getAdapter().getCount() == 4);
        assertEquals("账户余额：0.00元", text(recharge, R.id.tv_recharge_balance));
        assertFalse(recharge.findViewById(R.id.btn_recharge).isEnabled());
        // Position 2 picks the third amount, whose promotion text shows the bonus on top.
        amounts.performItemClick(null, 2, 2);
        assertEquals("充500元，实得550元", text(recharge, R.id.tv_recharge_activity));

        // The agreement starts ticked, so one click unticks it and the second click restores it.
        recharge.findViewById(R.id.checkbotton).performClick();   // the agreement unticked
        recharge.findViewById(R.id.btn_recharge).performClick();
        assertEquals("请先同意充值协议", ShadowToast.getTextOfLatestToast());
        recharge.findViewById(R.id.checkbotton).performClick();

        payWith(recharge, R.id.btn_popup_wechat);
        waitFor("WeChat's answer", () -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));
        payWith(recharge, R.id.btn_popup_alipay);
        waitFor("Alipay's answer", () -> "充值失败".equals(ShadowToast.getTextOfLatestToast()));
        // The balance is read from the backend, not only from the screen.
        assertEquals("0.00", call(URLConstant.RECHARGE_INFO, RechargeEntity.class).getBalance());
    }

    /**
     * AlipayCashier replaces the SDK's pay class, which Robolectric can shadow only because its
     * package is instrumented.
     */
    @Test
    @Config(shadows = AlipayCashier.class, instrumentedPackages = "com.alipay.sdk.app")
    public void rechargePaidThroughAlipayCreditsTheWallet() {
        login("13800000104", false);
        ActivityController<Act_Recharge> controller = Robolectric.buildActivity(Act_Recharge.class).setup();
        Act_Recharge recharge = controller.get();
        GridView amounts = recharge.findViewById(R.id.gridview_recharge);
        waitFor("the amounts", () -> amounts.getAdapter().getCount() == 4);
        amounts.performItemClick(null, 1, 1);   // 200, 10 given on top
        payWith(recharge, R.id.btn_popup_alipay);
        // The success toast follows the backend's check of the notice the cashier sent.
        waitFor("the checked payment", () -> "充值成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(recharge.findViewById(R.id.btn_recharge).isEnabled());
        // The screen is left and resumed before the balance is awaited; 200 plus the 10 given
        // makes 210.00.
        controller.pause().stop().start().resume();
        waitFor("the new balance", () -> "账户余额：210.00元".equals(text(recharge, R.id.tv_recharge_balance)));
    }

    /**
     * One unpaid recharge appears as a payment that the detail screen can pay through the shadowed
     * Alipay.
     */
    @Test
    @Config(shadows = AlipayCashier.class, instrumentedPackages = "com.alipay.sdk.app")
    public void paymentsListedAndOnePaid() {
        login("13800000105", false);
        call(URLConstant.RECHARGE_ORDER_NEW, RechargeEntity.class, "amount", "200");   // its payment waits
        Act_PaymentList payments = Robolectric.buildActivity(Act_PaymentList.class).setup().get();
        ListView list = listOf(payments);
        waitFor("the payments", () -> footerText(list) != null);
        // One payment is less than a page, so the footer already says there are no more.
        assertEquals(1, rows(list).getCount());
        assertEquals("没有更多缴费记录了", footerText(list));
        // Child 0 is the blank header, so the payment's row is child 1.
        assertEquals("200.00元", ((TextView) list.getChildAt(1).findViewById(R.id.tv_cartype)).getText().toString());
        assertEquals("未缴费", ((TextView) list.getChildAt(1).findViewById(R.id.tv_status)).getText().toString());

        list.performItemClick(list.getChildAt(1), 1, 0);   // position 0 is the list's blank header
        // The item click only starts the detail screen; the test builds it from the captured
        // intent.
        Intent open = shadowOf(payments).getNextStartedActivity();
        Act_PaymentDetail detail = Robolectric.buildActivity(Act_PaymentDetail.class, open).setup().get();
        waitFor("the payment", () -> "200.00元".equals(text(detail, R.id.tv_amount)));
        assertEquals("未缴费", text(detail, R.id.tv_status));
        assertEquals("充值", text(detail, R.id.tv_type));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_pay).getVisibility());
        detail.findViewById(R.id.btn_pay).performClick();
        // The pay popup is found as the application's latest popup window and paid through its
        // Alipay button.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_popup_alipay).performClick();
        waitFor("the checked payment", () -> "缴费成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(detail.isFinishing());

        // A second detail built from the same intent reloads the payment from the backend, now
        // paid with its pay time shown.
        Act_PaymentDetail again = Robolectric.buildActivity(Act_PaymentDetail.class, open).setup().get();
        waitFor("the paid payment", () -> "已缴费".equals(text(again, R.id.tv_status)));
        assertEquals(View.VISIBLE, again.findViewById(R.id.layout_pay_time).getVisibility());
        assertEquals("210.00", call(URLConstant.RECHARGE_INFO, RechargeEntity.class).getBalance());   // the recharge it paid, with 10 given
    }

    /**
     * Six paid recharges of 1000 make 6000 paid; eleven invoices of 500.00 take 5500, leaving
     * 500.00, exactly the minimum, so adding stays enabled; eleven invoices also make a full first
     * page of ten and a second page of one.
     */
    @Test
    public void invoiceQuotaAndList() {
        login("13800000106", false);
        for (int i = 0; i < 6; i++) {
            paidRecharge("1000");
        }
        for (int i = 0; i < 11; i++) {
            call(URLConstant.INVOICE_ADD, BaseEntity.class, "amount", "500.00", "title", "个人", "name", "张三", "address", "北京市朝阳区1号",
                    "mobile", "13800000106");
        }
        Act_InvoiceList invoices = Robolectric.buildActivity(Act_InvoiceList.class).setup().get();
        ListView list = listOf(invoices);
        waitFor("the invoices and the quota", () -> footer(list) != null && !text(invoices, R.id.tv_invoice_detail).isEmpty());
        assertEquals("可开发票金额500.00元，满500.00元可开", text(invoices, R.id.tv_invoice_detail));
        assertTrue(invoices.findViewById(R.id.btn_add_invoice).isEnabled());
        assertEquals(10, rows(list).getCount());
        assertEquals(null, footerText(list));   // the loading footer
        whileNetworkFails(() -> scrollToEnd(list));   // the second page fails: the next scroll asks for it again
        scrollToEnd(list);
        waitFor("the second page", () -> footerText(list) != null);
        assertEquals(11, rows(list).getCount());
        assertEquals("没有更多发票了", footerText(list));
        // The invoice list has no header, so child 0 is the first invoice row, and position 0 is
        // passed to the click.
        assertEquals("500.00元", ((TextView) list.getChildAt(0).findViewById(R.id.tv_invoice_amount)).getText().toString());
        assertEquals("未开票", ((TextView) list.getChildAt(0).findViewById(R.id.tv_invoice_status)).getText().toString());

        list.performItemClick(list.getChildAt(0), 0, 0);
        // An existing invoice opens read-only: its amount cannot be edited and the submit button
        // is hidden.
        Act_InvoiceDetail shown = Robolectric.buildActivity(Act_InvoiceDetail.class, shadowOf(invoices).getNextStartedActivity()).setup().get();
        assertEquals("张三", text(shown, R.id.edt_invoice_name));
        assertFalse(shown.findViewById(R.id.edt_invoice_amount).isEnabled());
        assertEquals(View.INVISIBLE, shown.findViewById(R.id.btn_addinvoice).getVisibility());
    }

    /**
     * One paid recharge of 1000 makes a quota of 1000.00, which the apply screen fills in as the
     * amount.
     */
    @Test
    public void invoiceApplied() {
        login("13800000107", false);
        paidRecharge("1000");
        Act_InvoiceList invoices = Robolectric.buildActivity(Act_InvoiceList.class).setup().get();
        waitFor("the quota", () -> invoices.findViewById(R.id.btn_add_invoice).isEnabled());
        invoices.findViewById(R.id.btn_add_invoice).performClick();
        Act_InvoiceDetail apply = Robolectric.buildActivity(Act_InvoiceDetail.class, shadowOf(invoices).getNextStartedActivity()).setup().get();
        EditText amount = apply.findViewById(R.id.edt_invoice_amount);
        waitFor("the quota", () -> "1000.00".equals(amount.getText().toString()));
        assertEquals("汽车租赁费", text(apply, R.id.tv_invoice_servicename));
        ((EditText) apply.findViewById(R.id.edt_invoice_title)).setText("个人");
        ((EditText) apply.findViewById(R.id.edt_invoice_name)).setText("张三");
        ((EditText) apply.findViewById(R.id.edt_invoice_phone)).setText("13800000107");
        ((EditText) apply.findViewById(R.id.edt_invoice_address)).setText("北京市朝阳区1号");
        View submit = apply.findViewById(R.id.btn_addinvoice);
        assertTrue(submit.isEnabled());

        amount.requestFocus();   // below the minimum: refused when the field is left
        amount.setText("300");
        // 300 is below the 500.00 minimum, so submit disables while typing, before any dialog.
        assertFalse(submit.isEnabled());
        // Moving focus away from the amount is what raises the alert.
        apply.findViewById(R.id.edt_invoice_name).requestFocus();
        AlertDialog tooSmall = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发票金额不能低于500.00元", shadowOf(tooSmall).getMessage().toString());
        // Confirming the too-small alert empties the field rather than restoring the quota.
        tooSmall.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the amount cleared", () -> amount.getText().length() == 0);

        // 800 lies between the 500.00 minimum and the 1000.00 quota, so submit is enabled again.
        amount.setText("800");
        assertTrue(submit.isEnabled());
        submit.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        LinearLayout items = confirm.findViewById(R.id.layout_invoice_confirm_items);
        // The confirmation lists six items, the amount first exactly as typed, the service name
        // third.
        assertEquals(6, items.getChildCount());
        assertEquals("800", ((TextView) items.getChildAt(0).findViewById(R.id.tv_invoice_confirm_content)).getText().toString());
        assertEquals("汽车租赁费", ((TextView) items.getChildAt(2).findViewById(R.id.tv_invoice_confirm_content)).getText().toString());
        confirm.findViewById(R.id.btn_invoice_confirm).performClick();
        waitFor("the application", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(apply.isFinishing());
        // The quota left is 1000 paid less 800 applied, so 200.0.
        assertEquals(200.0, call(URLConstant.INVOICE_QUOTA, BaseEntity.class).getMaxAmount(), 0.001);
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void paymentListPagesTenAtATime() {
        // With no payments the footer text is empty and the no-payment layout shows instead.
        login("13800000108", false);
        Act_PaymentList payments = Robolectric.buildActivity(Act_PaymentList.class).setup().get();
        ListView list = listOf(payments);
        waitFor("the empty list", () -> footerText(list) != null);
        assertEquals("", footerText(list));   // the empty page says it instead
        assertEquals(View.VISIBLE, payments.findViewById(R.id.layout_no_payment).getVisibility());

        // Eleven unpaid recharges make eleven payments; the pull-down refresh loads the first ten
        // with the loading footer.
        for (int i = 0; i < 11; i++) {
            call(URLConstant.RECHARGE_ORDER_NEW, RechargeEntity.class, "amount", "100");
        }
        ((SwipeRefreshListView) payments.findViewById(R.id.refresh_list)).onRefresh();   // pulled down
        waitFor("the first page", () -> rows(list).getCount() == 10 && footer(list) != null);
        assertEquals(null, footerText(list));   // the loading footer
        // Once rows exist the no-payment layout is hidden, not gone.
        assertEquals(View.INVISIBLE, payments.findViewById(R.id.layout_no_payment).getVisibility());

        whileNetworkFails(() -> scrollToEnd(list));   // the second page fails: the next scroll asks for it again
        scrollToEnd(list);
        waitFor("the second page", () -> footerText(list) != null);
        // The eleventh payment arrives on the second page and the footer turns to no more.
        assertEquals(11, rows(list).getCount());
        assertEquals("没有更多缴费记录了", footerText(list));
    }

    @Test
    public void invoiceQuotaIsPaidLessInvoiced() {
        login("13800000109", false);
        paidRecharge("1000");
        call(URLConstant.RECHARGE_ORDER_NEW, RechargeEntity.class, "amount", "500");   // not paid: no quota
        Act_InvoiceDetail apply = Robolectric.buildActivity(Act_InvoiceDetail.class).setup().get();
        EditText amount = apply.findViewById(R.id.edt_invoice_amount);
        // Only the paid recharge counts: the unpaid 500 adds nothing to the 1000.00.
        waitFor("the quota", () -> "1000.00".equals(amount.getText().toString()));
        amount.setText("1200");   // above the quota: refused when the field is left
        apply.findViewById(R.id.edt_invoice_title).requestFocus();
        AlertDialog tooLarge = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发票金额不能超过1000.00元", shadowOf(tooLarge).getMessage().toString());
        tooLarge.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A too-large amount is replaced by the quota, unlike a too-small one, which is cleared.
        waitFor("the quota as amount", () -> "1000.00".equals(amount.getText().toString()));

        // The invoice fields without an amount; with appends each test's amount pair.
        String[] invoice = {"title", "个人", "name", "张三", "address", "北京市朝阳区1号", "mobile", "13800000109"};
        // The backend refuses both below the minimum and one cent above the quota with the same
        // message.
        assertEquals("发票金额不能低于500元，且不能超过可开金额", refusal(URLConstant.INVOICE_ADD, with(invoice, "amount", "300.00")));
        assertEquals("发票金额不能低于500元，且不能超过可开金额", refusal(URLConstant.INVOICE_ADD, with(invoice, "amount", "1000.01")));
        // 600.00 is accepted, leaving 1000 less 600, that is 400.00, below the 500.00 minimum, so
        // adding is disabled.
        call(URLConstant.INVOICE_ADD, BaseEntity.class, with(invoice, "amount", "600.00"));
        Act_InvoiceList invoices = Robolectric.buildActivity(Act_InvoiceList.class).setup().get();
        waitFor("the quota left", () -> "可开发票金额400.00元，满500.00元可开".equals(text(invoices, R.id.tv_invoice_detail)));
        assertFalse(invoices.findViewById(R.id.btn_add_invoice).isEnabled());   // below the minimum
    }

    @Test
    public void couponStates() {
        login("13800000110", true);
        call(URLConstant.COUPON_DRAW, BaseEntity.class, "code", "WELCOME10");
        call(URLConstant.COUPON_DRAW, BaseEntity.class, "code", "HOUR20");
        String order = unpaidOrder();
        // The settle answer offers the order's usable coupon, which is WELCOME10 here.
        String welcome = call(URLConstant.ORDER_SETTLE_RENT_ORDER, OrderItemEntity.class, "orderID", order).getAbleCoupon().getCouponID();
        // Paying with the coupon and no wallet money; the free-order call completes it.
        call(URLConstant.ORDER_RENT_ORDER_PAY, OrderItemEntity.class, "orderID", order, "couponID", welcome, "wallet", "0.0");
        call(URLConstant.PAY_FREE_ORDER, BaseEntity.class, "orderID", order);   // the coupon covered it all

        Act_CouponList coupons = Robolectric.buildActivity(Act_CouponList.class).setup().get();
        ListView list = listOf(coupons);
        waitFor("the usable coupons", () -> footerText(list) != null);
        // Only HOUR20 stays usable after WELCOME10 was spent.
        assertEquals(1, rows(list).getCount());
        assertEquals("满2小时立减券", ((CouponItem) rows(list).getItem(0)).getName());
        assertEquals("没有更多可用的优惠券了", footerText(list));
        EditText code = coupons.findViewById(R.id.coupon_exchange_code);
        code.setText("HOUR20");
        coupons.findViewById(R.id.coupon_exchange).performClick();
        // Drawing a coupon already drawn is refused; the next code is refused as expired.
        waitFor("the second redeem refused", () -> "已兑换过该优惠券".equals(ShadowToast.getTextOfLatestToast()));
        code.setText("SPRING2020");
        coupons.findViewById(R.id.coupon_exchange).performClick();
        waitFor("the old code refused", () -> "该优惠券已过期".equals(ShadowToast.getTextOfLatestToast()));

        coupons.findViewById(R.id.top_title_right).performClick();
        // The spent WELCOME10 is the only row in the expired tab.
        waitFor("the used coupons", () -> "没有更多失效的优惠券了".equals(footerText(list)));
        assertEquals(1, rows(list).getCount());
        assertEquals("401", ((CouponItem) rows(list).getItem(0)).getValid());
        ImageView tag = list.getChildAt(0).findViewById(R.id.coupon_tag);
        // The used tag is checked by the drawable resource it was created from.
        assertEquals(R.drawable.ic_coupon_used, shadowOf(tag.getDrawable()).getCreatedFromResId());
    }

    // ------------------------------------------------------------------ helpers

    /** The user scrolls the list to its end and lets go. */
    private static String[] with(String[] keysAndValues, String... more) {
        // Copies the base pairs and appends the new ones after them, so eight strings plus two
        // give ten with the amount last; ask reads pairs by even index, so both arrays need an
        // even length.
        String[] all = Arrays.copyOf(keysAndValues, keysAndValues.length + more.length);
        System.arraycopy(more, 0, all, keysAndValues.length, more.length);
        return all;
    }

    /** A recharge paid through Alipay: made through the app's request layer, then the channel's notice. */
    private static void paidRecharge(String amount) {
        // Creates the recharge order, asks for its Alipay pay data, and hands that order string to
        // AlipayCashier.notifyPaid so the backend records it paid.
        String recharge = call(URLConstant.RECHARGE_ORDER_NEW, RechargeEntity.class, "amount", amount).getRechargeOrderID();
        AlipayCashier.notifyPaid(call(URLConstant.RECHARGE_ALI, PayEntity.class, "orderID", recharge).getAliPayData().alipayString);
    }

    /** Recharge, then the pay channel's button in the pay popup. */
    private static void payWith(Act_Recharge recharge, int channel) {
        // The popup opens only after the click's work is handled, so it is awaited until showing
        // before its channel button is clicked.
        recharge.findViewById(R.id.btn_recharge).performClick();
        waitFor("the pay popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(channel).performClick();
    }

    /**
     * Throws ClassCastException when the view is not a TextView; returns the text as shown now.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** An order of the user, booked, used and ended, that waits for its payment; returns its ID. */
    private static String unpaidOrder() {
        // Books a car, locks it with status 0 and ends the order, leaving it awaiting payment; the
        // ID comes from the booking's answer.
        String order = call(URLConstant.RENTALCAR_ORDER, OrderItemEntity.class, "rentalCarID", "2001", "returnStationID", "1001", "source", "2")
                .getOrder().getOrderID();
        call(URLConstant.ORDER_LOCK, BaseEntity.class, "orderID", order, "status", "0");
        call(URLConstant.ORDER_END_ORDER, OrderItemEntity.class, "orderID", order);
        return order;
    }

    /** The screen's own adapter, without the list's footers. */
    private static ListAdapter rows(ListView list) {
        // With headers or footers the list wraps the screen's adapter; unwrapping counts only real
        // rows, so the payment list with its header and footer counts one, not three.
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /**
     * These screens keep their list inside the SwipeRefreshListView with id refresh_list.
     */
    private static ListView listOf(Activity activity) {
        return ((SwipeRefreshListView) activity.findViewById(R.id.refresh_list)).getListView();
    }

    /** The list's footer (loading, or no more), or null while it has none. */
    private static View footer(ListView list) {
        // The cast expects a wrapped adapter; footers come last, so the last position is the
        // footer, inflated fresh since no view is passed for reuse.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        return adapter.getFootersCount() == 0 ? null : adapter.getView(adapter.getCount() - 1, null, list);
    }

    /** The text of the list's "no more" footer, or null while it is not there. */
    private static String footerText(ListView list) {
        View footer = footer(list);
        // The loading footer has no no-more text view, so it gives null, telling loading apart
        // from no more, which may be an empty string.
        TextView text = footer == null ? null : footer.findViewById(R.id.tv_footerview_nomore);
        return text == null ? null : text.getText().toString();
    }
}

/*
 * Drives the renting screens under Robolectric against the server the tests run on. Each test logs
 * in, then either books through the main map (location fix, station marker, car card, confirm
 * dialog) or sends the booking request directly. It then acts on the trip screens and checks both
 * what they show and what the server reports for the order. The private helpers at the end replay
 * the app's own navigation: openMain feeds a GPS fix until station markers appear, and
 * followBooking confirms and replays the hop through Act_Main to Act_TourDetail. waitForStart
 * reads the application's single queue of started activities, so each wait discards every earlier
 * intent it pops on the way.
 */
package com.velvovex.hirecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.velvovex.hirecar.bean.ConfigurationOptionEntity;
import com.velvovex.hirecar.bean.OrderEntity;
import com.velvovex.hirecar.bean.OrderItemEntity;
import com.velvovex.hirecar.bean.RentalCarListEntity;
import com.velvovex.hirecar.bean.StationEntity;
import com.velvovex.hirecar.network.BaseEntity;
import com.velvovex.hirecar.network.URLConstant;
import com.velvovex.hirecar.ui.activity.Act_IdAuth;
import com.velvovex.hirecar.ui.activity.Act_Main;
import com.velvovex.hirecar.ui.activity.Act_MyTourDetail;
import com.velvovex.hirecar.ui.activity.Act_ParkingStationMap;
import com.velvovex.hirecar.ui.activity.Act_SelectReturnStationMap;
import com.velvovex.hirecar.ui.activity.Act_StationMap;
import com.velvovex.hirecar.ui.activity.Act_TourDetail;
import com.velvovex.hirecar.ui.dialog.LoadingDialog;
import com.velvovex.hirecar.utils.AccountManager;
import com.velvovex.hirecar.view.CancelOrderDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Renting, first half: book a car, the trip in progress, cancel, change the return station, parking map. */
public class RentingJobsTest extends JobTestBase {
    /**
     * Every test here logs in with this number. The second argument to login is true everywhere
     * except bookingRefusedWithoutAnApprovedId, where false leads to the ID-confirmation dialog.
     */
    private static final String PHONE = "13800000021";

    /**
     * Books 京Q·E1234 at station 1001 through the map and checks the trip screen's plate, status
     * and station line. It confirms on the server that only 京Q·E2345 is left at the station. It
     * then tries to book that second car and expects the refusal dialog to send the app back to
     * Act_Main with the running order's id and the TourDetailActivity flag.
     */
    @Test
    public void bookACarAtTheSameStation() {
        login(PHONE, true);
        Act_Main main = openMain(39.9120, 116.4110);
        AMap map = map(main, R.id.map);
        map.performMarkerClick(stationMarker(map, "1001"));   // 王府井站: cars go back to it
        useCarNow(main, "京Q·E1234");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm text must be tips_startservice formatted with 2, which is the variant
        // expected while free cancels remain. freeCancelsAndTheFifteenMinuteRule checks the other
        // variant once both free cancels are spent.
        assertEquals(main.getString(R.string.tips_startservice, 2), shadowOf(confirm).getMessage().toString());
        Act_TourDetail detail = followBooking(confirm);
        assertEquals("京Q·E1234", text(detail, R.id.tv_carno));
        assertEquals(main.getString(R.string.car_status_not_opendoor), text(detail, R.id.tv_status));
        // When pick-up and return are the same station, the screen shows the combined label
        // followed by the station name.
        assertEquals(main.getString(R.string.take_and_return_car_station) + "王府井站", text(detail, R.id.tv_takecar_name));
        // The car is rented on the server: the station's card list no longer holds it.
        RentalCarListEntity cars = call(URLConstant.RENTALCAR_GET_CARS, RentalCarListEntity.class, "stationID", "1001");
        // Station 1001 holds two cars before any booking, as bookingRefusedWithoutAnApprovedId
        // sees after a refused attempt. One remaining car therefore shows the booking took
        // 京Q·E1234 off the list.
        assertEquals(1, cars.getRentalCars().size());
        assertEquals("京Q·E2345", cars.getRentalCars().get(0).getCarLicense());

        // A mistake: booking the other car while this order runs; the server refuses, the app offers the order.
        useCarNow(main, "京Q·E2345");
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // isAnswer skips both the confirm itself and the loading dialog, so the wait ends only on
        // the server's refusal dialog.
        waitFor("the refusal", () -> isAnswer(ShadowAlertDialog.getLatestAlertDialog(), again));
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您有进行中的订单，请先完成", shadowOf(refusal).getMessage().toString());
        refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The refusal's button starts Act_Main with the running order's id and the activity flag.
        // This is the same kind of intent that followBooking turns into the trip detail.
        Intent toMain = waitForStart(Act_Main.class);
        assertEquals(detailOrderId(detail), toMain.getStringExtra("order_id"));
        assertEquals("TourDetailActivity", toMain.getStringExtra(Act_Main.KEY_ACTIVITY_FLAG));
    }

    @Test
    public void bookingRefusedWithoutAnApprovedId() {
        // Without an approved ID, confirming leads to the ID dialog and then Act_IdAuth instead of
        // a booking.
        login(PHONE, false);
        Act_Main main = openMain(39.9120, 116.4110);
        AMap map = map(main, R.id.map);
        map.performMarkerClick(stationMarker(map, "1001"));
        useCarNow(main, "京Q·E1234");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the ID dialog", () -> isAnswer(ShadowAlertDialog.getLatestAlertDialog(), confirm));
        AlertDialog auth = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.tips_before_rental_identity_unconfirm), shadowOf(auth).getMessage().toString());
        auth.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("200", waitForStart(Act_IdAuth.class).getStringExtra("status"));
        assertEquals(2, call(URLConstant.RENTALCAR_GET_CARS, RentalCarListEntity.class, "stationID", "1001")
                .getRentalCars().size());   // nothing booked
    }

    /**
     * Station 1002 lets the user pick a different return station, so using the car opens
     * Act_SelectReturnStationMap before any confirm dialog. Picking 1003 there and tapping its
     * parking icon brings the booking confirm, and the resulting order records 1003 as its return
     * station.
     */
    @Test
    public void bookWithAnotherReturnStation() {
        login(PHONE, true);
        Act_Main main = openMain(39.9075, 116.4020);
        AMap map = map(main, R.id.map);
        map.performMarkerClick(stationMarker(map, "1002"));   // 天安门东站: another return station may be picked
        useCarNow(main, "京Q·E3456");
        Intent pick = waitForStart(Act_SelectReturnStationMap.class);
        Act_SelectReturnStationMap select = Robolectric.buildActivity(Act_SelectReturnStationMap.class, pick).setup().get();
        AMap returnMap = map(select, R.id.mapview);
        Marker target = stationMarker(returnMap, "1003");   // 崇文门站
        // Before any tap, the picker's info window sits on the pick-up station 1002.
        assertEquals("1002", ((StationEntity) returnMap.getInfoWindowMarker().getObject()).getStationID());
        returnMap.performMarkerClick(target);
        assertEquals("崇文门站", ((TextView) returnMap.getInfoWindowView().findViewById(R.id.tv_station_name)).getText().toString());
        // The parking icon in the info window accepts the chosen station and raises the booking
        // confirm that followBooking then accepts.
        returnMap.getInfoWindowView().findViewById(R.id.iv_parking).performClick();
        Act_TourDetail detail = followBooking(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(main.getString(R.string.return_car_station) + "崇文门站", text(detail, R.id.tv_returncar_name));
        assertEquals("1003", order(detailOrderId(detail)).getReturnRentalID());
    }

    /**
     * Walks an order for car 2001 through the trip screen. Opening the door moves the server
     * status from 101 to 102 and swaps the cancel button for the return button. Lock and horn
     * report by toast, and with the car offline an opening fails by toast. The lock-password and
     * price dialogs show the order's box password and the day and night rates.
     */
    @Test
    public void tripInProgress() {
        login(PHONE, true);
        String orderId = book("2001", "1001");
        Act_TourDetail detail = tourDetail(orderId);
        assertEquals("101", order(orderId).getStatus());

        detail.findViewById(R.id.btn_opendoor).performClick();   // the first time, the key tip comes first
        Dialog tip = ShadowDialog.getLatestDialog();
        // The tip dialog's own open-door button is what sends the request; the status only changes
        // after it is tapped.
        tip.findViewById(R.id.btn_dialog_opendoor).performClick();
        waitFor("the open door", () -> detail.getString(R.string.car_status_using).equals(text(detail, R.id.tv_status)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_returncar).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_cancelorder).getVisibility());
        assertEquals("102", order(orderId).getStatus());

        detail.findViewById(R.id.btn_closedoor).performClick();
        waitFor("the lock", () -> detail.getString(R.string.toast_close_door_success).equals(ShadowToast.getTextOfLatestToast()));
        detail.findViewById(R.id.btn_findcar).performClick();
        waitFor("the horn", () -> detail.getString(R.string.toast_find_car_success).equals(ShadowToast.getTextOfLatestToast()));
        server.carOnline("2001", false);   // during the trip a failed opening is told as the failure it is
        // Counting toasts first lets the wait notice a new toast even when its text equals an
        // earlier one.
        int toasts = ShadowToast.shownToastCount();
        detail.findViewById(R.id.btn_opendoor).performClick();
        waitFor("the failure", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("开门失败", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.layout_lock_pwd).performClick();
        Dialog lockPwd = ShadowDialog.getLatestDialog();
        // The password line is built from the server's box password, so the test formats the same
        // resource with that value instead of fixing one.
        assertEquals(detail.getString(R.string.tips_lock_pwd_step1, order(orderId).getBoxPassword()),
                ((TextView) lockPwd.findViewById(R.id.tv_lock_pwd)).getText().toString());
        lockPwd.findViewById(R.id.btn_ok).performClick();

        detail.findViewById(R.id.iv_pricedetail).performClick();
        Dialog prices = ShadowDialog.getLatestDialog();
        assertEquals("白天(08:00--22:00)", ((TextView) prices.findViewById(R.id.tv_price_day_name)).getText().toString());
        assertEquals("20元/小时", ((TextView) prices.findViewById(R.id.tv_price_day)).getText().toString());
        assertEquals("10元/小时", ((TextView) prices.findViewById(R.id.tv_price_night)).getText().toString());
    }

    /**
     * Loads the cancel reasons as startup does, then cancels a fresh order with two reasons
     * chosen. The cancel is free (the fee tip stays hidden), leaves the order at status 100, and
     * opens Act_MyTourDetail for it.
     */
    @Test
    public void cancelWithReasons() {
        login(PHONE, true);
        AccountManager.getInstance().updateMessageOptions();   // as the splash does: the cancel reasons
        // The reasons arrive asynchronously into the ConfigurationOptionEntity singleton. Waiting
        // for all five lets the grid checked below hold five items.
        waitFor("the cancel reasons", () -> ConfigurationOptionEntity.getInstance().getCancelOrderReasons().size() == 5);
        String orderId = book("2001", "1001");
        Act_TourDetail detail = tourDetail(orderId);
        CancelOrderDialog dialog = openCancelDialog(detail);
        GridView reasons = dialog.findViewById(R.id.gridview_cancelorder);
        assertEquals(5, reasons.getAdapter().getCount());
        assertEquals(View.GONE, dialog.findViewById(R.id.layout_cancel_tips).getVisibility());   // within 15 minutes, free
        assertEquals("[]", dialog.getSelectCancelReasonString());
        reasons.getAdapter().getView(0, null, reasons).performClick();
        reasons.getAdapter().getView(2, null, reasons).performClick();
        // Selecting positions 0 and 2 yields "[1,3]"; with nothing selected the dialog reports
        // "[]".
        assertEquals("[1,3]", dialog.getSelectCancelReasonString());
        dialog.findViewById(R.id.btn_cancelorder).performClick();
        Intent next = waitForStart(Act_MyTourDetail.class);
        assertEquals(orderId, next.getStringExtra("order_id"));
        assertEquals("100", order(orderId).getStatus());
        assertEquals(detail.getString(R.string.toast_cancel_order), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Spends the two free cancels with direct requests and refreshes the user until
     * canFreeCancelCount is false, then books through the map. The first cancel dialog shows the
     * fee tip for used-up free cancels. After the server clock moves an hour and the screen's poll
     * refreshes, the dialog shows the over-15-minutes tip with the cost in red. Confirming that
     * charged cancel leaves status 103 and opens the bill with key_no_pay.
     */
    @Test
    public void freeCancelsAndTheFifteenMinuteRule() {
        login(PHONE, true);
        for (int i = 0; i < 2; i++) {   // the two free cancels of the day
            String orderId = book("2001", "1001");
            // "[]" is the reason string cancelWithReasons sees for an empty selection.
            call(URLConstant.ORDER_CANCEL, BaseEntity.class, "orderID", orderId, "cancelReason", "[]");
            assertEquals("100", order(orderId).getStatus());
        }
        // The cached user info has to be refreshed before it reflects the two cancels; the wait
        // polls until it does.
        AccountManager.getInstance().updateUserInfo(null, null);
        waitFor("the count", () -> !AccountManager.getInstance().getUserInfo().canFreeCancelCount());
        Act_Main main = openMain(39.9120, 116.4110);
        AMap map = map(main, R.id.map);
        map.performMarkerClick(stationMarker(map, "1001"));
        useCarNow(main, "京Q·E1234");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.tips_start_service_without_free, 2), shadowOf(confirm).getMessage().toString());
        Act_TourDetail detail = followBooking(confirm);
        String orderId = detailOrderId(detail);
        CancelOrderDialog dialog = openCancelDialog(detail);
        assertEquals("您今天的免费取消次数已用完，取消将收取费用（" + text(detail, R.id.tv_cost) + "）。",   // the order's cost as the screen has it
                text(dialog, R.id.tv_cancelorder_tips));
        dialog.findViewById(R.id.btn_close).performClick();

        // An hour on (60 to 74 minutes count as over 15): the overtime tip comes first, and the cancel is charged.
        server.passMinutes(60);
        // tv_usertime is captured before a minute of main-looper time passes, and its change shows
        // the periodic order poll has run against the moved clock. Only after that does tv_cost
        // hold the cost the new dialog quotes.
        String before = text(detail, R.id.tv_usertime);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));   // the screen's poll of the order
        waitFor("the poll", () -> !before.equals(text(detail, R.id.tv_usertime)));
        dialog = openCancelDialog(detail);
        String cost = text(detail, R.id.tv_cost);
        assertEquals("下单已超过15分钟，取消将收取费用（" + cost + "）。", text(dialog, R.id.tv_cancelorder_tips));
        Spanned tips = (Spanned) ((TextView) dialog.findViewById(R.id.tv_cancelorder_tips)).getText();
        // The first ForegroundColorSpan in the tip must cover exactly the cost text.
        ForegroundColorSpan red = tips.getSpans(0, tips.length(), ForegroundColorSpan.class)[0];
        assertEquals(cost, tips.subSequence(tips.getSpanStart(red), tips.getSpanEnd(red)).toString());
        dialog.findViewById(R.id.btn_cancelorder).performClick();
        Intent pay = waitForStart(Act_MyTourDetail.class);
        // A charged cancel goes to the bill with key_no_pay set and leaves status 103, the same
        // status an ended trip reaches in SettleJobsTest.
        assertTrue(pay.getBooleanExtra("key_no_pay", false));
        assertEquals("103", order(orderId).getStatus());
    }

    /**
     * The order is booked to return at 1003, so the trip's return line opens Act_StationMap
     * showing 崇文门站 with a change action. That action opens the picker for this order. Picking 1004
     * and confirming updates the server and shows a toast. Passing the picker's result back to the
     * station map makes it show 前门站.
     */
    @Test
    public void changeTheReturnStationDuringTheTrip() {
        login(PHONE, true);
        String orderId = book("2003", "1003");
        Act_TourDetail detail = tourDetail(orderId);
        detail.findViewById(R.id.tv_returncar_location).performClick();
        // The intent the trip screen fired is used to build Act_StationMap, which reproduces the
        // launch.
        Act_StationMap returnMap = Robolectric.buildActivity(Act_StationMap.class, waitForStart(Act_StationMap.class)).setup().get();
        waitFor("the return station", () -> "崇文门站".equals(text(returnMap, R.id.rentsitemap_name)));
        assertEquals("更改", text(returnMap, R.id.top_title_right));
        returnMap.findViewById(R.id.top_title_right).performClick();
        Intent pick = waitForStart(Act_SelectReturnStationMap.class);
        assertEquals(orderId, pick.getStringExtra(Act_SelectReturnStationMap.FLAG_ORDERID));
        Act_SelectReturnStationMap select = Robolectric.buildActivity(Act_SelectReturnStationMap.class, pick).setup().get();
        AMap map = map(select, R.id.mapview);
        map.performMarkerClick(stationMarker(map, "1004"));   // 前门站
        select.findViewById(R.id.tv_sure).performClick();
        waitFor("the change", () -> select.isFinishing());
        assertEquals("1004", order(orderId).getReturnRentalID());
        assertEquals("更改成功", ShadowToast.getTextOfLatestToast());
        // The picker's result code and intent are handed to the station map with receiveResult;
        // the station name there changes only after this.
        shadowOf(returnMap).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        waitFor("the new return station", () -> "前门站".equals(text(returnMap, R.id.rentsitemap_name)));
    }

    /**
     * Opens the parking map from the trip screen and feeds a GPS fix until the camera zooms to 16.
     * It then checks the camera is centred on the fix within 1e-6 degrees and that exactly one
     * marker is on screen.
     */
    @Test
    public void parkingMapFromTheTrip() {
        login(PHONE, true);
        String orderId = book("2001", "1001");
        Act_TourDetail detail = tourDetail(orderId);
        detail.findViewById(R.id.btn_parking).performClick();
        Intent parking = waitForStart(Act_ParkingStationMap.class);
        Location fix = gpsFix(39.9087, 116.3975);
        Act_ParkingStationMap screen = Robolectric.buildActivity(Act_ParkingStationMap.class, parking).setup().get();
        assertEquals(screen.getString(R.string.title_parking), text(screen, R.id.top_title_title));
        AMap map = map(screen, R.id.mapview);
        LocationManager locationManager = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        // simulateLocation is repeated inside the wait so that a listener registering after the
        // first call still gets the fix; a zoom of 16 is taken as the sign the fix was used.
        waitFor("the fix", () -> {
            shadowOf(locationManager).simulateLocation(fix);
            return map.getCameraPosition().zoom == 16;
        });
        LatLng target = map.getCameraPosition().target;
        assertEquals(fix.getLatitude(), target.latitude, 1e-6);
        assertEquals(fix.getLongitude(), target.longitude, 1e-6);
        assertEquals(1, map.getMapScreenMarkers().size());   // my position
    }

    // ------------------------------------------------------------------ the app's paths

    /** The main screen with its map on the device's position (at the station) and the stations in view loaded. */
    private Act_Main openMain(double latitude, double longitude) {
        // The fix is prepared before the activity is built and is re-sent while waiting below.
        Location fix = gpsFix(latitude, longitude);
        // Empties every intent started so far, such as those from login, so a later waitForStart
        // only sees what this screen starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the login opened before
        }
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        LocationManager locationManager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        AMap map = map(main, R.id.map);
        // The wait ends once at least one marker carries a StationEntity, meaning the stations
        // around the position have loaded.
        waitFor("the stations", () -> {
            shadowOf(locationManager).simulateLocation(fix);
            return map.getMapScreenMarkers().stream().anyMatch(m -> m.getObject() instanceof StationEntity);
        });
        return main;
    }

    private static AMap map(android.app.Activity activity, int id) {
        return ((MapView) activity.findViewById(id)).getMap();
    }

    /**
     * Polls the on-screen markers until one carries a StationEntity with the given id; if several
     * match, the last in list order wins. The one-element array lets the lambda hand the marker
     * out.
     */
    private static Marker stationMarker(AMap map, String stationId) {
        Marker[] found = {null};
        waitFor("station " + stationId, () -> {
            for (Marker m : map.getMapScreenMarkers()) {
                if (m.getObject() instanceof StationEntity && stationId.equals(((StationEntity) m.getObject()).getStationID())) {
                    found[0] = m;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps "use the car now" on the car card of the open station. */
    private static void useCarNow(Act_Main main, String license) {
        ViewPager cards = main.findViewById(R.id.vp_carinfo);
        View[] card = {null};
        waitFor("the car card " + license, () -> {
            // Only pages the ViewPager currently holds as children are searched, and only while it
            // is visible; a hidden pager or an absent card keeps the wait going.
            for (int i = 0; cards.getVisibility() == View.VISIBLE && i < cards.getChildCount(); i++) {
                if (license.equals(((TextView) cards.getChildAt(i).findViewById(R.id.tv_carno)).getText().toString())) {
                    card[0] = cards.getChildAt(i);
                }
            }
            return card[0] != null;
        });
        card[0].findViewById(R.id.tv_usecar_now).performClick();
    }

    /** Confirms the booking; the app opens the order's detail through Act_Main. */
    private Act_TourDetail followBooking(AlertDialog confirm) {
        // Confirming starts Act_Main with the new order. Building Act_Main from that intent must
        // already have started Act_TourDetail, because the next intent is read without waiting.
        // That intent's order_id then goes to tourDetail, so the returned screen has the order
        // loaded.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent toMain = waitForStart(Act_Main.class);
        Act_Main main = Robolectric.buildActivity(Act_Main.class, toMain).setup().get();
        Intent toDetail = shadowOf(main).getNextStartedActivity();
        return tourDetail(toDetail.getStringExtra("order_id"));
    }

    private Act_TourDetail tourDetail(String orderId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Act_TourDetail.class).putExtra("order_id", orderId);
        Act_TourDetail detail = Robolectric.buildActivity(Act_TourDetail.class, intent).setup().get();
        // A filled plate is the sign that the order's load has finished.
        waitFor("the order", () -> !text(detail, R.id.tv_carno).isEmpty());
        return detail;
    }

    private static String detailOrderId(Act_TourDetail detail) {
        // The order id is the order_id extra the screen was started with.
        return detail.getIntent().getStringExtra("order_id");
    }

    private static CancelOrderDialog openCancelDialog(Act_TourDetail detail) {
        // The current latest dialog is remembered first, so an earlier CancelOrderDialog is not
        // taken for the new one; freeCancelsAndTheFifteenMinuteRule opens two.
        Dialog before = ShadowDialog.getLatestDialog();
        detail.findViewById(R.id.btn_cancelorder).performClick();
        waitFor("the cancel dialog", () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof CancelOrderDialog);
        return (CancelOrderDialog) ShadowDialog.getLatestDialog();
    }

    private static Intent waitForStart(Class<?> activity) {
        Intent[] next = {null};
        waitFor(activity.getSimpleName(), () -> {
            // Each poll pops one started intent, and any that does not match is dropped. A match
            // compares the component's class name with the activity's full name.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent().getClassName().equals(activity.getName())) {
                next[0] = intent;
            }
            return next[0] != null;
        });
        return next[0];
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    // ------------------------------------------------------------------ requests as the app sends them

    /** Books a car as the booking dialog does; gives the order id. */
    private String book(String carId, String returnStationId) {
        // carId is the rental car's id rather than its plate, and returnStationID sets where the
        // car must go back; only the new order's id is kept.
        return call(URLConstant.RENTALCAR_ORDER, OrderItemEntity.class, "rentalCarID", carId, "returnStationID", returnStationId, "source", "2").getOrder().getOrderID();
    }

    private OrderEntity order(String orderId) {
        // Reads the order from the server on every call, so assertions see server state rather
        // than screen state.
        return call(URLConstant.ORDER_GET_RENTAL_ORDER, OrderItemEntity.class, "orderID", orderId).getOrder();
    }

    /** A dialog that came after {@code before}, other than the loading dialog shown while the request runs. */
    private static boolean isAnswer(AlertDialog dialog, AlertDialog before) {
        // Identity comparison with the earlier dialog. A LoadingDialog is excluded because it
        // appears while the request runs and would end a wait too early.
        return dialog != before && !(dialog instanceof LoadingDialog);
    }
}

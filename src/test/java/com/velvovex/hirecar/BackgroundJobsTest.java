/*
 * Drives the app's background paths under Robolectric against the test backend: pushes that arrive
 * while a screen is in front, while the app is behind, or before any screen exists; the
 * subject-to-screen routing table; wearable requests answered through the message API; the user
 * refresh after the home key; and the routing of server error codes. Each test logs in with the
 * inherited login helper, builds screens with Robolectric and polls asynchronous results with
 * waitFor. It reads started intents, dialogs, toasts and notifications through shadows. Started
 * activities are recorded for the whole app, so tests clear them before the step they check.
 */
package com.velvovex.hirecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tencent.android.tpush.XGPushManager;
import com.velvovex.hirecar.control.ErrorCodeConstant;
import com.velvovex.hirecar.control.ErrorCodeControl;
import com.velvovex.hirecar.control.JumpControl;
import com.velvovex.hirecar.network.BaseEntity;
import com.velvovex.hirecar.network.HttpRequestManager;
import com.velvovex.hirecar.network.URLConstant;
import com.velvovex.hirecar.ui.BaseActivity;
import com.velvovex.hirecar.ui.activity.Act_CouponList;
import com.velvovex.hirecar.ui.activity.Act_Feedback;
import com.velvovex.hirecar.ui.activity.Act_IdAuth;
import com.velvovex.hirecar.ui.activity.Act_Login;
import com.velvovex.hirecar.ui.activity.Act_Main;
import com.velvovex.hirecar.ui.activity.Act_MsgCenter;
import com.velvovex.hirecar.ui.activity.Act_MyTourDetail;
import com.velvovex.hirecar.ui.activity.Act_MyTourList;
import com.velvovex.hirecar.ui.activity.Act_PaymentList;
import com.velvovex.hirecar.ui.activity.Act_PeccancyList;
import com.velvovex.hirecar.ui.activity.Act_Splash;
import com.velvovex.hirecar.ui.activity.Act_Web;
import com.velvovex.hirecar.utils.AccountManager;
import com.velvovex.hirecar.utils.DialogToastUtils;
import com.velvovex.hirecar.wear.WearableService;
import com.velvovex.wear.msg.WearDataPath;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The background jobs: push messages, wearable messages, home key then refresh, the server's error codes. */
public class BackgroundJobsTest extends JobTestBase {

    /**
     * The phone the tests log in with; pushInFrontLogsInFirst also looks up the SMS code the test
     * server last sent to it.
     */
    private static final String PHONE = "13800000031";

    /** What the screens start from here on (the list of started activities is the whole app's). */
    private static void clearStarted() {
        // Without this, an intent started by an earlier step, such as a login screen or a previous
        // push, would be the next one getNextStartedActivity returns, and the following assertion
        // would read the wrong screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a push's custom content as JSON around the given subject. The link (the about-me
     * URL), station 1001 and the coordinates are fixed, so routing checks can expect that URL as
     * the web page's extra for subject 6 and 1001 as the station extra for subject 7.
     */
    private static String push(int subject) {
        return "{\"subject\":" + subject + ",\"link\":\"" + URLConstant.SERVER_ABOUT_ME
                + "\",\"rentalStationID\":\"1001\",\"latitude\":\"39.912\",\"longitude\":\"116.411\"}";
    }

    /** The push service brings a push; the app's callback runs on the main thread. */
    private static void deliver(String content, String customContent) {
        // The title is fixed. The content is the text the dialog or notification shows, while
        // customContent carries the JSON the app routes on.
        XGPushManager.deliver(app(), "易达租车", content, customContent);
        // Idling runs the posted callback at once, so the dialog or notification already exists
        // when the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestShowing() {
        // Fails the test unless Robolectric recorded a dialog and that most recent one is still on
        // screen, then returns it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** A dialog button's listener runs from the main looper, as on a device. */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog dialog) {
        // String.valueOf turns a null message into the text null, so an assertEquals on it fails
        // with a readable value instead of a NullPointerException.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    private static String component(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private static void pressHome() {
        // Sends the broadcast the system sends when Home is pressed, with reason homekey. Delivery
        // is asynchronous, so the helper waits until BaseActivity reports the press.
        app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        waitFor("the home key", BaseActivity::getPressHome);
    }

    /** A request from elsewhere (another device, the operator) that changes the account at the server. */
    private static void elsewhere(String url, String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        // Every request names the logged-in user, so a user must be logged in before this is
        // called.
        params.put("userID", AccountManager.getInstance().getUserId());
        // The extra arguments are alternating key, value pairs; ("nickname", "x") gives one entry,
        // and an odd count throws on the missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // A one-element array lets the anonymous callback set a flag that the enclosing method can
        // poll, since a captured local must be effectively final.
        boolean[] done = {false};
        HttpRequestManager.postRequest(url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                done[0] = true;
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed request fails the test with the server's message instead of leaving
                // waitFor to time out.
                throw new AssertionError(msg);
            }
        });
        waitFor("the request from elsewhere", () -> done[0]);
    }

    @Test
    public void pushInFrontShowsItsDialog() {
        login(PHONE, false);
        // A built and resumed screen stands in front, so each push shows a dialog on it rather
        // than a notification.
        Act_Feedback front = Robolectric.buildActivity(Act_Feedback.class).setup().get();
        clearStarted();

        deliver("您有一笔违章待处理", push(3));
        AlertDialog dialog = latestShowing();
        assertEquals("您有一笔违章待处理", message(dialog));
        click(dialog, DialogInterface.BUTTON_NEGATIVE);   // "check"
        // Subject 3 leads to the violations list.
        assertEquals(Act_PeccancyList.class.getName(), component(shadowOf(front).getNextStartedActivity()));

        deliver("您附近有可用车辆", push(7));
        dialog = latestShowing();
        click(dialog, DialogInterface.BUTTON_NEGATIVE);   // "place order"
        Intent main = shadowOf(front).getNextStartedActivity();
        assertEquals(Act_Main.class.getName(), component(main));
        // Subject 7 opens the main screen with the push's rentalStationID, 1001, as its station
        // extra.
        assertEquals("1001", main.getStringExtra(Act_Main.KEY_STATION_ID));

        // Subject 4 shows the offline title. Its button logs the user out and returns to the main
        // screen flagged to open the login.
        deliver("您的账号已在其他设备登录", push(4));
        dialog = latestShowing();
        assertEquals(front.getString(R.string.tips_title_offline), String.valueOf(shadowOf(dialog).getTitle()));
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        main = shadowOf(front).getNextStartedActivity();
        assertEquals(JumpControl.FLAG_LOGIN_ACTIVITY_BY_MAIN_ACTIVITY, main.getStringExtra(Act_Main.KEY_ACTIVITY_FLAG));
        assertFalse(AccountManager.getInstance().isLoined());
    }

    @Test
    public void pushInFrontLogsInFirst() {
        login(PHONE, false);   // a known user (a new one goes to the ID check first), now logged out
        AccountManager.getInstance().logout();
        Act_Feedback front = Robolectric.buildActivity(Act_Feedback.class).setup().get();
        // Subject 2 needs a logged-in user, so with none the dialog's button starts the login
        // screen first.
        deliver("送您一张优惠券", push(2));
        click(latestShowing(), DialogInterface.BUTTON_NEGATIVE);
        Intent loginIntent = shadowOf(front).getNextStartedActivity();
        assertEquals(Act_Login.class.getName(), component(loginIntent));

        // The login is built from the intent the push started, so the screen that follows a
        // successful login comes from that intent.
        Act_Login login = Robolectric.buildActivity(Act_Login.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.edt_phone)).setText(PHONE);
        login.findViewById(R.id.btn_get_verificationcode).performClick();
        // The backend sends the code asynchronously, so the test polls the test server for the
        // last code sent to this phone.
        waitFor("the SMS code", () -> server.lastSmsCode(PHONE) != null);
        ((EditText) login.findViewById(R.id.edt_verificationcode)).setText(server.lastSmsCode(PHONE));
        login.findViewById(R.id.btn_login).performClick();
        waitFor("the coupons after the login", () -> {
            // peek leaves the intent in place, so every poll sees the same started activity.
            Intent next = shadowOf(login).peekNextStartedActivity();
            return next != null && Act_CouponList.class.getName().equals(component(next));
        });
    }

    @Test
    public void pushBehindAfterHomeKeyIsTheAppsNotification() {
        login(PHONE, false);
        ActivityController<Act_Feedback> front = Robolectric.buildActivity(Act_Feedback.class).setup();
        // After the home key and stop the app is behind, so the push becomes a notification
        // instead of a dialog.
        pressHome();
        front.pause().stop();

        deliver("您有新消息", push(8));
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // ID 1 is the app's own notification. Its content intent opens the message center for
        // subject 8.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("您有新消息", String.valueOf(shadowOf(notification).getContentText()));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Act_MsgCenter.class.getName(), component(open));
    }

    @Test
    public void pushBehindOpenedFromThePushServiceNotificationIsRoutedByMain() {
        login(PHONE, false);
        ActivityController<Act_Feedback> front = Robolectric.buildActivity(Act_Feedback.class).setup();
        // The press-home flag is static and shared by every screen, so it is set false here rather
        // than left to earlier steps.
        BaseActivity.setPressHome(false);
        front.pause();   // the screen is covered, no home key

        deliver("您有一笔待支付的费用", push(9));
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        assertNull(shadowOf(manager).getNotification(1));   // not the app's own: the push service's
        Intent tapped = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        // Tapping the push service's notification starts the splash screen with the push in the
        // intent.
        assertEquals(Act_Splash.class.getName(), component(tapped));

        Robolectric.buildActivity(Act_Splash.class, tapped).setup();
        // The splash does not route the push; it stores the custom content in AccountManager for
        // Act_Main to read.
        assertEquals(push(9), AccountManager.getInstance().getXGPushMessage());
        clearStarted();
        Act_Main main = Robolectric.buildActivity(Act_Main.class, new Intent(app(), Act_Main.class)).setup().get();
        assertEquals(Act_PaymentList.class.getName(), component(shadowOf(main).getNextStartedActivity()));
        // Act_Main routes the stored subject 9 to the payment list once and clears it, so a later
        // main screen does not route it again.
        assertNull(AccountManager.getInstance().getXGPushMessage());
    }

    @Test
    public void pushBeforeAnyScreenIsThePushServiceNotification() {
        LeCarShareApplication.setCurrentActivity(null);   // the process was started for the push: no screen yet
        deliver("您有一笔待支付的费用", push(9));
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertNull(shadowOf(manager).getNotification(1));   // not the app's own: the push service's
    }

    @Test
    public void pushSubjectRouting() {
        // Each pair is a subject and the screen it should reach. The table is checked twice, first
        // logged out, then logged in.
        Object[][] routes = {{1, Act_MyTourList.class}, {2, Act_CouponList.class}, {3, Act_PeccancyList.class},
                {4, Act_Main.class}, {5, Act_IdAuth.class}, {6, Act_Web.class}, {7, Act_Main.class},
                {8, Act_MsgCenter.class}, {9, Act_PaymentList.class}};
        for (boolean loggedIn : new boolean[] {false, true}) {
            if (loggedIn) {
                login(PHONE, false);
            }
            for (Object[] route : routes) {
                int subject = (Integer) route[0];
                Intent intent = LeCarShareApplication.handlePushMessage(app(), push(subject));
                // Logged out, every subject except 6 (web page) and 7 (main screen with a station)
                // goes to the login first, with the real target in its next-activity extra. For
                // example, subject 2 logged out gives Act_Login whose KEY_NEXT_ACTIVITY is
                // Act_CouponList.
                boolean loginFirst = !loggedIn && subject != 6 && subject != 7;
                assertEquals("subject " + subject, loginFirst ? Act_Login.class.getName() : ((Class<?>) route[1]).getName(),
                        component(intent));
                Intent target = loginFirst ? intent.getParcelableExtra(Act_Login.KEY_NEXT_ACTIVITY) : intent;
                assertEquals(((Class<?>) route[1]).getName(), component(target));
            }
        }
        assertEquals(URLConstant.SERVER_ABOUT_ME, LeCarShareApplication.handlePushMessage(app(), push(6)).getStringExtra(Act_Web.KEY_URL));
        // An unknown subject such as 0, and content that is not JSON, still return an intent, but
        // one without a component.
        assertNull(LeCarShareApplication.handlePushMessage(app(), push(0)).getComponent());
        assertNull(LeCarShareApplication.handlePushMessage(app(), "not json").getComponent());
    }

    private static String lastAnswer(int before) {
        // Waits until one more message than before has been sent, checks that it went back to the
        // asking node watch-1, and returns its path and data as "path data", for example
        // "/userinfo_path not_login".
        List<MessageApi.SentMessage> sent = Wearable.MessageApi.getSentMessages();
        waitFor("the answer to the wearable", () -> sent.size() > before);
        assertEquals("watch-1", sent.get(before).nodeId);
        return sent.get(before).path + " " + new String(sent.get(before).data);
    }

    private static String ask(WearableService service, String path, String data) {
        // Counting the sent messages before handing the request to the service lets lastAnswer
        // pick out the answer to this request alone.
        int before = Wearable.MessageApi.getSentMessages().size();
        service.onMessageReceived(new MessageEvent("watch-1", path, data.getBytes()));
        return lastAnswer(before);
    }

    @Test
    public void wearableAsksStateAndDrivesTheCar() {
        WearableService service = Robolectric.buildService(WearableService.class).create().get();
        // Before any login the service answers not_login on the connect path.
        assertEquals("/userinfo_path not_login", ask(service, WearDataPath.CONNECT_PATH, ""));

        login(PHONE, true);
        // A logged-in user with no order is not_rent_car, and door commands are refused with the
        // server's message.
        assertEquals("/userinfo_path not_rent_car", ask(service, WearDataPath.CONNECT_PATH, ""));
        assertEquals("/action_path 订单不存在", ask(service, WearDataPath.ACTION_PATH, "open_door"));   // no car rented

        Act_Feedback front = Robolectric.buildActivity(Act_Feedback.class).setup().get();
        // Booking car 2001 at station 1001 through the app's dialog creates an order. After that
        // the service reports rent_car and the door and find-car commands succeed.
        AlertDialog book = DialogToastUtils.createCancelTimeBelowDialog(front, "2001", "1001");
        book.show();
        clearStarted();
        click(book, DialogInterface.BUTTON_POSITIVE);
        // The booking is done when the screen starts its next activity.
        waitFor("the booking", () -> shadowOf(front).peekNextStartedActivity() != null);

        assertEquals("/userinfo_path rent_car", ask(service, WearDataPath.CONNECT_PATH, ""));
        assertEquals("/action_path open_door_success", ask(service, WearDataPath.ACTION_PATH, "open_door"));
        assertEquals("/action_path find_car_success", ask(service, WearDataPath.ACTION_PATH, "find_car"));
        assertEquals("/action_path close_door_success", ask(service, WearDataPath.ACTION_PATH, "close_door"));
    }

    @Test
    public void homeKeyThenReturnRefreshesTheUser() {
        login(PHONE, false);
        ActivityController<Act_Feedback> screen = Robolectric.buildActivity(Act_Feedback.class).setup();
        pressHome();
        screen.pause().stop();

        elsewhere(URLConstant.ACCOUNT_INFO, "nickname", "路上的风");   // changed meanwhile on another device
        // The local user still has the old nickname until the app refreshes it from the server.
        assertFalse("路上的风".equals(AccountManager.getInstance().getUserInfo().getNickname()));

        // Returning after the home key clears the flag and starts a refresh of the user, whose new
        // nickname waitFor then sees.
        screen.restart().resume();
        assertFalse(BaseActivity.getPressHome());
        waitFor("the refreshed user", () -> "路上的风".equals(AccountManager.getInstance().getUserInfo().getNickname()));
    }

    @Test
    public void notLoggedInAndLoggedOutElsewhereLeadToTheLogin() {
        // With no user, the violations screen's request is refused. The app toasts the server's
        // message and starts the main screen flagged to open the login.
        Act_PeccancyList violations = Robolectric.buildActivity(Act_PeccancyList.class).setup().get();   // no user
        waitFor("the refusal", () -> shadowOf(violations).peekNextStartedActivity() != null);
        assertEquals("会员不存在，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(JumpControl.FLAG_LOGIN_ACTIVITY_BY_MAIN_ACTIVITY,
                shadowOf(violations).getNextStartedActivity().getStringExtra(Act_Main.KEY_ACTIVITY_FLAG));

        login(PHONE, false);
        // Logs the user out at the server only. The app still counts as logged in until its
        // refresh after the home key is refused.
        elsewhere(URLConstant.ACCOUNT_LOGOUT);
        ActivityController<Act_Feedback> screen = Robolectric.buildActivity(Act_Feedback.class).setup();
        pressHome();
        screen.pause().stop().restart().resume();   // back in the app: the user's refresh is refused
        waitFor("the logout dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = latestShowing();
        assertEquals("该账户已登出，请重新登录", message(dialog));
        clearStarted();
        // The dialog's button logs out locally and starts the main screen flagged for the login.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(AccountManager.getInstance().isLoined());
        assertEquals(JumpControl.FLAG_LOGIN_ACTIVITY_BY_MAIN_ACTIVITY,
                shadowOf(screen.get()).getNextStartedActivity().getStringExtra(Act_Main.KEY_ACTIVITY_FLAG));
    }

    /** Books car 2001 through the app's booking dialog on this screen. */
    private static void book(BaseActivity screen) {
        // The positive button books car 2001. The result is either a started screen carrying
        // order_id or a refusal dialog that the callers wait for.
        AlertDialog dialog = DialogToastUtils.createCancelTimeBelowDialog(screen, "2001", "1001");
        dialog.show();
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void bookingRefusalsAreRouted() {
        login(PHONE, false);   // ID not checked
        Act_Feedback screen = Robolectric.buildActivity(Act_Feedback.class).setup().get();
        book(screen);
        waitFor("the ID dialog", () -> message(ShadowAlertDialog.getLatestAlertDialog())
                .equals(screen.getString(R.string.tips_before_rental_identity_unconfirm)));
        clearStarted();
        click(latestShowing(), DialogInterface.BUTTON_POSITIVE);
        // An unchecked ID leads to the ID check screen with status 200.
        Intent auth = shadowOf(screen).getNextStartedActivity();
        assertEquals(Act_IdAuth.class.getName(), component(auth));
        assertEquals("200", auth.getStringExtra("status"));

        AccountManager.getInstance().logout();   // the login helper starts logged out
        login("13900000000", true);   // violations not handled
        clearStarted();
        book(screen);
        waitFor("the violations dialog", () -> "您有违章记录未处理".equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        click(latestShowing(), DialogInterface.BUTTON_POSITIVE);
        // Unhandled violations lead to the main screen flagged to open the violations list.
        assertEquals(JumpControl.FLAG_ILLEGAL_LIST_ACTIVITY,
                shadowOf(screen).getNextStartedActivity().getStringExtra(Act_Main.KEY_ACTIVITY_FLAG));

        AccountManager.getInstance().logout();
        login(PHONE, true);
        clearStarted();
        book(screen);
        waitFor("the booking", () -> shadowOf(screen).peekNextStartedActivity() != null);
        // The first order's ID; the refusal of the second booking must lead back to this trip.
        String orderId = shadowOf(screen).getNextStartedActivity().getStringExtra("order_id");
        book(screen);   // a second car while the first trip is on
        waitFor("the order dialog", () -> "您有进行中的订单，请先完成".equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        click(latestShowing(), DialogInterface.BUTTON_POSITIVE);
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(JumpControl.FLAG_TOUR_DETAIL_ACTIVITY, main.getStringExtra(Act_Main.KEY_ACTIVITY_FLAG));
        assertEquals(orderId, main.getStringExtra("order_id"));
    }

    @Test
    public void codesTheBackendNeverSendsAreRoutedToo() {
        // The test backend never sends these codes, so each is passed to ErrorCodeControl
        // directly, which returns true for a code it handles.
        ActivityController<Act_Feedback> controller = Robolectric.buildActivity(Act_Feedback.class).setup();
        Act_Feedback screen = controller.get();

        assertTrue(ErrorCodeControl.doByErrorCode(screen, new BaseEntity(ErrorCodeConstant.ERROR_CODE_WAIT_AUTH, "")));
        assertEquals(screen.getString(R.string.tips_before_rental_identity_confirming), ShadowToast.getTextOfLatestToast());

        assertTrue(ErrorCodeControl.doByErrorCode(screen, new BaseEntity(ErrorCodeConstant.ERROR_CODE_BLACK_LIST, "您已被加入黑名单！")));
        assertEquals("您已被加入黑名单！", message(latestShowing()));

        // A payment already under way shows a dialog whose positive button opens the payment list.
        assertTrue(ErrorCodeControl.doByErrorCode(screen, new BaseEntity(ErrorCodeConstant.ERROR_CODE_HAVING_PAYMENT, "该订单已有其他支付信息")));
        click(latestShowing(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Act_PaymentList.class.getName(), component(shadowOf(screen).getNextStartedActivity()));

        // An order cancelled for overtime opens the trip detail as unpaid, toasts and finishes the
        // screen, so the next codes run on a new screen.
        assertTrue(ErrorCodeControl.doByErrorCode(screen, new BaseEntity(ErrorCodeConstant.ERROR_CODE_ORDER_CANCEL_OVERTIME, "")));
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Act_MyTourDetail.class.getName(), component(detail));
        assertTrue(detail.getBooleanExtra("key_no_pay", false));
        assertEquals(screen.getString(R.string.toast_cancel_order), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        Act_Feedback other = Robolectric.buildActivity(Act_Feedback.class).setup().get();
        assertTrue(ErrorCodeControl.doByErrorCode(other, new BaseEntity(ErrorCodeConstant.ERROR_CODE_NO_RENTAL_TYPE, "暂无可用的租车方式")));
        click(latestShowing(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(other.isFinishing());   // closes the screen it shows on

        // Codes it does not handle, whether declared or unknown like -12345, return false and
        // leave the response to the caller.
        assertFalse(ErrorCodeControl.doByErrorCode(other, new BaseEntity(ErrorCodeConstant.ERROR_CODE_INVALID_EXCHANGE_CODE, "")));
        assertFalse(ErrorCodeControl.doByErrorCode(other, new BaseEntity(-12345, "")));
    }
}

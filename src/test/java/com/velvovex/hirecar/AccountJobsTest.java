/*
 * Runs the account screens under Robolectric against the backend in the inherited server field. It
 * checks both what each screen shows and what the backend then holds. Most tests log in first
 * through the inherited login, so the AccountManager singleton carries that user into every screen
 * built afterwards. Asynchronous results are awaited with waitFor polling a condition. answer
 * posts requests straight through HttpRequestManager to set up or read backend state, row and text
 * read what views display, and refreshUser pulls the backend's copy of the user into
 * AccountManager before a screen is redrawn.
 */
package com.velvovex.hirecar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.velvovex.hirecar.bean.ConfigurationOptionEntity;
import com.velvovex.hirecar.network.HttpRequestManager;
import com.velvovex.hirecar.network.URLConstant;
import com.velvovex.hirecar.network.UrlRequestStringUtils;
import com.velvovex.hirecar.ui.activity.Act_CouponList;
import com.velvovex.hirecar.ui.activity.Act_IdAuth;
import com.velvovex.hirecar.ui.activity.Act_IdDefault;
import com.velvovex.hirecar.ui.activity.Act_Login;
import com.velvovex.hirecar.ui.activity.Act_Main;
import com.velvovex.hirecar.ui.activity.Act_MyTourList;
import com.velvovex.hirecar.ui.activity.Act_PersonCenter;
import com.velvovex.hirecar.ui.activity.Act_Profile;
import com.velvovex.hirecar.ui.activity.Act_Profile_ModifyInfo;
import com.velvovex.hirecar.ui.activity.Act_Profile_ModifyNic;
import com.velvovex.hirecar.ui.activity.Act_Setting;
import com.velvovex.hirecar.ui.activity.Act_Web;
import com.velvovex.hirecar.utils.AccountManager;
import com.velvovex.hirecar.utils.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/** The account jobs: SMS login, person centre, profile (avatar, nickname, occupation, industry), ID upload, settings. */
public class AccountJobsTest extends JobTestBase {
    /**
     * Application context shared by all tests for system services, resources and shared
     * preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void smsLoginOpensIdAuthForANewUserAndTheAskedScreenForAReturningUser() {
        // setup() drives create, start and resume, so the views exist before they are filled in
        // and clicked.
        Act_Login login = Robolectric.buildActivity(Act_Login.class).setup().get();
        signIn(login, "13800000101");
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(Act_IdAuth.class.getName(), next.getComponent().getClassName());
        // A number logging in for the first time is flagged as a new user, which sends it to
        // identity upload.
        assertTrue(next.getBooleanExtra(Act_IdAuth.KEY_IS_NEW_USER, false));
        assertTrue(AccountManager.getInstance().isLoined());
        // Asks the backend whether the verify-login request arrived over TLS.
        assertTrue("the login went over TLS", server.lastOverTls("/account/verify/login"));

        // Logged out, a coupon push asks for the login first and names the screen to open after it;
        // this time on a WiFi-only device (no mobile radio), which says so while its WiFi is off.
        AccountManager.getInstance().logout();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null mobile info makes the device look as if it has no mobile radio, so WiFi is the only
        // network it can report.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // WiFi is available but disconnected, a state the login screen must treat as no network.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // The login screen is then built from the intent the push produced, which ties the later
        // login to the screen the push asked for.
        Intent pushed = LeCarShareApplication.handlePushMessage(app, "{\"subject\":2}");
        login = Robolectric.buildActivity(Act_Login.class, pushed).setup().get();
        ((EditText) login.findViewById(R.id.edt_phone)).setText("13800000101");
        login.findViewById(R.id.btn_get_verificationcode).performClick();
        // The toast reads "network not connected" and refuses the code request.
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Same number again, now with WiFi connected; as a returning user it lands on the coupon
        // list instead of identity upload.
        signIn(login, "13800000101");
        assertEquals(Act_CouponList.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13800000101", AccountManager.getInstance().getUserInfo().getMobile());
    }

    @Test
    public void loginRefusesAnInvalidPhoneNumberAndAWrongCode() {
        Act_Login login = Robolectric.buildActivity(Act_Login.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_phone)).setText("1380000");
        // Seven digits are rejected on the spot: the phone-error toast shows and the backend logs
        // no SMS code for that number.
        login.findViewById(R.id.btn_get_verificationcode).performClick();
        assertEquals(login.getString(R.string.toast_phone_error), ShadowToast.getTextOfLatestToast());
        assertNull(server.lastSmsCode("1380000"));

        ((EditText) login.findViewById(R.id.edt_phone)).setText("13800000102");
        login.findViewById(R.id.btn_get_verificationcode).performClick();
        waitFor("the SMS code", () -> server.lastSmsCode("13800000102") != null);
        String code = server.lastSmsCode("13800000102");
        ((EditText) login.findViewById(R.id.edt_verificationcode)).setText((code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        login.findViewById(R.id.btn_login).performClick();
        // The backend's refusal, "code invalid or expired", arrives asynchronously as a toast.
        waitFor("the refusal", () -> "验证码无效或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AccountManager.getInstance().isLoined());
        // A failed login neither logs in nor closes the screen, so the user can try again.
        assertFalse(login.isFinishing());
    }

    @Test
    public void personCentreShowsTheUserAndOpensItsEntries() {
        login("13800000103", true);
        String userId = AccountManager.getInstance().getUserId();
        // Sets up backend state directly: one coupon drawn and one rental order placed, each
        // answered with errorCode 0.
        assertTrue(answer(URLConstant.COUPON_DRAW, userId, "code", "WELCOME10").contains("\"errorCode\":0"));
        assertTrue(answer(URLConstant.RENTALCAR_ORDER, userId, "rentalCarID", "2001", "returnStationID", "1001").contains("\"errorCode\":0"));

        Act_PersonCenter centre = Robolectric.buildActivity(Act_PersonCenter.class).setup().get();
        ListView list = centre.findViewById(R.id.listview_personcenter);
        // Row 2 counts coupons and reads "1张" (one coupon) only after the centre has refreshed the
        // user, so the other rows are read after this wait.
        waitFor("the refreshed user", () -> "1张".equals(row(list, 2)));
        assertEquals("小易达人", text(centre, R.id.tv_nickname));
        // The middle four digits are masked: 13800000103 shows as 138****0103.
        assertEquals("138****0103", text(centre, R.id.tv_mobile));
        assertEquals(centre.getString(R.string.identify_status_success), text(centre, R.id.tv_auth_status));
        assertEquals("0.00元", row(list, 1));
        // Row 3 reflects the order just placed, whose car door is not yet open.
        assertEquals(centre.getString(R.string.car_status_not_opendoor), row(list, 3));
        assertEquals("*", row(list, 5));   // the red dot of the unread messages

        // Rows 2, 3 and 9 open coupons, trips and settings; the avatar opens the profile.
        list.performItemClick(null, 2, 0);
        assertEquals(Act_CouponList.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(null, 3, 0);
        assertEquals(Act_MyTourList.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(null, 9, 0);
        assertEquals(Act_Setting.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        centre.findViewById(R.id.img_avatar).performClick();
        assertEquals(Act_Profile.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void avatarFromTheCameraIsUploadedAsThePortrait() throws Exception {
        login("13800000104", false);
        Act_Profile profile = Robolectric.buildActivity(Act_Profile.class).setup().get();
        ((ListView) profile.findViewById(R.id.lv_profile)).performItemClick(null, 0, 0);
        // Row 0 of the profile opens a picker dialog, whose camera entry starts the capture
        // intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.pick_camera).performClick();
        Intent camera = shadowOf(profile).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is told to write into FileUtils' fixed portrait file in the external cache
        // folder.
        assertEquals(Uri.fromFile(FileUtils.getDefaultFile()), shot);
        // Robolectric starts no camera app, so the test writes the photo into that file itself
        // before reporting RESULT_OK.
        Files.copy(photo("camera").toPath(), new File(shot.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);

        // The captured file is then handed to the system crop action under the same URI.
        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(shot, crop.getData());
        Bitmap cropped = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.BLUE);
        // The crop result carries a 24×24 blue bitmap in the "data" extra, which the profile
        // uploads.
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        waitFor("the portrait", () -> !AccountManager.getInstance().getUserInfo().getPortrait().isEmpty());
        assertEquals(profile.getString(R.string.toast_chage_profile_success), ShadowToast.getTextOfLatestToast());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        cropped.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Fetches the portrait from its URL and compares it byte for byte with the bitmap
        // compressed as PNG at quality 100.
        try (InputStream stored = new URL(AccountManager.getInstance().getUserInfo().getPortrait()).openStream()) {
            assertArrayEquals(png.toByteArray(), stored.readAllBytes());
        }
    }

    @Test
    public void nicknameIsCheckedThenSaved() {
        login("13800000105", false);
        // The controller is kept so the profile can be paused and resumed later, which redraws its
        // rows from the refreshed user.
        ActivityController<Act_Profile> controller = Robolectric.buildActivity(Act_Profile.class).setup();
        ListView rows = controller.get().findViewById(R.id.lv_profile);
        rows.performItemClick(null, 1, 0);
        // Row 1 opens the nickname editor for a result.
        ShadowActivity.IntentForResult edit = shadowOf(controller.get()).getNextStartedActivityForResult();
        Act_Profile_ModifyNic nic = Robolectric.buildActivity(Act_Profile_ModifyNic.class, edit.intent).setup().get();
        EditText field = nic.findViewById(R.id.modify_nickname);

        field.setText("20240101");   // digits only
        // Back with a digits-only name shows the nickname tip and keeps the editor open.
        nic.findViewById(R.id.top_title_back).performClick();
        assertEquals(nic.getString(R.string.tips_modify_nickname), ShadowToast.getTextOfLatestToast());
        assertFalse(nic.isFinishing());

        field.setText("Driver007");
        // While requests fail, back can't save, so the editor stays open.
        whileNetworkFails(() -> nic.findViewById(R.id.top_title_back).performClick());
        assertFalse(nic.isFinishing());   // not saved: back again tries once more
        nic.findViewById(R.id.top_title_back).performClick();
        // With requests working again, the same back saves and closes with RESULT_OK.
        waitFor("the saved nickname", nic::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(nic).getResultCode());
        refreshUser();   // what the server now holds
        // Pause through resume rebuilds the profile rows from the user just refreshed.
        controller.pause().stop().restart().start().resume();
        assertEquals("Driver007", row(rows, 1));
    }

    @Test
    public void occupationAndIndustryArePickedFromTheirLists() {
        login("13800000106", false);
        ActivityController<Act_Profile> controller = Robolectric.buildActivity(Act_Profile.class).setup();
        ListView rows = controller.get().findViewById(R.id.lv_profile);
        String[] occupations = app.getResources().getStringArray(R.array.occupation);
        String[] trades = app.getResources().getStringArray(R.array.trade);
        // Row 6 shows the select placeholder before any occupation is chosen.
        assertEquals(app.getString(R.string.person_center_select), row(rows, 6));

        // Picks occupation index 2 in row 6 and trade index 4 in row 5. pick first checks that
        // each list offers as many choices as its resource array.
        pick(controller.get(), rows, 6, occupations.length, 2);
        pick(controller.get(), rows, 5, trades.length, 4);
        refreshUser();   // what the server now holds
        controller.pause().stop().restart().start().resume();
        // After the refresh and redraw, the rows show exactly the picked array entries.
        assertEquals(occupations[2], row(rows, 6));
        assertEquals(trades[4], row(rows, 5));
    }

    @Test
    public void idPhotosAreUploadedAndWaitForReview() throws Exception {
        // Mounted external storage lets the screen create its photo files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        login("13800000107", false);
        // The new-user flag decides where the screen goes after the submission is done.
        Intent intent = new Intent(app, Act_IdAuth.class).putExtra(Act_IdAuth.KEY_IS_NEW_USER, true);
        Act_IdAuth auth = Robolectric.buildActivity(Act_IdAuth.class, intent).setup().get();
        int[] slots = {R.id.img_license, R.id.img_id, R.id.img_id_hand};
        // Each of the three slots starts the camera, answered by takePhoto with the same test
        // photo.
        for (int slot : slots) {
            auth.findViewById(slot).performClick();
            takePhoto(auth);
        }
        // A photo taken can be looked at and taken again.
        auth.findViewById(R.id.img_license).performClick();
        ShadowActivity.IntentForResult look = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(Act_IdDefault.class.getName(), look.intent.getComponent().getClassName());
        Act_IdDefault preview = Robolectric.buildActivity(Act_IdDefault.class, look.intent).setup().get();
        preview.findViewById(R.id.btn_takepicture).performClick();
        // The preview's take-again result is passed back to the ID screen by hand. The screen then
        // starts the camera again, for takePhoto to answer.
        shadowOf(auth).receiveResult(look.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        takePhoto(auth);

        // With all three photos in place, submit is enabled.
        assertTrue(auth.findViewById(R.id.btn_submit).isEnabled());
        auth.findViewById(R.id.btn_submit).performClick();
        // Confirms the submission in the dialog it opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The status line switches to the confirming tip after the upload, and the stored licence
        // is then marked as verifying.
        waitFor("the upload", () -> auth.getString(R.string.tips_identify_confirming).equals(text(auth, R.id.tv_status)));
        assertTrue(AccountManager.getInstance().getUserInfo().getAuthLicense().isVerifying());
        assertTrue(server.reviewIdentity("13800000107", true, ""));   // the three photos wait for the operator

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the navigation posted after the dialog's button.
        shadowOf(Looper.getMainLooper()).idle();
        Intent main = shadowOf(auth).getNextStartedActivity();   // a new user goes on to the person centre
        assertEquals(Act_Main.class.getName(), main.getComponent().getClassName());
        // This flag tells Act_Main to show the person centre.
        assertEquals("PersonCenterActivityByMainActivity", main.getStringExtra("key_activity_flag"));
    }

    @Test
    public void settingsClearTheCacheAndCheckForAnUpdate() throws Exception {
        login("13800000108", false);
        // Glide and its disk cache are singletons that outlive a test, with the cache folder of the test that first used them.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        // Invoking Glide's private static tearDown drops the shared Glide instance. Clearing
        // DiskLruCacheWrapper's static wrapper drops a disk cache bound to another test's folder,
        // so both are built again here.
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        Field diskCache = DiskLruCacheWrapper.class.getDeclaredField("wrapper");
        diskCache.setAccessible(true);
        diskCache.set(null, null);
        File cached = new File(Glide.getPhotoCacheDir(app), "photo.0");
        // 4096 zero bytes in Glide's photo cache folder.
        Files.write(cached.toPath(), new byte[4096]);
        ActivityController<Act_Setting> screen = Robolectric.buildActivity(Act_Setting.class).setup();
        ListView list = screen.get().findViewById(R.id.lv_setting);
        // Row 6 shows the cache size: 4096 / 1024 = 4.0, displayed as 4.0K.
        assertEquals("4.0K", row(list, 6));
        list.performItemClick(null, 6, 0);
        // Clearing asks for confirmation first; afterwards row 6 goes blank and the file is gone.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the cleared cache", () -> row(list, 6).isEmpty());
        assertFalse(cached.exists());

        // The installed version is the one the server offers: no update.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(2);
        list.performItemClick(null, 7, 0);
        // The tip arrives asynchronously, so the latest dialog is null-checked before its message
        // is read.
        waitFor("the no-update tip", () -> ShadowAlertDialog.getLatestAlertDialog() != null && app.getString(R.string.tips_dont_need_update)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.pause().stop().destroy();   // settings closed, then opened again: the tip shows on the new screen
        ListView again = Robolectric.buildActivity(Act_Setting.class).setup().get().findViewById(R.id.lv_setting);
        again.performItemClick(null, 7, 0);
        // Passes only for a new dialog object that is showing, so the tip belongs to the new
        // screen rather than the destroyed one.
        waitFor("the no-update tip again", () -> ShadowAlertDialog.getLatestAlertDialog() != tip
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void settingsOpenTheirPagesAndLogOut() {
        login("13800000109", false);
        String userId = AccountManager.getInstance().getUserId();
        Act_Setting setting = Robolectric.buildActivity(Act_Setting.class).setup().get();
        ListView list = setting.findViewById(R.id.lv_setting);
        // Rows 4, 5 and 8 open Act_Web with the price, user-agreement and about pages. Map.of
        // promises no order, so page ends as whichever ran last, and any of them serves the
        // WebView check.
        Map<Integer, String> pages = Map.of(4, URLConstant.SERVER_PRICE_INFO, 5, URLConstant.SERVER_USER_PROTOCOL, 8, URLConstant.SERVER_ABOUT_ME);
        Intent page = null;
        for (Map.Entry<Integer, String> row : pages.entrySet()) {
            list.performItemClick(null, row.getKey(), 0);
            page = shadowOf(setting).getNextStartedActivity();
            assertEquals(Act_Web.class.getName(), page.getComponent().getClassName());
            assertEquals(row.getValue(), page.getStringExtra(Act_Web.KEY_URL));
        }
        Act_Web web = Robolectric.buildActivity(Act_Web.class, page).setup().get();
        // Act_Web loads the URL it was given in KEY_URL into its WebView.
        assertEquals(page.getStringExtra(Act_Web.KEY_URL), shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        // Row 9 logs out after a confirmation dialog.
        list.performItemClick(null, 9, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent main = shadowOf(setting).getNextStartedActivity();
        assertEquals(Act_Main.class.getName(), main.getComponent().getClassName());
        // Exactly NEW_TASK plus CLEAR_TASK: the main screen starts a fresh task with nothing
        // beneath it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        assertFalse(AccountManager.getInstance().isLoined());
        // Polls the backend with the old user id until it answers errorCode -40007.
        waitFor("the server told", () -> answer(URLConstant.ACCOUNT_INFO, userId).contains("\"errorCode\":-40007"));
    }

    @Test
    public void messageOptionsBringCancelReasonsAndTheRechargeActivity() {
        // A one-element array lets the anonymous listener set a flag the test reads; doFailure
        // throws, so a failed update fails the test.
        boolean[] done = {false};
        AccountManager.getInstance().updateMessageOptions(new AccountManager.ActionAfterUpdateUserInfo() {
            @Override
            public void doIfAccountStatusCorrect() {
                done[0] = true;
            }

            @Override
            public void doFailure() {
                throw new AssertionError("message options failed");
            }
        });
        waitFor("the options", () -> done[0]);
        ConfigurationOptionEntity.updateInstance(null);   // read again from what was stored
        // Read again after the reset, so the values below come from storage.
        ConfigurationOptionEntity options = ConfigurationOptionEntity.getInstance();
        assertEquals("充200送10元，充500送50元，充1000送150元", options.getRechargeActivity());
        // Five cancel reasons; the first has the content "行程有变" (change of plans) and id "1".
        assertEquals(5, options.getCancelOrderReasons().size());
        assertEquals("行程有变", options.getCancelOrderReasons().get(0).getContent());
        assertEquals("1", options.getCancelOrderReasons().get(0).getId());
    }

    @Test
    public void signedRequestCarriesTheMd5OfItsParamsInDescendingOrderAndTheUserKey() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", "13800000110");
        params.put("note", "a b&c");
        // An empty user key signs with the default key.
        UrlRequestStringUtils.signHttpParam("", params);
        String time = params.get("timestamp");
        String key = md5("YOUR_DEFAULT_USER_KEY").substring(8, 24) + time;   // no user: the default key
        // Parameters are joined as key=value in descending key order (timestamp, note, mobile)
        // with values unescaped, then '&', the key and the timestamp follow. The whole string is
        // URL-encoded as UTF-8 and hashed, so "a b&c" becomes a+b%26c only at that step.
        assertEquals(md5(URLEncoder.encode("timestamp=" + time + "&note=a b&c&mobile=13800000110&" + key, "UTF-8")), params.get("sign"));

        params = new HashMap<>();
        params.put("orderID", "42");
        // A 24-character user key supplies its own characters 8 to 23, 89abcdefghijklmn, followed
        // by the timestamp.
        UrlRequestStringUtils.signHttpParam("0123456789abcdefghijklmn", params);
        time = params.get("timestamp");
        assertEquals(md5(URLEncoder.encode("timestamp=" + time + "&orderID=42&" + "89abcdefghijklmn" + time, "UTF-8")), params.get("sign"));

        params = new HashMap<>();
        UrlRequestStringUtils.signHttpParam("0123456789abcdefghij", params);   // too short for a key of its own
        time = params.get("timestamp");
        // With no parameters, the string is just the timestamp pair, then '&', the default key and
        // the timestamp.
        assertEquals(md5(URLEncoder.encode("timestamp=" + time + "&" + md5("YOUR_DEFAULT_USER_KEY").substring(8, 24) + time, "UTF-8")), params.get("sign"));
    }

    @Test
    public void updateUserInfoRefreshesTheStoredUserAndLogoutClearsIt() {
        login("13800000111", false);
        // Changes the nickname on the backend only; the user stored on the device still has an
        // empty one.
        answer(URLConstant.ACCOUNT_INFO, AccountManager.getInstance().getUserId(), "nickname", "Renamed1");   // changed elsewhere
        assertEquals("", AccountManager.getInstance().getUserInfo().getNickname());
        // calls[0] counts successes, calls[1] failures.
        int[] calls = {0, 0};
        AccountManager.ActionAfterUpdateUserInfo listener = new AccountManager.ActionAfterUpdateUserInfo() {
            @Override
            public void doIfAccountStatusCorrect() {
                calls[0]++;
            }

            @Override
            public void doFailure() {
                calls[1]++;
            }
        };
        AccountManager.getInstance().updateUserInfo(app, listener);
        waitFor("the refresh", () -> calls[0] == 1);
        assertEquals("Renamed1", AccountManager.getInstance().getUserInfo().getNickname());
        // The refreshed user is also written to shared preferences.
        assertTrue(stored().contains("Renamed1"));

        AccountManager.getInstance().logout();
        assertFalse(AccountManager.getInstance().isLoined());
        // Logout clears both the user in memory and its stored copy.
        assertNull(AccountManager.getInstance().getUserInfo());
        assertNull(stored());
        AccountManager.getInstance().updateUserInfo(app, listener);
        // No wait comes between the call and this check, so with no user logged in updateUserInfo
        // reports failure before it returns, and success is not called again.
        assertEquals(1, calls[1]);
        assertEquals(1, calls[0]);
    }

    // ------------------------------------------------------------------ helpers

    /** Phone number, SMS code from the backend's log, login; waits until the login screen closes. */
    private void signIn(Act_Login login, String phone) {
        ((EditText) login.findViewById(R.id.edt_phone)).setText(phone);
        login.findViewById(R.id.btn_get_verificationcode).performClick();
        // The backend logs each SMS code it sends; the test waits for it and types it in.
        waitFor("the SMS code", () -> server.lastSmsCode(phone) != null);
        ((EditText) login.findViewById(R.id.edt_verificationcode)).setText(server.lastSmsCode(phone));
        login.findViewById(R.id.btn_login).performClick();
        // A successful login finishes the screen.
        waitFor("the login", login::isFinishing);
    }

    /** Opens the profile row's choice list, picks a choice and goes back, which saves it. */
    private void pick(Act_Profile profile, ListView rows, int row, int choices, int choice) {
        rows.performItemClick(null, row, 0);
        // Robolectric does not launch the next activity itself, so the editor is built from the
        // intent the profile started.
        Act_Profile_ModifyInfo info = Robolectric.buildActivity(Act_Profile_ModifyInfo.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        ListView list = info.findViewById(R.id.listview_changeprofile);
        assertEquals(choices, list.getAdapter().getCount());
        list.performItemClick(null, choice, 0);
        info.findViewById(R.id.top_title_back).performClick();
        // Waits until the save lets the editor finish.
        waitFor("the saved choice", info::isFinishing);
    }

    /** Answers the camera intent last started by the screen with a photo in the file it names. */
    private void takePhoto(Act_IdAuth auth) throws Exception {
        ShadowActivity.IntentForResult camera = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The photo goes into whatever file the screen named in EXTRA_OUTPUT, as a real camera
        // would.
        File file = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.copy(photo("idphoto").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(auth).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /** Refreshes the stored user from the server. */
    private void refreshUser() {
        boolean[] done = {false};
        AccountManager.getInstance().updateUserInfo(app, new AccountManager.ActionAfterUpdateUserInfo() {
            @Override
            public void doIfAccountStatusCorrect() {
                done[0] = true;
            }

            @Override
            public void doFailure() {
                // A failed refresh fails the test at once instead of waiting for waitFor's limit.
                throw new AssertionError("user refresh failed");
            }
        });
        waitFor("the user refresh", () -> done[0]);
    }

    /** The backend's answer to a request the app's network layer sends for this user. */
    private static String answer(String url, String userId, String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        // Every request carries the user id. keysAndValues adds pairs, key then value, so an odd
        // count throws ArrayIndexOutOfBoundsException.
        params.put("userID", userId);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        String[] answer = {null};
        HttpRequestManager.postRequest(url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                answer[0] = responseInfo.result;
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Failures also fill the slot, prefixed "failure: ", so the wait ends either way
                // and a caller's contains check then fails.
                answer[0] = "failure: " + msg;
            }
        });
        waitFor("the answer of " + url, () -> answer[0] != null);
        return answer[0];
    }

    /** The text a list row shows as its description. */
    private static String row(ListView list, int position) {
        // getView with no view to reuse builds a fresh row from the adapter's current data.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_description)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The user as the app stored it on the device. */
    private String stored() {
        // Null when the account preferences hold no user_info.
        return app.getSharedPreferences("account", Context.MODE_PRIVATE).getString("user_info", null);
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            // %02x on a byte prints two lowercase hex digits, negative bytes included (-1 gives
            // ff), the same form MD5Util produces.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}

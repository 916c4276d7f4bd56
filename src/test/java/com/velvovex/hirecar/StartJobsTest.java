/*
 * Drives the app's screens under Robolectric and checks what the user would see. Covered: the
 * splash with its update offer and first-run guide, the main map following GPS fixes, station
 * markers and info windows, car cards and prices, the empty-station reminder, place search with
 * its history, station recommendation, the station map with photos, route and navigation, and the
 * daily ad with the activities list. Each test builds an activity with
 * `buildActivity(...).setup()`, then moves it on through taps, simulated fixes and main-looper
 * runs. It then asserts on views, toasts, started intents and `AccountManager` state. The helpers
 * at the bottom do the shared waiting, marker lookups and reflective reads of the `server`
 * object's fields.
 */
package com.velvovex.hirecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.velvovex.hirecar.bean.StationEntity;
import com.velvovex.hirecar.bean.TipItemEntity;
import com.velvovex.hirecar.ui.activity.Act_Activities;
import com.velvovex.hirecar.ui.activity.Act_ImagesPager;
import com.velvovex.hirecar.ui.activity.Act_Login;
import com.velvovex.hirecar.ui.activity.Act_Main;
import com.velvovex.hirecar.ui.activity.Act_Search;
import com.velvovex.hirecar.ui.activity.Act_Splash;
import com.velvovex.hirecar.ui.activity.Act_StationMap;
import com.velvovex.hirecar.ui.activity.Act_Web;
import com.velvovex.hirecar.ui.activity.MapjumpPopupWindow;
import com.velvovex.hirecar.ui.dialog.PriceDetailDialog;
import com.velvovex.hirecar.ui.dialog.UpdateDialog;
import com.velvovex.hirecar.ui.fragment.Fm_Main;
import com.velvovex.hirecar.utils.AccountManager;
import com.velvovex.hirecar.view.AdDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The Start jobs: splash, guide, update, the main map and what hangs off it. */
public class StartJobsTest extends JobTestBase {

    /**
     * The nickname read from the account state must match what it was right after login once the
     * splash has moved on, though it was overwritten before the splash started.
     */
    @Test
    public void splashOffersTheUpdateThenRefreshesTheUserAndOpensMain() {
        login("13800000020", false);
        // Taken before the overwrite below, so the check at the end compares against the freshly
        // logged-in value.
        String nickname = AccountManager.getInstance().getUserInfo().getNicknameString();
        AccountManager.getInstance().getUserInfo().setNickName("旧昵称");   // the phone's copy is behind the server
        // Without a stored version code the splash shows the guide pager instead of going on (see
        // the first-run test), and the `vp_guide` check below would fail.
        AccountManager.getInstance().storeVersionCode();   // the guide was read before
        // Robolectric queues started activities for the whole application, so clearing them here
        // makes the intent read from the splash later the one the splash itself started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();   // the login's
        Act_Splash splash = Robolectric.buildActivity(Act_Splash.class).setup().get();
        assertNull(splash.findViewById(R.id.vp_guide));
        // Returns only once an `UpdateDialog` is the latest dialog and is showing.
        UpdateDialog dialog = waitForDialog(UpdateDialog.class);
        assertEquals("最新版本：1.1.0", text(dialog.findViewById(R.id.tv_update_version)));
        click(dialog.findViewById(R.id.btn_update_later));
        // Peek rather than get, so the intent stays queued for the checks two lines down.
        waitFor("Act_Main", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(nickname, AccountManager.getInstance().getUserInfo().getNicknameString());   // refreshed before it opens
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Act_Main.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself when it hands over to `Act_Main`.
        assertTrue(splash.isFinishing());
        // Builds `Act_Main` from the very intent the splash sent, so a bad extra in it would fail
        // here.
        Robolectric.buildActivity(Act_Main.class, next).setup();
    }

    @Test
    public void firstRunGuideOpensMainAndStoresVersion() {
        // No version code is stored in this test, so the splash shows the guide after the update
        // dialog is dismissed.
        Act_Splash splash = Robolectric.buildActivity(Act_Splash.class).setup().get();
        click(waitForDialog(UpdateDialog.class).findViewById(R.id.btn_update_later));
        // Putting off the update starts nothing while the guide is shown.
        assertNull(shadowOf(splash).getNextStartedActivity());   // the guide stays until it is read
        ViewPager guide = splash.findViewById(R.id.vp_guide);
        assertEquals(3, guide.getAdapter().getCount());
        // Index 2 is the last of the three pages.
        guide.setCurrentItem(2);
        // Idling lets the pager apply the page change before its children are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The child index is taken to match the page index here.
        View last = guide.getChildAt(2);
        // Only the last page shows the start button; the first page's one is gone.
        assertEquals(View.GONE, guide.getChildAt(0).findViewById(R.id.btn_guide_start).getVisibility());
        click(last.findViewById(R.id.btn_guide_start));
        assertEquals(Act_Main.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Reading the guide stores the installed version code, so the next launch skips the guide.
        assertTrue(AccountManager.getInstance().equalsVersionCode(LeCarShareApplication.getVersionCode()));
    }

    @Test
    public void optionalUpdateDownloadsThePackageWithProgress() {
        // Stored first so the splash goes straight to the update offer, not the guide.
        AccountManager.getInstance().storeVersionCode();
        Act_Splash splash = Robolectric.buildActivity(Act_Splash.class).setup().get();
        UpdateDialog dialog = waitForDialog(UpdateDialog.class);
        // External storage is not mounted at this point.
        click(dialog.findViewById(R.id.btn_update_now));   // no storage: nothing is downloaded
        assertEquals("请打开存储权限", ShadowToast.getTextOfLatestToast());
        assertEquals(Act_Main.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // Mounting storage lets the second attempt actually download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        splash = Robolectric.buildActivity(Act_Splash.class).setup().get();
        // A bare `performClick` with no idling, so `runTasksUntil` below can step the looper task
        // by task and see the progress notification appear before it goes.
        waitForDialog(UpdateDialog.class).findViewById(R.id.btn_update_now).performClick();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A one-element array, so the lambda can set a flag that lasts across its calls.
        boolean[] progressShown = {false};
        // The condition holds only after notification id 2 has been seen and then removed. A full
        // `idle()` could show and clear it in one step, and the flag would never be set.
        runTasksUntil("the download", () -> {
            progressShown[0] |= shadowOf(notifications).getNotification(2) != null;
            return progressShown[0] && shadowOf(notifications).getNotification(2) == null;
        });
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        // The stand-in's package is not signed as the installed app: it is deleted, no installer opens.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "lingpailexiang.apk").exists());
        // Read from the application's queue: the second splash, not the first, started this one.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Act_Main.class.getName(), next.getComponent().getClassName());
        // Exactly one `Act_Main` was started by the download path.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void forcedUpdateCannotBePutOffAndNoUpdateGoesStraightOn() {
        // Changes the upgrade offer in place, so this splash gets a forced update.
        upgrade().put("force", "1");
        AccountManager.getInstance().storeVersionCode();
        Act_Splash splash = Robolectric.buildActivity(Act_Splash.class).setup().get();
        UpdateDialog dialog = waitForDialog(UpdateDialog.class);
        // With `force` set to "1" the put-off button is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_update_later).getVisibility());
        // Storage is not mounted, so "update now" only closes the splash.
        click(dialog.findViewById(R.id.btn_update_now));
        assertTrue(splash.isFinishing());
        // A forced update never lets the user through to the main screen.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // An offered version equal to the installed one means no update.
        upgrade().put("versionCode", String.valueOf(LeCarShareApplication.getVersionCode()));
        // Clears the earlier `UpdateDialog`, so the null check at the end sees only what the
        // second splash showed.
        ShadowDialog.reset();
        Act_Splash again = Robolectric.buildActivity(Act_Splash.class).setup().get();
        // `getNextStartedActivity` in the lambda takes the intent off the queue, which is fine as
        // it is not needed again.
        waitFor("Act_Main", () -> shadowOf(again).getNextStartedActivity() != null);
        assertNull(ShadowDialog.getLatestDialog());   // the splash checks silently: no "up to date" tip
    }

    @Test
    public void mainMapFollowsMyLocation() {
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        AMap map = map(main);
        // The first fix centres the camera on it at the initial zoom.
        fix(39.9087, 116.3975);
        waitFor("the camera on my position", () -> near(map.getCameraPosition().target, 39.9087, 116.3975));
        // Compared with a 0.01 tolerance, since zoom is a float.
        assertEquals(Fm_Main.INIT_MAP_ZOOMLEVE, map.getCameraPosition().zoom, 0.01);
        // `markerAt` throws if no marker is there, so this also checks that my marker was placed.
        Marker me = markerAt(map, 39.9087, 116.3975);
        // 0.0018 degrees of latitude is about 0.0018 × 111 km, which is about 200 m.
        fix(39.9105, 116.3975);   // 200 m on: the marker follows, the camera stays
        waitFor("my marker moved", () -> near(me.getPosition(), 39.9105, 116.3975));
        // The camera is still on the first fix.
        assertTrue(near(map.getCameraPosition().target, 39.9087, 116.3975));
        // 39.9200 − 39.9087 = 0.0113 degrees, about 1.25 km, past the 500 m at which the camera
        // moves.
        fix(39.9200, 116.3975);   // more than 500 m: the camera follows too
        waitFor("the camera moved", () -> near(map.getCameraPosition().target, 39.9200, 116.3975));
        assertTrue(near(me.getPosition(), 39.9200, 116.3975));
    }

    @Test
    public void stationsInViewAndTheirInfoWindow() {
        // `mainAt` returns once the stations around the fix are on the map.
        Act_Main main = mainAt(39.9087, 116.3975);
        AMap map = map(main);
        // `stationMarker` gives null for a name not on screen, so absence can be asserted.
        Marker tiananmen = stationMarker(map, "天安门东站");   // 400 m east; 西单 is 2 km west, out of view
        assertNull(stationMarker(map, "西单站"));
        // Keeps the current zoom, with no tilt or bearing, so only the centre changes.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(new LatLng(39.907, 116.374), map.getCameraPosition().zoom, 0, 0)));   // the user pans west
        // Lets the app load the stations of the new region.
        settle();
        assertTrue(tiananmen.isRemoved());   // not among the stations of the new region

        // The western station is now in view after the pan.
        map.performMarkerClick(stationMarker(map, "西单站"));
        View window = map.getInfoWindowView();
        assertEquals("西单站", text(window.findViewById(R.id.tv_station_name)));
        assertEquals("北京市西城区西单北大街120号", text(window.findViewById(R.id.tv_station_address)));
        // Text of the available-car count for this station.
        assertEquals("1", text(window.findViewById(R.id.tv_available_count)));
        // A tap on the map away from any marker closes the info window.
        map.performMapClick(new LatLng(39.905, 116.38));
        assertNull(map.getInfoWindowView());
    }

    @Test
    public void carsOfAStationAndThePriceDetail() {
        // Centred on this station, so its marker is in view.
        Act_Main main = mainAt(39.912, 116.409);
        AMap map = map(main);
        map.performMarkerClick(stationMarker(map, "王府井站"));
        ViewPager cars = main.findViewById(R.id.vp_carinfo);
        // The car cards appear once the station's cars are loaded.
        waitFor("the car cards", () -> cars.getVisibility() == View.VISIBLE);
        assertEquals(2, cars.getAdapter().getCount());
        View card = cars.getChildAt(0);
        // The first card is the first car of the station.
        assertEquals("京Q·E1234", text(card.findViewById(R.id.tv_carno)));
        // The price icon on the card opens the price dialog.
        click(card.findViewById(R.id.iv_pricedetail));
        PriceDetailDialog prices = waitForDialog(PriceDetailDialog.class);
        assertEquals("20元/小时", text(prices.findViewById(R.id.tv_price_day)));
        assertEquals("10元/小时", text(prices.findViewById(R.id.tv_price_night)));
        click(prices.findViewById(R.id.btn_price_detail_ok));
        // The OK button closes the dialog.
        assertFalse(prices.isShowing());
    }

    @Test
    public void carReminderAtAnEmptyStation() {
        // Centred on a station that has no cars, so the reminder view shows on its tap.
        Act_Main main = mainAt(39.896, 116.398);
        AMap map = map(main);
        map.performMarkerClick(stationMarker(map, "前门站"));
        View remind = main.findViewById(R.id.view_main_remindview);
        assertEquals(View.VISIBLE, remind.getVisibility());
        assertEquals("本网点暂无车辆，有车时提醒我", text(remind.findViewById(R.id.tv_reminder_time_content)));
        click(remind.findViewById(R.id.btn_tip));   // not logged in: the login screen first
        assertEquals(Act_Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The remind view stays the same, so the second tap is made on it logged in.
        login("13800000021", false);
        click(remind.findViewById(R.id.btn_tip));
        // The latest alert dialog is the chooser for how long to wait.
        AlertDialog minutes = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) minutes.findViewById(R.id.radio_second)).setChecked(true);
        // Taken before the click: if the clock turns a minute between here and the app's own
        // reading, the second form in the check below still matches.
        String from = remindEnd(45);
        click(minutes.getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor("the reminder", () -> "取消提醒".equals(text(remind.findViewById(R.id.btn_tip))));
        String shown = text(remind.findViewById(R.id.tv_reminder_time_content));
        assertTrue(shown, shown.equals("已设置有车提醒，提醒于" + from + "截止")
                || shown.equals("已设置有车提醒，提醒于" + remindEnd(45) + "截止"));

        // A tap on the same button now cancels, and the text goes back to the empty-station
        // prompt.
        click(remind.findViewById(R.id.btn_tip));
        waitFor("the reminder cancelled", () -> "本网点暂无车辆，有车时提醒我".equals(text(remind.findViewById(R.id.tv_reminder_time_content))));
    }

    @Test
    public void placeSearchAndHistory() {
        Act_Main main = mainAt(39.9087, 116.3975);
        click(main.findViewById(R.id.main_search));
        // Started for a result, so the same intent is reused for each later search screen.
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        Act_Search search = search(open.intent);
        assertEquals("附近网点", prompt(search));   // no history yet: the places nearby, nearest first
        assertEquals("天安门广场", places(search).get(0));

        ((EditText) search.findViewById(R.id.search_searchview)).setText("北京");
        waitFor("the input tips", () -> "选择网点".equals(prompt(search)));
        assertEquals(Arrays.asList("北京站", "北京西站", "北京南站"), places(search).subList(0, 3));
        // Row 0 of the tips, not counting the list's headers.
        pick(search, 0);
        assertEquals(101, shadowOf(search).getResultCode());
        // Hands the search's result back to `Act_Main` as the platform would.
        shadowOf(main).receiveResult(open.intent, 101, shadowOf(search).getResultIntent());
        AMap map = map(main);
        // The camera and a marker go to the picked tip's position.
        assertTrue(near(map.getCameraPosition().target, 39.902842, 116.427097));
        assertNotNull(markerAt(map, 39.902842, 116.427097));

        // Each new search screen reads the stored history afresh.
        Act_Search again = search(open.intent);
        ((EditText) again.findViewById(R.id.search_searchview)).setText("天安门");
        waitFor("the input tips", () -> places(again).contains("天安门广场"));
        pick(again, places(again).indexOf("天安门广场"));
        Act_Search history = search(open.intent);
        assertEquals("搜索历史", prompt(history));
        assertEquals(Arrays.asList("天安门广场", "北京站"), places(history));   // newest first
        // Picking an entry already in the history moves it to the front rather than adding a copy.
        pick(history, 1);   // the same place again: kept once, now first
        Act_Search third = search(open.intent);
        assertEquals(Arrays.asList("北京站", "天安门广场"), places(third));
        List<TipItemEntity> stored = AccountManager.getInstance().getSearchHistory();
        // Sets the second entry 30 × 24 × 3600 × 1000 = 2,592,000,000 ms older than the first. It
        // then reverses the list so it is not already in order and sorts it; the newer entry comes
        // first.
        stored.get(1).setCurrenttime(stored.get(0).getCurrenttime() - 30L * 24 * 3600 * 1000);   // a month older
        Collections.reverse(stored);
        Collections.sort(stored);
        assertEquals("北京站", stored.get(0).getName());

        ListView list = third.findViewById(R.id.search_listview);
        HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
        // The last adapter row, the footer, clears the history.
        click(rows.getView(rows.getCount() - 1, null, list));   // "clear search history"
        assertFalse(AccountManager.getInstance().hasSearchHistory());
        // With no history the list falls back to the places nearby.
        waitFor("the places nearby", () -> "附近网点".equals(prompt(third)));
    }

    @Test
    public void failedPoiSearchHidesTheList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Act_Search.class);
        // A position is given, as the screen needs it for its search.
        intent.putExtra("mypos", new LatLng(39.9087, 116.3975));
        Act_Search search = search(intent);
        search.onPoiSearched(null, 27);   // what AMap's search gives when its server cannot be reached
        // A failed search hides the list and leaves no rows in it.
        assertEquals(View.GONE, search.findViewById(R.id.search_listview).getVisibility());
        assertTrue(places(search).isEmpty());
    }

    @Test
    public void recommendAStation() {
        // No position is given, unlike the map's search.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Act_Search.class);   // as the person centre sends it
        intent.putExtra("isOriginPlace", false);
        intent.putExtra("isRecommandSite", true);
        Act_Search search = Robolectric.buildActivity(Act_Search.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.search_searchview)).setText("故宫");
        waitFor("the input tips", () -> places(search).contains("故宫博物院"));
        pick(search, 0);
        // Picking a place in recommend mode shows the reason form instead of returning.
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_commitreason_container).getVisibility());
        assertEquals("故宫博物院", text(search.findViewById(R.id.tv_recommand_place)));
        ListView reasons = search.findViewById(R.id.lv_select_reason);
        View commit = search.findViewById(R.id.tv_commit);
        // Position 0 with a null view, as a tap on the first reason would give.
        reasons.performItemClick(null, 0, 0);
        // With one reason chosen the commit button is enabled.
        assertTrue(commit.isEnabled());
        reasons.performItemClick(null, 0, 0);   // the same reason again takes it back
        assertFalse(commit.isEnabled());
        reasons.performItemClick(null, 0, 0);
        // Submitting sends the place and reason; the screen closes when it is accepted.
        click(commit);
        waitFor("the recommendation", () -> search.isFinishing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // Reads the recommendations the server object kept, by reflection.
        List<Map<String, String>> held = field(server, "recommendations");
        assertEquals("故宫博物院", held.get(0).get("name"));
        assertEquals("家附近", held.get(0).get("reason"));   // the first reason counts
    }

    @Test
    public void stationMapWithPhotosRouteAndNavigation() {
        Act_Main main = mainAt(39.912, 116.409);
        AMap map = map(main);
        map.performMarkerClick(stationMarker(map, "王府井站"));
        // Tapping the name in the info window opens the station map.
        click(map.getInfoWindowView().findViewById(R.id.rl_stationname_container));
        Intent open = shadowOf(main).getNextStartedActivity();
        // `stationMap` returns once the route from the fix to the station is drawn.
        Act_StationMap stationMap = stationMap(open);
        // Without `isOriginPlace` set to false the screen is in pick-up mode.
        assertEquals("取车", text(stationMap.findViewById(R.id.tv_operate_type)));
        AMap routeMap = map(stationMap);
        assertTrue(near(markerTitled(routeMap, "起点").getPosition(), 39.912, 116.409));
        // The route ends at the station's position.
        assertTrue(near(markerTitled(routeMap, "终点").getPosition(), 39.912, 116.411));
        // A walking step marker shows the route is a walking one.
        assertNotNull(markerTitled(routeMap, "向东步行"));

        ViewGroup photos = stationMap.findViewById(R.id.image_container);
        assertEquals(3, photos.getChildCount());
        // Tapping the second photo opens the pager on it.
        click(photos.getChildAt(1));
        Intent pager = shadowOf(stationMap).getNextStartedActivity();
        Act_ImagesPager images = Robolectric.buildActivity(Act_ImagesPager.class, pager).setup().get();
        ViewPager pages = images.findViewById(R.id.vp_images);
        assertEquals(3, pages.getAdapter().getCount());
        // The pager opens on the tapped photo, index 1.
        assertEquals(1, pages.getCurrentItem());

        // Relies on the test package manager having no map app installed.
        click(stationMap.findViewById(R.id.iv_navigation));   // no map app on the phone
        assertEquals("未安装地图应用", ShadowToast.getTextOfLatestToast());
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        amap.applicationInfo = new ApplicationInfo();
        amap.applicationInfo.packageName = amap.packageName;
        // Registers a package under that name, so the app finds a map app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);
        // A new station map is built after the install.
        Act_StationMap withApp = stationMap(open);
        click(withApp.findViewById(R.id.iv_navigation));
        // Reads the popup by reflection, as the screen keeps it in a field.
        MapjumpPopupWindow popup = field(withApp, "popupWindow");
        View buttons = popup.getmMapPopupWindow().getContentView();
        assertTrue(popup.getmMapPopupWindow().isShowing());
        // Only the installed app's button is shown.
        assertEquals(View.GONE, buttons.findViewById(R.id.btn_popup_baidu).getVisibility());
        click(buttons.findViewById(R.id.btn_popup_gaode));
        Intent navigation = shadowOf(withApp).getNextStartedActivity();
        // The navigation intent is sent to that app's package.
        assertEquals("com.autonavi.minimap", navigation.getPackage());
        assertTrue(navigation.getDataString(), navigation.getDataString().startsWith("androidamap://navi?"));
        // The end of the URI carries the station's coordinates from the route end marker.
        assertTrue(navigation.getDataString().endsWith("&lat=39.912&lon=116.411&dev=0&style=2"));
    }

    @Test
    public void returnStationMapDrawsADrivingRoute() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Act_StationMap.class);   // as the trip sends it
        intent.putExtra("stationID", "1002");
        // False marks the return-car mode, shown by the operate type text below.
        intent.putExtra("isOriginPlace", false);
        intent.putExtra("title", "还车网点地图");
        Act_StationMap stationMap = stationMap(intent);
        assertEquals("还车", text(stationMap.findViewById(R.id.tv_operate_type)));
        // The route to a return station is a driving one.
        assertNotNull(markerTitled(map(stationMap), "行驶"));
    }

    @Test
    public void adOnceADayAndTheActivities() {
        synchronized (server) {   // the app left before the activities' answer comes: no ad on the closed screen
            // The activity is built and finished inside the block, before it leaves the lock.
            Robolectric.buildActivity(Act_Main.class).setup().get().finish();
        }
        // Lets any answers that came after the finish be handled; no ad may show for them.
        settle();
        assertNull(ShadowDialog.getLatestDialog());
        Robolectric.buildActivity(Act_Main.class).setup();
        // The ad shows on a main screen that stays open.
        AdDialog ad = waitForDialog(AdDialog.class);
        click(ad.findViewById(R.id.btn_adcancel));
        assertFalse(ad.isShowing());

        ShadowDialog.reset();
        // Kept open; its ad button is used at the end.
        Act_Main later = Robolectric.buildActivity(Act_Main.class).setup().get();
        settle();
        assertNull(ShadowDialog.getLatestDialog());   // closed today: not again today
        // Moves the last-shown time back 24 × 3600 × 1000 = 86,400,000 ms, so the app takes it as
        // another day.
        RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putLong("show_ad_time", System.currentTimeMillis() - 24 * 3600 * 1000L).commit();
        Robolectric.buildActivity(Act_Main.class).setup();
        waitForDialog(AdDialog.class);   // a new day

        // The ad button on the main screen opens the activities list.
        click(later.findViewById(R.id.main_ad));
        Act_Activities activities = Robolectric.buildActivity(Act_Activities.class,
                shadowOf(later).getNextStartedActivity()).setup().get();
        ListView list = activities.findViewById(R.id.activities_listview);
        // Two activities, with the header rows left out.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
        // The position counts the list's header rows too.
        list.performItemClick(null, 2, 0);   // the guide: an outside page
        Intent web = shadowOf(activities).getNextStartedActivity();
        assertEquals(Act_Web.class.getName(), web.getComponent().getClassName());
        // The page address is passed under `key_url`.
        assertTrue(web.getStringExtra("key_url").endsWith("/wap/activity/guide"));
    }

    // ------------------------------------------------------------------ helpers

    private static String remindEnd(int minutes) {
        // Now plus `minutes`: for 45 that is 45 × 60,000 = 2,700,000 ms ahead, as hour and minute.
        return new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + minutes * 60000L));
    }

    /**
     * A search screen from the intent, once the inherited `settle` has run after it is set up.
     */
    private static Act_Search search(Intent intent) {
        Act_Search search = Robolectric.buildActivity(Act_Search.class, intent).setup().get();
        settle();
        return search;
    }

    /** The rows the search list shows: places, tips or history. */
    private static List<String> places(Act_Search search) {
        // The list's header and footer rows are not places, so only the rows between them are
        // read.
        ListView list = search.findViewById(R.id.search_listview);
        List<String> names = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            // Each of those rows holds a `TipItemEntity`.
            names.add(((TipItemEntity) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static String prompt(Act_Search search) {
        // Row 0 is the header view that holds the prompt text.
        ListView list = search.findViewById(R.id.search_listview);
        return text(((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list).findViewById(R.id.search_prompt));
    }

    private static void pick(Act_Search search, int row) {
        ListView list = search.findViewById(R.id.search_listview);
        // Adds the header count, so `row` indexes the same way as `places()`.
        list.performItemClick(null, list.getHeaderViewsCount() + row, 0);
        // Lets the tap's work on the main looper finish before the caller checks its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The station map once its station is loaded and, after a GPS fix at the user's place, the route drawn. */
    private static Act_StationMap stationMap(Intent intent) {
        // The station is loaded before the fix.
        Act_StationMap stationMap = Robolectric.buildActivity(Act_StationMap.class, intent).setup().get();
        settle();
        // The fix is the route's start, which the tests check at the "起点" marker.
        fix(39.912, 116.409);
        // The route is drawn once its start marker is on the map.
        waitFor("the route", () -> markerTitled(map(stationMap), "起点") != null);
        return stationMap;
    }

    private static Marker markerTitled(AMap map, String title) {
        for (Marker marker : map.getMapScreenMarkers()) {
            // A substring match, so a title with more text after the key still counts; null if
            // none match.
            if (marker.getTitle() != null && marker.getTitle().contains(title)) {
                return marker;
            }
        }
        return null;
    }

    /**
     * `getDeclaredField` looks only in the object's own runtime class, not its superclasses.
     * Reflection failures become an `AssertionError`, so a renamed field fails the test.
     */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Act_Main with the GPS fix given, once the stations around it are on the map. */
    private static Act_Main mainAt(double lat, double lng) {
        // Settled before the fix, so the fix reaches a set-up map.
        Act_Main main = Robolectric.buildActivity(Act_Main.class).setup().get();
        settle();
        fix(lat, lng);
        // The camera reaching the fix shows the location was taken.
        waitFor("the camera on my position", () -> near(map(main).getCameraPosition().target, lat, lng));
        // Lets the stations around the new centre load.
        settle();
        return main;
    }

    private static AMap map(Activity activity) {
        // The same `R.id.map` is used for the main map and the station map.
        return ((MapView) activity.findViewById(R.id.map)).getMap();
    }

    private static List<Marker> stationMarkers(AMap map) {
        // Only markers whose object is a `StationEntity` count as stations; my marker and route
        // markers are left out.
        List<Marker> stations = new ArrayList<>();
        for (Marker marker : map.getMapScreenMarkers()) {
            if (marker.getObject() instanceof StationEntity) {
                stations.add(marker);
            }
        }
        return stations;
    }

    private static Marker stationMarker(AMap map, String name) {
        for (Marker marker : stationMarkers(map)) {
            // Null when no station of that name is on screen.
            if (name.equals(((StationEntity) marker.getObject()).getStationName())) {
                return marker;
            }
        }
        return null;
    }

    private static Marker markerAt(AMap map, double lat, double lng) {
        for (Marker marker : map.getMapScreenMarkers()) {
            // The first marker within `near` of the point wins.
            if (near(marker.getPosition(), lat, lng)) {
                return marker;
            }
        }
        // Throws rather than returning null, so the caller's waits can rely on the marker
        // existing.
        throw new AssertionError("no marker at " + lat + "," + lng);
    }

    private static boolean near(LatLng latLng, double lat, double lng) {
        // 1e-6 degrees is about 0.11 m of latitude; both axes must be within it.
        return Math.abs(latLng.latitude - lat) < 1e-6 && Math.abs(latLng.longitude - lng) < 1e-6;
    }

    /** The backend's upgrade offer, as its operator would publish another one. */
    private Map<String, String> upgrade() {
        // `field.get` gives the map object the seed holds, so a `put` on it changes the offer the
        // backend sends next.
        return field(field(server, "seed"), "upgrade");
    }

    private static <T extends Dialog> T waitForDialog(Class<T> type) {
        // Checks both type and showing, so a dismissed dialog of the right type does not count.
        waitFor(type.getSimpleName(), () -> type.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** Runs the main looper's tasks one at a time, so that each step of a stream of callbacks can be seen. */
    private static void runTasksUntil(String what, BooleanSupplier condition) {
        // A 10 s deadline, checked only while the looper is idle, so a long run of tasks is not
        // cut short.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                // One task at a time lets the condition be checked between callbacks.
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                try {
                    // A short sleep lets other threads post their tasks before the next check.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** A tap, and what the main looper has to do for it (a dialog's dismiss listener, say). */
    private static void click(View view) {
        // `performClick` returns true only if a click listener ran, so a view with no listener
        // fails here.
        assertTrue(view.performClick());
        // Lets work that the tap posts to the main looper run before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view) {
        // `String.valueOf` gives "null" rather than throwing when the text is null.
        return String.valueOf(((android.widget.TextView) view).getText());
    }

    private static void fix(double lat, double lng) {
        // Each call sends one fix through the test location manager to the app's listeners.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(gpsFix(lat, lng));
    }
}

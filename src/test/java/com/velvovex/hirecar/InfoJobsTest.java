/*
 * Runs the information screens against the test backend under Robolectric: the violation list and
 * detail, the message center's read state, feedback sending, the web page's share button, the car
 * guide list with pull-to-refresh, and the zoom image screen. Screens are built with Robolectric,
 * asynchronous loads are awaited with the inherited waitFor, and results are read from views,
 * adapters, toasts and started intents. The list screens wrap their own adapter in a header
 * adapter. rows() unwraps it to count real rows, while clicks on the ListView count the blank
 * header as position 0.
 */
package com.velvovex.hirecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Reply;
import com.velvovex.hirecar.bean.MsgListEntity;
import com.velvovex.hirecar.network.URLConstant;
import com.velvovex.hirecar.ui.activity.Act_CarIntroList;
import com.velvovex.hirecar.ui.activity.Act_Feedback;
import com.velvovex.hirecar.ui.activity.Act_MsgCenter;
import com.velvovex.hirecar.ui.activity.Act_PeccancyDetail;
import com.velvovex.hirecar.ui.activity.Act_PeccancyList;
import com.velvovex.hirecar.ui.activity.Act_Web;
import com.velvovex.hirecar.ui.activity.Act_ZoomImage;
import com.velvovex.hirecar.utils.AccountManager;
import com.velvovex.hirecar.view.SwipeRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The information jobs: violations, messages, feedback, web page and sharing, car guides, zoom image. */
public class InfoJobsTest extends JobTestBase {

    private static ListView list(Activity activity) {
        // The ListView inside the screen's refresh list, which carries the blank header row.
        return ((SwipeRefreshListView) activity.findViewById(R.id.refresh_list)).getListView();
    }

    /** The screen's own adapter behind the list's blank header. */
    private static ListAdapter rows(Activity activity) {
        return ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void violationsListAndDetail() {
        login("13900000000", false);
        Act_PeccancyList listScreen = Robolectric.buildActivity(Act_PeccancyList.class).setup().get();
        // The test backend returns two violations for this user.
        waitFor("the violations", () -> rows(listScreen).getCount() == 2);

        ListView listView = list(listScreen);
        listView.performItemClick(listView.getAdapter().getView(1, null, listView), 1, 1);   // row 1: below the header
        Intent next = shadowOf(listScreen).getNextStartedActivity();
        assertEquals(Act_PeccancyDetail.class.getName(), next.getComponent().getClassName());

        Act_PeccancyDetail detail = Robolectric.buildActivity(Act_PeccancyDetail.class, next).setup().get();
        // The detail loads its violation with its own request, so the test waits for the place
        // text to fill.
        waitFor("the violation", () -> text(detail, R.id.tv_illegal_place).length() > 0);
        assertEquals("东长安街与东单北大街路口", text(detail, R.id.tv_illegal_place));
        assertEquals("闯红灯", text(detail, R.id.tv_illegal_action));
        assertEquals("天安门东站", text(detail, R.id.tv_takecar_station));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_illegal_handlemethod).getVisibility());   // not handled yet
    }

    @Test
    public void messagesTurnReadAfterTheFirstVisit() {
        login("13800000021", false);
        Act_MsgCenter first = Robolectric.buildActivity(Act_MsgCenter.class).setup().get();
        waitFor("the messages", () -> rows(first).getCount() == 2);
        // Unread rows show their text in black and read rows in gray.
        int black = first.getResources().getColor(R.color.black);
        int gray = first.getResources().getColor(R.color.gray_new_version2);
        assertEquals(black, rowTextColor(first, 0));
        // The first visit marks every cached message as read.
        assertTrue(AccountManager.getInstance().getMsgListInfo().getMsgList().stream().noneMatch(m -> m.isNewMsg()));

        // Only created, so the cached list shows before the server answers. The server's answer is
        // then detected as a different item object at row 0.
        Act_MsgCenter again = Robolectric.buildActivity(Act_MsgCenter.class).create().get();
        assertEquals(2, rows(again).getCount());   // the cached list, before the server answers
        assertEquals(gray, rowTextColor(again, 0));
        Object cached = rows(again).getItem(0);
        waitFor("the server's list", () -> rows(again).getCount() == 2 && rows(again).getItem(0) != cached);
        assertFalse(((MsgListEntity.MsgEntity) rows(again).getItem(0)).isNewMsg());   // the server too has them read
        assertEquals(gray, rowTextColor(again, 1));

        AccountManager.getInstance().logout();   // the next user on the device sees none of these
        login("13800000022", false);
        assertEquals(0, rows(Robolectric.buildActivity(Act_MsgCenter.class).create().get()).getCount());
    }

    private static int rowTextColor(Activity activity, int position) {
        // Builds the row afresh from the adapter and reads its content text color, which tells
        // read from unread.
        View row = rows(activity).getView(position, null, list(activity));
        return ((TextView) row.findViewById(R.id.tv_msg_content)).getCurrentTextColor();
    }

    @Test
    public void feedbackIsSentAndTheDraftCleared() {
        Act_Feedback screen = Robolectric.buildActivity(Act_Feedback.class).setup().get();
        View submit = screen.findViewById(R.id.btn_submit);
        assertFalse(submit.isEnabled());   // nothing written: no submit
        EditText edit = screen.findViewById(R.id.edt_feedback);
        edit.setText("还车网点\n再多一些");
        assertTrue(submit.isEnabled());
        // The counter shows characters typed out of 140: four characters, the newline and four
        // more make 9.
        assertEquals("9/140", text(screen, R.id.tv_feedback_count));

        submit.performClick();
        waitFor("the reply sent", () -> screen.isFinishing());
        List<Reply> received = FeedbackAgent.getReceivedReplies();
        // The newline of the draft is sent as a space.
        assertEquals("还车网点 再多一些", received.get(received.size() - 1).content);
        assertEquals(Reply.STATUS_SENT, received.get(received.size() - 1).status);
        assertEquals(screen.getString(R.string.toast_submit_success), ShadowToast.getTextOfLatestToast());
        // The saved draft is emptied once the reply is sent.
        assertEquals("", AccountManager.getInstance().getFeedback());
    }

    @Test
    public void shareTheAppFromItsWebPage() {
        Act_Web other = Robolectric.buildActivity(Act_Web.class,
                new Intent().putExtra(Act_Web.KEY_URL, URLConstant.SERVER_ABOUT_ME)).setup().get();
        // On the about-me page the share button's container is hidden.
        assertEquals(View.GONE, ((View) other.findViewById(R.id.web_share_app).getParent()).getVisibility());

        Act_Web web = Robolectric.buildActivity(Act_Web.class,
                new Intent().putExtra(Act_Web.KEY_URL, URLConstant.SHARE_APP_WEBURL)).setup().get();
        assertEquals(URLConstant.SHARE_APP_WEBURL, shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        View share = web.findViewById(R.id.web_share_app);
        assertEquals(View.VISIBLE, ((View) share.getParent()).getVisibility());
        // The share information arrives asynchronously, so the click is repeated on each poll
        // until the share dialog shows.
        waitFor("the share info", () -> {
            share.performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        View board = ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_sina);
        board.performClick();
        // Choosing a board closes the dialog at once; the success toast comes only when the share
        // finishes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitFor("the share result", () -> web.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void carGuidesPullToRefreshAndOpenOne() {
        Act_CarIntroList screen;
        synchronized (server) {   // the backend answers after the screen's first frame, as a real network does
            screen = Robolectric.buildActivity(Act_CarIntroList.class).setup().get();
        }
        SwipeRefreshLayout refresh = screen.findViewById(R.id.refresh_list);
        ListView listView = screen.findViewById(R.id.introduction_listview);
        assertTrue(refresh.isRefreshing());
        waitFor("the guides", () -> listView.getAdapter().getCount() == 4 && !refresh.isRefreshing());   // spacer + 3 models

        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        // 200 dp in pixels. With density 1.0 the finger moves 100 px and then 200 px, far enough
        // for the layout to start refreshing, as the next assertion checks.
        float pull = 200 * screen.getResources().getDisplayMetrics().density;
        // One gesture sharing down time t: down at y=10, two moves, then up, each event 50 ms
        // after the last.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 10 + pull / 2, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, 10 + pull, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, 10 + pull, 0));
        assertTrue(refresh.isRefreshing());
        waitFor("the refreshed guides", () -> !refresh.isRefreshing());
        assertEquals(4, listView.getAdapter().getCount());

        // Position 0 is the spacer, so position 2 is the second model, whose guide page ends in
        // /wap/car/guide/12.
        listView.performItemClick(null, 2, 2);
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(Act_Web.class.getName(), web.getComponent().getClassName());
        assertEquals(URLConstant.WAP_HOST + "/wap/car/guide/12", web.getStringExtra(Act_Web.KEY_URL));
    }

    @Test
    public void zoomImageShowsTheImageAndCloses() {
        Activity empty = Robolectric.buildActivity(Act_ZoomImage.class).setup().get();
        assertTrue(empty.isFinishing());   // no image to show

        Act_ZoomImage zoom = Robolectric.buildActivity(Act_ZoomImage.class,
                new Intent().putExtra(Act_ZoomImage.KEY_IMG_URL, URLConstant.SERVER_IMAGE + "/img/license.png")).setup().get();
        ImageView image = zoom.findViewById(R.id.img_zoom);
        // The image loads asynchronously, so the test waits for a drawable before checking the
        // scale type.
        waitFor("the image", () -> image.getDrawable() != null);
        assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());   // the zoom attacher drives it
        zoom.findViewById(R.id.btn_close).performClick();
        assertTrue(zoom.isFinishing());
    }
}

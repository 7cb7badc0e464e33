/*
 * Exercises the gather tab's map under Robolectric, using a stubbed fix and the stub server. The
 * tests read and change other users' positions and the gathering flag through direct GETs to
 * partner/lt_nearby. They count the tab's own replies through its log lines, so a test can wait
 * for a reply newer than the one it already saw. The tab's refresh timer and marker drawing run
 * off the main thread, so the tests poll with waitFor instead of asserting once, and @After stops
 * the timer.
 */
package com.pelrenor.app;

import static com.pelrenor.app.GuideTabTest.map;
import static com.pelrenor.app.GuideTabTest.marker;
import static com.pelrenor.app.GuideTabTest.openTab;
import static com.pelrenor.app.GuideTabTest.setFix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TabWidget;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.pelrenor.app.base.util.MyApplication;
import com.pelrenor.app.bestnew.activity.GatherPageFragment;
import com.pelrenor.app.bestnew.activity.MainUserTabActivity;
import com.pelrenor.app.bestnew.activity.UserAnnotationActivity;
import com.pelrenor.app.common.EtApplication;
import com.pelrenor.app.common.GlobalData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** The gather tab: the people near me on the map, friends only, gathering, and the two options. */
@RunWith(RobolectricTestRunner.class)
public class GatherTabTest {

    /** User 1's position (GCJ-02, as the gather tab asks the device for it). */
    static final double MY_LAT = 30.5432, MY_LON = 114.3046;

    /**
     * One shared stub server answers both call() and the tab.
     */
    @ClassRule
    public static final StubServer SERVER = new StubServer();

    /**
     * Clears the fix and logs out, so each test sets only the state it needs.
     */
    @Before
    public void noFixYet() {
        GlobalData.latitude = 0;
        GlobalData.longitude = 0;
        EtApplication.setLogin(false);
    }

    /** The timer is a thread of its own: end it with the test, as leaving the tab does. */
    @After
    public void stopTheTimer() {
        // Skipped when the application holds no gather fragment.
        if (MyApplication.getInstance().mGatherPageFragment != null) {
            MyApplication.getInstance().mGatherPageFragment.stopTimer();
        }
    }

    static void saveLogin() {
        // Saves a login as user 1 (13800000001, 张三). While logged in, the tab shows this user as 我
        // and shows no 张三 marker, as the first test checks.
        RuntimeEnvironment.getApplication().getSharedPreferences("saveUserNamePwd", Context.MODE_PRIVATE)
                .edit().putBoolean("login", true).putLong("userid", 1L).putString("username", "13800000001")
                .putString("nickname", "张三").commit();
    }

    /** A GET of the stub server's contract, as another user's phone makes it. */
    static JSONObject call(String pathAndQuery) throws Exception {
        // The \A delimiter makes the whole stream one token, so next() returns the entire reply.
        // Try-with-resources closes the stream.
        try (InputStream in = new URL(StubServer.url() + "/pelrenor/" + pathAndQuery).openStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** User 1's gathering flag as user 2, standing near, sees it. */
    static int flagOfUser1() throws Exception {
        // Asking as user 2 also places user 2 near user 1. The tests read flag 2 as not gathering
        // and 1 as gathering, and 0 means user 1 was absent from the reply.
        JSONArray near = call("partner/lt_nearby?userId=2&lat=30.545&lon=114.307&friend=0&flag=2")
                .getJSONArray("data");
        for (int i = 0; i < near.length(); i++) {
            if (near.getJSONObject(i).getInt("id") == 1) {
                return near.getJSONObject(i).getInt("flag");
            }
        }
        return 0;
    }

    /** How many replies of partner/lt_nearby the tab has received. */
    static int nearbyReplies() {
        int n = 0;
        // Each reply body the tab logs under tag nxw starts with {"success". A count higher than a
        // saved one means a new reply has arrived.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("nxw")) {
            n += item.msg.startsWith("{\"success\"") ? 1 : 0;
        }
        return n;
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        MainLooper.idleUntil(what, 10, condition);
    }

    /**
     * Waits for the user's marker and gives it: the timer's refresh may redraw the markers on its
     * own thread at any time, so a test keeps the one it found.
     */
    static Marker waitForMarker(final BaiduMap map, final String title) throws Exception {
        final Marker[] found = new Marker[1];
        // The one-element array lets the lambda hand back the marker it found.
        waitFor(title, () -> (found[0] = marker(map, title)) != null);
        return found[0];
    }

    @Test
    public void peopleNearMeFriendsOnlyAndAUsersCard() throws Exception {
        saveLogin();
        // setFix runs before the tab opens, so the first request already carries a position.
        setFix(MY_LAT, MY_LON);
        Activity tabs = openTab(2);
        final BaiduMap map = map(tabs, R.id.bmapView_gather);
        Button nearby = (Button) tabs.findViewById(R.id.btn_friend_nearby);
        Button friendsOnly = (Button) tabs.findViewById(R.id.btn_friend_only);
        Marker lisi = waitForMarker(map, "李四");
        waitForMarker(map, "王五");
        waitForMarker(map, "我");

        LatLng me = marker(map, "我").getPosition();
        // The 我 marker sits at the fix converted to BD-09, about +0.006 in latitude and +0.0065 in
        // longitude here, and the map centres on it.
        assertEquals(MY_LAT + 0.006, me.latitude, 0.001);  // BD-09 of the fix
        assertEquals(MY_LON + 0.0065, me.longitude, 0.001);
        assertEquals(me.latitude, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(me.longitude, map.getMapStatus().target.longitude, 1e-9);
        // Other users' icons are 50 px wide.
        assertEquals(50, lisi.getIcon().getBitmap().getWidth());
        assertNull(marker(map, "张三"));
        assertTrue(nearby.isSelected());
        assertFalse(friendsOnly.isSelected());

        // Saved before the click, so the wait below accepts only a reply to the friends-only
        // request.
        final int replies = nearbyReplies();
        friendsOnly.performClick();
        // Friends only keeps 李四 and drops 王五.
        waitFor("friends only", () -> nearbyReplies() > replies
                && marker(map, "李四") != null && marker(map, "王五") == null);
        assertTrue(friendsOnly.isSelected());
        assertFalse(nearby.isSelected());

        nearby.performClick();
        waitFor("everyone near again", () -> marker(map, "李四") != null && marker(map, "王五") != null);
        assertTrue(nearby.isSelected());

        CheckBox showMe = (CheckBox) tabs.findViewById(R.id.checkbox_show_myself);
        // Unchecking show-myself removes 我 at once, and checking it again restores 我 at the same
        // spot.
        showMe.performClick();
        assertNull(marker(map, "我"));
        showMe.performClick();
        assertEquals(me.latitude, marker(map, "我").getPosition().latitude, 1e-9);

        // The listener consumes the click and opens the user's card with the id as a string, the
        // name, and the photo URL on the stub server.
        assertTrue(map.getOnMarkerClickListener().onMarkerClick(lisi));
        waitFor("the user's card", () -> shadowOf(tabs).peekNextStartedActivity() != null);
        Intent card = shadowOf(tabs).getNextStartedActivity();
        assertEquals(UserAnnotationActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("2", card.getStringExtra("userId"));
        assertEquals("李四", card.getStringExtra("userName"));
        assertEquals(StubServer.url() + "/files/avatar_b.png", card.getStringExtra("userPhoto"));
    }

    @Test
    public void gatheringGoesOnAndOffForTheOthers() throws Exception {
        saveLogin();
        setFix(MY_LAT, MY_LON);
        Activity tabs = openTab(2);
        final BaiduMap map = map(tabs, R.id.bmapView_gather);
        Button gather = (Button) tabs.findViewById(R.id.btn_gather);
        waitFor("李四", () -> marker(map, "李四") != null);
        // Before the click, user 2 sees user 1 as not gathering (2).
        assertEquals(2, flagOfUser1());

        gather.performClick();
        assertTrue(gather.isSelected());
        // The button's selection flips at once, but the server flag changes only after the
        // request, hence the wait.
        waitFor("gathering on", () -> flagOfUser1() == 1);

        gather.performClick();
        assertFalse(gather.isSelected());
        waitFor("gathering off", () -> flagOfUser1() == 2);
    }

    @Test
    public void theTimerRefreshesAndBlockedOthersStayHiddenOnARefresh() throws Exception {
        saveLogin();
        setFix(MY_LAT, MY_LON);
        Activity tabs = openTab(2);
        final BaiduMap map = map(tabs, R.id.bmapView_gather);
        final Marker firstWangwu = waitForMarker(map, "王五");

        // User 3 comes near; with no new fix, only the 15 s timer can show them.
        call("partner/lt_nearby?userId=3&lat=30.5440&lon=114.3050&friend=0&flag=2");
        // Waits up to 20 s to cover one 15 s timer period. A new 王五 marker object shows the
        // markers were redrawn.
        MainLooper.idleUntil("the timer's refresh", 20, () -> marker(map, "13800000003") != null
                && marker(map, "王五") != null && marker(map, "王五") != firstWangwu);

        CheckBox blockOthers = (CheckBox) tabs.findViewById(R.id.checkbox_block_others);
        // Blocking others removes their markers at once, without waiting for a reply.
        blockOthers.performClick();
        assertNull(marker(map, "李四"));
        assertNull(marker(map, "13800000003"));

        final int replies = nearbyReplies();
        tabs.findViewById(R.id.btn_friend_nearby).performClick();
        waitFor("the refresh's reply", () -> nearbyReplies() > replies);
        // For 2 s after the reply, each idle runs any pending draw and 李四 must stay hidden. The
        // short sleeps let the drawing thread run.
        long until = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < until) {
            shadowOf(tabs.getMainLooper()).idle();
            assertNull(marker(map, "李四"));
            Thread.sleep(20);
        }

        // Unblocking shows all three users again.
        blockOthers.performClick();
        waitFor("the others again", () -> marker(map, "李四") != null && marker(map, "王五") != null
                && marker(map, "13800000003") != null);
    }

    @Test
    public void loggedOutGatheringAndFriendsOnlyAskForALogin() throws Exception {
        setFix(MY_LAT, MY_LON);
        Activity tabs = openTab(2);
        final BaiduMap map = map(tabs, R.id.bmapView_gather);
        String loginFirst = tabs.getString(R.string.msg_code_login_before_gather);
        // While logged out, 张三 appears as an ordinary marker.
        waitForMarker(map, "张三");
        waitForMarker(map, "李四");
        waitForMarker(map, "王五");

        Button gather = (Button) tabs.findViewById(R.id.btn_gather);
        gather.performClick();
        // Gathering without a login only shows a toast and stays off.
        assertEquals(loginFirst, ShadowToast.getTextOfLatestToast());
        assertFalse(gather.isSelected());

        // Resetting the toasts makes the next check see only the friends-only toast.
        ShadowToast.reset();
        Button friendsOnly = (Button) tabs.findViewById(R.id.btn_friend_only);
        friendsOnly.performClick();
        assertEquals(loginFirst, ShadowToast.getTextOfLatestToast());
        assertFalse(friendsOnly.isSelected());
        // Nearby stays the selected mode.
        assertTrue(tabs.findViewById(R.id.btn_friend_nearby).isSelected());
    }

    /** How many markers of that title the map holds. */
    static int markers(BaiduMap map, String title) {
        int n = 0;
        for (Overlay o : map.getOverlays()) {
            // Counts duplicates, which the single-marker lookup would hide.
            n += o instanceof Marker && title.equals(((Marker) o).getTitle()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void drawsThatOverlapLeaveOneMarkerEach() throws Exception {
        setFix(MY_LAT, MY_LON);
        Activity tabs = openTab(2);
        final BaiduMap map = map(tabs, R.id.bmapView_gather);
        waitForMarker(map, "王五");
        CheckBox blockOthers = (CheckBox) tabs.findViewById(R.id.checkbox_block_others);
        for (int i = 0; i < 6; i++) {  // hide, show, hide, show...: a draw each time they show
            blockOthers.performClick();
        }
        // Gives the overlapping draws time to run before waiting for the final state.
        Thread.sleep(1000);
        waitFor("the last draw", () -> marker(map, "李四") != null && marker(map, "王五") != null);
        // However the draws interleave, each user ends with exactly one marker.
        assertEquals(1, markers(map, "李四"));
        assertEquals(1, markers(map, "王五"));
    }

    @Test
    public void aDrawAfterTheTabsEndFinishesAndTheTimerEndsWithThem() throws Exception {
        setFix(MY_LAT, MY_LON);
        // The returned controller can later destroy the tabs. Tab 2 is the gather tab.
        ActivityController<MainUserTabActivity> tabs = HomeTest.endableTabs();
        ((TabWidget) tabs.get().findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
        final BaiduMap map = map(tabs.get(), R.id.bmapView_gather);
        final Marker lisi = waitForMarker(map, "李四");
        GatherPageFragment gather = MyApplication.getInstance().mGatherPageFragment;

        // Sends a new request so that its reply can arrive after the tabs end.
        tabs.get().findViewById(R.id.btn_friend_nearby).performClick();  // asks again
        tabs.pause().stop().destroy();
        // That reply still produces a new 李四 marker, and destroying the tabs has cleared the
        // fragment's timer.
        waitFor("the last draw", () -> marker(map, "李四") != null && marker(map, "李四") != lisi);
        assertNull(gather.timer);
    }
}

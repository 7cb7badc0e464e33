/*
 * Robolectric tests of the older screens against the class's StubServer. They cover HomeActivity's
 * drawer, search and back dialog, MainActivity's resort and guide tabs down to a saved order, the
 * search results, the collection and download lists, and SampleActivity. Before each test the user
 * is logged in as user 1 through EtApplication; tests needing a logged-out user change that,
 * pausing and resuming an open screen before checking it. Screens are followed by taking the
 * Intent a tap started, or by waiting with shown() for a fragment's view. Several tests point
 * pelrenor.server at an unreachable or silent address to check that loading dialogs close,
 * restoring it in finally.
 */
package com.pelrenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelrenor.app.activity.HomeActivity;
import com.pelrenor.app.activity.LoginActivity;
import com.pelrenor.app.activity.MainActivity;
import com.pelrenor.app.activity.MapOnlineActivity;
import com.pelrenor.app.activity.ResortListActivity;
import com.pelrenor.app.activity.SearchResortDetailActivity;
import com.pelrenor.app.activity.SearchResultActivity;
import com.pelrenor.app.activity.VisitActivity;
import com.pelrenor.app.bestnew.activity.SampleActivity;
import com.pelrenor.app.common.EtApplication;
import com.pelrenor.app.fragment.guide.GuideDetailFragment;
import com.pelrenor.app.fragment.guide.GuideMapFragment;
import com.pelrenor.app.fragment.guide.GuidePayFragment;
import com.pelrenor.app.fragment.resort.AreaDetailFragment;
import com.pelrenor.app.fragment.resort.AreaListFragment;
import com.pelrenor.app.fragment.resort.AreaSelectFragment;
import com.pelrenor.app.fragment.resort.ResortDetailFragment;
import com.pelrenor.app.fragment.resort.ResortPayFragment;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The older screens: HomeActivity, MainActivity's resort and guide tabs, the search results, SampleActivity. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

    @ClassRule
    public static final StubServer SERVER = new StubServer();

    /**
     * Each test starts logged in, with userid 1 in userCache. The drawer and search tests switch
     * to logged out to reach LoginActivity instead.
     */
    @Before
    public void loggedInAsUser1() {
        EtApplication.setLogin(true);
        EtApplication.userCache.put("userid", 1L);
    }

    @Test
    public void homeDrawerOpensTheTabsWhenLoggedInAndLoginOtherwise() throws Exception {
        // Set before the activity is built, so its first resume shows the logged-out tip.
        EtApplication.setLogin(false);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        assertEquals("登录或注册", text(home.getWindow().getDecorView(), R.id.tip));

        home.findViewById(R.id.navi_left).performClick();
        // Nothing draws under Robolectric: let the slide's time pass and draw two frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The 480x800 bitmap only gives the views something to draw into. The final idle runs
        // whatever the two draws posted.
        Canvas frame = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        home.getWindow().getDecorView().draw(frame);
        home.getWindow().getDecorView().draw(frame);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));

        // Logged out, the resort, guide and ticket entries each open LoginActivity with tabno i +
        // 1, that is 1, 2 and 3. The resort icon opens it with no tabno at all.
        int[] tabEntries = {R.id.ln_resort, R.id.ln_guide, R.id.ln_ticket};
        for (int i = 0; i < 3; i++) {
            Intent login = click(home, tabEntries[i]);
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            assertEquals(i + 1, login.getIntExtra("tabno", 0));
        }
        assertFalse(click(home, R.id.icon_resort).hasExtra("tabno"));
        // Collections and login also go to LoginActivity, while the visit entry opens
        // VisitActivity without logging in.
        assertEquals(LoginActivity.class.getName(), click(home, R.id.ln_collect).getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), click(home, R.id.ln_login).getComponent().getClassName());
        assertEquals(VisitActivity.class.getName(), click(home, R.id.ln_visit).getComponent().getClassName());

        // After logging in, pause and resume refresh the tip and make the login entry unclickable.
        // Each entry and icon now opens MainActivity, with each icon giving the same tabno as its
        // entry (resort 1, guide 2).
        EtApplication.setLogin(true);
        controller.pause().resume();
        assertEquals("已登录", text(home.getWindow().getDecorView(), R.id.tip));
        assertFalse(home.findViewById(R.id.ln_login).isClickable());
        int[] tabs = {R.id.ln_resort, R.id.ln_guide, R.id.ln_ticket, R.id.icon_resort, R.id.icon_guide};
        int[] tabnos = {1, 2, 3, 1, 2};
        for (int i = 0; i < tabs.length; i++) {
            Intent main = click(home, tabs[i]);
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertEquals(tabnos[i], main.getIntExtra("tabno", 0));
        }
        // Logged in, collections open ResortListActivity.
        assertEquals(ResortListActivity.class.getName(), click(home, R.id.ln_collect).getComponent().getClassName());

        // Five features start nothing, so click returns null. Each shows its own toast, matched to
        // soon by index.
        int[] soon = {R.id.icon_ticket, R.id.icon_jieban, R.id.icon_jiudian, R.id.icon_jiaotong, R.id.ln_usercenter};
        String[] toasts = {"购票服务即将推出！", "结伴服务即将推出！", "酒店服务即将推出！", "交通服务即将推出！", "个人中心服务即将推出！"};
        for (int i = 0; i < soon.length; i++) {
            assertNull(click(home, soon[i]));
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void homeSearchActsOnceOnEnterAndTheResultsOpenTheResort() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        EditText key = (EditText) home.findViewById(R.id.at_searchkey);

        // An empty key gives exactly one toast and starts nothing, so the down and up events do
        // not both act.
        pressEnter(key);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(home.getString(R.string.tip_search_key_missing), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        key.setText("黄鹤");
        pressEnter(key);
        // With a key, exactly one Intent is started: the second lookup is null.
        Intent search = shadowOf(home).getNextStartedActivity();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());

        Activity results = AppStart.start(search);
        // The results screen shows the key in areaname and a single row for 黄鹤.
        assertEquals("黄鹤", text(results.getWindow().getDecorView(), R.id.areaname));
        AdapterView<?> rows = (AdapterView<?>) results.findViewById(R.id.resortList);
        MainLooper.idleUntil("the search results", 10, () -> rows.getAdapter().getCount() == 1);
        assertEquals("黄鹤楼", text(rowView(rows, 0), R.id.area_name));
        assertEquals("Yellow Crane Tower", text(rowView(rows, 0), R.id.area_en_name));
        clickRow(rows, 0);
        Intent detail = shadowOf(results).getNextStartedActivity();
        assertEquals(SearchResortDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Reading resortid through getExtras().get also fixes its type: the value must equal a
        // Long, 1001L, not an int or a String.
        assertEquals(1001L, detail.getExtras().get("resortid"));

        // Logged out again, Enter on the same key opens LoginActivity with tabno 1 instead of the
        // search.
        EtApplication.setLogin(false);
        controller.pause().resume();
        pressEnter(key);
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("tabno", 0));
    }

    @Test
    public void homeBackAsksBeforeLeaving() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // A back key-down alone brings up the dialog. Its negative button leaves the activity
        // running, while the positive one finishes it.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.tip_login_out), shadowOf(ask).getMessage());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.isFinishing());

        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void resortTabGoesFromTheAreaGridToAnOrder() throws Exception {
        // tabno 1 selects TabHost tab 0, whose resort fragment is shown.
        Activity main = AppStart.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("tabno", 1));
        TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
        assertEquals(0, tabHost.getCurrentTab());
        assertTrue(main.findViewById(R.id.resortFragment).isShown());

        // Each step waits with shown() for the next fragment class to be visible, because the
        // frame changes only after replies arrive and transactions run.
        AreaListFragment areas = shown(main, AreaListFragment.class);
        AdapterView<?> grid = (AdapterView<?>) areas.getView().findViewById(R.id.area);
        // Waits until the grid has laid out more than three cells, then reads the first.
        MainLooper.idleUntil("the area grid", 10, () -> grid.getChildCount() > 3);
        assertEquals("湖北", text(grid.getChildAt(0), R.id.imagetext));
        assertEquals("千湖之省", text(grid.getChildAt(0), R.id.imagedescribe));
        clickRow(grid, 0);

        AreaDetailFragment hubei = shown(main, AreaDetailFragment.class);
        assertEquals("湖北", text(hubei.getView(), R.id.areaname));
        hubei.getView().findViewById(R.id.qiehuan).performClick();
        AreaSelectFragment select = shown(main, AreaSelectFragment.class);
        AdapterView<?> cities = (AdapterView<?>) select.getView().findViewById(R.id.arealist);
        // Four cities for 湖北, the first being 武汉.
        MainLooper.idleUntil("the cities of 湖北", 10, () -> cities.getAdapter().getCount() == 4);
        assertEquals("武汉", text(rowView(cities, 0), R.id.areaname));
        clickRow(cities, 0);

        AreaDetailFragment wuhan = shown(main, AreaDetailFragment.class);
        assertEquals("武汉", text(wuhan.getView(), R.id.areaname));
        AdapterView<?> resorts = (AdapterView<?>) wuhan.getView().findViewById(R.id.resortList);
        // Twelve resorts for 武汉. Tapping the first opens its detail, which is ready once its name
        // reads 黄鹤楼.
        MainLooper.idleUntil("the resorts of 武汉", 10, () -> resorts.getAdapter().getCount() == 12);
        clickRow(resorts, 0);
        ResortDetailFragment detail = shown(main, ResortDetailFragment.class);
        MainLooper.idleUntil("the detail", 10, () -> text(detail.getView(), R.id.resort_name).equals("黄鹤楼"));

        // The guide tab, chosen while a detail is shown, opens that resort's map with its route map.
        tabHost.setCurrentTab(1);
        // peekNextStartedActivity waits without taking the Intent, which getNextStartedActivity
        // then consumes.
        MainLooper.idleUntil("the map", 10, () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(MapOnlineActivity.class.getName(), map.getComponent().getClassName());
        // Here resortid travels as the String "1001", not a Long, and attractions as a
        // serializable list of five.
        assertEquals("1001", map.getSerializableExtra("resortid"));
        assertEquals(5, ((List<?>) map.getSerializableExtra("attractions")).size());

        detail.getView().findViewById(R.id.buy).performClick();
        ResortPayFragment pay = shown(main, ResortPayFragment.class);
        // The order fields join a fixed label with the resort's name and price.
        assertEquals("订单名称:黄鹤楼", text(pay.getView(), R.id.ordername));
        assertEquals("订单价格:￥ 60元", text(pay.getView(), R.id.orderprice));
        // the area grid has left the frame
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.resort_content_frame)).getChildCount());
        // Saving toasts success and brings back the 武汉 area detail.
        pay.getView().findViewById(R.id.btn_save).performClick();
        assertEquals("订单保存成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("武汉", text(shown(main, AreaDetailFragment.class).getView(),
                R.id.areaname));
    }

    @Test
    public void areaSearchBoxSearchesOnceOnEnter() throws Exception {
        Activity main = AppStart.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        AreaListFragment areas = shown(main, AreaListFragment.class);
        EditText key = (EditText) areas.getView().findViewById(R.id.at_searchkey_province);

        // An empty key on the province search box gives the missing-key toast. With 东湖 there is
        // exactly one Intent, carrying that key as searchkey.
        pressEnter(key);
        assertEquals(main.getString(R.string.tip_search_key_missing), ShadowToast.getTextOfLatestToast());
        key.setText("东湖");
        pressEnter(key);
        Intent search = shadowOf(main).getNextStartedActivity();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("东湖", search.getStringExtra("searchkey"));
    }

    @Test
    public void guideTabGoesFromWuhansResortsToAnOrder() throws Exception {
        // tabno 2 selects TabHost tab 1, whose guide list opens on 武汉市.
        Activity main = AppStart.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("tabno", 2));
        assertEquals(1, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());

        GuideMapFragment list = shown(main, GuideMapFragment.class);
        assertTrue(list.getView().isShown());
        assertEquals("武汉市", text(list.getView(), R.id.areaname));
        AdapterView<?> resorts = (AdapterView<?>) list.getView().findViewById(R.id.resortList);
        MainLooper.idleUntil("the resorts of 武汉", 10, () -> resorts.getAdapter().getCount() == 12);
        // Row 3 is 琴台公园. Its detail leads to an order priced ￥ 10元.
        assertEquals("琴台公园", text(rowView(resorts, 3), R.id.area_name));
        clickRow(resorts, 3);

        GuideDetailFragment detail = shown(main, GuideDetailFragment.class);
        MainLooper.idleUntil("the detail", 10, () -> text(detail.getView(), R.id.resort_name).equals("琴台公园"));
        detail.getView().findViewById(R.id.buy).performClick();
        GuidePayFragment pay = shown(main, GuidePayFragment.class);
        assertEquals("订单名称:琴台公园", text(pay.getView(), R.id.ordername));
        assertEquals("订单价格:￥ 10元", text(pay.getView(), R.id.orderprice));
        pay.getView().findViewById(R.id.btn_save).performClick();
        assertEquals("订单保存成功!", ShadowToast.getTextOfLatestToast());
        // After saving, the guide list is shown again. shown() fails by timing out if it is not.
        shown(main, GuideMapFragment.class);
    }

    @Test
    public void sampleShowsItsClassificationAndLeaves() throws Exception {
        Activity sample = AppStart.start(new Intent(RuntimeEnvironment.getApplication(), SampleActivity.class)
                .putExtra("classification", "日韩"));
        assertEquals("日韩", text(sample.getWindow().getDecorView(), R.id.title_text));
        // The left button finishes the sample screen.
        sample.findViewById(R.id.left_btn).performClick();
        assertTrue(sample.isFinishing());
    }

    // ---- helpers (also used by ResortDetailMapsTest) ----

    static String text(View root, int id) {
        // Same as HomeTest.text, but reads the TextView below any root view.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks the view and returns the Intent it started, null when none. */
    static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity consumes the Intent, so a second call for the same tap returns
        // null. The Enter tests use this to prove a single start.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void pressEnter(View view) {
        // A full Enter press, down then up. A screen that acted on both events would start twice.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    static View rowView(AdapterView<?> list, int position) {
        // Builds a fresh row from the adapter without a recycled view, independent of what the
        // list has laid out.
        return list.getAdapter().getView(position, null, list);
    }

    static void clickRow(AdapterView<?> list, int position) {
        // Clicks as the list would, passing the freshly built row, its position and an id of 0.
        list.performItemClick(rowView(list, position), position, 0);
    }

    /** Waits until a fragment of exactly this class shows its view, and returns it. */
    static <T extends Fragment> T shown(Activity activity, Class<T> type) throws Exception {
        // Looks twice: once inside the wait and once to return. The result is the fragment visible
        // after the final idle, and the wait times out after 10 s.
        MainLooper.idleUntil(type.getSimpleName(), 10, () -> find(activity, type) != null);
        return find(activity, type);
    }

    private static <T extends Fragment> T find(Activity activity, Class<T> type) {
        // Uses the framework FragmentManager, since these screens hold android.app.Fragment, not
        // support fragments.
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            // == on the class means a subclass does not match. A fragment whose view is missing or
            // not shown is skipped.
            if (f.getClass() == type && f.getView() != null && f.getView().isShown()) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void searchResultsCloseTheirLoadingDialogWhenOfflineAndTheBackIconLeaves() throws Exception {
        String server = StubServer.url();
        System.setProperty("pelrenor.server", "http://127.0.0.1:1");   // nothing listens there: offline
        Activity results;
        try {
            results = AppStart.start(new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
                    .putExtra("searchkey", "黄鹤"));
            // The latest dialog is the one the results screen opened. The wait ends when it is no
            // longer showing.
            MainLooper.idleUntil("the dialog to close", 10, () -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.setProperty("pelrenor.server", server);
        }
        // No rows after the failed load.
        assertEquals(0, ((AdapterView<?>) results.findViewById(R.id.resortList)).getAdapter().getCount());
        results.findViewById(R.id.back).performClick();
        assertTrue(results.isFinishing());
    }

    @Test
    public void collectionAndDownloadListsCloseOnBackOnly() {
        for (Class<? extends Activity> screen : Arrays.asList(ResortListActivity.class, VisitActivity.class)) {
            Activity list = Robolectric.buildActivity(screen).setup().get();
            // Volume-down is sent as a full press like Back, so only the key code differs between
            // the two checks.
            list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
            assertFalse(screen.getSimpleName(), list.isFinishing());
            list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue(list.isFinishing());
        }
    }

    @Test
    public void areaGridFillsEveryCellItIsAskedFor() throws Exception {
        Activity main = AppStart.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        AdapterView<?> grid = (AdapterView<?>) shown(main, AreaListFragment.class).getView().findViewById(R.id.area);
        MainLooper.idleUntil("the area grid", 10, () -> grid.getAdapter().getCount() > 5);
        Adapter cells = grid.getAdapter();
        // Builds cell 5 first, to have another cell's view to offer as the recycled one.
        View other = cells.getView(5, null, grid);
        // the grid asks for the first cell several times in a row, with no view or a recycled one
        cells.getView(0, null, grid);
        assertEquals("湖北", text(cells.getView(0, null, grid), R.id.imagetext));
        // Cell 0 must read 湖北 both with no view and with cell 5's view passed in, so a recycled
        // view is filled for its new position.
        assertEquals("湖北", text(cells.getView(0, other, grid), R.id.imagetext));
    }

    @Test
    public void listsCloseTheirDialogWhenTheServerCannotBeReached() throws Exception {
        String server = StubServer.url();
        // Port 0 binds a free port. Closing the socket right after leaves a port nothing listens
        // on, so connections are refused.
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("pelrenor.server", "http://127.0.0.1:" + closed.getLocalPort());
        closed.close();
        try {
            // the area grid and the guide list, then an area's resorts and its cities
            Activity main = AppStart.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
            // Each pass waits until no dialog shows, then replaces the resort frame with the next
            // fragment for 湖北. The trailing null only adds a last wait for the second fragment's
            // dialog.
            for (Fragment page : new Fragment[] {new AreaDetailFragment(), new AreaSelectFragment(), null}) {
                MainLooper.idleUntil("the dialogs to close", 10, () -> noDialogShown());
                if (page != null) {
                    page.setArguments(hubei());
                    main.getFragmentManager().beginTransaction().replace(R.id.resort_content_frame, page).commit();
                }
            }
            // Four dialogs shown in all, one for each list load named above.
            assertEquals(4, ShadowDialog.getShownDialogs().size());
        } finally {
            System.setProperty("pelrenor.server", server);
        }
    }

    @Test
    public void leavingWhileTheListsLoadClosesTheirDialogs() throws Exception {
        String server = StubServer.url();
        ServerSocket silent = new ServerSocket(0);   // takes the requests and never answers
        System.setProperty("pelrenor.server", "http://127.0.0.1:" + silent.getLocalPort());
        try {
            // Each replace is idled so the fragment sends its request. The silent socket never
            // answers, so the loads are still pending when the activity is destroyed.
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            for (Fragment page : new Fragment[] {new AreaDetailFragment(), new AreaSelectFragment()}) {
                page.setArguments(hubei());
                main.get().getFragmentManager().beginTransaction().replace(R.id.resort_content_frame, page).commit();
                shadowOf(Looper.getMainLooper()).idle();
            }
            main.pause().stop().destroy();
            // Destroying with the loads outstanding must leave four dialogs recorded and none
            // still showing.
            assertEquals(4, ShadowDialog.getShownDialogs().size());
            assertTrue(noDialogShown());
        } finally {
            System.setProperty("pelrenor.server", server);
            // The silent socket is closed only after the property is restored, freeing its port.
            silent.close();
        }
    }

    private static Bundle hubei() {
        // Arguments for area 17, 湖北, given to each area fragment these tests add.
        Bundle area = new Bundle();
        area.putLong("areaid", 17);
        area.putString("areaname", "湖北");
        return area;
    }

    private static boolean noDialogShown() {
        // True when no dialog ShadowDialog recorded as shown is still showing, including when none
        // was shown at all.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                return false;
            }
        }
        return true;
    }
}

/*
 * Robolectric tests of the home tab and the screens it opens: the search results and a resort's
 * detail, answered by the class's StubServer. home() idles the looper until the hot-city pager has
 * pages. Tests then read views, tap them, and take the Intent a tap started from the activity's
 * shadow, starting it with AppStart.start to check the next screen. row and text read list rows
 * and text views. endableTabs also serves GuideTabTest, and homeReplies counts home replies
 * through the log.
 */
package com.pelrenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabWidget;
import android.widget.TextView;

import com.pelrenor.app.activity.SearchResortDetailActivity;
import com.pelrenor.app.bestnew.activity.HomeSearchResultActivity;
import com.pelrenor.app.bestnew.activity.MainUserTabActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The home tab: hot cities and resorts, the search and its results, a hot resort's detail. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The failed-search test saves StubServer.url() and writes it back into pelrenor.server
     * afterwards.
     */
    @ClassRule
    public static final StubServer SERVER = new StubServer();

    /** The home tab after the start, once lt_home has answered. */
    static Activity home() throws Exception {
        // Returns once the hot-city pager's adapter has at least one page. Tests that need other
        // parts of the reply, such as the hot-resort icons, wait further.
        Activity tabs = AppStart.launch();
        final ViewPager hotCities = (ViewPager) tabs.findViewById(R.id.hot_city_list);
        MainLooper.idleUntil("the hot cities", 10, () -> hotCities.getAdapter().getCount() > 0);
        return tabs;
    }

    /** The row at a list position (0 is ListViewXML's header), as the list's adapter builds it. */
    static View row(ListView list, int position) {
        // Builds a fresh row from the adapter with no recycled view, so it reflects the adapter's
        // data at this moment rather than what the list has laid out. Position counts the header,
        // so data rows start at 1.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Fails with a ClassCastException if the id is not a TextView, and with a NullPointerException
     * if it is not found.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheHotCitiesTurningEveryFourSecondsAndTheNineHotResorts() throws Exception {
        FragmentActivity tabs = (FragmentActivity) home();
        ViewPager hotCities = (ViewPager) tabs.findViewById(R.id.hot_city_list);
        final ViewGroup dots = (ViewGroup) tabs.findViewById(R.id.dian_viewGroup);

        // Six hot cities give six pager pages and six indicator dots.
        assertEquals(6, hotCities.getAdapter().getCount());
        assertEquals(6, dots.getChildCount());
        // After 4 s of looper time the pager has moved on by exactly one page, wrapping from page
        // 5 to 0.
        int before = hotCities.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals((before + 1) % 6, hotCities.getCurrentItem());

        // The nine buttons hot_resort_button_0 to _8 are found by reflection on R.id, and getField
        // throws if one is missing. The wait ends only when every one of them has a drawable.
        final ImageButton[] hotResorts = new ImageButton[9];
        for (int i = 0; i < 9; i++) {
            hotResorts[i] = (ImageButton) tabs.findViewById(
                    R.id.class.getField("hot_resort_button_" + i).getInt(null));
        }
        MainLooper.idleUntil("the hot resorts' icons", 10, () -> {
            for (ImageButton button : hotResorts) {
                if (button.getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });

        // The tab's view made again (as on a tab switch) loads the home once more: still six pages.
        // (The dots are put again when the reply has come.)
        dots.removeAllViews();
        // Detaching and reattaching the fragment tagged 首页 destroys and recreates its view, as a
        // tab switch does. Each executePendingTransactions applies the change at once.
        FragmentManager fm = tabs.getSupportFragmentManager();
        Fragment homeTab = fm.findFragmentByTag("首页");
        fm.beginTransaction().detach(homeTab).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(homeTab).commit();
        fm.executePendingTransactions();
        // The dots were cleared beforehand, so reaching six again shows the second reply was
        // applied. The pager must still hold exactly six pages.
        MainLooper.idleUntil("the second home load", 10, () -> dots.getChildCount() == 6);
        assertEquals(6, hotCities.getAdapter().getCount());
    }

    @Test
    public void aKeyOpensItsResultsOnceWithTheirGradesAndPages() throws Exception {
        Activity tabs = home();
        EditText key = (EditText) tabs.findViewById(R.id.home_search_jing_text);
        key.setText("a");
        // Enter is sent as a down and an up event. The second getNextStartedActivity must be null,
        // so the two events together start the results only once.
        key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Intent search = shadowOf(tabs).getNextStartedActivity();
        assertNull("one Enter opens the results once", shadowOf(tabs).getNextStartedActivity());
        // The search icon starts the same results screen with the key in the searchkey extra.
        tabs.findViewById(R.id.home_search_jing_img).performClick();
        Intent byIcon = shadowOf(tabs).getNextStartedActivity();
        assertEquals(HomeSearchResultActivity.class.getName(), byIcon.getComponent().getClassName());
        assertEquals("a", byIcon.getStringExtra("searchkey"));

        assertEquals(HomeSearchResultActivity.class.getName(), search.getComponent().getClassName());
        Activity results = AppStart.start(search);
        final ListView list = (ListView) results.findViewById(R.id.lishijilu_listview);
        // the header, the rows and the footer
        MainLooper.idleUntil("the first page", 10, () -> list.getAdapter().getCount() == 12);
        // Row 1 is the first result. Its grade reads 5分 and its rating bar has five stars.
        View first = row(list, 1);
        assertEquals("黄鹤楼", text(first, R.id.search_item_name));
        assertEquals("5分", text(first, R.id.search_item_grade));
        assertEquals(5, ((RatingBar) first.findViewById(R.id.search_item_ratingbar_Indicator)).getNumStars());
        assertEquals(View.VISIBLE, results.findViewById(R.id.ll_search_content).getVisibility());

        // the footer asks for page 2
        row(list, 11).performClick();
        MainLooper.idleUntil("the second page", 10, () -> list.getAdapter().getCount() == 22);

        // Clicking list position 1 opens the detail of the first result, resortid 1001.
        list.performItemClick(first, 1, 0);
        Intent detail = shadowOf(results).getNextStartedActivity();
        assertEquals(SearchResortDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1001L, detail.getLongExtra("resortid", -1));

        // The right button leaves only two items, the header and the footer.
        results.findViewById(R.id.right_btn).performClick();
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void anEmptyKeyIsRefusedAndAKeyWithoutResortsShowsTheEmptyPanel() throws Exception {
        Activity tabs = home();
        EditText key = (EditText) tabs.findViewById(R.id.home_search_jing_text);
        // A key of spaces only counts as missing. No screen starts, and the missing-key toast
        // shows.
        key.setText("  ");
        tabs.findViewById(R.id.home_search_jing_img).performClick();
        assertNull(shadowOf(tabs).getNextStartedActivity());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_search_key_missing),
                ShadowToast.getTextOfLatestToast());

        // For a key with no matching resorts, the empty panel becomes visible and the content
        // panel is GONE.
        key.setText("没有这个景区");
        tabs.findViewById(R.id.home_search_jing_img).performClick();
        Activity results = AppStart.start(shadowOf(tabs).getNextStartedActivity());
        final View none = results.findViewById(R.id.ll_search_null);
        MainLooper.idleUntil("the empty panel", 10, () -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, results.findViewById(R.id.ll_search_content).getVisibility());
    }

    @Test
    public void aHotResortOpensItsDetail() throws Exception {
        Activity tabs = home();
        // The first hot-resort button opens the detail of resort 1001.
        tabs.findViewById(R.id.hot_resort_button_0).performClick();
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        assertEquals(SearchResortDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1001L, intent.getLongExtra("resortid", -1));

        Activity detail = AppStart.start(intent);
        final TextView name = (TextView) detail.findViewById(R.id.resort_name);
        // The detail fills in after its own reply, and a non-empty name is the sign of it.
        MainLooper.idleUntil("the resort's detail", 10, () -> name.getText().length() > 0);
        assertEquals("黄鹤楼", name.getText().toString());
        assertEquals("Yellow Crane Tower", text(detail.getWindow().getDecorView(), R.id.resort_en_name));
        assertEquals("￥ 70元", text(detail.getWindow().getDecorView(), R.id.price));
        assertEquals("￥ 60元", text(detail.getWindow().getDecorView(), R.id.discountprice));
        assertEquals("武汉市武昌区蛇山西山坡特1号", text(detail.getWindow().getDecorView(), R.id.address));
        assertTrue(text(detail.getWindow().getDecorView(), R.id.introduce_short).startsWith("黄鹤楼是江南三大名楼之一"));
        assertEquals("027-88875096", text(detail.getWindow().getDecorView(), R.id.telephone));
        assertEquals("08:00-18:00", text(detail.getWindow().getDecorView(), R.id.worktime));
        // The image pager must have an adapter with three pages.
        ViewPager images = (ViewPager) detail.findViewById(R.id.adv_pager);
        assertNotNull(images.getAdapter());
        assertEquals(3, images.getAdapter().getCount());
    }

    /** The four tabs as the splash opens them, with their controller, to end them. */
    static ActivityController<MainUserTabActivity> endableTabs() throws Exception {
        // Starts the package's launch intent and lets 3 s of looper time pass so the splash starts
        // its next activity. It then builds that activity itself with
        // Robolectric.buildActivity(...).setup(), so the caller holds the controller and can
        // pause, stop and destroy it.
        Context app = RuntimeEnvironment.getApplication();
        Activity splash = AppStart.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return Robolectric.buildActivity(MainUserTabActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    @Test
    public void whileTheHomeReloadsAHotResortOpensNothingAndTheTabsMayEnd() throws Exception {
        ActivityController<MainUserTabActivity> tabs = endableTabs();
        // homeReplies counts hotCity log lines, so waiting for 1 means the first home reply has
        // been logged.
        MainLooper.idleUntil("the home", 10, () -> homeReplies() == 1);
        // back from another tab, the home loads again
        TabWidget widget = (TabWidget) tabs.get().findViewById(android.R.id.tabs);
        // Switching to tab 3 and back to 0, each followed by executePendingTransactions, makes the
        // home load again. A tap on the first hot resort before that reply starts nothing.
        widget.getChildTabViewAt(3).performClick();
        tabs.get().getSupportFragmentManager().executePendingTransactions();
        widget.getChildTabViewAt(0).performClick();
        tabs.get().getSupportFragmentManager().executePendingTransactions();
        tabs.get().findViewById(R.id.hot_resort_button_0).performClick();
        assertNull(shadowOf(tabs.get()).getNextStartedActivity());

        // The tabs are destroyed while the reload is still out. The test ends once the second
        // hotCity line is logged, meaning the late reply was handled after destroy.
        tabs.pause().stop().destroy();
        MainLooper.idleUntil("the home's late reply", 10, () -> homeReplies() == 2);
    }

    /**
     * Counts the log entries under tag nxw whose message contains hotCity. ShadowLog keeps them
     * for the whole test, so the count only grows.
     */
    static int homeReplies() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("nxw")) {
            n += item.msg.contains("hotCity") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aFailedSearchEndsItsRefreshAndAPullSearchesAgain() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeSearchResultActivity.class)
                .putExtra("searchkey", "a");
        String server = StubServer.url();
        final ListView list;
        try {
            // Everything after this goes to the /down path. The finally block restores the server
            // url even when a wait times out, so the final pull and later tests reach the stub
            // again.
            System.setProperty("pelrenor.server", server + "/down");  // each call answers 404
            list = (ListView) AppStart.start(intent).findViewById(R.id.lishijilu_listview);
            // The first load fails with one toast. A pull retries and fails again, giving the
            // second toast.
            MainLooper.idleUntil("the failure", 10, () -> ShadowToast.shownToastCount() == 1);
            CityResortTest.pull(list);
            MainLooper.idleUntil("the failed refresh", 10, () -> ShadowToast.shownToastCount() == 2);
        } finally {
            System.setProperty("pelrenor.server", server);
        }
        // With the server restored, another pull loads the first page (12 items), so the failed
        // refresh did not block later pulls.
        CityResortTest.pull(list);
        MainLooper.idleUntil("the first page", 10, () -> list.getAdapter().getCount() == 12);
    }
}

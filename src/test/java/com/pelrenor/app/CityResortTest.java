/*
 * Drives the region resort list and the city picker under Robolectric against the stub server,
 * starting from the home tab's 国内 button. Helpers open the list, read its rows between header and
 * footer, pick spinner entries and fake touches. The tests then check paging, pull-to-refresh,
 * sorting, filtering, the city pick being picked up on resume, and what happens when every server
 * call fails. Tests that point the pelrenor.server property at a failing path restore it in
 * finally, so later tests reach the working stub.
 */
package com.pelrenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelrenor.app.activity.MapMultiOnlineActivity;
import com.pelrenor.app.activity.SearchResortDetailActivity;
import com.pelrenor.app.base.util.MyApplication;
import com.pelrenor.app.bestnew.activity.ChooseCityActivity;
import com.pelrenor.app.bestnew.activity.CityResortActivity;
import com.pelrenor.app.common.GlobalData;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A region's resorts (CityResortActivity) and the city picker (ChooseCityActivity). */
@RunWith(RobolectricTestRunner.class)
public class CityResortTest {

    /**
     * One stub HTTP server serves every test of the class, and StubServer.url() gives its base
     * address.
     */
    @ClassRule
    public static final StubServer SERVER = new StubServer();

    /**
     * Clears the static fix and any picked country or city. A distance sort then starts with no
     * fix, and the list starts at the region's default city.
     */
    @Before
    public void noFixNoPick() {
        GlobalData.latitude = 0;
        GlobalData.longitude = 0;
        MyApplication.getInstance().chooseCountryOrCityId = null;
        MyApplication.getInstance().chooseCountryOrCityName = null;
    }

    /** CityResortActivity as 国内 (button_0) of the home tab opens it, with its first page. */
    static ActivityController<CityResortActivity> domestic() throws Exception {
        // The click only records the started intent, which is checked and then used to build the
        // screen by hand.
        Activity tabs = HomeTest.home();
        tabs.findViewById(R.id.button_0).performClick();
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        assertEquals(CityResortActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so the first page request
        // starts here.
        ActivityController<CityResortActivity> controller =
                Robolectric.buildActivity(CityResortActivity.class, intent).setup();
        ListView list = list(controller.get());
        // Returns only after the first page's 10 rows have arrived, so callers can read the list
        // at once.
        MainLooper.idleUntil("the first page", 10, () -> names(list).size() == 10);
        return controller;
    }

    static ListView list(Activity screen) {
        return (ListView) screen.findViewById(R.id.ll_search_listview);
    }

    /** The names the resort list shows, in order (ListViewXML's header and footer left out). */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        // Adapter position 0 is the refresh header and the last position is the load-more footer,
        // so with 10 resorts positions 1 to 10 are read.
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            names.add(HomeTest.text(HomeTest.row(list, i), R.id.search_item_name));
        }
        return names;
    }

    static void select(Spinner spinner, String label) {
        // Matches on the item's value as shown. Idling the main looper lets the spinner's
        // selection listener run before the caller reads the list. A missing label fails the test.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    static void touch(View view, float x, float y) {
        // A tap at (x, y): a down and an up at one point, 10 ms apart.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aRegionListsItsCityWithPagesRefreshRowsAndTheMap() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // as a phone starts
        CityResortActivity screen = domestic().get();
        ListView list = list(screen);
        assertEquals("国内", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
        assertEquals("武汉", ((Button) screen.findViewById(R.id.dropdown_button_city)).getText().toString());
        assertEquals("黄鹤楼", names(list).get(0));
        // at rest the refresh header takes no room: the first row is at the top, under its divider
        assertEquals(list.getDividerHeight(), list.getChildAt(1 - list.getFirstVisiblePosition()).getTop());

        // the footer loads page 2
        HomeTest.row(list, 11).performClick();
        // With ten rows loaded, row 11 is the footer. The stub's second page holds two more
        // resorts, so the count becomes 12.
        MainLooper.idleUntil("the second page", 10, () -> names(list).size() == 12);
        assertEquals(Arrays.asList("极地海洋世界", "昙华林"), names(list).subList(10, 12));

        // pulled down, the list starts again at page 1
        long t = SystemClock.uptimeMillis();
        // A 390 px downward drag from near the top, followed by a release, triggers the refresh.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 400, 0));
        // The refresh replaces the rows rather than appending, so the count falls back from 12 to
        // 10.
        MainLooper.idleUntil("the first page again", 10, () -> names(list).size() == 10);
        assertEquals(list.getDividerHeight(), list.getChildAt(1 - list.getFirstVisiblePosition()).getTop());

        // Position 2 is the second resort, and the detail intent carries its id as a long extra.
        list.performItemClick(HomeTest.row(list, 2), 2, 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(SearchResortDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1002L, detail.getLongExtra("resortid", -1));

        // The map button hands over the loaded resorts as a serializable list with one entry per
        // row shown.
        screen.findViewById(R.id.dropdown_button_distribute).performClick();
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(MapMultiOnlineActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(10, ((List<?>) map.getSerializableExtra("attractions")).size());
    }

    @Test
    public void sortByGradeOrDistanceWithAFixOnlyAndFilterByLabel() throws Exception {
        CityResortActivity screen = domestic().get();
        ListView list = list(screen);
        Spinner sort = (Spinner) screen.findViewById(R.id.dropdown_menu0);
        Spinner filter = (Spinner) screen.findViewById(R.id.dropdown_menu1);

        // The fix is still 0 from @Before, so the nearest sort only shows a toast and leaves the
        // loaded order as it was.
        select(sort, "离我最近");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_code_locating_uncomplete),
                ShadowToast.getTextOfLatestToast());
        assertEquals("黄鹤楼", names(list).get(0));

        // The grade sort puts the best-rated resort first, and its grade is shown as the number
        // followed by 分.
        select(sort, "评级");
        assertEquals("汉口江滩", names(list).get(0));
        assertEquals("3分", HomeTest.text(HomeTest.row(list, 1), R.id.search_item_grade));

        // a fix at 东湖 (BD-09)
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.562);
        fix.setLongitude(114.399);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        // The simulated fix is delivered through the main looper, so the looper is idled before
        // sorting again.
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        select(sort, "离我最近");
        assertEquals("东湖", names(list).get(0));

        // A label filter narrows the rows shown, and 不限 brings back all ten.
        select(filter, "现代游乐");
        assertEquals(Arrays.asList("黄鹤楼", "武汉欢乐谷"), names(list));
        select(filter, "不限");
        assertEquals(10, names(list).size());
    }

    @Test
    public void theCityPickerGroupsCitiesByLetterAndItsCityIsListed() throws Exception {
        ActivityController<CityResortActivity> cityResort = domestic();
        // The city button opens the picker and passes the region as the classification extra.
        cityResort.get().findViewById(R.id.dropdown_button_city).performClick();
        Intent intent = shadowOf(cityResort.get()).getNextStartedActivity();
        assertEquals(ChooseCityActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("国内", intent.getStringExtra("classification"));
        // Pausing and stopping the list mirrors leaving it, so the later restart().resume() runs
        // the path that picks up the chosen city.
        cityResort.pause().stop();

        // The picker is built from the recorded intent, and the first country's cities load
        // without any tap.
        Activity picker = AppStart.start(intent);
        ListView countries = (ListView) picker.findViewById(R.id.country_list_view);
        ListView cities = (ListView) picker.findViewById(R.id.mListView);
        View letters = picker.findViewById(R.id.mLetterListView);
        MainLooper.idleUntil("湖北's cities", 10,
                () -> cities.getAdapter() != null && cities.getAdapter().getCount() == 4);
        // There are nine countries with 湖北 first. Its cities come grouped, with the group letter
        // shown above the first city of each group.
        assertEquals(9, countries.getAdapter().getCount());
        assertEquals("湖北", HomeTest.text(countries.getAdapter().getView(0, null, countries), R.id.choose_city_item_name));
        assertEquals("E", HomeTest.text(cities.getAdapter().getView(0, null, cities), R.id.group_title));
        assertEquals("武汉", HomeTest.text(cities.getAdapter().getView(1, null, cities), R.id.city_name));
        // the letter bar: X (襄阳) is the third row
        touch(letters, letters.getWidth() / 2f, letters.getHeight() * (24 + 0.5f) / 27);
        // The tap lands in the middle of band 24 of the bar's 27 equal bands, the row for X (襄阳).
        // Idling lets the list jump to that row.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, cities.getSelectedItemPosition());

        // 湖南: 长沙 under C, 张家界 under Z
        countries.performItemClick(countries.getAdapter().getView(5, null, countries), 5, 5);
        // Picking 湖南 at index 5 replaces the city list with its two cities.
        MainLooper.idleUntil("湖南's cities", 10, () -> cities.getAdapter().getCount() == 2);
        assertEquals("C", HomeTest.text(cities.getAdapter().getView(0, null, cities), R.id.group_title));
        assertEquals("Z", HomeTest.text(cities.getAdapter().getView(1, null, cities), R.id.group_title));
        // The middle of band 26 of 27 is Z, so the selection moves to 张家界's row.
        touch(letters, letters.getWidth() / 2f, letters.getHeight() * (26 + 0.5f) / 27);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cities.getSelectedItemPosition());

        // Choosing a city finishes the picker at once, and the choice is left on the application
        // object for the list to read.
        cities.performItemClick(cities.getAdapter().getView(1, null, cities), 1, 1);
        assertTrue(picker.isFinishing());

        // Resuming the list reads the choice, relabels the city button and reloads with that
        // city's resorts.
        cityResort.restart().resume();
        ListView list = list(cityResort.get());
        assertEquals("张家界", ((Button) cityResort.get().findViewById(R.id.dropdown_button_city)).getText().toString());
        MainLooper.idleUntil("张家界's resorts", 10, () -> names(list).size() == 1);
        assertNull(MyApplication.getInstance().chooseCountryOrCityId); // taken once
    }

    @Test
    public void aCountryWithoutCitiesIsPickedItself() throws Exception {
        ActivityController<CityResortActivity> cityResort = domestic();
        cityResort.get().findViewById(R.id.dropdown_button_city).performClick();
        Intent intent = shadowOf(cityResort.get()).getNextStartedActivity();
        cityResort.pause().stop();

        Activity picker = AppStart.start(intent);
        ListView countries = (ListView) picker.findViewById(R.id.country_list_view);
        ListView cities = (ListView) picker.findViewById(R.id.mListView);
        MainLooper.idleUntil("湖北's cities", 10, () -> cities.getAdapter() != null);
        // 北京, second in the list, has no cities
        countries.performItemClick(countries.getAdapter().getView(1, null, countries), 1, 1);
        // Picking a country without cities finishes the picker once its answer arrives, so the
        // test waits instead of asserting at once.
        MainLooper.idleUntil("the pick", 10, picker::isFinishing);

        cityResort.restart().resume();
        assertEquals("北京", ((Button) cityResort.get().findViewById(R.id.dropdown_button_city)).getText().toString());
        ListView list = list(cityResort.get());
        // 北京 has three resorts in the stub, 故宫 among them.
        MainLooper.idleUntil("北京's resorts", 10, () -> names(list).size() == 3);
        assertTrue(names(list).contains("故宫"));
    }

    /** Pulls the list down from its top and lets go, as a finger does to refresh it. */
    static void pull(ListView list) {
        // Drags from y 10 to y 400 over 100 ms, the same gesture the first test uses inline.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 400, 0));
    }

    @Test
    public void aFailedLoadEndsItsRefreshAPullLoadsAgainAndLeavingStopsTheLocating() throws Exception {
        Activity tabs = HomeTest.home();
        tabs.findViewById(R.id.button_0).performClick();
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        String server = StubServer.url();
        ActivityController<CityResortActivity> cityResort;
        try {
            System.setProperty("pelrenor.server", server + "/down");  // each call answers 404
            cityResort = Robolectric.buildActivity(CityResortActivity.class, intent).setup();
            // The failed first load shows one toast. A pull then fails again and adds a second
            // toast, which shows the first failure ended its refresh so a new one could start.
            MainLooper.idleUntil("the failure", 10, () -> ShadowToast.shownToastCount() == 1);
            pull(list(cityResort.get()));
            MainLooper.idleUntil("the failed refresh", 10, () -> ShadowToast.shownToastCount() == 2);
        } finally {
            // Restored in finally so a failed assertion cannot leave later tests on the 404 path.
            System.setProperty("pelrenor.server", server);
        }
        ListView list = list(cityResort.get());
        // With the server restored, one more pull loads the normal first page.
        pull(list);
        MainLooper.idleUntil("the first page", 10, () -> names(list).size() == 10);

        // no fix came: the location client ends with the screen
        assertTrue(GlobalData.locationClient.isStarted());
        // Destroying the screen stops the location client it started, which was still running
        // because no fix had arrived.
        cityResort.pause().stop().destroy();
        assertFalse(GlobalData.locationClient.isStarted());
    }

    @Test
    public void theLetterBarBeforeAnyCitiesHaveComeMovesNothing() throws Exception {
        ActivityController<CityResortActivity> cityResort = domestic();
        cityResort.get().findViewById(R.id.dropdown_button_city).performClick();
        Intent intent = shadowOf(cityResort.get()).getNextStartedActivity();
        String server = StubServer.url();
        try {
            System.setProperty("pelrenor.server", server + "/down");  // each call answers 404
            Activity picker = AppStart.start(intent);
            // The city request fails, so the city list never gets an adapter.
            MainLooper.idleUntil("the failure", 10, () -> "error=404".equals(ShadowToast.getTextOfLatestToast()));
            View letters = picker.findViewById(R.id.mLetterListView);
            // A touch on the letter bar with no city list must neither throw nor create an
            // adapter.
            touch(letters, letters.getWidth() / 2f, letters.getHeight() * (24 + 0.5f) / 27);
            assertNull(((ListView) picker.findViewById(R.id.mListView)).getAdapter());
        } finally {
            System.setProperty("pelrenor.server", server);
        }
    }
}

/*
 * Robolectric tests that open the resort detail screen, work its buttons and then drive the Baidu
 * map screens that its intents start. Each test starts the detail through detail() and gets the
 * map intent through viewMap(). It reuses those extras to start the map screens, and it feeds GPS
 * positions through fix() or fixAndIdle(). Before each test, freshDevice() resets the static
 * login, location, database and click state, and registers a create listener that records every
 * MediaPlayer into the shared players list. The markers(), labels() and options() helpers read
 * what a screen drew by filtering the BaiduMap's overlays by type. Sounds must be registered with
 * ShadowMediaPlayer before the step that opens them.
 */
package com.pelrenor.app;

import static com.pelrenor.app.OldScreensTest.click;
import static com.pelrenor.app.OldScreensTest.shown;
import static com.pelrenor.app.OldScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextOptions;
import com.pelrenor.app.activity.BNavigatorActivity;
import com.pelrenor.app.activity.BaseMapActivity;
import com.pelrenor.app.activity.MapBasicActivity;
import com.pelrenor.app.activity.MapMultiOnlineActivity;
import com.pelrenor.app.activity.MapOfflineActivity;
import com.pelrenor.app.activity.MapOnlineActivity;
import com.pelrenor.app.activity.SearchResortDetailActivity;
import com.pelrenor.app.base.common.SystemConst;
import com.pelrenor.app.base.util.UsualAffect;
import com.pelrenor.app.bestnew.models.CityResortItem;
import com.pelrenor.app.common.DBHelper;
import com.pelrenor.app.common.EtApplication;
import com.pelrenor.app.common.GlobalData;
import com.pelrenor.app.common.HttpClientManager;
import com.pelrenor.app.common.SqliteDBHandle;
import com.pelrenor.app.fragment.resort.ResortDetailFragment;
import com.pelrenor.app.fragment.resort.ResortPayFragment;
import com.pelrenor.app.pojos.Attractions;
import com.pelrenor.app.pojos.Resort;
import com.pelrenor.app.util.FileUtils;
import com.pelrenor.app.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/** The resort detail's actions and the map screens they open. */
@RunWith(RobolectricTestRunner.class)
public class ResortDetailMapsTest {

    /**
     * The application context: intents, the LocationClient, DBHelper and the LocationManager
     * shadow are all built from it.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener set in freshDevice() in creation order; tests clear it before
     * the step they count, so index 0 is the first player made in that step.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    /**
     * A class rule, so one StubServer is started for the whole class rather than once per test.
     */
    @ClassRule
    public static final StubServer SERVER = new StubServer();

    /**
     * These are static fields, so without this reset they would keep the values left by the
     * previous test: logged in as user 1, a fresh location client, no position, no open database
     * handle.
     */
    @Before
    public void freshDevice() {
        EtApplication.setLogin(true);
        EtApplication.userCache.put("userid", 1L);
        GlobalData.locationClient = new LocationClient(app);   // as LoadingActivity makes it
        // Zero until a test calls fix(), so no test starts from the previous test's position.
        GlobalData.longitude = 0;
        GlobalData.latitude = 0;
        SqliteDBHandle.dbHandle = null;                         // this test's database
        // The static lastClickTime would otherwise keep the time of the last click from an earlier
        // test.
        ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
        // Records each player as it is created, so tests can count players and check their states
        // by index.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @Test
    public void detailShowsTheResortAndItsActionsWork() throws Exception {
        Activity detail = detail(1001L);
        View v = detail.getWindow().getDecorView();
        assertEquals("Yellow Crane Tower", text(v, R.id.resort_en_name));
        assertEquals("￥ 70元", text(v, R.id.price));
        assertEquals("￥ 60元", text(v, R.id.discountprice));
        assertEquals("08:00-18:00", text(v, R.id.worktime));

        v.findViewById(R.id.collect).performClick();
        // The collect reply arrives asynchronously, so this waits until a toast appears rather
        // than reading the toast right after the click.
        MainLooper.idleUntil("the collect reply", 10, () -> ShadowToast.getTextOfLatestToast() != null);
        // The expected text is the already-collected message, not a success message.
        assertEquals("已经收藏过了", ShadowToast.getTextOfLatestToast());

        v.findViewById(R.id.share).performClick();
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("分享", shadowOf(share).getTitle());
        assertTrue(shadowOf(share).getMessage().toString().startsWith("欢迎使用鹿图语音播报"));

        // click() from OldScreensTest taps the view and returns the intent it started.
        Intent call = click(detail, R.id.telephone);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:027-88875096"), call.getData());

        // Expanding swaps the short introduction for the long one; collapsing restores the short
        // text and the down arrow.
        click(detail, R.id.iv_more_down);
        assertEquals(View.VISIBLE, v.findViewById(R.id.introduce_long).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.introduce_short).getVisibility());
        click(detail, R.id.iv_more_up);
        assertEquals(View.VISIBLE, v.findViewById(R.id.introduce_short).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.iv_more_down).getVisibility());

        // centx carries the latitude and centy the longitude, both as strings, and resortid goes
        // out as the string "1001" although the detail was opened with a long.
        Intent map = viewMap(detail);
        assertEquals(MapOnlineActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("30.5556", map.getStringExtra("centx"));
        assertEquals("114.3157", map.getStringExtra("centy"));
        assertEquals("1001", map.getSerializableExtra("resortid"));

        v.findViewById(R.id.buy).performClick();
        // An order saved without an area does not complete; the screen returns to the detail
        // fragment with the same long resortid argument.
        ResortPayFragment pay = shown(detail, ResortPayFragment.class);
        assertEquals("订单名称:黄鹤楼", text(pay.getView(), R.id.ordername));
        // saved without an area, the order goes back to the detail
        pay.getView().findViewById(R.id.btn_save).performClick();
        assertEquals(1001L, shown(detail, ResortDetailFragment.class).getArguments().getLong("resortid"));
    }

    @Test
    public void navigateWaitsForAFixThenOpensTheNavigator() throws Exception {
        Activity detail = detail(1001L);
        // The fix is given before the tap, so the navigator's start point is this position
        // (30.54); the end point is the resort's coordinates.
        fix(30.5400, 114.3000);

        detail.findViewById(R.id.navigate_text).performClick();
        MainLooper.idleUntil("the navigator", 10, () -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent navi = shadowOf(detail).getNextStartedActivity();
        assertEquals(BNavigatorActivity.class.getName(), navi.getComponent().getClassName());
        assertEquals("当前位置", navi.getStringExtra("start_name"));
        assertEquals(30.54, navi.getDoubleExtra("start_latitude", 0), 1e-9);
        assertEquals("武汉市武昌区蛇山西山坡特1号", navi.getStringExtra("end_name"));
        assertEquals(30.5556, navi.getDoubleExtra("end_latitude", 0), 1e-9);
        assertEquals(114.3157, navi.getDoubleExtra("end_longitude", 0), 1e-9);

        Activity navigator = AppStart.start(navi);
        // The navigator's route map is the first child of the content view, and its two labels
        // name the start and the end.
        MapView route = (MapView) ((ViewGroup) navigator.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Arrays.asList("当前位置", "武汉市武昌区蛇山西山坡特1号"), labels(route.getMap()));
    }

    @Test
    public void aResortWithoutCoordinatesShowsTheMissingDataTip() throws Exception {
        Activity detail = detail(1104L);   // 恩施土司城: the seed gives it no coordinates
        for (int action : new int[] {R.id.navigate_text, R.id.download, R.id.viewmap}) {
            // Clearing the toast first makes the wait below see only the tip from this action, not
            // the one from the previous pass.
            ShadowToast.reset();
            detail.findViewById(action).performClick();
            MainLooper.idleUntil("the tip", 5, () -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(detail.getString(R.string.tip_data_missing_error), ShadowToast.getTextOfLatestToast());
            // No activity may start for any of the three actions when coordinates are absent.
            assertNull(shadowOf(detail).getNextStartedActivity());
        }
    }

    @Test
    public void theCarouselGoesBackToTheFirstImageAfterTheLast() {
        ResortDetailFragment detail = new ResortDetailFragment();
        // Five image slots, so the page index wraps after index 4.
        ReflectionHelpers.setField(detail, "imageViews", new ImageView[5]);
        List<Integer> pages = new ArrayList<Integer>();
        for (int i = 0; i < 6; i++) {
            Thread.currentThread().interrupt();   // ends the 5 s pause between pages at once
            // Each call advances the AtomicInteger field what by one page.
            detail.whatOption();
            pages.add(((AtomicInteger) ReflectionHelpers.getField(detail, "what")).get());
        }
        // Worked through: starting at 0, the first four calls give 1, 2, 3 and 4; the fifth passes
        // the last of the five slots and wraps to 0; the sixth gives 1.
        assertEquals(Arrays.asList(1, 2, 3, 4, 0, 1), pages);
    }

    @Test
    public void onlineMapShowsTheAttractionsTheRouteMapAndPlaysSounds() throws Exception {
        Intent intent = viewMap(detail(1001L));
        Activity map = AppStart.start(intent);
        BaiduMap baidu = map(map, R.id.bmapView);

        // One marker per attraction, in overlay order, which the test expects to match the
        // attractions' order.
        List<Marker> markers = markers(baidu);
        assertEquals(Arrays.asList("黄鹤楼主楼", "南大门", "纪念品商店", "卫生间", "千禧钟"), titles(markers));
        // The icon follows each attraction's kind; the first and last spots share the same
        // drawable.
        int[] icons = {R.drawable.jing, R.drawable.door, R.drawable.shop, R.drawable.wc, R.drawable.jing};
        for (int i = 0; i < icons.length; i++) {
            assertEquals(icons[i], markers.get(i).getIcon().getResourceId());
        }
        // Each marker also has a text label with the same title, in the same order.
        assertEquals(titles(markers), labels(baidu));
        MapStatus status = baidu.getMapStatus();
        assertEquals(30.5556, status.target.latitude, 1e-9);
        // The online map centres on the resort's latitude at zoom 17; the offline and multi-resort
        // maps use 15.
        assertEquals(17f, status.zoom, 0f);

        // The route map is drawn after a later reply, so this waits for its first polyline before
        // checking the polygons.
        MainLooper.idleUntil("the route map", 10, () -> !options(baidu, PolylineOptions.class).isEmpty());
        List<PolygonOptions> backgrounds = options(baidu, PolygonOptions.class);
        assertEquals(2, backgrounds.size());
        // The two background polygons are expected in drawing order, each with its own fill
        // colour.
        assertEquals(0xFFBAD8E0, backgrounds.get(0).getFillColor());   // type 3: water
        assertEquals(0xFFCEE2B5, backgrounds.get(1).getFillColor());
        PolylineOptions path = options(baidu, PolylineOptions.class).get(0);
        assertEquals(3, path.getPoints().size());
        assertEquals(30.5548, path.getPoints().get(0).latitude, 1e-4);   // back from GCJ-02 to BD-09

        // The sound URL is read from the attractions carried by the map intent, so it matches what
        // the screen will play.
        String sound = soundOf(intent, "黄鹤楼主楼");
        playAndPause(baidu, markers.get(0), sound);

        // The popup of the second spot hides its play button.
        baidu.getOnMarkerClickListener().onMarkerClick(markers.get(1));
        assertEquals(View.GONE, baidu.getInfoWindow().getView().findViewById(R.id.play).getVisibility());
    }

    @Test
    public void mapsMoveTheOwnMarkerAndPlayTheSpotWithin20m() throws Exception {
        Intent intent = viewMap(detail(1001L));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(soundOf(intent, "黄鹤楼主楼")),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The online screen adds PLAY_MP3_SUFFIX to the spot's name in its popup; the other two
        // screens show the name alone.
        String[] popups = {"黄鹤楼主楼" + SystemConst.PLAY_MP3_SUFFIX, "黄鹤楼主楼", "黄鹤楼主楼"};
        // The three screens are run in turn with the same extras, each built from a copy of the
        // intent with only the class changed.
        List<Class<? extends Activity>> screens = Arrays.asList(MapOnlineActivity.class, MapBasicActivity.class,
                BaseMapActivity.class);
        for (int i = 0; i < screens.size(); i++) {
            players.clear();
            fix(30.5530, 114.3157);   // about 300 m south of 黄鹤楼主楼
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(screens.get(i),
                    new Intent(intent).setClass(app, screens.get(i))).setup();
            BaiduMap baidu = map(screen.get(), R.id.bmapView);
            // The own marker, titled 我, is added after the five attraction markers, so it sits at
            // index 5.
            MainLooper.idleUntil("the own marker", 5, () -> titles(markers(baidu)).contains("我"));
            Marker me = markers(baidu).get(5);
            assertEquals(30.5530, me.getPosition().latitude, 1e-9);
            // At about 300 m the user is beyond the 20 m range, so no popup opens and no player is
            // created.
            assertNull(baidu.getInfoWindow());
            assertTrue(players.isEmpty());

            fix(30.5558, 114.3155);   // at 黄鹤楼主楼
            MainLooper.idleUntil("the popup", 5, () -> baidu.getInfoWindow() != null);
            // The same Marker object is moved to the new fix rather than replaced.
            assertEquals(30.5558, me.getPosition().latitude, 1e-9);
            assertEquals(popups[i], ((TextView) baidu.getInfoWindow().getView().findViewById(R.id.name)).getText());
            assertTrue(players.get(0).isPlaying());
            InfoWindow shown = baidu.getInfoWindow();
            // Tapping the own marker returns false and must leave the spot's popup in place.
            assertFalse(baidu.getOnMarkerClickListener().onMarkerClick(me));
            assertSame(shown, baidu.getInfoWindow());
            // Each screen is destroyed before the next iteration, so later fixes reach only the
            // new screen.
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void downloadStoresTheResortForTheOfflineMap() throws Exception {
        Activity detail = detail(1001L);
        ImageView download = (ImageView) detail.findViewById(R.id.download);
        download.performClick();
        // The download button's background switches to download_data_success when the resort is
        // stored; the wait allows a longer limit because icons and sounds are fetched.
        MainLooper.idleUntil("the download", 20,
                () -> shadowOf(download.getBackground()).getCreatedFromResId() == R.drawable.download_data_success);

        DBHelper db = new DBHelper(app);
        // The database is fresh for each test because SqliteDBHandle.dbHandle is reset, so the
        // downloaded resort is expected in the first row.
        Resort resort = db.getAllResort().get(0);
        assertEquals(1001L, resort.getId());
        // The stored icon is a path relative to the external storage directory.
        assertTrue(new File(FileUtils.getExternalStoragePath() + resort.getIcon()).isFile());
        List<Attractions> attractions = db.getAllAttractions(1001L);
        assertEquals(5, attractions.size());
        String sound = attractions.get(0).getSoundurl();
        // After download, soundurl holds a local file path rather than the server URL, and the
        // file must exist.
        assertTrue(new File(sound).isFile());
        // The route map reply is stored under the resort id as a string, and it must report
        // success 1.
        assertEquals(1, new JSONObject(db.getLutuMap("1001")).getInt("success"));

        // VisitActivity's row opens the offline map with these extras.
        Intent offline = new Intent(app, MapOfflineActivity.class).putExtra("centy", resort.getLongitude())
                .putExtra("centx", resort.getLatitude()).putExtra("attractions", (Serializable) attractions)
                .putExtra("offline", true).putExtra("resortid", String.valueOf(resort.getId()));
        // The offline screen gets the same five markers and labels from the stored rows, but it
        // uses zoom 15 and reads the route map from the database.
        BaiduMap baidu = map(AppStart.start(offline), R.id.bmapView);
        assertEquals(5, markers(baidu).size());
        assertEquals(titles(markers(baidu)), labels(baidu));
        assertEquals(15f, baidu.getMapStatus().zoom, 0f);
        MainLooper.idleUntil("the stored route map", 5, () -> !options(baidu, PolylineOptions.class).isEmpty());
        assertEquals(2, options(baidu, PolygonOptions.class).size());
        // The sound now plays from the downloaded file.
        playAndPause(baidu, markers(baidu).get(0), sound);
    }

    @Test
    public void multiResortMapMarksEachResortOfTheCityAroundTheMiddleOne() throws Exception {
        // CityResortActivity's list of 武汉 and the bundle it forwards
        JSONArray reply = new JSONArray(HttpClientManager.httpGet(SystemConst.E_BASE_URL
                + "/pelrenor/resort/class?areaid=35&itemclass=0&pageNum=1&pageSize=20"));
        // Each JSON entry becomes a CityResortItem, just as the city list screen builds its rows.
        ArrayList<CityResortItem> resorts = new ArrayList<CityResortItem>();
        for (int i = 0; i < reply.length(); i++) {
            resorts.add(CityResortItem.initWithAttributes(reply.getJSONObject(i)));
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("attractions", resorts);
        // A blank Activity acts as the forwarding source; UsualAffect.forward starts the
        // multi-resort map with the bundle, and the shadow captures the intent.
        Activity city = Robolectric.buildActivity(Activity.class).setup().get();
        UsualAffect.forward(city, MapMultiOnlineActivity.class, bundle);

        BaiduMap baidu = map(AppStart.start(shadowOf(city).getNextStartedActivity()), R.id.bmapViewMulti);
        List<Marker> markers = markers(baidu);
        // The city list has twelve resorts, each marked with the same icon and each labelled.
        assertEquals(12, markers.size());
        for (Marker marker : markers) {
            assertEquals(R.drawable.jing, marker.getIcon().getResourceId());
        }
        assertTrue(titles(markers).containsAll(Arrays.asList("黄鹤楼", "东湖", "昙华林")));
        assertEquals(12, labels(baidu).size());
        assertEquals(30.59, baidu.getMapStatus().target.latitude, 1e-9);   // 汉口江滩, nearest the middle
        assertEquals(114.305, baidu.getMapStatus().target.longitude, 1e-9);
        // The multi-resort map centres on a resort, not on the average point, at zoom 15.
        assertEquals(15f, baidu.getMapStatus().zoom, 0f);
    }

    // ---- helpers ----

    /** The detail as SearchResultActivity opens it, once the server's reply is shown. */
    private Activity detail(long resortid) throws Exception {
        // The detail is started the way the search result opens it: an empty search key and a long
        // resort id.
        Activity detail = AppStart.start(new Intent(app, SearchResortDetailActivity.class)
                .putExtra("searchkey", "").putExtra("resortid", resortid));
        // The name is filled only once the server's reply has been applied. It is null before the
        // fragment's view exists, and empty until then.
        MainLooper.idleUntil("the detail", 10, () -> {
            TextView name = (TextView) detail.findViewById(R.id.resort_name);
            return name != null && name.length() > 0;
        });
        return detail;
    }

    /**
     * Taps View Map and returns the intent that the map screen would be started with.
     */
    private static Intent viewMap(Activity detail) throws Exception {
        detail.findViewById(R.id.viewmap).performClick();
        // peek leaves the intent queued; the get below removes it, so the next check in the test
        // starts from an empty queue.
        MainLooper.idleUntil("the map", 10, () -> shadowOf(detail).peekNextStartedActivity() != null);
        return shadowOf(detail).getNextStartedActivity();
    }

    /** Taps the marker, then its popup's play button: it plays, a second tap stops it. */
    private void playAndPause(BaiduMap baidu, Marker marker, String sound) {
        // ShadowMediaPlayer has to know a data source before a player can open it; 60000 ms keeps
        // the sound playing for the whole check.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Cleared so that index 0 is the player created by this tap.
        players.clear();
        baidu.getOnMarkerClickListener().onMarkerClick(marker);
        InfoWindow popup = baidu.getInfoWindow();
        assertEquals(marker.getTitle(), ((TextView) popup.getView().findViewById(R.id.name)).getText());
        View play = popup.getView().findViewById(R.id.play);
        assertEquals(View.VISIBLE, play.getVisibility());

        play.performClick();
        // Exactly one player is created by the first tap.
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        assertEquals(R.drawable.pause, shadowOf(play.getBackground()).getCreatedFromResId());
        play.performClick();
        // The second tap stops the player rather than pausing it, and it turns the button back to
        // the play drawable.
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(players.get(0)).getState());
        assertEquals(R.drawable.play, shadowOf(play.getBackground()).getCreatedFromResId());
    }

    /**
     * Finds the spot by exact name in the intent's attractions list.
     */
    private String soundOf(Intent map, String name) {
        for (Object one : (List<?>) map.getSerializableExtra("attractions")) {
            if (((Attractions) one).getName().equals(name)) {
                return ((Attractions) one).getSoundurl();
            }
        }
        // Fails the test, naming the spot, if the intent does not carry it.
        throw new AssertionError(name);
    }

    /** A GPS fix, as the device's location service gives it. */
    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Android counts a Location as complete only when it has both a time and an
        // elapsed-realtime stamp, so both are set as a real fix would have them.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow delivers the fix to the listeners registered with the app's LocationManager.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    private static BaiduMap map(Activity screen, int id) {
        return ((MapView) screen.findViewById(id)).getMap();
    }

    /**
     * Keeps only the Marker overlays, in the map's overlay order; polygons, polylines and text
     * overlays are skipped.
     */
    private static List<Marker> markers(BaiduMap map) {
        List<Marker> markers = new ArrayList<Marker>();
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Marker) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    private static List<String> titles(List<Marker> markers) {
        List<String> titles = new ArrayList<String>();
        for (Marker marker : markers) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    /**
     * Labels are the text overlays, found by their TextOptions.
     */
    private static List<String> labels(BaiduMap map) {
        List<String> labels = new ArrayList<String>();
        for (TextOptions text : options(map, TextOptions.class)) {
            labels.add(text.getText());
        }
        return labels;
    }

    /**
     * Filters overlays by the class of the options they were made from, so the same helper finds
     * polygons, polylines and text.
     */
    private static <T> List<T> options(BaiduMap map, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Overlay overlay : map.getOverlays()) {
            if (type.isInstance(overlay.getOptions())) {
                found.add(type.cast(overlay.getOptions()));
            }
        }
        return found;
    }

    // ---- the map screens' players and listeners ----

    private static final List<Class<? extends Activity>> PLAYING_MAPS = Arrays.asList(MapOnlineActivity.class,
            MapOfflineActivity.class, MapBasicActivity.class, BaseMapActivity.class);

    /** Opens the screen with the online map's extras, the user about 300 m from every spot. */
    private ActivityController<? extends Activity> openAway(Class<? extends Activity> screen, Intent intent) {
        // The first position is set before setup(), so the screen starts with the user about 300 m
        // away from every spot.
        fix(30.5530, 114.3157);
        return Robolectric.buildActivity(screen, new Intent(intent).setClass(app, screen)).setup();
    }

    /** The next fix, as the map screens ask for one every 5 s. */
    private void fixAndIdle(double latitude, double longitude) {
        // Advancing the main looper's clock by 5 s makes the screens' periodic location request
        // due. It also lets a 1000 ms sound run to its end. The fix then arrives, and the final
        // idle runs the work it posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        fix(latitude, longitude);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mapsPlayASpotOnceWhileTheUserStaysThereAndReleaseThePlayerTheyReplace() throws Exception {
        Intent intent = viewMap(detail(1001L));
        for (String spot : new String[] {"黄鹤楼主楼", "千禧钟"}) {
            // 1000 ms sounds end within the 5 s that each fixAndIdle() call advances, so the
            // second fix at the same spot finds the sound finished.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(soundOf(intent, spot)),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        for (Class<? extends Activity> screen : PLAYING_MAPS) {
            players.clear();
            ActivityController<? extends Activity> map = openAway(screen, intent);
            fixAndIdle(30.5558, 114.3155);   // at 黄鹤楼主楼, whose sound then plays to its end
            assertTrue(screen.getSimpleName(), players.get(0).isPlaying());
            fixAndIdle(30.5558, 114.3155);   // still there, once the sound has ended
            // Staying at the same spot after the sound has ended must not create a second player.
            assertEquals(screen.getSimpleName(), 1, players.size());

            fixAndIdle(30.5563, 114.3149);   // at 千禧钟: a new player, the finished one released
            assertEquals(2, players.size());
            // Moving to another spot makes a new player, and the old one has reached END, that is,
            // it has been released.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
            map(map.get(), R.id.bmapView).getInfoWindow().getView().findViewById(R.id.play).performClick();
            // The play button in the new popup stops the sound; the next fix at the same spot must
            // not restart it.
            assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(players.get(1)).getState());
            fixAndIdle(30.5563, 114.3149);   // stopped by the user, it stays stopped
            assertEquals(2, players.size());

            fixAndIdle(30.5530, 114.3157);   // away and back: it plays again
            fixAndIdle(30.5563, 114.3149);
            // Leaving the spot and coming back counts as a new visit, so a third player is
            // created.
            assertEquals(3, players.size());
            map.pause().stop().destroy();
        }
    }

    @Test
    public void mapsShowTheSpotWhenItsSoundCannotBeOpened() throws Exception {
        Intent intent = viewMap(detail(1001L));
        // Opening this sound throws, so the screen has to cope with a player that never starts.
        ShadowMediaPlayer.addException(DataSource.toDataSource(soundOf(intent, "黄鹤楼主楼")),
                new IOException("unreachable"));
        for (Class<? extends Activity> screen : PLAYING_MAPS) {
            ActivityController<? extends Activity> map = openAway(screen, intent);
            BaiduMap baidu = map(map.get(), R.id.bmapView);
            fixAndIdle(30.5558, 114.3155);
            // The popup still opens with the spot's name; startsWith allows the online screen's
            // suffix.
            assertTrue(screen.getSimpleName(), ((TextView) baidu.getInfoWindow().getView().findViewById(R.id.name))
                    .getText().toString().startsWith("黄鹤楼主楼"));
            // The play button is tapped on the failed player; the test passes only if this does
            // not throw.
            baidu.getInfoWindow().getView().findViewById(R.id.play).performClick();
            map.pause().stop().destroy();
        }
    }

    @Test
    public void aMapScreenClosedAfterTheNextOneOpenedLeavesItTheLocation() throws Exception {
        Intent intent = viewMap(detail(1001L));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(soundOf(intent, "黄鹤楼主楼")),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        for (Class<? extends Activity> screen : PLAYING_MAPS) {
            // Two screens of the same class are open at once, and the first one is closed only
            // after the second has started.
            ActivityController<? extends Activity> first = openAway(screen, intent);
            ActivityController<? extends Activity> second = openAway(screen, intent);
            first.pause().stop().destroy();
            fixAndIdle(30.5558, 114.3155);
            // The second screen must still receive location updates after the first one is
            // destroyed.
            assertNotNull(screen.getSimpleName(), map(second.get(), R.id.bmapView).getInfoWindow());
            assertNull(map(first.get(), R.id.bmapView).getInfoWindow());
            second.pause().stop().destroy();
        }
    }

    @Test
    public void offlineMapDrawsAStoredRouteMapThatHasNoPaths() throws Exception {
        JSONObject reply = new JSONObject(HttpClientManager.httpGet(SystemConst.E_BASE_URL
                + "/pelrenor/resort/lt_getMapFromApp?resortid=1001"));
        // The route map is a JSON string nested inside the reply's data, so it is parsed, stripped
        // of paths, and written back as a string.
        JSONObject map = new JSONObject(reply.getJSONObject("data").getString("map"));
        map.getJSONObject("data").remove("paths");
        reply.getJSONObject("data").put("map", map.toString());
        // Stored under "1001", the key the offline screen reads the route map from.
        new DBHelper(app).addLutuMap("1001", reply.toString());

        // The online extras are reused, with only the class switched to the offline screen.
        Intent intent = new Intent(viewMap(detail(1001L))).setClass(app, MapOfflineActivity.class);
        BaiduMap baidu = map(AppStart.start(intent), R.id.bmapView);
        MainLooper.idleUntil("the stored backgrounds", 5, () -> options(baidu, PolygonOptions.class).size() == 2);
        // The backgrounds are drawn even though the stored map has no paths, and no polyline
        // appears.
        assertTrue(options(baidu, PolylineOptions.class).isEmpty());
    }

    @Test
    public void aDetailReplyWithoutAPriceOrNoReplyAtAllLeavesTheScreenUp() throws Exception {
        Activity detail = detail(1001L);
        // The fragment's handler takes detail replies as message 1, with the reply JSON as obj.
        Handler replies = ReflectionHelpers.getField(shown(detail, ResortDetailFragment.class), "handler");
        JSONObject noPrice = HttpClientManager.get(SystemConst.E_BASE_URL + "/pelrenor/resort/detail/1001");
        // An empty ticketprice1 stands for a detail without a price.
        noPrice.put("ticketprice1", "");
        replies.obtainMessage(1, noPrice).sendToTarget();
        // what HttpClientManager.get gives for an unknown resort (the server's 404) or a failed request
        assertNull(HttpClientManager.get(SystemConst.E_BASE_URL + "/pelrenor/resort/detail/999"));
        // A null obj is what the handler gets when HttpClientManager.get returns null.
        replies.obtainMessage(1, null).sendToTarget();
        // Runs both queued messages; the screen must keep the name from the first reply.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("黄鹤楼", text(detail.getWindow().getDecorView(), R.id.resort_name));
    }

    @Test
    public void aLoggedOutCollectAsksForALoginAndTheCarouselStopsWhenTheBackIconClosesTheDetail() throws Exception {
        // Carousel threads that are already running before this test are noted, so that only
        // threads this screen starts are checked.
        Set<Thread> before = carousels();
        ActivityController<SearchResortDetailActivity> screen = Robolectric.buildActivity(
                SearchResortDetailActivity.class, new Intent(app, SearchResortDetailActivity.class)
                        .putExtra("searchkey", "").putExtra("resortid", 1001L)).setup();
        // Waits until a carousel thread that was not running before appears.
        MainLooper.idleUntil("the carousel", 10, () -> !before.containsAll(carousels()));
        Set<Thread> started = carousels();
        started.removeAll(before);
        EtApplication.setLogin(false);   // logged out: no user id
        EtApplication.userCache.remove("userid");
        // With no user id, collecting must only ask for a login.
        screen.get().findViewById(R.id.collect).performClick();   // a collection needs a user
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        screen.get().findViewById(R.id.back).performClick();   // the title's back icon leaves the detail
        // The back icon finishes the activity; the controller then runs it through destroy.
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        for (Thread carousel : started) {
            carousel.interrupt();   // ends its 5 s pause between pages
            // Each carousel thread is given up to 2 s to end after the interrupt, and it must have
            // ended.
            carousel.join(2000);
            assertFalse(carousel.isAlive());
        }
    }

    /** The threads that turn a carousel's pages. */
    private static Set<Thread> carousels() {
        // A thread counts as a carousel when whatOption appears anywhere in its current stack,
        // whatever class runs it.
        Set<Thread> found = new HashSet<Thread>();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement call : thread.getValue()) {
                if (call.getMethodName().equals("whatOption")) {
                    found.add(thread.getKey());
                }
            }
        }
        return found;
    }
}

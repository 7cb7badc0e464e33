/*
 * Robolectric tests of the guide tab's map. Each test feeds GPS fixes into the shadowed
 * LocationManager with setFix and opens tab 1. It then idles the main looper with
 * MainLooper.idleUntil until the map's overlays or info window appear, and inspects them through
 * map, marker and options. Before each test, GlobalData's position is zeroed and both sound files
 * served by StubServer are registered with ShadowMediaPlayer as 4000 ms clips. Every MediaPlayer
 * the app creates is also collected in players. fixTime is static and never reset here, so each
 * fix is stamped later than the one before it.
 */
package com.pelrenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TabWidget;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.pelrenor.app.base.common.SystemConst;
import com.pelrenor.app.bestnew.activity.MainUserTabActivity;
import com.pelrenor.app.common.GlobalData;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The guide tab: the nearest resort on the map, its attractions and route map, and their sound. */
@RunWith(RobolectricTestRunner.class)
public class GuideTabTest {

    /** The guide tab's default centre, about 100 m from 琴台公园 (resort 1004), BD-09. */
    static final double NEAR_LAT = 30.5602, NEAR_LON = 114.2702;

    /**
     * The last fix time in ms. setFix adds 10000 before using it, so fixes always carry strictly
     * increasing times.
     */
    private static long fixTime;
    /**
     * Every MediaPlayer created during a test, in creation order, filled by the ShadowMediaPlayer
     * create listener. Tests count starts by its size, and index 0 is the first clip started.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    /**
     * One server for the whole class. Its url() prefixes the registered sound URLs and the
     * soundurl the statue marker must carry.
     */
    @ClassRule
    public static final StubServer SERVER = new StubServer();

    /**
     * Runs before each test. Zeroing GlobalData's position means a test starts with no known
     * position unless it sets one, as guideWithAFixKnown does.
     */
    @Before
    public void knowTheSounds() {
        GlobalData.latitude = 0;
        GlobalData.longitude = 0;
        for (String sound : new String[] {"spot1.wav", "spot2.wav"}) {
            // ShadowMediaPlayer refuses a data source it has neither MediaInfo nor an exception
            // for. Each clip here lasts 4000 ms with no preparation delay, which is why idling 5 s
            // later ends it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StubServer.url() + "/files/" + sound),
                    new ShadowMediaPlayer.MediaInfo(4000, 0));
        }
        // Records each player as it is constructed, so a second clip start shows up as
        // players.size() == 2.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** The device's position, as its GPS gives it (each fix 10 s after the last). */
    static void setFix(double lat, double lon) {
        // The fix goes through the shadow of the application's LocationManager, so listeners the
        // app registered there receive it as a GPS update.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(5);
        // Time and elapsed realtime advance together by 10 s on each call. For example, starting
        // from 0, the third call stamps 30000 ms and 30000000000 ns.
        fixTime += 10000;
        fix.setTime(fixTime);
        fix.setElapsedRealtimeNanos(fixTime * 1000000L);
        shadowOf(lm).simulateLocation(fix);
    }

    /** Starts the app and switches to the tab with the given index, as a tap on it does. */
    static Activity openTab(int index) throws Exception {
        Activity tabs = AppStart.launch();
        ((TabWidget) tabs.findViewById(android.R.id.tabs)).getChildTabViewAt(index).performClick();
        return tabs;
    }

    /**
     * Finds the SupportMapFragment by its view id in the support fragment manager. The casts fail
     * if the id holds another fragment or the activity is not a FragmentActivity.
     */
    static BaiduMap map(Activity tabs, int id) {
        return ((SupportMapFragment) ((FragmentActivity) tabs).getSupportFragmentManager()
                .findFragmentById(id)).getBaiduMap();
    }

    /**
     * Returns the first Marker overlay whose title equals the given title, or null when there is
     * none. Because title is the receiver of equals, a marker without a title is just skipped.
     */
    static Marker marker(BaiduMap map, String title) {
        for (Overlay o : map.getOverlays()) {
            if (o instanceof Marker && title.equals(((Marker) o).getTitle())) {
                return (Marker) o;
            }
        }
        return null;
    }

    /**
     * Collects, in overlay order, the options of each overlay whose options are an instance of
     * type. Tests rely on that order, for example the first PolygonOptions being the water.
     */
    static <T> List<T> options(BaiduMap map, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Overlay o : map.getOverlays()) {
            if (type.isInstance(o.getOptions())) {
                found.add(type.cast(o.getOptions()));
            }
        }
        return found;
    }

    @Test
    public void nearestResortWithItsAttractionsRouteMapAndSound() throws Exception {
        // The wait ends only once both route polylines and the 月湖观景台 marker are on the map, since
        // these appear only after the looper has handled the replies.
        setFix(NEAR_LAT, NEAR_LON);
        Activity tabs = openTab(1);
        final BaiduMap map = map(tabs, R.id.bmapView);
        MainLooper.idleUntil("the route map", 10, () -> options(map, PolylineOptions.class).size() == 2
                && marker(map, "月湖观景台") != null);

        // The centre is not the fix. It lies 0.0003° north of NEAR_LAT (30.5605 − 30.5602) and
        // 0.001° east of NEAR_LON (114.2712 − 114.2702), checked to 1e-6.
        LatLng centre = map.getMapStatus().target;
        assertEquals(30.5605, centre.latitude, 1e-6);
        assertEquals(114.2712, centre.longitude, 1e-6);
        // Each kind of spot carries its own drawable: the statue, the gate, the shop and the
        // toilet each have a different icon resource.
        assertEquals(R.drawable.jing, marker(map, "伯牙子期雕像").getIcon().getResourceId());
        assertEquals(R.drawable.door, marker(map, "琴台大门").getIcon().getResourceId());
        assertEquals(R.drawable.shop, marker(map, "琴台商店").getIcon().getResourceId());
        assertEquals(R.drawable.wc, marker(map, "卫生间").getIcon().getResourceId());
        List<String> labels = new ArrayList<String>();
        for (TextOptions t : options(map, TextOptions.class)) {
            labels.add(t.getText());
        }
        // Six text labels in all, one of them the statue's name.
        assertEquals(6, labels.size());
        assertTrue(labels.contains("伯牙子期雕像"));
        // Two background polygons in overlay order. Only the first one's first vertex is checked,
        // to 1e-4.
        List<PolygonOptions> backgrounds = options(map, PolygonOptions.class);
        assertEquals(2, backgrounds.size());
        assertEquals(0xFFBAD8E0, backgrounds.get(0).getFillColor());  // the water
        assertEquals(0xFFCEE2B5, backgrounds.get(1).getFillColor());
        assertEquals(30.5615, backgrounds.get(0).getPoints().get(0).latitude, 1e-4);
        assertEquals(114.2690, backgrounds.get(0).getPoints().get(0).longitude, 1e-4);

        Marker statue = marker(map, "伯牙子期雕像");
        // The map's own click listener is called directly. It must return true and leave an info
        // window whose view holds the name and the play button.
        assertTrue(map.getOnMarkerClickListener().onMarkerClick(statue));
        View popup = map.getInfoWindow().getView();
        TextView name = (TextView) popup.findViewById(R.id.name);
        Button play = (Button) popup.findViewById(R.id.play);
        assertEquals("伯牙子期雕像", name.getText().toString());
        assertEquals(View.VISIBLE, play.getVisibility());

        // The first tap creates exactly one player on the statue's soundurl and starts it. It also
        // appends PLAY_MP3_SUFFIX to the name and switches the button to the pause drawable.
        play.performClick();
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        assertEquals(StubServer.url() + "/files/spot1.wav", statue.getExtraInfo().getString("soundurl"));
        assertEquals("伯牙子期雕像" + SystemConst.PLAY_MP3_SUFFIX, name.getText().toString());
        assertEquals(R.drawable.pause, shadowOf(play.getBackground()).getCreatedFromResId());

        // A second tap on the same button stops that player and restores both the plain name and
        // the play drawable.
        play.performClick();
        assertFalse(players.get(0).isPlaying());
        assertEquals("伯牙子期雕像", name.getText().toString());
        assertEquals(R.drawable.play, shadowOf(play.getBackground()).getCreatedFromResId());

        // A gate has no sound: its window has no play button.
        map.getOnMarkerClickListener().onMarkerClick(marker(map, "琴台大门"));
        assertEquals(View.GONE, map.getInfoWindow().getView().findViewById(R.id.play).getVisibility());
    }

    @Test
    public void withAFixAlreadyKnownLaterFixesMarkMeAndPlayTheSpotNear() throws Exception {
        // With GlobalData already holding a position, the attractions load and the 我 marker
        // appears. There is no info window and no player until a fix comes near a spot.
        final BaiduMap map = guideWithAFixKnown();
        MainLooper.idleUntil("my marker", 10, () -> marker(map, "我") != null);
        assertNull(map.getInfoWindow());
        assertTrue(players.isEmpty());

        // Five metres from the statue.
        setFix(30.56085, 114.27092);
        // A fix beside the statue opens its window, starts exactly one player, and moves 我 to the
        // fix's latitude, checked to 1e-9.
        MainLooper.idleUntil("the statue's window", 10, () -> map.getInfoWindow() != null);

        assertEquals("伯牙子期雕像",
                ((TextView) map.getInfoWindow().getView().findViewById(R.id.name)).getText().toString());
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        assertEquals(30.56085, marker(map, "我").getPosition().latitude, 1e-9);

        // The next fix while it plays does not start it again.
        setFix(30.56086, 114.27092);
        // Uses == on doubles, so the marker's latitude must be exactly the fix value passed in.
        MainLooper.idleUntil("my marker to move", 10,
                () -> marker(map, "我").getPosition().latitude == 30.56086);
        // Still one player, because a fix near the spot that is already playing created no new
        // one.
        assertEquals(1, players.size());
    }

    @Test
    public void noResortNearShowsThatThereIsNoData() throws Exception {
        // A fix far from NEAR_LAT/NEAR_LON. The expected toast text is read from the app's own
        // string resource, so the check follows that resource.
        setFix(36.0, 100.0);
        Activity tabs = openTab(1);
        final String noData = tabs.getString(R.string.msg_code_no_data);
        MainLooper.idleUntil("the no-data toast", 10, () -> noData.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(map(tabs, R.id.bmapView).getOverlays().size() <= 1);  // at most my own marker
    }

    @Test
    public void aClipThatEndedIsReleasedForTheNextAndThePlayingOneWhenTheTabsEnd() throws Exception {
        // Uses HomeTest.endableTabs instead of openTab because this test needs the
        // ActivityController to destroy the tabs at the end.
        GlobalData.latitude = NEAR_LAT;
        GlobalData.longitude = NEAR_LON;
        setFix(NEAR_LAT, NEAR_LON);
        ActivityController<MainUserTabActivity> tabs = HomeTest.endableTabs();
        ((TabWidget) tabs.get().findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        final BaiduMap map = map(tabs.get(), R.id.bmapView);
        MainLooper.idleUntil("the attractions", 10, () -> marker(map, "月湖观景台") != null);

        setFix(30.56085, 114.27092);  // at the statue
        MainLooper.idleUntil("the statue's clip", 10, () -> players.size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));  // the 4 s clip ends
        setFix(30.56086, 114.27092);
        // A further fix near the statue after the clip ended creates a second player. The first
        // must already be released (State.END) and the second must be playing.
        MainLooper.idleUntil("the clip again", 10, () -> players.size() == 2);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertTrue(players.get(1).isPlaying());

        // Pausing, stopping and destroying the tabs must also release the player that is still
        // playing.
        tabs.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
    }

    @Test
    public void aSpotWhoseSoundCannotBeLoadedShowsItsWindowWithoutSound() throws Exception {
        // Registering an IOException for spot1.wav makes ShadowMediaPlayer throw when that source
        // is set. The statue's window must still open, with its name and the play drawable.
        ShadowMediaPlayer.addException(DataSource.toDataSource(StubServer.url() + "/files/spot1.wav"),
                new IOException("unreachable"));
        final BaiduMap map = guideWithAFixKnown();

        setFix(30.56085, 114.27092);  // at the statue
        MainLooper.idleUntil("the statue's window", 10, () -> map.getInfoWindow() != null);
        View popup = map.getInfoWindow().getView();
        assertEquals("伯牙子期雕像", ((TextView) popup.findViewById(R.id.name)).getText().toString());
        assertEquals(R.drawable.play, shadowOf(popup.findViewById(R.id.play).getBackground()).getCreatedFromResId());
    }

    /** The guide tab opened near the resort with a position already known, as after the city's
     * resort list found it, once its attractions show. */
    private static BaiduMap guideWithAFixKnown() throws Exception {
        // Both GlobalData and the fix are set to NEAR before opening, so the tab starts with a
        // known position. The 月湖观景台 marker is the sign that the attractions are drawn.
        GlobalData.latitude = NEAR_LAT;
        GlobalData.longitude = NEAR_LON;
        setFix(NEAR_LAT, NEAR_LON);
        final BaiduMap map = map(openTab(1), R.id.bmapView);
        MainLooper.idleUntil("the attractions", 10, () -> marker(map, "月湖观景台") != null);
        return map;
    }
}

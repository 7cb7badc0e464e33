/*
 * Checks the app's start under Robolectric: the launcher path through the splash to the four tabs
 * with the saved login restored, back on the splash, double back to exit, and tab badges and tab
 * switching. A single stub server is shared by the whole class and is not reset between tests.
 */
package com.pelrenor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.pelrenor.app.base.widget.BadgeView;
import com.pelrenor.app.bestnew.activity.LoadingActivity;
import com.pelrenor.app.bestnew.activity.MainUserTabActivity;
import com.pelrenor.app.common.EtApplication;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The start: from the launcher intent through the splash to the four tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * A class rule starts the server once for all tests here, not per test.
     */
    @ClassRule
    public static final StubServer SERVER = new StubServer();

    @Test
    public void launcherOpensTheFourTabsWithTheSavedLogin() throws Exception {
        // Stores the saved login under the preferences the app reads at start. commit writes it
        // synchronously, before the launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("saveUserNamePwd", Context.MODE_PRIVATE)
                .edit().putBoolean("login", true).putLong("userid", 1L).putString("username", "13800000001")
                .putString("nickname", "张三").commit();

        Activity screen = AppStart.launch();

        assertTrue(screen instanceof MainUserTabActivity);
        TabWidget tabs = (TabWidget) screen.findViewById(android.R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        String[] titles = {"首页", "导游", "集合", "个人"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.textview_tab)).getText());
        }
        // The saved login is loaded into EtApplication, and the userid keeps its long type.
        assertTrue(EtApplication.isLogin());
        assertEquals(1L, EtApplication.userCache.get("userid"));
        assertEquals("张三", EtApplication.userCache.get("nickname"));
    }

    @Test
    public void backOnTheSplashLeavesWithoutOpeningTheTabs() throws Exception {
        // The splash is built directly, not through AppStart.launch.
        Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        splash.onBackPressed();
        // Idles three seconds so that any delayed start of the tabs would have run by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aSecondBackWithinThreeSecondsEndsTheApp() throws Exception {
        Activity tabs = AppStart.launch();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);

        // The first back only arms the exit. The second comes well within the three seconds and
        // finishes the screen.
        tabs.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertFalse(tabs.isFinishing());
        tabs.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void aTabBadgeCountsByTheGivenValueAndATabIsSwitchedToByItsIndex() throws Exception {
        MainUserTabActivity tabs = (MainUserTabActivity) AppStart.launch();
        TabWidget widget = (TabWidget) tabs.findViewById(android.R.id.tabs);
        // The badge is the second child of the layout that holds tab 0's icon.
        BadgeView badge = (BadgeView) ((ViewGroup) widget.getChildTabViewAt(0)
                .findViewById(R.id.imageview).getParent()).getChildAt(1);

        // 8 + 3 = 11. Then decrement by 1 gives 10, and decrementing by 10 reaches 0, which hides
        // the badge.
        tabs.increment(0, 3);  // from the 8 it is built with
        assertEquals("11", badge.getText().toString());
        assertTrue(badge.isShown());
        tabs.decrement(0);
        assertEquals("10", badge.getText().toString());
        tabs.decrement(0, 10);
        assertFalse(badge.isShown());

        // Index 3 is the fourth tab, "个人".
        tabs.replaceCurrentTab(3);
        assertEquals(3, tabs.mTabHost.getCurrentTab());
    }
}

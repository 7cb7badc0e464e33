/*
 * Tests the person tab of MainUserTabActivity and the screens it opens, under Robolectric, against
 * the server StubServer runs for the whole class. Most tests first set up state directly: a
 * logged-in user 1 written into EtApplication and the saveUserNamePwd preferences, a resort stored
 * in the offline database with its icon file, or a picked image offered by a content provider
 * declared here. They then open the tabs, switch to the person tab and click. Afterwards they
 * check the views, the started intents, the toasts and dialogs, and what the server, preferences
 * and database hold. Screens are refreshed by pausing and resuming the kept controller, and waits
 * for server replies go through MainLooper.idleUntil.
 */
package com.pelrenor.app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.pelrenor.app.MainLooper;
import com.pelrenor.app.R;
import com.pelrenor.app.StubServer;
import com.pelrenor.app.activity.MapOfflineActivity;
import com.pelrenor.app.activity.MapOnlineActivity;
import com.pelrenor.app.activity.ResortListActivity;
import com.pelrenor.app.activity.VisitActivity;
import com.pelrenor.app.base.common.SystemConst;
import com.pelrenor.app.bestnew.activity.MainUserTabActivity;
import com.pelrenor.app.bestnew.activity.RenameActivity;
import com.pelrenor.app.common.DBHelper;
import com.pelrenor.app.common.EtApplication;
import com.pelrenor.app.common.HttpClientManager;
import com.pelrenor.app.common.SqliteDBHandle;
import com.pelrenor.app.pojos.Attractions;
import com.pelrenor.app.pojos.Resort;
import com.pelrenor.app.util.FileUtils;
import com.pelrenor.app.util.Md5Util;

import org.json.JSONArray;
import org.json.JSONObject;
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

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The person tab and the screens it opens: rename, avatar, collection, downloads, clear cache. */
@RunWith(RobolectricTestRunner.class)
public class PersonTest {

    /**
     * One server serves every test of the class, so a rename or a deleted collection row stays on
     * the server for any tests that run later.
     */
    @ClassRule
    public static final StubServer SERVER = new StubServer();

    /**
     * Kept so a test can pause and resume the same tab activity; the person tab shows a changed
     * login or name only after that.
     */
    private ActivityController<MainUserTabActivity> tabs;

    /** The four tabs as the splash opens them, switched to the person tab by a tap on it. */
    private Activity openPersonTab() {
        Context app = RuntimeEnvironment.getApplication();
        // Index 3 of the tab widget is the fourth tab; the main looper is idled after the tap so
        // the tab switch is processed before the views are read.
        tabs = Robolectric.buildActivity(MainUserTabActivity.class, new Intent(app, MainUserTabActivity.class)).setup();
        ((TabWidget) tabs.get().findViewById(android.R.id.tabs)).getChildTabViewAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return tabs.get();
    }

    /** The state a login as user 1 leaves (LoginActivity's success branch). */
    private static void loggedInAsZhangSan() {
        // Only the app's static state and the preferences are written here; no request is made, so
        // these values must agree with the server's user 1.
        EtApplication.setLogin(true);
        EtApplication.userCache.put("userid", 1L);
        EtApplication.userCache.put("username", "13800000001");
        EtApplication.userCache.put("nickname", "张三");
        // The avatar url is built from the current server url, so it follows the port chosen for
        // this run.
        EtApplication.userCache.put("headImagePath", StubServer.url() + "/files/avatar_a.png");
        // commit() writes synchronously, so the preferences hold the login before any screen reads
        // them.
        prefs().edit().putBoolean("login", true).putLong("userid", 1L).commit();
    }

    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("saveUserNamePwd", Context.MODE_PRIVATE);
    }

    /** User 1 as the server now holds it. */
    private static JSONObject serverUser1() throws Exception {
        // Logs in as user 1 at the server; the returned object's realname and headImagePath show
        // what a rename or an avatar upload stored there.
        JSONObject login = new JSONObject().put("username", "13800000001").put("password", Md5Util.process("123456"));
        return HttpClientManager.httpPost(SystemConst.E_BASE_URL + "/pelrenor/user/login", login);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Width of the bitmap the view shows, 0 when it shows none. */
    private static int shownWidth(ImageView view) {
        Drawable d = view.getDrawable();
        // A null drawable fails instanceof just like a drawable of another type, so both give 0.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    private static Intent nextStarted(final Activity a) throws Exception {
        final Intent[] next = new Intent[1];
        MainLooper.idleUntil("a started screen", 10, () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The offline store (SqliteDBHandle keeps its connection in a static field: open one for this test). */
    private static DBHelper offlineStore() {
        // Clearing the static handle makes the new DBHelper open a connection for this test's
        // application instead of reusing one from an earlier test.
        SqliteDBHandle.dbHandle = null;
        return new DBHelper(RuntimeEnvironment.getApplication());
    }

    /** Stores resort 1001 with its icon file and one attraction, as the resort detail's download does. */
    private static File storeResortOffline(DBHelper db) throws Exception {
        Resort r = new Resort();
        r.setId(1001);
        r.setName("黄鹤楼");
        r.setAddress("武汉市武昌区蛇山西山坡特1号");
        r.setIcon("pelrenor/download/resort_a.png");
        r.setLongitude("114.3157");
        r.setLatitude("30.5556");
        db.addResort(r);
        Attractions spot = new Attractions();
        spot.setId(100101);
        spot.setResortid(1001);
        spot.setName("黄鹤楼主楼");
        spot.setLongitude("114.3155");
        spot.setLatitude("30.5558");
        spot.setSoundurl("pelrenor/download/spot1.wav");
        spot.setType(1);
        db.addAttractions(spot);
        // The icon path is the storage root plus the relative icon, e.g. root +
        // pelrenor/download/resort_a.png; the parent folder is created first, and Files.copy
        // without options throws if the file already exists.
        File icon = new File(FileUtils.getExternalStoragePath() + r.getIcon());
        icon.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/files/resort_a.png").toPath(), icon.toPath());
        return icon;
    }

    @Test
    public void loggedOutAsksToLogInLoggedInShowsTheUserAndExitLogsOut() throws Exception {
        // Logged out, the tab shows the login prompt with the login and register buttons and hides
        // exit.
        EtApplication.setLogin(false);
        Activity a = openPersonTab();
        assertEquals("请登录", text(a, R.id.center_txt_username));
        assertTrue(shown(a, R.id.center_bt_login) && shown(a, R.id.center_bt_register));
        assertFalse(shown(a, R.id.center_bt_exit));

        loggedInAsZhangSan();
        // The login state was changed without the activity knowing, so a pause and resume is what
        // makes the tab show the user.
        tabs.pause().resume();
        assertEquals("张三", text(a, R.id.center_txt_username));
        assertTrue(shown(a, R.id.center_bt_exit));
        assertFalse(shown(a, R.id.center_bt_login) || shown(a, R.id.center_bt_register));
        final ImageView photo = (ImageView) a.findViewById(R.id.center_img_userphoto);
        // The avatar loads from the server after the views are set, so the test waits until the
        // shown bitmap is 96 pixels wide.
        MainLooper.idleUntil("the avatar (96 px)", 10, () -> shownWidth(photo) == 96);

        // Logging out takes effect within the click: the views, the flag and the preferences are
        // checked with no idling.
        a.findViewById(R.id.center_bt_exit).performClick();
        assertEquals("请登录", text(a, R.id.center_txt_username));
        assertTrue(shown(a, R.id.center_bt_login) && shown(a, R.id.center_bt_register));
        assertFalse(EtApplication.isLogin());
        assertFalse(prefs().getBoolean("login", true));
    }

    @Test
    public void renameRefusesAnEmptyNameAndTheNewNameShowsOnTheTab() throws Exception {
        loggedInAsZhangSan();
        Activity a = openPersonTab();
        a.findViewById(R.id.center_txt_username).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(RenameActivity.class.getName(), intent.getComponent().getClassName());
        Activity rename = Robolectric.buildActivity(RenameActivity.class, intent).setup().get();
        EditText name = (EditText) rename.findViewById(R.id.rename_txt);
        assertEquals("张三", name.getText().toString());

        // A name of only a space counts as empty: the screen refuses it with a toast and stays
        // open.
        name.setText(" ");
        rename.findViewById(R.id.rename_bt_ok).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(rename.isFinishing());

        name.setText("小张");
        rename.findViewById(R.id.rename_bt_ok).performClick();
        // Success finishes the screen after the server reply; the server then holds the name as
        // realname, and the preferences hold it as nickname.
        MainLooper.idleUntil("the rename", 10, rename::isFinishing);
        assertEquals("小张", serverUser1().getString("realname"));
        assertEquals("小张", prefs().getString("nickname", "")); // kept for the next start
        tabs.pause().resume();
        assertEquals("小张", text(a, R.id.center_txt_username));
    }

    /** The gallery a test picks from: one image whose MediaStore DATA column is {@link #path}. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, since Robolectric creates the provider itself and the test cannot hand it a
         * value; set before the provider is queried.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Ignores the projection and the selection: every query returns a one-row cursor with
            // just the DATA column, holding path.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void avatarPickedFromTheGalleryIsUploadedStoredAndShown() throws Exception {
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Files.copy(new File("stubs/server/files/resort_a.png").toPath(), picked.toPath()); // 120 x 90
        // The gallery reports the copy's absolute path as the image's file.
        Gallery.path = picked.getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        loggedInAsZhangSan();
        Activity a = openPersonTab();

        a.findViewById(R.id.center_img_userphoto).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent get = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());
        // Delivers the picked uri to the tab as the chooser's result, as if the user had chosen
        // the image.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/1")));

        // The upload happens after the result, so this waits for userCache's headImagePath to name
        // a file under /files/upload_; String.valueOf turns a missing value into the text null
        // instead of throwing.
        MainLooper.idleUntil("the avatar's url", 15,
                () -> String.valueOf(EtApplication.userCache.get("headImagePath")).contains("/files/upload_"));
        String url = (String) EtApplication.userCache.get("headImagePath");
        // The same url must be on the server and in the preferences.
        assertEquals(url, serverUser1().getString("headImagePath"));
        assertEquals(url, prefs().getString("headImagePath", ""));
        final ImageView photo = (ImageView) a.findViewById(R.id.center_img_userphoto);
        // The 120-pixel width is the picked image's, not the 96 of the earlier avatar.
        MainLooper.idleUntil("the uploaded avatar (120 px)", 10, () -> shownWidth(photo) == 120);
    }

    @Test
    public void collectionListsDeletesAndOpensTheMapOfARow() throws Exception {
        loggedInAsZhangSan();
        Activity a = openPersonTab();
        a.findViewById(R.id.center_ll_my_collection).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(ResortListActivity.class.getName(), intent.getComponent().getClassName());
        Activity collection = Robolectric.buildActivity(ResortListActivity.class, intent).setup().get();
        final ListView list = (ListView) collection.findViewById(R.id.resortList);
        // The collection loads from the server for user 1, who has two collected resorts; the wait
        // ends when the adapter counts both.
        MainLooper.idleUntil("the collected resorts", 10, () -> list.getAdapter().getCount() == 2);
        // getView with a null convertView builds a fresh view of the row, used here to read the
        // row and click it.
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("东湖", ((TextView) second.findViewById(R.id.collect_resort_name)).getText().toString());

        // Deleting the second row removes it at the server too: the list drops to one row, and the
        // server's collection for user 1 has length 1.
        second.findViewById(R.id.del_collect).performClick();
        MainLooper.idleUntil("the deleted row", 10, () -> list.getAdapter().getCount() == 1);
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new JSONArray(HttpClientManager.httpGet(SystemConst.E_BASE_URL + "/pelrenor/collect/getAllResort/1")).length());

        View first = list.getAdapter().getView(0, null, list);
        assertEquals("黄鹤楼", ((TextView) first.findViewById(R.id.collect_resort_name)).getText().toString());
        // A click on the remaining row opens the online map after a wait; the extras carry the
        // resort's latitude as centx, its longitude as centy, and five attractions.
        first.performClick();
        Intent map = nextStarted(collection);
        assertEquals(MapOnlineActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("30.5556", map.getStringExtra("centx"));
        assertEquals("114.3157", map.getStringExtra("centy"));
        List<?> attractions = (List<?>) map.getSerializableExtra("attractions");
        assertEquals(5, attractions.size());
        assertEquals("黄鹤楼主楼", ((Attractions) attractions.get(0)).getName());
    }

    @Test
    public void downloadsListTheStoredResortsAndOpenTheOfflineMap() throws Exception {
        // The resort is stored offline before the tab opens, and no login is set: the downloads
        // list works logged out.
        storeResortOffline(offlineStore());
        EtApplication.setLogin(false);
        Activity a = openPersonTab();
        a.findViewById(R.id.center_ll_my_download).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(VisitActivity.class.getName(), intent.getComponent().getClassName());
        Activity downloads = Robolectric.buildActivity(VisitActivity.class, intent).setup().get();
        final ListView list = (ListView) downloads.findViewById(R.id.resortList);
        MainLooper.idleUntil("the stored resorts", 10, () -> list.getAdapter().getCount() == 1);
        // The stored resort is read from the offline database; its row shows the name and a
        // drawable from the copied icon file.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("黄鹤楼", ((TextView) row.findViewById(R.id.local_resort_name)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.local_resort_img)).getDrawable());

        // The item click starts the offline map at once, without waiting, with the resort id as
        // the string 1001.
        list.performItemClick(row, 0, 0);
        Intent map = shadowOf(downloads).getNextStartedActivity();
        assertEquals(MapOfflineActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("30.5556", map.getStringExtra("centx"));
        assertEquals("114.3157", map.getStringExtra("centy"));
        assertEquals("1001", map.getStringExtra("resortid"));
        List<?> attractions = (List<?>) map.getSerializableExtra("attractions");
        assertEquals(1, attractions.size());
        // The stored relative sound path comes back prefixed with the storage root, e.g. root +
        // pelrenor/download/spot1.wav.
        assertEquals(FileUtils.getExternalStoragePath() + "pelrenor/download/spot1.wav",
                ((Attractions) attractions.get(0)).getSoundurl());
    }

    @Test
    public void clearCacheAsksThenRemovesTheStoredResortsAndTheirIcons() throws Exception {
        DBHelper db = offlineStore();
        File icon = storeResortOffline(db);
        EtApplication.setLogin(false);
        Activity a = openPersonTab();

        a.findViewById(R.id.center_ll_clear_cache).performClick();
        // The first tap only asks; the negative button must leave the one stored resort in place.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认清除缓存吗？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(1, db.getAllResort().size());

        a.findViewById(R.id.center_ll_clear_cache).performClick();
        // After the positive button the main looper is idled before checking, so whatever the
        // confirmation posts has run; the resort row and its icon file are then gone.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, db.getAllResort().size());
        assertFalse(icon.exists());
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
    }

    /** A gallery whose rows have no file path, as a documents or cloud provider. */
    public static class PathlessGallery extends Gallery {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only a DISPLAY_NAME column, with no DATA column, so the app finds no file path for
            // the picked image.
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {"picked.png"});
            return cursor;
        }
    }

    @Test
    public void anAvatarThatCannotBeReadOrUploadedIsReported() throws Exception {
        // Both providers are registered, each under its own authority, and they share the static
        // path set below.
        Robolectric.setupContentProvider(PathlessGallery.class, "pathless");
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Files.copy(new File("stubs/server/files/resort_a.png").toPath(), picked.toPath());
        Gallery.path = picked.getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        loggedInAsZhangSan();
        Activity a = openPersonTab();

        a.findViewById(R.id.center_img_userphoto).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://pathless/images/1")));
        // The pathless pick is reported by a toast right after the result.
        assertEquals("无法读取所选图片", ShadowToast.getTextOfLatestToast());

        String server = StubServer.url();
        System.setProperty("pelrenor.server", server + "/down");  // the upload gets an error status
        try {
            a.findViewById(R.id.center_img_userphoto).performClick();
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://gallery/images/1")));
            // With a readable image the upload is tried, and the failure comes back as a toast
            // after the reply.
            MainLooper.idleUntil("the failed upload", 10, () -> "文件上传失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The finally restores the server url, so later tests in the class are not left on the
            // /down path even when the wait fails.
            System.setProperty("pelrenor.server", server);
        }
        // The last dialog shown must be dismissed once the upload has failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

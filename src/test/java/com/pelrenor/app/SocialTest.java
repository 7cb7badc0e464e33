/*
 * Drives the social screens under Robolectric with user 1 logged in, against a stub HTTP server
 * that is reset for each test. The screens covered are a user's card, composing a message, the
 * friend list and the message list. Each test starts a screen with string extras and runs the main
 * looper until the server's reply reaches the list adapter or a toast. It then checks the rows,
 * the compose intents that replies fire, and the server's own state read back through
 * GatherTabTest.call. Each delete first shows a confirmation dialog, and its positive button must
 * be clicked before the request goes out.
 */
package com.pelrenor.app;

import static com.pelrenor.app.GatherTabTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrenor.app.bestnew.activity.FriendListActivity;
import com.pelrenor.app.bestnew.activity.MessageDetailActivity;
import com.pelrenor.app.bestnew.activity.MessageListActivity;
import com.pelrenor.app.bestnew.activity.SendMessageActivity;
import com.pelrenor.app.bestnew.activity.UserAnnotationActivity;
import com.pelrenor.app.bestnew.models.MessageListItem;
import com.pelrenor.app.common.EtApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;

/** A user's card, sending a message, the friend list and the message list (user 1 logged in). */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    /** Each test starts from the seed data: they add and delete friends and messages. */
    @Rule
    public final StubServer server = new StubServer();

    /**
     * Runs before every test, so each screen opens as user 1, nickname 张三. The user id is stored
     * as a long, not a string.
     */
    @Before
    public void login() {
        EtApplication.setLogin(true);
        EtApplication app = (EtApplication) RuntimeEnvironment.getApplication();
        app.put("userid", 1L);
        app.put("username", "13800000001");
        app.put("nickname", "张三");
    }

    /**
     * setup() takes the activity through create, start and resume. Requests started there are
     * still unanswered on return, so callers must waitFor their results.
     */
    static Activity start(Class<? extends Activity> screen, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtras(extras);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Takes alternating keys and values, all stored as strings. For example, extras("userId", "4")
     * gives getString("userId") == "4", not an int. An odd count throws on the last key, which has
     * no value.
     */
    static Bundle extras(String... keysAndValues) {
        Bundle b = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            b.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return b;
    }

    /**
     * Idles the main looper until condition is true. what labels the awaited state, and 10 is
     * passed on as the limit for MainLooper.idleUntil.
     */
    static void waitFor(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        MainLooper.idleUntil(what, 10, condition);
    }

    /**
     * These lists carry header and footer views, so getAdapter returns a HeaderViewListAdapter.
     * Unwrapping it counts only the data rows. A list without that wrapper would throw
     * ClassCastException here.
     */
    static ListAdapter data(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The shown row whose TextView textId says text (after a frame lays the list out). */
    static View row(ListView list, int textId, String text) {
        // Idles 100 ms so a pending layout pass places the rows. Only the children currently laid
        // out are searched, so a row off screen yields null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(textId);
            // A null t skips header and footer children that lack textId. contentEquals compares
            // the CharSequence without converting it to a String first.
            if (t != null && text.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static void confirm(String question) {
        // Takes the most recently shown alert dialog, checks its message, then clicks OK, which is
        // what sends the delete request.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * A compose intent must target SendMessageActivity and carry myId, friendId and friendName as
     * string extras.
     */
    static void assertSendsTo(Intent compose, String myId, String friendId, String friendName) {
        assertEquals(SendMessageActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals(myId, compose.getStringExtra("myId"));
        assertEquals(friendId, compose.getStringExtra("friendId"));
        assertEquals(friendName, compose.getStringExtra("friendName"));
    }

    @Test
    public void aUsersCardAddsAFriendAndSendsAMessage() throws Exception {
        // As the gather tab opens it for a tapped user.
        final Activity card = start(UserAnnotationActivity.class,
                extras("userId", "4", "userName", "王五", "userPhoto", StubServer.url() + "/files/avatar_a.png"));
        // The name comes from the userName extra, not from the server.
        assertEquals("王五", ((TextView) card.findViewById(R.id.anno_username)).getText().toString());
        final ImageView photo = (ImageView) card.findViewById(R.id.anno_userphoto);
        // While loading, the photo shows the progress drawable. The wait ends once a different
        // drawable has replaced it.
        waitFor("the avatar", () -> photo.getDrawable() != null
                && shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.custom_progress_dialog_loading);
        // A resource id of -1 means the drawable was built from the downloaded bytes, not from a
        // resource.
        assertEquals(-1, shadowOf(photo.getDrawable()).getCreatedFromResId());  // the downloaded one

        card.findViewById(R.id.anno_addfriend).performClick();
        // The first add succeeds. The second add below gets the server's refusal text as the
        // toast, because the two are already friends.
        waitFor("added", () -> "好友添加成功".equals(ShadowToast.getTextOfLatestToast()));
        card.findViewById(R.id.anno_addfriend).performClick();
        waitFor("the server's refusal", () -> "已经是好友了".equals(ShadowToast.getTextOfLatestToast()));

        card.findViewById(R.id.anno_sendmsg).performClick();
        // Sending does not post anything itself; it only starts the compose screen, with myId
        // taken from the logged-in user 1.
        Intent compose = shadowOf(card).getNextStartedActivity();
        assertSendsTo(compose, "1", "4", "王五");

        // The compose screen is built from the captured intent, so it receives exactly the extras
        // checked above.
        final Activity send = Robolectric.buildActivity(SendMessageActivity.class, compose).setup().get();
        assertEquals("王五", ((TextView) send.findViewById(R.id.send_msg_title_text)).getText().toString());
        ((EditText) send.findViewById(R.id.send_msg_detail_txt)).setText("周六一起去琴台吗？");
        send.findViewById(R.id.send_msg_btn_ok).performClick();
        // On a successful reply the compose screen finishes itself, which ends the wait.
        waitFor("sent and closed", send::isFinishing);
        assertEquals("消息发送成功", ShadowToast.getTextOfLatestToast());
        // Reads user 4's messages straight from the server. Entry 0 must be the one just sent,
        // with fromUser "1".
        JSONObject last = call("message/lt_messages?userId=4&startNum=0&pageSize=50")
                .getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals("1", last.getString("fromUser"));
        assertEquals("周六一起去琴台吗？", last.getString("message"));
    }

    @Test
    public void friendListWritesToAndDeletesAFriend() throws Exception {
        // As the person tab opens it.
        Activity friends = start(FriendListActivity.class, extras("userId", "1"));
        final ListView list = (ListView) friends.findViewById(R.id.friend_ll_result_listview);
        // The seed data gives user 1 two friends: 李四 (id 2) and user 3.
        waitFor("the friends", () -> data(list).getCount() == 2);
        View lisi = row(list, R.id.friend_item_username, "李四");
        // User 3's row shows the mobile number in place of a name.
        View user3 = row(list, R.id.friend_item_username, "13800000003");
        assertNotNull(((ImageView) lisi.findViewById(R.id.friend_item_userphoto)).getDrawable());
        assertEquals(R.drawable.ic_launcher,  // user 3 has no avatar
                shadowOf(((ImageView) user3.findViewById(R.id.friend_item_userphoto)).getDrawable()).getCreatedFromResId());

        // The write button goes straight to compose with the friend's id 2 and name. There is no
        // dialog.
        lisi.findViewById(R.id.friend_item_msg).performClick();
        assertSendsTo(shadowOf(friends).getNextStartedActivity(), "1", "2", "李四");

        lisi.findViewById(R.id.friend_item_del).performClick();
        confirm("确认删除好友吗？");
        // The row disappears only after the server's reply, so the test waits for the adapter
        // count to drop from 2 to 1.
        waitFor("the row to go", () -> data(list).getCount() == 1);
        assertNull(row(list, R.id.friend_item_username, "李四"));
        assertEquals("好友已删除", ShadowToast.getTextOfLatestToast());
        // The server keeps only the friend with id 3.
        JSONArray left = call("friend/lt_friends?userId=1").getJSONArray("data");
        assertEquals(1, left.length());
        assertEquals(3, left.getJSONObject(0).getInt("id"));
    }

    @Test
    public void messageListOpensRepliesToAndDeletesMessages() throws Exception {
        Activity messages = start(MessageListActivity.class, extras("userId", "1"));
        final ListView list = (ListView) messages.findViewById(R.id.message_ll_result_listview);
        // User 1 has four seeded messages, covering both directions.
        waitFor("the messages", () -> data(list).getCount() == 4);

        // From 李四 to me, shortened to ten characters.
        View fromLisi = row(list, R.id.message_item_msg, "好啊，上午十点东湖南...");
        // In this row 李四 is the sender and 张三 (user 1) the receiver. Both photo views get a
        // drawable.
        assertEquals("李四", ((TextView) fromLisi.findViewById(R.id.message_item_from_name)).getText().toString());
        assertEquals("张三", ((TextView) fromLisi.findViewById(R.id.message_item_to_name)).getText().toString());
        assertNotNull(((ImageView) fromLisi.findViewById(R.id.message_item_from_photo)).getDrawable());
        assertNotNull(((ImageView) fromLisi.findViewById(R.id.message_item_to_photo)).getDrawable());
        // From me to user 3, whose name (the mobile) is shortened to five.
        View toUser3 = row(list, R.id.message_item_msg, "谢谢推荐");
        // Names are shortened to five characters plus "...": "13800000003" becomes "13800...".
        // Messages get ten, e.g. the 12-character "好啊，上午十点东湖南门见" becomes "好啊，上午十点东湖南...".
        assertEquals("13800...", ((TextView) toUser3.findViewById(R.id.message_item_to_name)).getText().toString());

        // getPositionForView counts the header too. The started detail screen shows the full,
        // unshortened text.
        list.performItemClick(fromLisi, list.getPositionForView(fromLisi), 0);
        Intent detail = shadowOf(messages).getNextStartedActivity();
        Activity shown = Robolectric.buildActivity(MessageDetailActivity.class, detail).setup().get();
        assertEquals("好啊，上午十点东湖南门见",
                ((TextView) shown.findViewById(R.id.msg_detail_txt)).getText().toString());

        // The reply goes to the other person, whichever way the message went.
        fromLisi.findViewById(R.id.message_item_sendMsg).performClick();
        // The message came from 李四, so the reply targets 2.
        assertSendsTo(shadowOf(messages).getNextStartedActivity(), "1", "2", "李四");
        toUser3.findViewById(R.id.message_item_sendMsg).performClick();
        // The message went to user 3, so the reply targets 3, with the mobile as the full name.
        assertSendsTo(shadowOf(messages).getNextStartedActivity(), "1", "3", "13800000003");

        fromLisi.findViewById(R.id.message_item_delMsg).performClick();
        confirm("确认删除消息吗？");
        // As with friends, the row goes only after the server confirms the delete.
        waitFor("the row to go", () -> data(list).getCount() == 3);
        assertNull(row(list, R.id.message_item_msg, "好啊，上午十点东湖南..."));
        assertEquals(3, call("message/lt_messages?userId=1&startNum=0&pageSize=50")
                .getJSONObject("data").getJSONArray("list").length());
    }

    @Test
    public void moreThanFiftyMessagesLoadTheNextPage() throws Exception {
        // Posts 50 messages from user 2 to user 1 directly to the stub. Together with the 4 seeded
        // ones that makes 54, more than one page of 50.
        for (int i = 1; i <= 50; i++) {
            HttpURLConnection post = (HttpURLConnection) new URL(StubServer.url() + "/pelrenor/message/lt_addMessage")
                    .openConnection();
            post.setDoOutput(true);
            post.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = post.getOutputStream()) {
                out.write(("{\"userId\":\"2\",\"toUserId\":\"1\",\"message\":\"第" + i + "条\"}").getBytes("UTF-8"));
            }
            // Every post must be accepted, or the page counts below would be off.
            assertEquals(200, post.getResponseCode());
        }
        Activity messages = start(MessageListActivity.class, extras("userId", "1"));
        final ListView list = (ListView) messages.findViewById(R.id.message_ll_result_listview);
        // The first page stops at the page size of 50.
        waitFor("the first page", () -> data(list).getCount() == 50);
        ListAdapter all = list.getAdapter();
        // The footer is the last entry of the wrapping adapter, after all data rows.
        View footer = all.getView(all.getCount() - 1, null, list);
        // The footer content is visible while a full page came back, offering more.
        assertEquals(View.VISIBLE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());

        footer.performClick();  // 查看更多
        // The second page, starting at 50, brings the remaining 4 and appends them: 50 + 4 = 54.
        waitFor("the second page", () -> data(list).getCount() == 54);
        // Newest first: item 0 is the last one posted, and item 53 is the oldest seeded message.
        assertEquals("第50条", ((MessageListItem) data(list).getItem(0)).getMessage());
        assertEquals("明天一起去东湖吗？", ((MessageListItem) data(list).getItem(53)).getMessage());
        // After the short second page the footer content is gone.
        assertEquals(View.GONE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());
    }

    @Test
    public void friendListIsPulledAgainAndTwoQuickDeletesRemoveEachItsFriend() throws Exception {
        Activity friends = start(FriendListActivity.class, extras("userId", "1"));
        final ListView list = (ListView) friends.findViewById(R.id.friend_ll_result_listview);
        waitFor("the friends", () -> data(list).getCount() == 2);

        // pulled down: the next frame, before the reply, shows none of the old rows
        long t = SystemClock.uptimeMillis();
        // A drag from y=10 to y=400, then release, triggers pull-to-refresh.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 400, 0));
        // Forces a measure and layout at the current size to render the next frame without idling
        // the looper, so the server's reply cannot arrive first.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        for (int i = 0; i < list.getChildCount(); i++) {
            // No child holds a friend name: the old rows are cleared as soon as the refresh
            // starts.
            assertNull(list.getChildAt(i).findViewById(R.id.friend_item_username));
        }
        waitFor("the friends again", () -> data(list).getCount() == 2);

        // user 3 deleted too before the reply for 李四 has come
        View lisi = row(list, R.id.friend_item_username, "李四");
        View user3 = row(list, R.id.friend_item_username, "13800000003");
        // Deletes 李四, then idles 100 ms so the confirmation dialog is shown.
        lisi.findViewById(R.id.friend_item_del).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        confirm("确认删除好友吗？");
        // Runs only the OK click, so the first delete request is sent but its reply is not yet
        // handled. The second delete below overlaps it.
        shadowOf(Looper.getMainLooper()).runOneTask();  // the OK only: its request goes out
        user3.findViewById(R.id.friend_item_del).performClick();
        confirm("确认删除好友吗？");
        // Each delete must remove its own friend, leaving zero rows and zero friends on the
        // server.
        waitFor("both rows to go", () -> data(list).getCount() == 0);
        assertEquals(0, call("friend/lt_friends?userId=1").getJSONArray("data").length());
    }

    @Test
    public void aMessageTheServerRefusesStaysToBeSentAgain() throws Exception {
        // to a user the server does not know
        final Activity send = start(SendMessageActivity.class, extras("myId", "1", "friendId", "99", "friendName", "赵六"));
        EditText text = (EditText) send.findViewById(R.id.send_msg_detail_txt);
        text.setText("周六一起去琴台吗？");
        send.findViewById(R.id.send_msg_btn_ok).performClick();
        // The wait also ends if the screen finishes, so a wrongly reported success fails the
        // assertions below instead of timing out.
        waitFor("the reply", () -> ShadowToast.getTextOfLatestToast() != null || send.isFinishing());
        assertEquals("消息发送失败", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());
        // The typed text is kept so it can be sent again.
        assertEquals("周六一起去琴台吗？", text.getText().toString());
    }

    @Test
    public void friendsAndMessagesThatFailedToLoadArePulledAgain() throws Exception {
        String stub = StubServer.url();
        // The same failure-then-retry check runs on both list screens.
        for (Class<? extends Activity> screen : Arrays.asList(FriendListActivity.class, MessageListActivity.class)) {
            // Clears the toast count so each screen's failures are counted from zero.
            ShadowToast.reset();
            final ListView list;
            try {
                // Points the app at a path where every call answers 404. The finally block
                // restores the real address even if a wait fails.
                System.setProperty("pelrenor.server", stub + "/down");  // each call answers 404
                Activity shown = start(screen, extras("userId", "1"));
                list = (ListView) shown.findViewById(screen == FriendListActivity.class
                        ? R.id.friend_ll_result_listview : R.id.message_ll_result_listview);
                // The initial load fails with one toast, and a pull-to-refresh fails with a
                // second.
                waitFor("the failure", () -> ShadowToast.shownToastCount() == 1);
                CityResortTest.pull(list);
                waitFor("the failed refresh", () -> ShadowToast.shownToastCount() == 2);
            } finally {
                System.setProperty("pelrenor.server", stub);
            }
            // With the real server back, one more pull must fill the list.
            CityResortTest.pull(list);
            waitFor(screen.getSimpleName(), () -> data(list).getCount() > 0);
        }
    }
}

/*
 * Drives the login, registration and forgotten-password screens through Robolectric against the
 * node server that StubServer starts once for the whole class. Server changes made by one test,
 * such as a new user or a reset password, therefore stay for the others. Each test builds its
 * screens from the intents the previous screen started, types into their fields and clicks. It
 * then waits with MainLooper.idleUntil for the toast, finished screen or started intent that a
 * server reply causes. Results are read from the static EtApplication login flag and userCache,
 * the saveUserNamePwd preferences, and direct posts to the server's login endpoint.
 */
package com.pelrenor.app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrenor.app.MainLooper;
import com.pelrenor.app.R;
import com.pelrenor.app.StubServer;
import com.pelrenor.app.activity.LoginActivity;
import com.pelrenor.app.activity.MainActivity;
import com.pelrenor.app.activity.RegistActivity;
import com.pelrenor.app.base.common.SystemConst;
import com.pelrenor.app.bestnew.activity.ForgetPasswordActivity;
import com.pelrenor.app.bestnew.activity.ResetPasswordActivity;
import com.pelrenor.app.common.EtApplication;
import com.pelrenor.app.common.HttpClientManager;
import com.pelrenor.app.util.Md5Util;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Login, registration and the forgotten password, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * A class rule, so one server process serves every test here; it is started before the first
     * test and stopped after the last, and it sets pelrenor.server, the url the app's requests go
     * to.
     */
    @ClassRule
    public static final StubServer SERVER = new StubServer();

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The preferences file the login screen saves its login state to, read here to check what a
     * login stored.
     */
    private static SharedPreferences prefs() {
        return app().getSharedPreferences("saveUserNamePwd", Context.MODE_PRIVATE);
    }

    /**
     * setup() runs the activity through create, start and resume with the given intent, so the
     * screen is visible and clickable when returned.
     */
    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String field(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the view and returns the toast it shows (waiting for a server reply when there is one). */
    private static String toastAfterClick(Activity a, int id) throws Exception {
        // Cleared first, so a toast left by an earlier click is not taken for this click's result.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        // A click that calls the server shows its toast only after the reply, so the looper is
        // idled until some toast text exists instead of being read at once.
        MainLooper.idleUntil("a toast", 10, () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static Intent nextStarted(final Activity a) throws Exception {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off Robolectric's queue, so a single call both
        // tests it and keeps it; the one-element array lets the lambda store it.
        MainLooper.idleUntil("a started screen", 10, () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    private static JSONObject serverLogin(String name, String password) throws Exception {
        // Posts straight to the server's login endpoint, with the password passed through
        // Md5Util.process; the tests read the returned object's fields, or a null result for a
        // refused login.
        JSONObject login = new JSONObject().put("username", name).put("password", Md5Util.process(password));
        return HttpClientManager.httpPost(SystemConst.E_BASE_URL + "/pelrenor/user/login", login);
    }

    @Test
    public void loginRefusesAWrongPasswordLogsInAndFillsTheSavedLoginNextTime() throws Exception {
        // The login flag is static, so it is set explicitly and the test does not depend on what
        // an earlier test left.
        EtApplication.setLogin(false);
        LoginActivity login = start(LoginActivity.class, new Intent(app(), LoginActivity.class));
        type(login, R.id.et_username, "13800000001");
        type(login, R.id.et_password, "654321");
        // A wrong password must leave the user logged out and the screen open, so the same screen
        // can retry.
        assertEquals("登录失败，用户名或密码错误", toastAfterClick(login, R.id.btn_login));
        assertFalse(EtApplication.isLogin());
        assertFalse(login.isFinishing());

        type(login, R.id.et_password, "123456");
        login.findViewById(R.id.btn_login).performClick();
        // A successful login opened without a tab extra just finishes, so the wait is on
        // isFinishing and no screen is started afterwards.
        MainLooper.idleUntil("the login", 10, login::isFinishing);
        assertTrue(EtApplication.isLogin());
        // The id is cached as a Long: assertEquals(1L, ...) compares boxed values, so an Integer 1
        // would not match.
        assertEquals(1L, EtApplication.userCache.get("userid"));
        assertEquals("张三", EtApplication.userCache.get("nickname"));
        assertTrue(prefs().getBoolean("login", false));
        assertEquals(1L, prefs().getLong("userid", 0));
        assertNull(shadowOf(login).getNextStartedActivity());

        // A second login screen built afterwards shows what the saved preferences give back at
        // start: the user name, and no password.
        LoginActivity again = start(LoginActivity.class, new Intent(app(), LoginActivity.class));
        assertEquals("13800000001", field(again, R.id.et_username));
        // the password is not kept
        assertFalse(prefs().contains("password"));
        assertEquals("", field(again, R.id.et_password));
    }

    @Test
    public void loginOpenedWithATabContinuesToMainActivityOnThatTab() throws Exception {
        // With tabno 2 the login goes on to MainActivity and passes the same tab number on; this
        // is the server's second user.
        LoginActivity login = start(LoginActivity.class, new Intent(app(), LoginActivity.class).putExtra("tabno", 2));
        type(login, R.id.et_username, "13800000002");
        type(login, R.id.et_password, "abcdef");
        login.findViewById(R.id.btn_login).performClick();

        // MainActivity is started only after the server reply, hence the waiting nextStarted.
        Intent main = nextStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(2, main.getIntExtra("tabno", 0));
        assertTrue(login.isFinishing());
        assertEquals("李四", EtApplication.userCache.get("nickname"));
    }

    @Test
    public void registrationChecksItsFieldsInOrderThenRegistersAndOpensMainActivity() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent(app(), LoginActivity.class));
        login.findViewById(R.id.btn_regist).performClick();
        // The registration screen is built from the intent the register button started, as the
        // real navigation would.
        RegistActivity regist = start(RegistActivity.class, shadowOf(login).getNextStartedActivity());

        // Each click checks the next field in turn: a 10-digit phone number fails the format check
        // while 11 digits pass, and a 5-character password fails the length check while 7
        // characters pass.
        assertEquals("请输入手机号码", toastAfterClick(regist, R.id.btn_regist));
        type(regist, R.id.et_telephone, "1390000000");
        assertEquals("手机号码格式不正确", toastAfterClick(regist, R.id.btn_regist));
        type(regist, R.id.et_telephone, "13900000009");
        assertEquals("请输入密码", toastAfterClick(regist, R.id.btn_regist));
        type(regist, R.id.et_password, "12345");
        assertEquals("密码长度不能少于6位", toastAfterClick(regist, R.id.btn_regist));
        type(regist, R.id.et_password, "secret1");
        assertEquals("请再次输入密码", toastAfterClick(regist, R.id.btn_regist));
        type(regist, R.id.et_password2, "secret2");
        assertEquals("两次输入的密码不一致", toastAfterClick(regist, R.id.btn_regist));
        type(regist, R.id.et_password2, "secret1");
        assertEquals("请输入验证码", toastAfterClick(regist, R.id.btn_regist));

        assertEquals("已成功发送验证码", toastAfterClick(regist, R.id.btn_identify));
        // The code the server sent is read by reflection from the screen's private field, and
        // prefixing x gives a code that cannot match it.
        String code = ReflectionHelpers.getField(regist, "identifyCodeFromServer");
        type(regist, R.id.identifyCode, "x" + code);
        assertEquals("验证码不正确", toastAfterClick(regist, R.id.btn_regist));
        type(regist, R.id.identifyCode, code);
        // A correct code registers the user and opens MainActivity, so no toast is awaited here.
        regist.findViewById(R.id.btn_regist).performClick();

        Intent main = nextStarted(regist);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(regist.isFinishing());
        // The new account can log in at the server with its password, and the server gave it id 5.
        assertEquals(5, serverLogin("13900000009", "secret1").getLong("id"));
    }

    @Test
    public void forgottenPasswordIsResetAndTheNewOneLogsIn() throws Exception {
        EtApplication.setLogin(false);
        LoginActivity login = start(LoginActivity.class, new Intent(app(), LoginActivity.class));
        login.findViewById(R.id.text_forgetPwd).performClick();
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class, shadowOf(login).getNextStartedActivity());

        assertEquals("请输入手机号", toastAfterClick(forget, R.id.fpw_btn_next));
        type(forget, R.id.fpw_phone_num, "13800000003");
        assertEquals("请输入验证码", toastAfterClick(forget, R.id.fpw_btn_next));
        assertEquals("已成功发送验证码", toastAfterClick(forget, R.id.fpw_btn_getcode));
        // As in registration, the sent code is read from a private field, here correctCode.
        String code = ReflectionHelpers.getField(forget, "correctCode");
        type(forget, R.id.fpw_id_code, "x" + code);
        assertEquals("验证码错误", toastAfterClick(forget, R.id.fpw_btn_next));
        type(forget, R.id.fpw_id_code, code);
        forget.findViewById(R.id.fpw_btn_next).performClick();
        // Read without idling: the screen moves on to ResetPasswordActivity within the click and
        // hands over the phone number as phoneNum.
        Intent next = shadowOf(forget).getNextStartedActivity();
        assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000003", next.getStringExtra("phoneNum"));

        ResetPasswordActivity reset = start(ResetPasswordActivity.class, next);
        type(reset, R.id.rePwd_new_pwd, "newpass1");
        type(reset, R.id.rePwd_repeat_pwd, "newpass2");
        assertEquals("两次输入密码不一致", toastAfterClick(reset, R.id.rePwd_btn_ok));
        type(reset, R.id.rePwd_repeat_pwd, "newpass1");
        assertEquals("更改密码成功", toastAfterClick(reset, R.id.rePwd_btn_ok));
        // After the reset succeeds, the screen starts LoginActivity, and the server no longer
        // accepts the account's old password pass1234.
        Intent back = shadowOf(reset).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertNull(serverLogin("13800000003", "pass1234"));

        // The login screen built from that intent logs in with the new password as user 3, whose
        // cached nickname is the phone number itself.
        LoginActivity again = start(LoginActivity.class, back);
        type(again, R.id.et_username, "13800000003");
        type(again, R.id.et_password, "newpass1");
        again.findViewById(R.id.btn_login).performClick();
        MainLooper.idleUntil("the login", 10, again::isFinishing);
        assertTrue(EtApplication.isLogin());
        assertEquals(3L, EtApplication.userCache.get("userid"));
        assertEquals("13800000003", EtApplication.userCache.get("nickname"));
    }
}

/*
 * Covers the login path: SplashActivity sends the user to LoginActivity or straight to
 * MainActivity, LoginActivity checks the form before any request, and a good login writes the
 * session, the last-used names, the tenant flag and the saved-user list. Each test resets
 * StubServer and reads the "data" SharedPreferences directly to check those keys. The last test
 * shows how the stored union_use_new flag picks which WorkFragment class the work tab shows and
 * which page main opens on.
 */
package com.dorleria.jgapp;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorleria.jgapp.entity.MultiUserInfo;
import com.dorleria.jgapp.nim.config.preference.Preferences;
import com.dorleria.jgapp.server.StubServer;
import com.dorleria.jgapp.ui.activity.LoginActivity;
import com.dorleria.jgapp.ui.activity.MainActivity;
import com.dorleria.jgapp.ui.activity.SplashActivity;
import com.dorleria.jgapp.ui.activity.TextActivity;
import com.dorleria.jgapp.ui.widget.MyAlertDialog;
import com.dorleria.jgapp.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Application app;
    /**
     * The "data" preferences file, opened with mode 0 (private), where login writes its auth_ and
     * last_ keys.
     */
    private SharedPreferences data;

    @Before
    public void setUp() {
        StubServer.start();
        StubServer.reset();
        app = RuntimeEnvironment.getApplication();
        data = app.getSharedPreferences("data", 0);
    }

    /**
     * Builds a fresh LoginActivity and fills its fields and consent box without pressing login, so
     * each case starts from a clean screen.
     */
    private LoginActivity fillLogin(String org, String user, String password, boolean consent) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_org_name)).setText(org);
        ((EditText) login.findViewById(R.id.et_user_name)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.chbYszc)).setChecked(consent);
        return login;
    }

    /** The login screen also checks for a newer version (the seed's 3.9.0 is newer than this build). */
    @Test
    public void appStartsAtLoginScreenWhichOffersTheUpdate() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With no stored login the splash finishes at once after starting the login screen, whose
        // intent waitForStarted returns.
        assertTrue(splash.isFinishing());
        Robolectric.buildActivity(LoginActivity.class, TestApp.waitForStarted(splash, LoginActivity.class)).setup();
        // The version check answers later, so the update dialog is polled for.
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyAlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
        assertTrue(message.getText().toString().startsWith("发现新版本 3.9.0"));
    }

    @Test
    public void loginStoresTheAccountAndOpensMain() {
        MainActivity main = TestApp.login("华东科技", "zhangsan", "123456");
        assertTrue(data.getBoolean("auth_logined", false));
        assertEquals("u1", data.getString("auth_user_id", null));
        assertEquals("张三", data.getString("auth_name", null));
        assertEquals("t1", data.getString("auth_tenant_id", null));
        assertEquals("华东科技", data.getString("last_org_name", null));
        assertEquals("zhangsan", data.getString("last_user_name", null));
        // This tenant's flag is false; the default of true makes the check fail if the key was
        // never written.
        assertFalse(data.getBoolean("union_use_new", true));
        List<MultiUserInfo> users = AppUtils.getMultiUser(app);
        assertEquals(1, users.size());
        // The saved user keeps the password only in encoded form, never as typed.
        assertEquals("e14fcd72fc01736928c70c08a0328de5", users.get(0).getEnPassword());
        assertEquals("im_u1", Preferences.getUserAccount());
        // This tenant opens main on page 0.
        assertEquals(0, main.getCurPageIndex());
    }

    @Test
    public void splashWithStoredLoginOpensMain() {
        TestApp.login("华东科技", "zhangsan", "123456");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A stored login skips the login screen entirely.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void visitorLoginOpensMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_visitor_login).performClick();
        TestApp.waitForStarted(login, MainActivity.class);
        // Visitor login needs no form and stores a fixed display name.
        assertEquals("访客", data.getString("auth_name", null));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = fillLogin("华东科技", "zhangsan", "654321", true);
        login.findViewById(R.id.btn_login).performClick();
        // The toast carries the server's own message and appears only after the request returns,
        // so it is polled.
        TestApp.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(data.getBoolean("auth_logined", false));
        // On failure nothing is stored and no screen is started.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void kickOutShowsTheNotice() {
        // The second argument marks a kick-out; the start goes through the application context, so
        // its intent is read from the application shadow.
        LoginActivity.start(app, true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(LoginActivity.class, intent).setup();
        boolean shown = false;
        // Every shown dialog is scanned, not only the latest, because the login screen can also
        // show the update dialog.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(android.R.id.message);
            shown |= d instanceof AlertDialog && message != null
                    && app.getString(R.string.kickout_content).equals(message.getText().toString());
        }
        assertTrue(shown);
    }

    @Test
    public void privacyPolicyOpensFromLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvYszc).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        TextActivity text = Robolectric.buildActivity(TextActivity.class, intent).setup().get();
        assertEquals("隐私政策", ((TextView) text.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) text.findViewById(R.id.tv_content)).getText().toString().startsWith("隐私政策"));
    }

    /** Every field is checked before anything is sent, each with its own message; the consent box comes first. */
    @Test
    public void formChecksStopTheLoginWithTheirMessages() {
        // Columns: organisation, user, password, consent, expected toast. Names of 1 and 21
        // characters, a user padded with spaces, and passwords of 5 and 17 characters are each
        // rejected.
        String[][] cases = {
                {"华东科技", "zhangsan", "123456", "false", "请勾选同意《隐私政策》和《用户协议》"},
                {"华", "zhangsan", "123456", "true", app.getString(R.string.orgname_error)},
                {"华东科技华东科技华东科技华东科技华东科技华", "zhangsan", "123456", "true", app.getString(R.string.orgname_error)},
                {"华东科技", " z ", "123456", "true", app.getString(R.string.username_error)},
                {"华东科技", "zhangsan", "12345", "true", app.getString(R.string.password_error)},
                {"华东科技", "zhangsan", "12345678901234567", "true", app.getString(R.string.password_error)},
        };
        for (String[] c : cases) {
            LoginActivity login = fillLogin(c[0], c[1], c[2], Boolean.parseBoolean(c[3]));
            login.findViewById(R.id.btn_login).performClick();
            // The failure message names the inputs so a failing case is easy to find.
            assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[4], ShadowToast.getTextOfLatestToast());
        }
        // Lets any posted work run before the request log is read, so a login sent late would
        // still show up.
        TestApp.waitFor(() -> true);
        assertFalse(StubServer.requests().toString(), StubServer.requests().toString().contains("/login"));
    }

    /** The work tab follows the tenant's tenantIsNewApp flag stored at login. */
    @Test
    public void workTabFollowsTheTenantsAppVersion() {
        MainActivity main = TestApp.login("蓝海建设", "zhangsan", "888888");
        // This tenant has the flag set, so main uses the newer work screen.
        assertTrue(data.getBoolean("union_use_new", false));
        assertTrue(workTab(main) instanceof com.dorleria.jgapp.union.fragment.WorkFragment);
        // That tenant's main opens on page 1, the work tab.
        assertEquals(1, main.getCurPageIndex());

        assertTrue(workTab(TestApp.login("华东科技", "zhangsan", "123456")) instanceof com.dorleria.jgapp.ui.fragment.WorkFragment);
    }

    private static Object workTab(MainActivity main) {
        ((RadioButton) main.findViewById(R.id.rb_tab_work)).setChecked(true);
        // Checking the radio button adds the fragment tagged frag_1 through a transaction that may
        // run later, hence the poll.
        TestApp.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("frag_1") != null);
        return main.getSupportFragmentManager().findFragmentByTag("frag_1");
    }
}

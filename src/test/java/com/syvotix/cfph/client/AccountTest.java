/*
 * Robolectric tests of the account flows, driven through MainAct's own screens against the backend
 * that Harness starts from its seed in setUp and stops in tearDown. They cover a disabled account
 * at sign-in and after sign-in, sign-out from the settings and what the next carer then sees, and
 * the password change form's checks followed by the server taking the new password.
 */
package com.syvotix.cfph.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.avos.avoscloud.AVUser;
import com.syvotix.cfph.client.act.MainAct;
import com.syvotix.cfph.client.comm.LocalCookie;
import com.syvotix.cfph.client.frags.MainTabFrag;
import com.syvotix.cfph.client.frags.SysSettingFrag;
import com.syvotix.cfph.client.frags.loginFrag;
import com.syvotix.cfph.client.frags.login_resetpwdFrag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Harness.dialog finds the dialog by exact message, so this text must match the app's message
     * character for character.
     */
    private static final String DISABLED = "您的账号已被禁用,请联系客服!";

    @Before
    public void setUp() {
        Harness.setUp();
    }

    @After
    public void tearDown() {
        Harness.tearDown();
    }

    /**
     * Posts the credentials straight to the login endpoint, bypassing the app, and returns only
     * the HTTP status; the password test uses it to see which password the server accepts.
     */
    private static int login(String phone, String password) {
        return Harness.http("POST", "/1.1/login",
                "{\"username\":\"" + phone + "\",\"password\":\"" + password + "\"}", null);
    }

    @Test
    public void aDisabledAccountIsSignedOutWithItsMessage() {
        // the signed-in user is marked disabled
        MainAct act = Harness.main();
        // This seed account is already disabled, so signing in must end with the dialog, no
        // current user and the sign-in screen still shown.
        Harness.signIn(act, "13800138001", "123456");
        Harness.waitFor(() -> Harness.dialog(DISABLED) != null);
        assertNull(AVUser.getCurrentUser());
        assertNotNull(Harness.find(act, loginFrag.class));
        // Dismissing the dialog lets the next sign-in on the same activity go ahead.
        Harness.dialog(DISABLED).dismiss();

        // disabled on the server after signing in: the next start asks the server and signs out
        Harness.signIn(act, "13800138000", "123456");
        Harness.waitFor(() -> Harness.find(act, MainTabFrag.class) != null);
        // Disables the signed-in user on the server with its own session token while the app keeps
        // its local session.
        assertEquals(200, Harness.http("PUT", "/1.1/users/u_care1", "{\"status\":false}",
                AVUser.getCurrentUser().getSessionToken()));
        // A freshly built MainAct stands for the next start; it must ask the server, sign out and
        // show the sign-in screen, not the tabs.
        MainAct again = Harness.main();
        Harness.waitFor(() -> Harness.dialog(DISABLED) != null);
        assertNull(AVUser.getCurrentUser());
        assertNotNull(Harness.find(again, loginFrag.class));
        assertNull(Harness.find(again, MainTabFrag.class));
    }

    /** Signs out from the settings and confirms. */
    private static void signOut(MainAct act) {
        // Taps sign-out, confirms the ask dialog with OK and waits until the sign-in fragment is
        // added.
        Harness.openSettings(act).getView().findViewById(R.id.set_login_out).performClick();
        Harness.press(Harness.dialog(act.getString(R.string.logout_ask)), android.R.string.ok);
        Harness.waitFor(() -> Harness.find(act, loginFrag.class) != null);
    }

    @Test
    public void signingOutFromTheSettingsShowsTheSignInScreen() {
        MainAct act = Harness.signedIn();
        signOut(act);
        // Sign-out must leave no settings or tab fragment, no current user and no stored login
        // info.
        assertTrue(Harness.texts(act).contains(act.getString(R.string.user_login)));
        assertNull(Harness.find(act, SysSettingFrag.class));
        assertNull(Harness.find(act, MainTabFrag.class));
        assertNull(AVUser.getCurrentUser());
        assertNull(LocalCookie.getLoginInfo());
    }

    /** Signing out clears every screen: the next carer gets her own home page, not the last one's. */
    @Test
    public void theNextCarerSignedInAfterASignOutSeesHerOwnHomePage() {
        MainAct act = Harness.signedIn();
        signOut(act);
        // A second seed carer signs in on the same activity; her name must appear and the previous
        // carer's name must not, so the home page was rebuilt.
        Harness.signIn(act, "13800138002", "123456");
        Harness.waitFor(() -> Harness.texts(act).contains("孙芳"));
        assertFalse(Harness.texts(act).contains("张丽华"));
    }

    @Test
    public void changingThePasswordChecksItsFieldsThenTheServerTakesTheNewOne() {
        MainAct act = Harness.signedIn();
        Harness.openSettings(act).getView().findViewById(R.id.set_newpwd).performClick();
        Harness.waitFor(() -> Harness.find(act, login_resetpwdFrag.class) != null
                && Harness.find(act, login_resetpwdFrag.class).getView() != null);
        View screen = Harness.find(act, login_resetpwdFrag.class).getView();
        // Each case is old, new and confirm password; messages holds the toast each case must
        // produce. Empty old, empty new, mismatched confirm and a wrong old password (rejected by
        // the server) come first, because the last case really changes the password.
        String[][] cases = { { "", "654321", "654321" }, { "123456", "", "" },
                { "123456", "654321", "654320" }, { "bad", "654321", "654321" }, { "123456", "654321", "654321" } };
        String[] messages = { act.getString(R.string.input_org_pwd), act.getString(R.string.input_new_pwd),
                act.getString(R.string.pwd_difference), "旧密码输入错误,请重新输入!",
                act.getString(R.string.reset_passwd_ok) };
        for (int i = 0; i < cases.length; i++) {
            // Clearing the toasts makes each wait match only the toast of this click.
            ShadowToast.reset();
            ((EditText) screen.findViewById(R.id.id_et_oldpassword)).setText(cases[i][0]);
            ((EditText) screen.findViewById(R.id.id_et_password)).setText(cases[i][1]);
            ((EditText) screen.findViewById(R.id.id_et_confirm_password)).setText(cases[i][2]);
            screen.findViewById(R.id.id_btn_modify_pwd).performClick();
            final String expected = messages[i];
            Harness.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        }
        // After the successful change the screen closes back to the settings.
        Harness.waitFor(() -> Harness.find(act, login_resetpwdFrag.class) == null);
        assertNotNull(Harness.find(act, SysSettingFrag.class));
        // The server now accepts the new password (200) and refuses the old one (400).
        assertEquals(200, login("13800138000", "654321"));
        assertEquals(400, login("13800138000", "123456"));
    }
}

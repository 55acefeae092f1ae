/*
 * Drives the sign-in form of MainAct through Harness.signIn. One good phone and password pair
 * reaches MainTabFrag with the current AVUser u_care1. Five bad pairs each show their own toast,
 * leave no user signed in and keep the login button enabled.
 */
package com.syvotix.cfph.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.avos.avoscloud.AVUser;
import com.syvotix.cfph.client.act.MainAct;
import com.syvotix.cfph.client.frags.MainTabFrag;
import com.syvotix.cfph.client.frags.loginFrag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() {
        Harness.setUp();
    }

    @After
    public void tearDown() {
        Harness.tearDown();
    }

    @Test
    public void signInOpensTheMainTabs() {
        MainAct act = Harness.main();
        assertNotNull(Harness.find(act, loginFrag.class));
        Harness.signIn(act, "13800138000", "123456");
        Harness.waitFor(() -> Harness.find(act, MainTabFrag.class) != null);
        assertEquals("u_care1", AVUser.getCurrentUser().getObjectId());
    }

    @Test
    public void signInChecksItsFieldsAndTheServerAnswer() {
        MainAct act = Harness.main();
        // Paired by index with messages: empty phone, five-digit phone, empty password, wrong
        // password (210) and unknown phone (211).
        String[][] cases = {
                { "", "123456" }, { "12345", "123456" }, { "13800138000", "" },
                { "13800138000", "bad" }, { "13911112222", "123456" } };
        int[] messages = { R.string.login_phone, R.string.account_error, R.string.login_pwd,
                R.string.login_fail_tips_210, R.string.login_fail_tips_211 };
        for (int i = 0; i < cases.length; i++) {
            // Clearing toasts first stops the previous case's message from satisfying this case's
            // wait.
            ShadowToast.reset();
            Harness.signIn(act, cases[i][0], cases[i][1]);
            final String expected = act.getString(messages[i]);
            Harness.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        }
        assertNull(AVUser.getCurrentUser());
        // The button stays usable after every failure, so the user can retry.
        assertTrue(act.findViewById(R.id.btn_login).isEnabled());
    }
}

/*
 * Checks the path from SplashAct onward and the double back press that exits. The splash helper
 * builds SplashAct, runs 2500 ms and returns the intent it started. On a first start that intent
 * leads to GuidAct, whose enter button leads to MainAct showing loginFrag; a second splash in the
 * same test goes straight to MainAct, so having seen the guide is remembered between starts.
 */
package com.syvotix.cfph.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.syvotix.cfph.client.act.GuidAct;
import com.syvotix.cfph.client.act.MainAct;
import com.syvotix.cfph.client.act.SplashAct;
import com.syvotix.cfph.client.frags.SysSettingFrag;
import com.syvotix.cfph.client.frags.loginFrag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Harness.setUp();
    }

    @After
    public void tearDown() {
        Harness.tearDown();
    }

    /** Lets the splash run out; the activity it starts, after it finished. */
    private static Intent splash() {
        SplashAct splash = Robolectric.buildActivity(SplashAct.class).setup().get();
        Harness.runFor(2500);
        // The splash must finish itself rather than stay beneath the activity it starts.
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsTheGuideThenTheSignInScreenAndTheNextStartSkipsTheGuide() {
        Intent next = splash();
        assertEquals(GuidAct.class.getName(), next.getComponent().getClassName());

        // GuidAct is built with the splash's own intent, so it sees whatever extras the splash put
        // on it.
        Activity guide = Robolectric.buildActivity(GuidAct.class, next).setup().get();
        guide.findViewById(R.id.id_btn_in).performClick();
        next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainAct.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());

        MainAct main = Robolectric.buildActivity(MainAct.class, next).setup().get();
        assertTrue(Harness.find(main, loginFrag.class) != null);
        assertTrue(Harness.texts(main).contains(main.getString(R.string.user_login)));

        assertEquals(MainAct.class.getName(), splash().getComponent().getClassName());
    }

    @Test
    public void backOnTheHomePageAsksOnceThenExits() {
        MainAct act = Harness.signedIn();
        Harness.openSettings(act);
        // The first back only closes settings; the wait confirms the fragment is gone before the
        // home page is tested.
        act.onBackPressed();
        Harness.waitFor(() -> Harness.find(act, SysSettingFrag.class) == null);

        // On the home page the first back only shows the toast; 100 ms later the activity is still
        // not finishing.
        act.onBackPressed();
        assertEquals(act.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
        Harness.runFor(100);
        assertFalse(act.isFinishing());

        // A second back within that short window finishes the activity.
        act.onBackPressed();
        Harness.runFor(100);
        assertTrue(act.isFinishing());
    }
}

/*
 * Walks the settings screen of a signed-in MainAct. The test turns both notice toggles off and
 * reads them back from LocalCookie, then opens the about page and the QR code page and returns
 * with back each time. It ends with the update offer: a dialog found by its text OFFER shows on
 * its own after start and again after the version row is tapped, and accepting it starts
 * ACTION_VIEW on the backend's detail page 3.
 */
package com.syvotix.cfph.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.syvotix.cfph.client.act.MainAct;
import com.syvotix.cfph.client.comm.LocalCookie;
import com.syvotix.cfph.client.frags.QrcodeFrag;
import com.syvotix.cfph.client.frags.SysSettingFrag;
import com.syvotix.cfph.library.frags.WebViewFrag;
import com.syvotix.cfph.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Both waits below look for a dialog with exactly this text, so a change in the offered
     * version or wording must be made here too.
     */
    private static final String OFFER = "发现新版本 1.1.0，是否立即更新？";

    @Before
    public void setUp() {
        Harness.setUp();
    }

    @After
    public void tearDown() {
        Harness.tearDown();
    }

    /** Taps a row of the settings screen as it is shown now. */
    private static void tap(MainAct act, int row) {
        // The fragment is looked up again on every tap rather than held, since the screen comes
        // back after each back press below.
        Harness.waitFor(() -> Harness.find(act, SysSettingFrag.class) != null);
        Harness.find(act, SysSettingFrag.class).getView().findViewById(row).performClick();
    }

    @Test
    public void settingsKeepTheTogglesAndOpenAboutQrcodeAndTheUpdate() {
        MainAct act = Harness.signedIn();
        Harness.openSettings(act);
        // Each toggle is tapped once and then read as off, so both must start enabled.
        tap(act, R.id.set_notice_voice_btn);
        tap(act, R.id.set_notice_vibrator_btn);
        assertFalse(LocalCookie.isVoiceEnabled());
        assertFalse(LocalCookie.isVibrateEnabled());

        tap(act, R.id.set_about);
        Harness.waitFor(() -> Harness.find(act, WebViewFrag.class) != null);
        assertTrue(Harness.texts(act).contains(act.getString(R.string.set_about)));
        WebView web = (WebView) Harness.find(act, WebViewFrag.class).getView().findViewById(R.id.id_webview);
        String page = "/buspromotion/detailInfo/1";
        assertEquals(BackendServer.BASE_URL + page, shadowOf(web).getLastLoadedUrl());
        // Beyond checking the loaded URL, this confirms the backend actually answers 200 at that
        // page.
        assertEquals(200, Harness.http("GET", page, null, null));
        act.onBackPressed();

        tap(act, R.id.set_qrcode);
        Harness.waitFor(() -> Harness.find(act, QrcodeFrag.class) != null);
        assertTrue(Harness.texts(act).contains(act.getString(R.string.scanfordown)));
        assertTrue(Harness.texts(act).contains(act.getString(R.string.qrcode_tip)));
        act.onBackPressed();

        // the start offers the update too; the settings ask again
        Harness.waitFor(() -> Harness.dialog(OFFER) != null);
        Harness.dialog(OFFER).dismiss();
        tap(act, R.id.set_version);
        // The check_update toast appears at the tap, before the dialog it leads to.
        assertEquals(act.getString(R.string.check_update), ShadowToast.getTextOfLatestToast());
        Harness.waitFor(() -> Harness.dialog(OFFER) != null);
        Harness.press(Harness.dialog(OFFER), android.R.string.ok);
        Intent open = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(BackendServer.BASE_URL + "/buspromotion/detailInfo/3", open.getDataString());
    }
}

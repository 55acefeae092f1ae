/*
 * Drives the signed-in carer's home page under Robolectric and checks it against the backend the
 * harness serves. The home() helper is the shared wait: it polls until the FirstPageFrag is
 * attached and its texts include the carer's name, then returns its view. Each test signs in
 * through Harness, waits with home(), and then checks one of three things: the shown texts, the
 * image viewer started from the certificate entry, or the work-status toggle. Where it matters,
 * the test reads the carer's record back through Harness.api to confirm what the server holds.
 * setUp and tearDown wrap every test in Harness.setUp and Harness.tearDown.
 */
package com.syvotix.cfph.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ToggleButton;

import com.syvotix.cfph.client.act.MainAct;
import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvotix.cfph.client.comm.LocalCookie;
import com.syvotix.cfph.client.frags.FirstPageFrag;
import com.syvotix.cfph.client.model.WorkIndex;
import com.syvotix.cfph.library.act.ImageViewsAct;
import com.syvotix.cfph.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        Harness.setUp();
    }

    @After
    public void tearDown() {
        Harness.tearDown();
    }

    /** The home page of a signed-in carer, after /api/care/index answered. */
    static View home(MainAct act, String name) {
        // The fragment is looked up again inside the condition because it may not be attached yet
        // on an early poll. Waiting on the name, not just the fragment, keeps the returned view
        // from being read before the page holds the carer's data.
        Harness.waitFor(() -> Harness.find(act, FirstPageFrag.class) != null
                && Harness.texts(Harness.find(act, FirstPageFrag.class).getView()).contains(name));
        return Harness.find(act, FirstPageFrag.class).getView();
    }

    @Test
    public void homeShowsProfileOrderInServiceAndCounters() {
        View home = home(Harness.signedIn(), "张丽华");
        // profile, the order in service (o_3004) with its customer and person cared for, then the
        // counters: new 2, booked 1, to pay 1, to comment 1 (ages follow today's date)
        assertEquals("[张丽华, 工作中, 13800138000, 安徽合肥  N岁  护龄8年, 证书, 服务中的订单, 住家陪护: ¥ 4800 x 1 (月), "
                + "06-01 08:00 至 06-30 20:00, 白天, 陪护对象: 王秀英   N岁   158cm, 联  系  人: 李娜   13900139000, 拨打, "
                + "上海市浦东新区张杨路1500号3号楼502室, 原价：, ¥ 4800, 优惠：, ¥ 100, 实付：, ¥ 4700, 全部订单, 新订单, 2, "
                + "已预约, 1, 待付款, 1, 待评价, 1, 我的评价, 我的消息]",
                Harness.texts(home).toString().replaceAll("\\d+岁", "N岁"));
    }

    @Test
    public void aCachedProfileWithoutSexStillShowsTheHomePage() {
        // The live server's index answer is round-tripped through fastjson into a WorkIndex, so
        // the cached login info has the same shape the app itself would save.
        WorkIndex cached = JSON.parseObject(Harness.api("/api/care/index", "careId=u_care1").toJSONString(), WorkIndex.class);
        cached.getCare().setSex(null);
        // The cache is written before Harness.signedIn() builds MainAct, so the activity starts
        // with the sex-less profile. The test passes only if home() still finds the name.
        LocalCookie.saveLoginInfo(cached);
        home(Harness.signedIn(), "张丽华");
    }

    /**
     * 360 dp at xxhdpi's density factor of 3 gives a screen 1080 px wide, which is the size the
     * thumbnail url below must carry.
     */
    @Test
    @Config(qualifiers = "w360dp-xxhdpi")
    public void certificatesOpenInTheViewerAtTheScreensWidth() {
        MainAct act = Harness.signedIn();
        home(act, "张丽华").findViewById(R.id.work_certificate).performClick();
        // Robolectric only records the activity MainAct asked for, so the viewer is built and set
        // up by hand from that intent.
        Robolectric.buildActivity(ImageViewsAct.class, shadowOf(act).getNextStartedActivity()).setup();
        // the thumbnail asked for is 1080 px wide and high (the memory cache keys by the url asked for)
        String cert = BackendServer.BASE_URL + "/files/f_cert_1.png?imageView/2/w/1080/h/1080_";
        // The keys are matched by prefix because a memory-cache key can carry more after the url
        // that was requested.
        Harness.waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.startsWith(cert)));
    }

    @Test
    public void leaveToggleRefusedWhileAnOrderIsInService() {
        View home = home(Harness.signedIn(), "张丽华");
        ToggleButton toggle = (ToggleButton) home.findViewById(R.id.work_status_btn);
        // For a carer with an order in service the toggle is not shown, yet a click on it is still
        // handled.
        assertFalse(toggle.isShown());
        toggle.performClick();
        assertEquals("您当前处于工作中，不能切换状态！", ShadowToast.getTextOfLatestToast());
        assertNull(Harness.dialog("您确定要休假?"));
        // The refused click sends nothing to the server, so the carer's workStatus there stays 1.
        assertEquals(1, Harness.api("/api/care/index", "careId=u_care1").getJSONObject("care").getIntValue("workStatus"));
    }

    @Test
    public void leaveToggleAcceptedForAnIdleCarer() {
        MainAct act = Harness.signedIn("13800138002");
        ToggleButton toggle = (ToggleButton) home(act, "孙芳").findViewById(R.id.work_status_btn);
        // The idle carer signed in with 13800138002 has the toggle visible and checked.
        assertTrue(toggle.isShown() && toggle.isChecked());
        toggle.performClick();
        // The click by itself leaves the toggle checked; it only changes after the confirmation
        // dialog is accepted.
        assertTrue(toggle.isChecked());
        Harness.press(Harness.dialog("您确定要休假?"), android.R.string.ok);
        // This polls because the unchecking is not immediate after the dialog's OK press.
        // Afterwards the server's workStatus for u_care3 is 2.
        Harness.waitFor(() -> !toggle.isChecked());
        assertEquals(2, Harness.api("/api/care/index", "careId=u_care3").getJSONObject("care").getIntValue("workStatus"));
    }
}

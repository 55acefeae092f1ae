/*
 * Drives a signed-in MainAct through push broadcasts under Robolectric and checks the
 * notifications the app posts. Each test sends intents with
 * MyCustomReceiver.MESSAGE_RECEIVER_ACTION carrying a JSON payload in the
 * "com.avos.avoscloud.Data" extra, lets time pass, then reads the shadow NotificationManager. The
 * first test expects a burst of three pushes to become one notification numbered 3. It also
 * expects the home order count to follow the server from 2 to 1, and the notification's tap to
 * bring MainAct back to its first tab. The second test expects the later of two pushes 500 ms
 * apart to be the text shown.
 */
package com.syvotix.cfph.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.syvotix.cfph.client.act.MainAct;
import com.syvotix.cfph.client.frags.FirstPageFrag;
import com.syvotix.cfph.client.frags.WeiboListFrag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void setUp() {
        Harness.setUp();
    }

    @After
    public void tearDown() {
        Harness.tearDown();
    }

    @Test
    public void aPushBurstGivesOneNotificationRefreshesHomeAndItsTapOpensTheTab() throws Exception {
        // The controller is kept because the tap's intent is later delivered to this same running
        // activity through newIntent.
        ActivityController<MainAct> controller = Robolectric.buildActivity(MainAct.class).setup();
        MainAct act = controller.get();
        Harness.signIn(act, "13800138000", "123456");
        View home = HomeTest.home(act, "张丽华");
        // The count is 2 before the confirm, so the later wait for 1 shows that the home page was
        // refreshed after the pushes.
        assertEquals("2", Harness.texts(home.findViewById(R.id.work_new_order_count)).get(0));

        // a customer's order is confirmed elsewhere; the push service then broadcasts three pushes
        Harness.api("/api/order/confirm", "orderId=o_3001");
        // The three broadcasts go out back to back with no looper time between them, so they all
        // arrive before the 2500 ms run below.
        for (int i = 1; i <= 3; i++)
            act.sendBroadcast(new Intent(MyCustomReceiver.MESSAGE_RECEIVER_ACTION)
                    .putExtra("com.avos.avoscloud.Data", "{\"alert\":\"订单有变化" + i + "\",\"mt\":1}"));
        Harness.runFor(2500);
        ShadowNotificationManager notes = shadowOf((NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE));
        // One notification, not three: the burst is merged and only its number field, 3, counts
        // the pushes.
        assertEquals(1, notes.size());
        Notification note = notes.getAllNotifications().get(0);
        assertEquals(3, note.number);
        assertEquals("您有新的消息！", String.valueOf(shadowOf(note).getContentTitle()));
        Harness.waitFor(() -> Harness.texts(home.findViewById(R.id.work_new_order_count)).equals(java.util.Arrays.asList("1")));

        // away on another tab, the tap brings the home tab back
        act.findViewById(R.id.tabBtn2).performClick();
        // Switching tabs first makes the tap have something to undo; on tab 1 already, the final
        // checks would pass anyway.
        Harness.waitFor(() -> Harness.find(act, WeiboListFrag.class) != null);
        note.contentIntent.send();
        Intent tap = shadowOf(act.getApplication()).getNextStartedActivity();
        assertEquals(MainAct.class.getName(), tap.getComponent().getClassName());
        // newIntent hands the tap to the existing activity instead of building a new one.
        controller.newIntent(tap);
        Harness.waitFor(() -> Harness.find(act, FirstPageFrag.class) != null
                && Harness.find(act, FirstPageFrag.class).getView() != null
                && Harness.find(act, FirstPageFrag.class).getView().isShown());
        assertTrue(act.findViewById(R.id.tabBtn1).isSelected());
    }

    @Test
    public void aPushHalfASecondAfterAnotherIsTheOneShown() {
        MainAct act = Harness.signedIn();
        for (int i = 1; i <= 2; i++) {
            act.sendBroadcast(new Intent(MyCustomReceiver.MESSAGE_RECEIVER_ACTION)
                    .putExtra("com.avos.avoscloud.Data", "{\"alert\":\"新消息" + i + "\",\"mt\":3}"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ShadowNotificationManager notes = shadowOf((NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(1, notes.size());
        Notification note = notes.getAllNotifications().get(0);
        assertEquals("新消息2", String.valueOf(shadowOf(note).getContentText()));
        assertEquals(2, note.number);
    }
}

/*
 * Opens the order list behind each home-page counter and checks which orders each one shows, then
 * confirms a new order. open() hands the click and the wait for rows to CommentsMessagesTest.open
 * and maps the rows through shown(). back() presses back and waits until the OrderListFrag is
 * gone, so the next entry opens a fresh list. The final check reads the confirmed order back from
 * the server.
 */
package com.syvotix.cfph.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.syvotix.cfph.client.act.MainAct;
import com.syvotix.cfph.client.frags.OrderListFrag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    @Before
    public void setUp() {
        Harness.setUp();
    }

    @After
    public void tearDown() {
        Harness.tearDown();
    }

    /** The order list that entry opens, once it has that many rows: serial -> status shown. */
    static Map<String, String> open(MainAct act, int entry, int count) {
        // The count is how many rows CommentsMessagesTest.open waits for, so a list with fewer
        // rows keeps the test waiting.
        return shown(CommentsMessagesTest.open(act, entry, OrderListFrag.class, count));
    }

    /** Serial number -> the confirm button, the status text, "+over" for a finished order. */
    static Map<String, String> shown(List<View> rows) {
        // A LinkedHashMap keeps the rows' display order, so toString() can be compared against an
        // expected string. Rows with the same serial would overwrite each other.
        Map<String, String> out = new LinkedHashMap<String, String>();
        for (View row : rows) {
            // The status is built from three parts: "button" when the confirm button shows, then
            // the status text if shown, then "+over" if the finished marker shows. A new order
            // yields "button", and a finished one yields "已完成+over".
            String status = row.findViewById(R.id.o_btnSubmit).getVisibility() == View.VISIBLE ? "button" : "";
            if (row.findViewById(R.id.o_orderStatus).getVisibility() == View.VISIBLE)
                status += ((TextView) row.findViewById(R.id.o_orderStatus)).getText();
            if (row.findViewById(R.id.o_IsOver).getVisibility() == View.VISIBLE)
                status += "+over";
            out.put(((TextView) row.findViewById(R.id.od_orderNum)).getText().toString(), status);
        }
        return out;
    }

    static void back(MainAct act) {
        act.onBackPressed();
        // Without this wait the next open could find the old list still attached.
        Harness.waitFor(() -> Harness.find(act, OrderListFrag.class) == null);
    }

    @Test
    public void orderListsPerStateAndConfirmingANewOrder() {
        MainAct act = Harness.signedIn();
        int[] entries = { R.id.work_new_order, R.id.work_subscribe, R.id.work_pay, R.id.work_wait_comment };
        int[] titles = { R.string.MyOrder, R.string.subscribe, R.string.waitforpay, R.string.waitforcomment };
        String[] expected = {
                "{CF202506110002=button, CF202506100001=button}", "{CF202506080003=已预约}",
                "{CF202505120005=待付款}", "{CF202504200006=待评价}" };
        for (int i = 0; i < entries.length; i++) {
            // The row count comes from the expected map string: "{A=button, B=button}" splits on
            // its comma into 2, and a single entry gives 1.
            assertEquals(expected[i], open(act, entries[i], expected[i].split(",").length).toString());
            assertTrue(Harness.texts(act).contains(act.getString(titles[i])));
            back(act);
        }
        // all, newest first: the status its state, payment and comment give
        assertEquals("{CF202506110002=button, CF202506100001=button, CF202506080003=已预约, "
                + "CF202505280004=服务中, CF202505120005=待付款, CF202504200006=待评价, CF202503150007=已完成+over, "
                + "CF202503020008=已取消}", open(act, R.id.work_order_all, 8).toString());
        assertTrue(Harness.texts(act).contains(act.getString(R.string.order_all)));
        back(act);

        // confirming a new order: it leaves the "new" list and the server holds it booked
        open(act, R.id.work_new_order, 2);
        // Row 0 is the newest new order, CF202506110002. After confirmation the list keeps only
        // CF202506100001.
        Harness.rows(Harness.find(act, OrderListFrag.class)).get(0).findViewById(R.id.o_btnSubmit).performClick();
        Harness.press(Harness.dialog(act.getString(R.string.order_ask)), android.R.string.ok);
        Harness.waitFor(() -> Harness.rows(Harness.find(act, OrderListFrag.class)).size() == 1);
        assertEquals("{CF202506100001=button}", shown(Harness.rows(Harness.find(act, OrderListFrag.class))).toString());
        // The server's confirmed list starts with o_3002, now at orderStatus 2.
        JSONArray booked = Harness.api("/api/order/care/list", "careId=u_care1&orderType=confirmed").getJSONArray("rows");
        assertEquals("o_3002", booked.getJSONObject(0).getString("id"));
        assertEquals(2, booked.getJSONObject(0).getIntValue("orderStatus"));
    }
}

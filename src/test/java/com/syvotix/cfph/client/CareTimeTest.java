/*
 * Tests of the care-time feed tab of the person cared for: day labels, replies, replies to
 * replies, deleting replies and posts, and day labels surviving the next page. The tall screen
 * qualifier lets every row be laid out as a list child, since Harness.row and Harness.column only
 * search shown children. Results are checked both on screen and by asking the backend.
 */
package com.syvotix.cfph.client;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONPath;
import com.syvotix.cfph.client.act.MainAct;
import com.syvotix.cfph.client.frags.WeiboListFrag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The care-time feed of the person cared for (tab 2). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class CareTimeTest {

    /**
     * Seed posts of three different days, newest first; rows are found by matching these texts
     * exactly.
     */
    static final String CT1 = "妈妈今天精神不错，麻烦张阿姨下午陪她去小区花园走走。";
    static final String CT2 = "午饭吃了一碗粥和半个鸡蛋，饭后量了血压 132/85。";
    static final String CT3 = "今天做了半小时的腿部康复训练。";

    @Before
    public void setUp() {
        Harness.setUp();
    }

    @After
    public void tearDown() {
        Harness.tearDown();
    }

    /** The reply line with that text under the post. */
    private static View line(ListView list, String post, String text) {
        // Each reply is a TextView "author:text" in the post's reply panel; the loop has no bound,
        // so a missing line ends in an exception once the children run out.
        ViewGroup lines = (ViewGroup) Harness.row(list, post).findViewById(R.id.ct_reply_panle);
        for (int i = 0;; i++)
            if (text.equals(((TextView) lines.getChildAt(i)).getText().toString()))
                return lines.getChildAt(i);
    }

    private static void send(MainAct act, String text) {
        ((TextView) act.findViewById(R.id.id_edt_content)).setText(text);
        act.findViewById(R.id.id_btn_send).performClick();
    }

    private static boolean shows(ListView list, String post, String text) {
        // The row is looked up twice because it may be null when not shown.
        return Harness.row(list, post) != null && Harness.texts(Harness.row(list, post)).contains(text);
    }

    @Test
    public void feedShowsDaysTakesRepliesAndDeletes() {
        MainAct act = Harness.signedIn();
        // Waiting for the oldest seed post means the whole first page is shown.
        ListView list = Harness.openTab(act, R.id.tabBtn2, WeiboListFrag.class, CT3);
        // today's row with the add button, then one label per day, newest first
        assertEquals(asList("今天", "06/12", "06/11", "06/10"), Harness.column(list, R.id.ct_time_txt));
        assertTrue(Harness.texts(Harness.row(list, CT1)).contains("08:30"));

        // Tapping reply shows the reply bar; sending adds a "我:" line and hides the bar again.
        Harness.row(list, CT3).findViewById(R.id.ct_reply_btn).performClick();
        assertEquals(View.VISIBLE, act.findViewById(R.id.CommitToolbar).getVisibility());
        send(act, "明天继续练");
        Harness.waitFor(() -> shows(list, CT3, "我:明天继续练"));
        assertEquals(View.GONE, act.findViewById(R.id.CommitToolbar).getVisibility());

        // a reply to a reply: the tapped line aims the bar at its author
        line(list, CT1, "李娜:谢谢！").performClick();
        assertEquals("@李娜:", ((TextView) act.findViewById(R.id.id_edt_content)).getHint().toString());
        send(act, "不客气");
        Harness.waitFor(() -> shows(list, CT1, "我:不客气"));

        // A long press on one's own reply asks to delete it; after OK only that reply goes.
        line(list, CT1, "我:好的，下午三点带奶奶下楼。").performLongClick();
        Harness.press(Harness.dialog(act.getString(R.string.delete_this_tip)), android.R.string.ok);
        Harness.waitFor(() -> shows(list, CT1, "我:不客气") && !shows(list, CT1, "我:好的，下午三点带奶奶下楼。"));
        // A long press on the post row itself deletes the whole post.
        Harness.row(list, CT2).performLongClick();
        Harness.press(Harness.dialog(act.getString(R.string.delete_this_tip)), android.R.string.ok);
        Harness.waitFor(() -> Harness.row(list, CT2) == null && Harness.row(list, CT3) != null);

        // The backend must hold the two remaining posts newest first, each with its replies in
        // order and the new ones appended.
        Object posts = Harness.api("/api/careTime/list", "loverId=l_1001").get("rows");
        assertEquals(asList(CT1, CT3), JSONPath.eval(posts, "$.content"));
        assertEquals(asList("谢谢！", "不客气"), JSONPath.eval(posts, "$[0].replys.content"));
        assertEquals(asList("辛苦了，坚持下去。", "明天继续练"), JSONPath.eval(posts, "$[1].replys.content"));

        // a post's row recycled for the add row no longer deletes that post on a long press
        list.getAdapter().getView(1, Harness.row(list, CT3), list).performLongClick();
        assertNull(Harness.dialog(act.getString(R.string.delete_this_tip)));
    }

    @Test
    @Config(qualifiers = "h640dp")
    public void dayLabelsStayWhenTheNextPageLoads() {
        // eight posts of today before the seed's three: page 1 ends with the only post of 11 June
        for (int i = 1; i <= 8; i++)
            Harness.api("/api/careTime/save", "loverId=l_1001&careId=u_family1&content=" + i + "号");
        // The newest post's text, read from the backend, is what openTab waits for.
        String newest = Harness.api("/api/careTime/list", "loverId=l_1001").getJSONArray("rows").getJSONObject(0).getString("content");
        ListView list = Harness.openTab(Harness.signedIn(), R.id.tabBtn2, WeiboListFrag.class, newest);
        // scrolling to the end loads page 2 (the 11th post), scrolling on shows it
        list.setSelection(list.getCount() - 1);
        Harness.waitFor(() -> list.getCount() == 13);
        list.setSelection(list.getCount() - 1);
        Harness.waitFor(() -> Harness.row(list, CT3) != null && Harness.row(list, CT2) != null);
        // Each seed post keeps its own day label after the second page is appended.
        assertEquals(asList("06/11"), Harness.texts(Harness.row(list, CT2).findViewById(R.id.ct_time_txt)));
        assertEquals(asList("06/10"), Harness.texts(Harness.row(list, CT3).findViewById(R.id.ct_time_txt)));
    }
}

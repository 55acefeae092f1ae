/*
 * Tests the two home-page entries that open lists: the carer's comments, with their summary row
 * and red stars per score, and the messages list, whose first row opens a web detail page. Each
 * test signs in, opens the list through open and checks rows rebound by the app's own adapter.
 */
package com.syvotix.cfph.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.syvotix.cfph.client.act.MainAct;
import com.syvotix.cfph.client.frags.CareCommListFrag;
import com.syvotix.cfph.client.frags.NewsListFrag;
import com.syvotix.cfph.library.frags.WebViewFrag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommentsMessagesTest {

    @Before
    public void setUp() {
        Harness.setUp();
    }

    @After
    public void tearDown() {
        Harness.tearDown();
    }

    /** Taps that home-page entry; the rows of the list it opens, once there are that many. */
    static List<View> open(MainAct act, int entry, Class<? extends Fragment> type, int count) {
        // Taps the entry on the home page and waits until the list fragment's view holds exactly
        // count rows.
        HomeTest.home(act, "张丽华").findViewById(entry).performClick();
        Harness.waitFor(() -> Harness.find(act, type) != null && Harness.find(act, type).getView() != null
                && Harness.rows(Harness.find(act, type)).size() == count);
        return Harness.rows(Harness.find(act, type));
    }

    @Test
    public void commentsShowTheSummaryAndStarsPerScore() {
        MainAct act = Harness.signedIn();
        List<View> rows = open(act, R.id.work_my_comment, CareCommListFrag.class, 10);
        // The first text in the window is the title bar's title.
        assertEquals(act.getString(R.string.careComment), Harness.texts(act).get(0));
        // 9 comments, 5 of them with 4 or 5 stars
        assertEquals("[累计评价9(好评率56％)]", Harness.texts(rows.get(0)).toString());
        assertEquals("[李娜, 张阿姨非常细心，老人很喜欢她。, 2025-03-28 19:20]", Harness.texts(rows.get(1)).toString());
        // A star counts as red when its drawable shares the red star's constant state; each row
        // counts its red stars among the five.
        Drawable.ConstantState red = act.getDrawable(R.drawable.icon_star_red).getConstantState();
        List<Integer> stars = new ArrayList<Integer>();
        for (View row : rows.subList(1, rows.size())) {
            int n = 0;
            for (int id : new int[] { R.id.c_star1, R.id.c_star2, R.id.c_star3, R.id.c_star4, R.id.c_star5 })
                n += ((ImageView) row.findViewById(id)).getDrawable().getConstantState() == red ? 1 : 0;
            stars.add(n);
        }
        // Star counts of the nine comment rows, after the summary row.
        assertEquals("[5, 5, 4, 5, 3, 4, 2, 1, 0]", stars.toString());
    }

    @Test
    public void messagesAndTheDetailPage() throws Exception {
        MainAct act = Harness.signedIn();
        List<View> rows = open(act, R.id.work_my_message, NewsListFrag.class, 3);
        List<String> shown = new ArrayList<String>();
        for (View row : rows)
            shown.addAll(Harness.texts(row));
        // Each message row shows its title and then its time, newest first.
        assertEquals("[夏季高温，照护老人注意防暑, 2025-06-12 10:00, 六月照护技能培训通知, 2025-06-05 09:30, "
                + "服务评价奖励规则更新, 2025-05-20 15:00]", shown.toString());

        // Tapping the first message opens the web fragment on that message's detail URL.
        rows.get(0).performClick();
        Harness.waitFor(() -> Harness.find(act, WebViewFrag.class) != null
                && Harness.find(act, WebViewFrag.class).getView() != null);
        WebView web = (WebView) Harness.find(act, WebViewFrag.class).getView().findViewById(R.id.id_webview);
        String url = "http://localhost:18090/buspromotion/detailInfo/101";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(Harness.texts(act).contains(act.getString(R.string.content_details)));
        // Fetches the same URL directly to check the page carries the message's title and body
        // text.
        String page = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page, page.contains("夏季高温，照护老人注意防暑") && page.contains("请各位照护师注意老人的补水"));
    }
}

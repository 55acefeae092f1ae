/*
 * Opens the work log tab of a signed-in MainAct and reads its list column by column through view
 * ids. The h2400dp qualifier gives a tall screen, so the ListView lays out all three rows instead
 * of only those that fit.
 */
package com.syvotix.cfph.client;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.syvotix.cfph.client.act.MainAct;
import com.syvotix.cfph.client.frags.WorkLogFrag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The carer's work log (tab 3). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class WorkLogTest {

    @Before
    public void setUp() {
        Harness.setUp();
    }

    @After
    public void tearDown() {
        Harness.tearDown();
    }

    @Test
    public void workLogShowsTheRecordsUnderDayAndMonth() {
        MainAct act = Harness.signedIn();
        ListView list = Harness.openTab(act, R.id.tabBtn3, WorkLogFrag.class, "下午测量体温36.5度，陪同散步二十分钟。");
        // The add row comes first, then the two records, newest first.
        assertEquals(asList("＋ 记录一下", "早上七点协助起床洗漱，八点早餐，九点服药。", "下午测量体温36.5度，陪同散步二十分钟。"),
                Harness.column(list, R.id.ct_addbtn, R.id.ct_content));
        // today's add row, then 12 and 11 June: the day above its month
        assertEquals(asList("今天", "12", "11"), Harness.column(list, R.id.ct_time_txt));
        // Three rows give only two month labels, so the today row has no month text.
        assertEquals(asList("6月", "6月"), Harness.column(list, R.id.ct_time2_txt));
    }
}

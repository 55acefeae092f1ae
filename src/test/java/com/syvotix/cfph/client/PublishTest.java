/*
 * Publishes a care-time post carrying text, one photo and one voice clip, and checks both the feed
 * and the server's record of its files. composeAndSend() fills PubWeiboFrag, checks that the draft
 * survives leaving and reopening the page, and presses send. It then calls runService(), which
 * runs the UploadBBsService the app started. newestPostFiles() reads the newest post of lover
 * l_1001 from the server and picks one field from each of its files. The second test stops the
 * server after the photo is stored, waits for the retry notification, resumes the server and fires
 * the notification.
 */
package com.syvotix.cfph.client;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.syvotix.cfph.client.act.MainAct;
import com.syvotix.cfph.client.frags.PubWeiboFrag;
import com.syvotix.cfph.client.frags.WeiboListFrag;
import com.syvotix.cfph.client.http.UploadBBsService;
import com.syvotix.cfph.client.view.ButtonRecord;
import com.syvotix.cfph.library.model.FileBean;
import com.syvotix.cfph.library.util.AppUtil;
import com.syvotix.cfph.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import java.nio.file.Files;
import java.nio.file.Paths;

/** A care-time post with text, a photo and a voice clip, sent through the upload service. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class PublishTest {

    static final String TEXT = "下午陪奶奶在花园晒了太阳。";

    @Before
    public void setUp() {
        Harness.setUp();
    }

    @After
    public void tearDown() {
        Harness.tearDown();
    }

    /** From the feed's add row: the text, a gallery photo, a 3 s clip as the record button leaves it; send. */
    private static ListView composeAndSend(MainAct act) throws Exception {
        ListView list = Harness.openTab(act, R.id.tabBtn2, WeiboListFrag.class, CareTimeTest.CT3);
        // The second feed row carries the add button; the first is the head.
        list.getChildAt(1).findViewById(R.id.ct_addbtn).performClick();
        View pub = Harness.shown(act, PubWeiboFrag.class);
        ((EditText) pub.findViewById(R.id.topic_content)).setText(TEXT);
        GridView grid = (GridView) pub.findViewById(R.id.image_grid);
        // Clicking grid position 0 opens the photo picker, and after the pick the grid has two
        // cells.
        grid.performItemClick(null, 0, 0);
        Harness.pickPhoto(act, "f_photo_2.png");
        assertEquals(2, grid.getAdapter().getCount());
        // a press that the page takes over (a scroll) records nothing and closes the recorder
        ButtonRecord record = (ButtonRecord) pub.findViewById(R.id.recordingBtn);
        // The press goes down at 0 ms and is cancelled at 300 ms at the same point, as a scroll
        // taking the touch would do.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The clip is built by hand and handed to the record listener, so no audio is captured. It
        // has fileType 2 and 3 seconds, under a timestamped name.
        FileBean clip = new FileBean();
        clip.setFileType(2);
        clip.setUrl(AppUtil.getLocalFile("temp_voice_" + System.currentTimeMillis() + ".amr"));
        clip.setSeconds(3);
        // The file starts with the AMR file header so that a real file exists for the upload.
        Files.write(Paths.get(clip.getUrl()), "#!AMR\n||||||||".getBytes("US-ASCII"));
        ((ButtonRecord) pub.findViewById(R.id.recordingBtn)).getRecordListener().onRecordDone(clip);
        // The panel shows the clip's seconds, 3, as "3''".
        assertEquals(asList("3''"), Harness.texts(pub.findViewById(R.id.ct_voice_panle)));
        // leaving the page and opening it again shows the kept clip, whose file stays
        act.onBackPressed();
        Harness.waitFor(() -> Harness.find(act, PubWeiboFrag.class) == null);
        list.getChildAt(1).findViewById(R.id.ct_addbtn).performClick();
        pub = Harness.shown(act, PubWeiboFrag.class);
        assertEquals(asList("3''"), Harness.texts(pub.findViewById(R.id.ct_voice_panle)));
        assertTrue(new File(clip.getUrl()).exists());
        act.findViewById(R.id.title_ok_btn).performClick();
        // Start id 1 is for the first send; the retry below runs with 2.
        runService(1);
        return list;
    }

    /** Runs the upload service the app started, as the platform does. */
    private static void runService(int startId) {
        // getNextStartedService() takes the intent the app started, and the service is created and
        // started from it.
        Robolectric.buildService(UploadBBsService.class, shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService()).create().startCommand(0, startId);
    }

    private static Object newestPostFiles(String key) {
        // Row 0 is the newest post, and its text is checked so the files read belong to this post.
        JSONObject post = Harness.api("/api/careTime/list", "loverId=l_1001").getJSONArray("rows").getJSONObject(0);
        assertEquals(TEXT, post.getString("content"));
        // JSONPath projects the key over every file in order. For fileType that gives [1, 2]:
        // photo, then clip.
        return JSONPath.eval(post, "$.files." + key);
    }

    @Test
    public void postWithPhotoAndClipReachesTheFeed() throws Exception {
        ListView list = composeAndSend(Harness.signedIn());
        // The wait allows up to 30000 ms for the upload and the feed refresh.
        Harness.waitFor(30000, () -> Harness.row(list, TEXT) != null);
        assertEquals(View.VISIBLE, Harness.row(list, TEXT).findViewById(R.id.ct_oneImg).getVisibility());
        assertEquals(asList("3''"), Harness.texts(Harness.row(list, TEXT).findViewById(R.id.ct_voice_panle)));
        assertEquals(asList(1, 2), newestPostFiles("fileType"));
        assertEquals(asList(0, 3), newestPostFiles("seconds"));
    }

    @Test
    public void failedPostIsRetriedFromTheNotificationKeepingUploadedFiles() throws Exception {
        MainAct act = Harness.signedIn();
        // the server numbers what it stores: the photo and the clip get the two ids after this one
        int n = Integer.parseInt(Harness.api("/1.1/files/probe.txt", "x").getString("objectId").substring(2));
        ListView list = composeAndSend(act);
        // the server goes down once the photo is stored, so the clip fails
        Harness.waitFor(() -> Harness.http("GET", "/files/f_" + (n + 1), null, null) == 200);
        BackendServer.stop();
        NotificationManager manager = act.getSystemService(NotificationManager.class);
        // The title is formatted with 1.
        String retry = act.getString(R.string.clicktoRetry, 1);
        Harness.waitFor(40000, () -> retryNotice(manager, retry) != null);

        BackendServer.resume();
        // Firing the notification's intent starts the service again, and runService(2) runs that
        // second start.
        retryNotice(manager, retry).contentIntent.send();
        runService(2);
        Harness.waitFor(30000, () -> Harness.row(list, TEXT) != null);
        String files = BackendServer.BASE_URL + "/files/f_";
        // The photo keeps its first id n+1 and the clip takes n+2, so the retry does not upload
        // the photo a second time.
        assertEquals(asList(files + (n + 1) + ".png", files + (n + 2) + ".amr"), newestPostFiles("url"));
    }

    private static Notification retryNotice(NotificationManager manager, String title) {
        // The first posted notification whose content title matches is returned, or null while
        // none has been posted.
        return shadowOf(manager).getAllNotifications().stream()
                .filter(n -> title.equals(String.valueOf(shadowOf(n).getContentTitle()))).findFirst().orElse(null);
    }
}

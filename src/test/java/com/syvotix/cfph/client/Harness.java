package com.syvotix.cfph.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.syvotix.cfph.client.act.MainAct;
import com.syvotix.cfph.client.frags.MainTabFrag;
import com.syvotix.cfph.client.frags.SysSettingFrag;
import com.syvotix.cfph.server.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared steps of the tests and the start: waiting for the app's background work, reading screens. */
public final class Harness {

    private Harness() {
    }

    /** Starts the backend stand-in from its seed */
    public static void setUp() {
        BackendServer.start();
    }

    public static void tearDown() {
        BackendServer.stop();
    }

    /** Runs the main looper until the condition holds; network and uploads run on real threads meanwhile. */
    public static void waitFor(Callable<Boolean> condition) {
        waitFor(15000, condition);
    }

    /** waitFor with its own time limit, for background uploads. */
    public static void waitFor(long millis, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call())
                    return;
                if (System.currentTimeMillis() > end)
                    throw new AssertionError("timed out waiting");
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** MainAct as the launcher's way in builds it after the splash. */
    public static MainAct main() {
        return Robolectric.buildActivity(MainAct.class).setup().get();
    }

    /** MainAct signed in through its own sign-in screen with the seed's carer. */
    public static MainAct signedIn() {
        return signedIn("13800138000");
    }

    /** MainAct signed in as that seed carer (password 123456). */
    public static MainAct signedIn(String phone) {
        final MainAct act = main();
        signIn(act, phone, "123456");
        waitFor(() -> find(act, MainTabFrag.class) != null && find(act, MainTabFrag.class).getView() != null);
        return act;
    }

    public static void signIn(MainAct act, String phone, String password) {
        ((EditText) act.findViewById(R.id.id_user_account)).setText(phone);
        ((EditText) act.findViewById(R.id.txtVcode)).setText(password);
        act.findViewById(R.id.btn_login).performClick();
    }

    /** Opens the settings with the home page's title-bar button, as the user does. */
    public static SysSettingFrag openSettings(MainAct act) {
        final View button = act.findViewById(R.id.title_right_btn);
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        waitFor(() -> find(act, SysSettingFrag.class) != null && find(act, SysSettingFrag.class).getView() != null);
        return find(act, SysSettingFrag.class);
    }

    /** The shown alert dialog with that message, or null. */
    public static AlertDialog dialog(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing()
                    && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
                return (AlertDialog) d;
        return null;
    }

    /** Taps the dialog's button that carries that label. */
    public static void press(AlertDialog dialog, int label) {
        String text = dialog.getContext().getString(label);
        for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
            Button b = dialog.getButton(which);
            if (b != null && b.getVisibility() == View.VISIBLE && text.contentEquals(b.getText())) {
                b.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** A request to the backend over HTTP (JSON body, optional session token); its status code. */
    public static int http(String method, String path, String json, String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BackendServer.BASE_URL + path).openConnection();
            c.setRequestMethod(method);
            if (token != null)
                c.setRequestProperty("x-avoscloud-session-token", token);
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                c.getOutputStream().write(json.getBytes("UTF-8"));
            }
            int status = c.getResponseCode();
            c.disconnect();
            return status;
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The fragment of that class that ToastUtil shows: the first one, a tab, or one on the stack. */
    public static <F extends Fragment> F find(MainAct act, Class<F> type) {
        for (String tag : new String[] { "FirstFrag", "tab_" + type.getName(), "main_" + type.getName() }) {
            Fragment f = act.getSupportFragmentManager().findFragmentByTag(tag);
            if (type.isInstance(f) && f.isAdded())
                return type.cast(f);
        }
        return null;
    }

    /** Asks the backend stand-in what it holds, as the app would: a form post, the JSON answer. */
    public static com.alibaba.fastjson.JSONObject api(String path, String form) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                    BackendServer.BASE_URL + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes("UTF-8"));
            java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
            return com.alibaba.fastjson.JSON.parseObject(in.next());
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The rows of a list screen, each bound by the app's own adapter as when scrolled into view. */
    public static List<View> rows(Fragment list) {
        android.widget.ListView lv = ((com.handmark.pulltorefresh.library.PullToRefreshListView) list.getView()
                .findViewById(R.id.base_listview_list)).getRefreshableView();
        List<View> out = new ArrayList<View>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            out.add(lv.getAdapter().getView(i, null, lv));
        return out;
    }

    /** Waits until ToastUtil shows a fragment of that class; its view. */
    public static View shown(MainAct act, Class<? extends Fragment> type) {
        waitFor(() -> find(act, type) != null && find(act, type).getView() != null);
        return find(act, type).getView();
    }

    /** Opens a timeline tab (feed or work log) once the home page has stored the person cared for; its list. */
    public static android.widget.ListView openTab(MainAct act, int tabBtn,
            Class<? extends com.syvotix.cfph.client.frags.WeiboListFrag> type, String shownContent) {
        waitFor(() -> com.syvotix.cfph.library.util.LocalStorage.getObject("weibo_Lover") != null);
        act.findViewById(tabBtn).performClick();
        android.widget.ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) shown(act, type)
                .findViewById(R.id.base_listview_list)).getRefreshableView();
        waitFor(() -> row(list, shownContent) != null);
        return list;
    }

    /** The shown timeline row whose post has that text, or null. */
    public static View row(android.widget.ListView list, String content) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View text = list.getChildAt(i).findViewById(R.id.ct_content);
            if (text != null && text.getVisibility() == View.VISIBLE
                    && content.equals(((TextView) text).getText().toString()))
                return list.getChildAt(i);
        }
        return null;
    }

    /** The shown texts of those views in every row of the list, top down. */
    public static List<String> column(android.widget.ListView list, int... ids) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++)
            for (int id : ids)
                out.addAll(texts(list.getChildAt(i).findViewById(id)));
        return out;
    }

    /**
     * Answers the photo popup the app shows with "from the gallery": PhotoSelectAct starts as the app
     * starts it and the gallery hands it a copy of a seed photo of the backend.
     */
    public static void pickPhoto(MainAct act, String seedFile) {
        try {
            java.io.File photo = new java.io.File(act.getCacheDir(), "picked_" + seedFile);
            java.io.InputStream in = new java.net.URL(BackendServer.BASE_URL + "/files/" + seedFile).openStream();
            java.io.OutputStream out = new java.io.FileOutputStream(photo);
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;)
                out.write(buf, 0, n);
            in.close();
            out.close();
            android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                    .getLatestPopupWindow();
            popup.getContentView().findViewById(R.id.btn_gallery).performClick();
            android.app.Activity picker = Robolectric.buildActivity(com.syvotix.cfph.library.act.PhotoSelectAct.class,
                    shadowOf(act).getNextStartedActivity()).setup().get();
            shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                    new android.content.Intent().setData(android.net.Uri.fromFile(photo)));
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets delayed main-thread work (splash timers, toasts) run out. */
    public static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The texts of the shown TextViews (buttons and fields too), in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.length() > 0)
                out.add(t.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collect(group.getChildAt(i), out);
        }
    }
}

package com.syvotix.cfph.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.syvotix.cfph.client.act.MainAct;
import com.syvotix.cfph.client.frags.MainTabFrag;
import com.syvotix.cfph.server.BackendServer;

import org.robolectric.Robolectric;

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
        long end = System.currentTimeMillis() + 15000;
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
        final MainAct act = main();
        signIn(act, "13800138000", "123456");
        waitFor(() -> find(act, MainTabFrag.class) != null && find(act, MainTabFrag.class).getView() != null);
        return act;
    }

    public static void signIn(MainAct act, String phone, String password) {
        ((EditText) act.findViewById(R.id.id_user_account)).setText(phone);
        ((EditText) act.findViewById(R.id.txtVcode)).setText(password);
        act.findViewById(R.id.btn_login).performClick();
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

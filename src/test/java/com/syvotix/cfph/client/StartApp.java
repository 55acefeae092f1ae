package com.syvotix.cfph.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.syvotix.cfph.client.act.SplashAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test: plays the host's part. It starts the backend stand-in, launches the
 * launcher activity, lets the splash run out, follows each activity the app starts (pressing the
 * guide's enter button on a first start, as a user does) and, for each screen, prints its texts and
 * saves a picture under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Harness.setUp();
        try {
            Activity activity = Robolectric.buildActivity(SplashAct.class).setup().get();
            for (int screen = 1; activity != null; screen++) {
                Harness.runFor(2500);
                show(activity, screen);
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next == null) {
                    View enter = activity.findViewById(R.id.id_btn_in);
                    if (enter == null)
                        break;
                    enter.performClick();
                    next = shadowOf(activity).getNextStartedActivity();
                }
                if (next == null)
                    break;
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
                activity = controller.setup().get();
            }
        } finally {
            Harness.tearDown();
        }
    }

    private static void show(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        String name = screen + "-" + activity.getClass().getSimpleName();
        System.out.println("== " + name + ": " + Harness.texts(root));
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}

// Stand-in for the LeanCloud Android SDK class com.avos.avoscloud.AVAnalytics: nothing is sent
// anywhere, the calls are only logged.
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class AVAnalytics {

    private static final String TAG = "AVAnalytics";

    public static void enableCrashReport(Context context, boolean enable) {
        Log.d(TAG, "enableCrashReport " + enable);
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause " + activity.getClass().getSimpleName());
    }
}

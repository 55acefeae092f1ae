// Stand-in for the LeanCloud Android SDK class com.avos.avoscloud.PushService: subscribing edits the
// current installation's channel list (AVInstallation.saveInBackground sends it). No push service
// runs here; a push is a broadcast of the app's receiver action with the JSON in the extra
// "com.avos.avoscloud.Data".
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

public class PushService {

    /** cls is the screen a tapped notification would open; nothing shows notifications here. */
    public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
        AVInstallation.current(appContext(context)).addChannel(channel);
    }

    public static void unsubscribe(Context context, String channel) {
        AVInstallation.current(appContext(context)).removeChannel(channel);
    }

    private static Context appContext(Context context) {
        if (AVOSCloud.applicationContext != null || context == null) {
            return AVOSCloud.applicationContext;
        }
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}

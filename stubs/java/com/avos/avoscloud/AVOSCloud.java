// Stand-in for the LeanCloud Android SDK class com.avos.avoscloud.AVOSCloud: keeps the application
// context and keys and points the other stand-in classes at the local backend stand-in.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {

    /** Address of the backend stand-in (stubs/server) that answers the cloud REST calls. */
    public static final String SERVER = "http://localhost:18090";

    /** Client key given to initialize; AqClient signs its requests with it. */
    public static String clientKey;

    static String applicationId;
    static Context applicationContext;

    /** Chooses the China region; there is only one server here, so nothing changes. */
    public static void useAVCloudCN() {
    }

    /**
     * Keeps the application context and keys, and reloads the user this app saved as signed in (a
     * fresh app has none and starts signed out).
     */
    public static void initialize(Context context, String applicationId, String clientKey) {
        Context app = context.getApplicationContext();
        AVOSCloud.applicationContext = app != null ? app : context;
        AVOSCloud.applicationId = applicationId;
        AVOSCloud.clientKey = clientKey;
        AVUser.loadCurrentUser();
    }
}

// Stand-in for the LeanCloud Android SDK class com.avos.avoscloud.AVInstallation: this app's
// installation id and push channel list, kept in a file in the app's files dir and saved to the
// backend stand-in with POST /1.1/installations.
package com.avos.avoscloud;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AVInstallation {

    static final String INSTALLATION_FILE = "avos_installation.json";

    private static AVInstallation current;

    private final Context context;
    private final String installationId;
    private final List<String> channels = new ArrayList<String>();

    private AVInstallation(Context context, String installationId) {
        this.context = context;
        this.installationId = installationId;
    }

    public static AVInstallation getCurrentInstallation() {
        return current(AVOSCloud.applicationContext);
    }

    static synchronized AVInstallation current(Context context) {
        if (current == null) {
            JSONObject saved = AVHttp.readFile(context, INSTALLATION_FILE);
            if (saved != null && saved.getString("installationId") != null) {
                current = new AVInstallation(context, saved.getString("installationId"));
                JSONArray list = saved.getJSONArray("channels");
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        current.channels.add(list.getString(i));
                    }
                }
            } else {
                current = new AVInstallation(context, UUID.randomUUID().toString());
                current.store();
            }
        }
        return current;
    }

    synchronized void addChannel(String channel) {
        if (!channels.contains(channel)) {
            channels.add(channel);
            store();
        }
    }

    synchronized void removeChannel(String channel) {
        if (channels.remove(channel)) {
            store();
        }
    }

    private synchronized JSONObject toJson() {
        JSONObject json = new JSONObject(true);
        json.put("installationId", installationId);
        json.put("deviceType", "android");
        json.put("channels", new ArrayList<String>(channels));
        return json;
    }

    private void store() {
        AVHttp.writeFile(context, INSTALLATION_FILE, toJson());
    }

    /** Sends the installation with its current channel list; failures are only logged. */
    public void saveInBackground() {
        final JSONObject body = toJson();
        AVHttp.background(new Runnable() {
            @Override
            public void run() {
                try {
                    AVHttp.request("POST", "/1.1/installations", body, null);
                } catch (AVException e) {
                    Log.e(AVHttp.TAG, "installation not saved: " + e.getCode() + " " + e.getMessage());
                }
            }
        });
    }
}

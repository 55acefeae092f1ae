// Stand-in for the LeanCloud Android SDK class com.avos.avoscloud.AVUser: sign-in, the signed-in
// user (kept in memory and in a file in the app's files dir) and its fields, saved through the
// backend stand-in's REST: POST /1.1/login, PUT /1.1/users/<id>, PUT /1.1/users/<id>/updatePassword.
package com.avos.avoscloud;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class AVUser {

    /** File in the app's files dir holding the signed-in user. */
    static final String CURRENT_USER_FILE = "avos_current_user.json";

    private static AVUser currentUser;

    /** All fields incl. objectId, sessionToken and mobilePhoneNumber; dates as java.util.Date. */
    private final Map<String, Object> data = new LinkedHashMap<String, Object>();
    /** Keys put since the last save. */
    private final Set<String> dirtyKeys = new HashSet<String>();

    AVUser() {
    }

    static AVUser fromJson(JSONObject json) {
        AVUser user = new AVUser();
        for (Map.Entry<String, Object> e : json.entrySet()) {
            user.data.put(e.getKey(), AVHttp.decode(e.getValue()));
        }
        return user;
    }

    /** Called by AVOSCloud.initialize: the user saved as signed in, or none. */
    static void loadCurrentUser() {
        JSONObject saved = AVHttp.readFile(AVOSCloud.applicationContext, CURRENT_USER_FILE);
        currentUser = saved != null && saved.getString("objectId") != null ? fromJson(saved) : null;
    }

    private static void saveCurrentUser() {
        if (currentUser != null) {
            AVHttp.writeFile(AVOSCloud.applicationContext, CURRENT_USER_FILE, AVHttp.encodeAll(currentUser.data));
        }
    }

    public static AVUser getCurrentUser() {
        return currentUser;
    }

    public static void logOut() {
        currentUser = null;
        AVHttp.deleteFile(AVOSCloud.applicationContext, CURRENT_USER_FILE);
    }

    public static AVQuery<AVUser> getQuery() {
        return new AVQuery<AVUser>();
    }

    /**
     * Signs in with a phone number (or user name) and password. On success the user becomes the
     * current user; a wrong password fails with code 210, an unknown user with 211.
     */
    public static void logInInBackground(final String username, final String password,
                                         final LogInCallback<AVUser> callback) {
        AVHttp.background(new Runnable() {
            @Override
            public void run() {
                AVUser user = null;
                AVException error = null;
                try {
                    JSONObject body = new JSONObject();
                    body.put("username", username);
                    body.put("password", password);
                    user = fromJson(AVHttp.request("POST", "/1.1/login", body, null));
                } catch (AVException e) {
                    error = e;
                }
                final AVUser result = user;
                final AVException resultError = error;
                AVHttp.onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            currentUser = result;
                            saveCurrentUser();
                        }
                        if (callback != null) {
                            callback.done(result, resultError);
                        }
                    }
                });
            }
        });
    }

    public String getObjectId() {
        return getString("objectId");
    }

    public String getSessionToken() {
        return getString("sessionToken");
    }

    public String getMobilePhoneNumber() {
        return getString("mobilePhoneNumber");
    }

    public boolean containsKey(String key) {
        return data.get(key) != null;
    }

    public boolean getBoolean(String key) {
        Object value = data.get(key);
        return value instanceof Boolean ? (Boolean) value : false;
    }

    public int getInt(String key) {
        Object value = data.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public String getString(String key) {
        Object value = data.get(key);
        return value == null ? null : value.toString();
    }

    public Date getDate(String key) {
        Object value = data.get(key);
        return value instanceof Date ? (Date) value : null;
    }

    /** Sets a field locally; saveInBackground sends it. A null value removes the field on save. */
    public void put(String key, Object value) {
        data.put(key, value);
        dirtyKeys.add(key);
    }

    /** Sends the fields put since the last save; the server checks the session token. */
    public void saveInBackground(final SaveCallback callback) {
        final Map<String, Object> changes = new LinkedHashMap<String, Object>();
        for (String key : dirtyKeys) {
            changes.put(key, data.get(key));
        }
        final String path = "/1.1/users/" + getObjectId();
        final String token = getSessionToken();
        AVHttp.background(new Runnable() {
            @Override
            public void run() {
                AVException error = null;
                try {
                    AVHttp.request("PUT", path, AVHttp.encodeAll(changes), token);
                } catch (AVException e) {
                    error = e;
                }
                final AVException resultError = error;
                AVHttp.onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (resultError == null) {
                            dirtyKeys.removeAll(changes.keySet());
                            if (AVUser.this == currentUser) {
                                saveCurrentUser();
                            }
                        }
                        if (callback != null) {
                            callback.done(resultError);
                        }
                    }
                });
            }
        });
    }

    /** Changes the password; the server refuses a wrong old password (code 210). */
    public void updatePasswordInBackground(final String oldPassword, final String newPassword,
                                           final UpdatePasswordCallback callback) {
        final String path = "/1.1/users/" + getObjectId() + "/updatePassword";
        final String token = getSessionToken();
        AVHttp.background(new Runnable() {
            @Override
            public void run() {
                AVException error = null;
                try {
                    JSONObject body = new JSONObject();
                    body.put("old_password", oldPassword);
                    body.put("new_password", newPassword);
                    AVHttp.request("PUT", path, body, token);
                } catch (AVException e) {
                    error = e;
                }
                final AVException resultError = error;
                AVHttp.onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.done(resultError);
                        }
                    }
                });
            }
        });
    }
}

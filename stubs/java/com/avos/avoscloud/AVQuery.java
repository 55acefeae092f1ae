// Stand-in for the LeanCloud Android SDK class com.avos.avoscloud.AVQuery: only the user query
// (AVUser.getQuery) is used, fetching one user's selected fields with GET /1.1/users/<id>?keys=...
package com.avos.avoscloud;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AVQuery<T> {

    private final List<String> selectedKeys = new ArrayList<String>();

    AVQuery() {
    }

    /** Restricts the fetched fields to keys (objectId always comes along). */
    public AVQuery<T> selectKeys(Collection<String> keys) {
        selectedKeys.clear();
        selectedKeys.addAll(keys);
        return this;
    }

    @SuppressWarnings("unchecked")
    public void getInBackground(final String objectId, final GetCallback<T> callback) {
        // The path always names the users endpoint, whatever T is, unlike the SDK's AVQuery, which
        // queries the class it was made for; here only AVUser.getQuery creates one.
        StringBuilder path = new StringBuilder("/1.1/users/").append(encode(objectId));
        if (!selectedKeys.isEmpty()) {
            StringBuilder keys = new StringBuilder();
            for (String key : selectedKeys) {
                if (keys.length() > 0) {
                    keys.append(',');
                }
                keys.append(key);
            }
            path.append("?keys=").append(encode(keys.toString()));
        }
        final String url = path.toString();
        AVUser current = AVUser.getCurrentUser();
        final String token = current != null ? current.getSessionToken() : null;
        AVHttp.background(new Runnable() {
            @Override
            public void run() {
                AVUser user = null;
                AVException error = null;
                try {
                    user = AVUser.fromJson(AVHttp.request("GET", url, null, token));
                } catch (AVException e) {
                    error = e;
                }
                final T result = (T) user;
                final AVException resultError = error;
                AVHttp.onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.done(result, resultError);
                        }
                    }
                });
            }
        });
    }

    static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

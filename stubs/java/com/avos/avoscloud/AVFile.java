// Stand-in for the LeanCloud Android SDK class com.avos.avoscloud.AVFile: uploads the bytes with
// their metadata to the backend stand-in (POST /1.1/files/<name>?metaData=<json>, body = the bytes),
// which keeps them and serves them back at getUrl().
package com.avos.avoscloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.URLConnection;

public class AVFile {

    private final String name;
    private final byte[] data;
    private final JSONObject metaData = new JSONObject(true);
    private String objectId;
    private String url;

    /** name may be a path; its last segment (and its extension) names the stored file. */
    public AVFile(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    public void addMetaData(String key, Object value) {
        metaData.put(key, value);
    }

    /**
     * Uploads in the background. progressCallback (may be null) hears the share written so far;
     * saveCallback hears the end, after which getObjectId and getUrl are set.
     */
    public void saveInBackground(final SaveCallback saveCallback, final ProgressCallback progressCallback) {
        String fileName = name == null ? "file" : name.substring(name.lastIndexOf('/') + 1);
        final String path = "/1.1/files/" + AVQuery.encode(fileName) + "?metaData="
                + AVQuery.encode(JSON.toJSONString(metaData));
        String type = URLConnection.guessContentTypeFromName(fileName);
        final String contentType = type != null ? type : "application/octet-stream";
        AVUser current = AVUser.getCurrentUser();
        final String token = current != null ? current.getSessionToken() : null;
        AVHttp.background(new Runnable() {
            @Override
            public void run() {
                AVException error = null;
                try {
                    JSONObject answer = AVHttp.send("POST", path, data, contentType, token, new AVHttp.WriteListener() {
                        private int lastPercent = -1;

                        @Override
                        public void written(long bytes, long total) {
                            final int percent = total > 0 ? (int) (bytes * 100 / total) : 100;
                            if (progressCallback != null && percent > lastPercent) {
                                lastPercent = percent;
                                AVHttp.onMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressCallback.done(percent);
                                    }
                                });
                            }
                        }
                    });
                    objectId = answer.getString("objectId");
                    url = answer.getString("url");
                } catch (AVException e) {
                    error = e;
                }
                final AVException resultError = error;
                AVHttp.onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (saveCallback != null) {
                            saveCallback.done(resultError);
                        }
                    }
                });
            }
        });
    }

    public String getObjectId() {
        return objectId;
    }

    public String getUrl() {
        return url;
    }

    /** The file's address with the wanted thumbnail size as query. */
    public String getThumbnailUrl(boolean scaleToFit, int width, int height) {
        if (url == null) {
            return null;
        }
        return url + (url.indexOf('?') < 0 ? "?" : "&") + "scaleToFit=" + scaleToFit + "&w=" + width + "&h=" + height;
    }
}

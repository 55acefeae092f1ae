// Part of the stand-in for the LeanCloud Android SDK (com.avos.avoscloud): the shared plumbing of
// the other stand-in classes. Work runs on a small background pool, answers come back on the main
// looper, and requests go as JSON over HttpURLConnection to the backend stand-in at
// AVOSCloud.SERVER. Errors arrive as HTTP 4xx with {"code":N,"error":"..."}.
package com.avos.avoscloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

final class AVHttp {

    static final String TAG = "AVOSCloud";
    static final String SESSION_TOKEN_HEADER = "x-avoscloud-session-token";
    /** Code of an AVException when the server cannot be reached or answers garbage. */
    static final int CONNECTION_FAILED = 100;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, new ThreadFactory() {
        private int count;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread t = new Thread(r, "avoscloud-" + (++count));
            t.setDaemon(true);
            return t;
        }
    });

    private AVHttp() {
    }

    static void background(Runnable work) {
        EXECUTOR.execute(work);
    }

    static void onMain(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }

    /** Receives the number of body bytes written so far. */
    interface WriteListener {
        void written(long bytes, long total);
    }

    /** Sends body (JSON, may be null) and returns the JSON answer; a 4xx/5xx answer is thrown. */
    static JSONObject request(String method, String path, JSONObject body, String sessionToken)
            throws AVException {
        byte[] bytes = null;
        if (body != null) {
            bytes = JSON.toJSONString(body, SerializerFeature.WriteMapNullValue).getBytes(utf8());
        }
        return send(method, path, bytes, "application/json; charset=utf-8", sessionToken, null);
    }

    static JSONObject send(String method, String path, byte[] body, String contentType,
                           String sessionToken, WriteListener listener) throws AVException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(AVOSCloud.SERVER + path).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(method);
            conn.setRequestProperty("Accept", "application/json");
            if (AVOSCloud.applicationId != null) {
                conn.setRequestProperty("x-avoscloud-application-id", AVOSCloud.applicationId);
            }
            if (sessionToken != null) {
                conn.setRequestProperty(SESSION_TOKEN_HEADER, sessionToken);
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                int done = 0;
                while (done < body.length) {
                    int n = Math.min(8192, body.length - done);
                    out.write(body, done, n);
                    done += n;
                    if (listener != null) {
                        listener.written(done, body.length);
                    }
                }
                out.close();
            }
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = in == null ? "" : new String(readAll(in), utf8());
            JSONObject json = text.trim().length() == 0 ? new JSONObject() : JSON.parseObject(text);
            if (status >= 400) {
                int code = json.containsKey("code") ? json.getIntValue("code") : status;
                String error = json.getString("error");
                throw new AVException(code, error != null ? error : "HTTP " + status);
            }
            return json;
        } catch (IOException e) {
            Log.e(TAG, method + " " + path + " failed: " + e);
            throw new AVException(CONNECTION_FAILED, "网络连接失败");
        } catch (RuntimeException e) {
            // an answer that is not JSON
            Log.e(TAG, method + " " + path + " bad answer: " + e);
            throw new AVException(CONNECTION_FAILED, "服务器返回数据错误");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            return bos.toByteArray();
        } finally {
            in.close();
        }
    }

    static java.nio.charset.Charset utf8() {
        return java.nio.charset.Charset.forName("UTF-8");
    }

    // ---- dates: sent and stored as {"__type":"Date","iso":"yyyy-MM-ddTHH:mm:ss.SSSZ"} in UTC ----

    private static SimpleDateFormat isoFormat() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    static Object encode(Object value) {
        if (value instanceof Date) {
            JSONObject date = new JSONObject();
            date.put("__type", "Date");
            date.put("iso", isoFormat().format((Date) value));
            return date;
        }
        return value;
    }

    static Object decode(Object value) {
        if (value instanceof JSONObject && "Date".equals(((JSONObject) value).getString("__type"))) {
            try {
                return isoFormat().parse(((JSONObject) value).getString("iso"));
            } catch (ParseException e) {
                return null;
            }
        }
        return value;
    }

    static JSONObject encodeAll(Map<String, Object> data) {
        JSONObject json = new JSONObject(true);
        for (Map.Entry<String, Object> e : data.entrySet()) {
            json.put(e.getKey(), encode(e.getValue()));
        }
        return json;
    }

    // ---- small JSON files in the app's files dir ----

    static JSONObject readFile(Context context, String name) {
        if (context == null) {
            return null;
        }
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) {
            return null;
        }
        try {
            return JSON.parseObject(new String(readAll(new FileInputStream(file)), utf8()));
        } catch (Exception e) {
            Log.e(TAG, "cannot read " + file + ": " + e);
            return null;
        }
    }

    static void writeFile(Context context, String name, JSONObject json) {
        if (context == null) {
            return;
        }
        File file = new File(context.getFilesDir(), name);
        try {
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(JSON.toJSONString(json, SerializerFeature.WriteMapNullValue).getBytes(utf8()));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + file + ": " + e);
        }
    }

    static void deleteFile(Context context, String name) {
        if (context != null) {
            new File(context.getFilesDir(), name).delete();
        }
    }
}

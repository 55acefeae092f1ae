// Stand-in for the app's backend server and for the cloud's REST API (the servers the app talks
// to): one com.sun.net.httpserver server on localhost:18090 over an in-memory Store loaded from
// stubs/server/seed.json. Tests and the start program run it in-process with start() and stop().
package com.syvotix.cfph.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * App API (form posts, answers {"state","message","code","returnObject"} or lists
 * {"state":true,"total":N,"rows":[...]}):
 * <pre>
 * /api/care/index               careId                        -> WorkIndex (care, orderCount, processOrder)
 * /api/care/setStatus           careId, workStatus (0|2)      -> message = the new status; refused while an order is in service
 * /api/care/geo                 id, longitude, latitude, addr -> keeps the carer's last location
 * /api/order/care/list          careId, orderType (all|new|confirmed|waitPay|waitComment), page, rows
 * /api/order/confirm            orderId, currentUserId        -> a new order (1) becomes booked (2)
 * /api/order/care/comment/list  careId, isOnlySplit, page, rows -> comments, plus "care" unless isOnlySplit
 * /api/news/list                page, rows
 * /api/careTime/list            loverId, page, rows           (posts about the person cared for)
 * /api/careTime/save            loverId, careId, content, fileIds (comma separated file ids) -> message = new id
 * /api/careTime/reply           careTimeId, replyUserId, orgUserId, content
 * /api/careTime/delete          id
 * /api/careTime/reply/delete    reId
 * /api/record/list|save|delete  as careTime, for the carer's work log (list filtered by careId and loverId)
 * /api/lover/save               loverId (empty = new), name, phone, addr, height, sex (1 男, 0 女), birthDay,
 *                               relationId, headerImageId -> message = the lover id
 * /api/app/version              -> returnObject {versionCode, versionName, url}
 * GET /buspromotion/detailInfo/&lt;id&gt;  HTML page: 1 about, 2 agreement, 3 release notes, or a news id
 * </pre>
 * Cloud REST (JSON bodies; errors as HTTP 4xx with {"code":N,"error":"..."}; the session token in
 * the header x-avoscloud-session-token):
 * <pre>
 * POST /1.1/login                      {username, password} -> the user with sessionToken; 210 wrong password, 211 unknown user
 * GET  /1.1/users/&lt;id&gt;?keys=a,b       the user's public fields (only the keys asked for)
 * PUT  /1.1/users/&lt;id&gt;                 {field: value|null} (own session token) -> updatedAt
 * PUT  /1.1/users/&lt;id&gt;/updatePassword  {old_password, new_password} (own session token); 210 wrong old password
 * POST /1.1/files/&lt;name&gt;?metaData=json body = the bytes -> {objectId, url}
 * GET  /files/&lt;id&gt;[.ext][?w=..&amp;h=..]  the file's bytes (thumbnails are the same bytes)
 * POST /1.1/installations              {installationId, deviceType, channels} -> objectId
 * </pre>
 */
public final class BackendServer {

    public static final int PORT = 18090;
    public static final String BASE_URL = "http://localhost:" + PORT;

    static final Charset UTF8 = Charset.forName("UTF-8");

    private static HttpServer server;
    private static ExecutorService executor;
    private static volatile Store store;

    private BackendServer() {
    }

    /**
     * Reloads the store from the seed (so every test starts from it) and starts listening unless
     * the server already runs.
     */
    public static synchronized void start() {
        store = Store.load();
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on localhost:" + PORT, e);
        }
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        server.createContext("/", new Dispatcher());
        server.setExecutor(executor);
        server.start();
    }

    /** Listens again after stop() on the data it held then: a server back after being down. */
    public static synchronized void resume() {
        Store kept = store;
        start();
        store = kept;
    }

    /** Stops listening; the next start() begins again from the seed. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            executor.shutdownNow();
            executor = null;
        }
    }

    /** One parsed request: query and form parameters merged, the body kept as bytes. */
    static final class Request {
        final String method;
        final String path;
        final Map<String, String> params = new LinkedHashMap<String, String>();
        final byte[] body;
        final String sessionToken;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getRawPath();
            body = readAll(exchange.getRequestBody());
            sessionToken = exchange.getRequestHeaders().getFirst("x-avoscloud-session-token");
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, UTF8), params);
            }
        }

        String param(String key) {
            return params.get(key);
        }

        JSONObject json() {
            String text = new String(body, UTF8).trim();
            return text.length() == 0 ? new JSONObject() : JSON.parseObject(text);
        }

        /** The path's last segment, decoded. */
        String lastSegment() {
            return decode(path.substring(path.lastIndexOf('/') + 1));
        }
    }

    /** An answer: status, content type, bytes. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, JSONObject json) {
            return new Reply(status, "application/json; charset=utf-8", JSON.toJSONString(json).getBytes(UTF8));
        }

        static Reply html(int status, String html) {
            return new Reply(status, "text/html; charset=utf-8", html.getBytes(UTF8));
        }
    }

    /** A cloud REST error, answered as {"code":N,"error":"..."}. */
    static final class CloudError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final int code;

        CloudError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private static final class Dispatcher implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Reply reply;
            try {
                Request request = new Request(exchange);
                Store current = store;
                synchronized (current) {
                    reply = route(current, request);
                }
            } catch (Exception e) {
                JSONObject error = new JSONObject(true);
                error.put("state", false);
                error.put("message", "服务器错误: " + e);
                reply = Reply.json(500, error);
            }
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply.body);
            out.close();
        }
    }

    static Reply route(Store store, Request req) {
        String path = req.path;
        if (path.startsWith("/1.1/")) {
            try {
                return Reply.json(200, cloud(store, req));
            } catch (CloudError e) {
                JSONObject error = new JSONObject(true);
                error.put("code", e.code);
                error.put("error", e.getMessage());
                return Reply.json(e.status, error);
            }
        }
        if (path.startsWith("/files/")) {
            Store.StoredFile file = store.file(req.lastSegment());
            if (file == null) {
                return Reply.html(404, "<html><body>文件不存在</body></html>");
            }
            return new Reply(200, file.mimeType, file.bytes);
        }
        if (path.startsWith("/buspromotion/detailInfo/")) {
            String html = store.detailPage(req.lastSegment());
            return html != null ? Reply.html(200, html) : Reply.html(404, "<html><body>页面不存在</body></html>");
        }
        JSONObject answer = api(store, path, req);
        if (answer == null) {
            answer = Store.fail("接口不存在: " + path);
            return Reply.json(404, answer);
        }
        return Reply.json(200, answer);
    }

    private static JSONObject api(Store store, String path, Request req) {
        if (path.equals("/api/care/index")) {
            return store.careIndex(req.param("careId"), req.sessionToken);
        } else if (path.equals("/api/care/setStatus")) {
            return store.setCareStatus(req.param("careId"), req.sessionToken, req.param("workStatus"));
        } else if (path.equals("/api/care/geo")) {
            return store.updateGeo(req.param("id"), req.sessionToken, req.param("longitude"),
                    req.param("latitude"), req.param("addr"));
        } else if (path.equals("/api/order/care/list")) {
            return store.orderList(req.param("careId"), req.sessionToken, req.param("orderType"),
                    req.param("page"), req.param("rows"));
        } else if (path.equals("/api/order/confirm")) {
            return store.confirmOrder(req.param("orderId"), req.param("currentUserId"));
        } else if (path.equals("/api/order/care/comment/list")) {
            return store.commentList(req.param("careId"), req.sessionToken, "true".equals(req.param("isOnlySplit")),
                    req.param("page"), req.param("rows"));
        } else if (path.equals("/api/news/list")) {
            return store.newsList(req.param("page"), req.param("rows"));
        } else if (path.equals("/api/careTime/list")) {
            return store.postList("careTimes", null, req.param("loverId"), req.param("page"), req.param("rows"));
        } else if (path.equals("/api/careTime/save")) {
            return store.savePost("careTimes", "ct", req.param("careId"), req.sessionToken, req.param("loverId"),
                    req.param("content"), req.param("fileIds"));
        } else if (path.equals("/api/careTime/reply")) {
            return store.reply(req.param("careTimeId"), req.param("replyUserId"), req.sessionToken,
                    req.param("orgUserId"), req.param("content"));
        } else if (path.equals("/api/careTime/delete")) {
            return store.deletePost("careTimes", req.param("id"));
        } else if (path.equals("/api/careTime/reply/delete")) {
            return store.deleteReply(req.param("reId"));
        } else if (path.equals("/api/record/list")) {
            return store.postList("records", store.userId(req.param("careId"), req.sessionToken),
                    req.param("loverId"), req.param("page"), req.param("rows"));
        } else if (path.equals("/api/record/save")) {
            return store.savePost("records", "rd", req.param("careId"), req.sessionToken, req.param("loverId"),
                    req.param("content"), req.param("fileIds"));
        } else if (path.equals("/api/record/delete")) {
            return store.deletePost("records", req.param("id"));
        } else if (path.equals("/api/lover/save")) {
            return store.saveLover(req.params);
        } else if (path.equals("/api/app/version")) {
            return store.appVersion();
        }
        return null;
    }

    private static JSONObject cloud(Store store, Request req) throws CloudError {
        String path = req.path;
        String method = req.method;
        if (path.equals("/1.1/login") && method.equals("POST")) {
            JSONObject body = req.json();
            return store.login(body.getString("username"), body.getString("password"));
        }
        if (path.startsWith("/1.1/users/")) {
            String rest = path.substring("/1.1/users/".length());
            if (rest.endsWith("/updatePassword") && method.equals("PUT")) {
                JSONObject body = req.json();
                return store.updatePassword(decode(rest.substring(0, rest.indexOf('/'))), req.sessionToken,
                        body.getString("old_password"), body.getString("new_password"));
            }
            String id = decode(rest);
            if (method.equals("GET")) {
                return store.getUser(id, req.param("keys"));
            }
            if (method.equals("PUT")) {
                return store.updateUser(id, req.sessionToken, req.json());
            }
        }
        if (path.startsWith("/1.1/files/") && method.equals("POST")) {
            String meta = req.param("metaData");
            return store.saveFile(req.lastSegment(), meta == null ? new JSONObject() : JSON.parseObject(meta), req.body);
        }
        if (path.equals("/1.1/installations") && method.equals("POST")) {
            return store.saveInstallation(req.json());
        }
        throw new CloudError(404, 404, "Unknown path " + method + " " + path);
    }

    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.length() == 0) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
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
}

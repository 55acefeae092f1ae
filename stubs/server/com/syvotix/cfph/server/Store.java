// Part of the backend stand-in (see BackendServer): the in-memory data of the app's backend and of
// the cloud, loaded from seed.json, and every operation the endpoints perform on it.
package com.syvotix.cfph.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Holds the seed JSON as one mutable document of named arrays, with uploads kept apart as
 * StoredFile entries keyed by objectId, and answers each endpoint by searching those arrays one
 * item at a time and editing them in place. App calls return {state,message,code} objects from ok
 * and fail, or pages built by page, while cloud calls throw BackendServer.CloudError. A carer is
 * found by the id parameter, else by the session token's user. New ids come from one counter,
 * starting at prefix_1001 and shared by every kind of record. Nothing here locks; the server holds
 * the store's monitor around each request.
 */
final class Store {

    /** A stored upload: its bytes, type and metadata (fileType 1 image, 2 voice; seconds). */
    static final class StoredFile {
        String objectId;
        String name;
        String mimeType;
        JSONObject metaData;
        byte[] bytes;

        String url() {
            int dot = name == null ? -1 : name.lastIndexOf('.');
            String ext = dot < 0 ? "" : name.substring(dot);
            return BackendServer.BASE_URL + "/files/" + objectId + ext;
        }
    }

    private final JSONObject data;
    private final Map<String, StoredFile> files = new LinkedHashMap<String, StoredFile>();
    private int sequence = 1000;

    private Store(JSONObject data) {
        this.data = data;
        JSONArray seedFiles = data.getJSONArray("files");
        data.remove("files");
        if (seedFiles != null) {
            for (int i = 0; i < seedFiles.size(); i++) {
                JSONObject f = seedFiles.getJSONObject(i);
                StoredFile file = new StoredFile();
                file.objectId = f.getString("objectId");
                file.name = f.getString("name");
                file.mimeType = f.getString("mimeType");
                file.metaData = f.getJSONObject("metaData");
                file.bytes = Base64.getDecoder().decode(f.getString("base64"));
                files.put(file.objectId, file);
            }
        }
        if (!data.containsKey("installations")) {
            data.put("installations", new JSONArray());
        }
    }

    /** Reads stubs/server/seed.json from the working directory, else "seed.json" from the class path. */
    static Store load() {
        try {
            InputStream in;
            File file = new File("stubs/server/seed.json");
            if (file.isFile()) {
                in = new FileInputStream(file);
            } else {
                in = Store.class.getResourceAsStream("/seed.json");
                if (in == null) {
                    in = Thread.currentThread().getContextClassLoader().getResourceAsStream("seed.json");
                }
                if (in == null) {
                    throw new IllegalStateException("seed.json not found (stubs/server/seed.json or class path)");
                }
            }
            String text = new String(BackendServer.readAll(in), BackendServer.UTF8);
            return new Store(JSON.parseObject(text, Feature.OrderedField));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
    }

    // ------------------------------------------------------------------ answers

    static JSONObject ok(String message) {
        JSONObject json = new JSONObject(true);
        json.put("state", true);
        json.put("message", message);
        json.put("code", 0);
        return json;
    }

    static JSONObject fail(String message) {
        JSONObject json = new JSONObject(true);
        json.put("state", false);
        json.put("message", message);
        json.put("code", 1);
        return json;
    }

    static JSONObject page(List<JSONObject> all, String page, String rows) {
        int p = Math.max(1, toInt(page, 1));
        int r = Math.max(1, toInt(rows, 10));
        int from = Math.min(all.size(), (p - 1) * r);
        int to = Math.min(all.size(), from + r);
        JSONObject json = new JSONObject(true);
        json.put("state", true);
        json.put("total", all.size());
        json.put("rows", new JSONArray(new ArrayList<Object>(all.subList(from, to))));
        return json;
    }

    // ------------------------------------------------------------------ helpers

    private JSONArray list(String name) {
        return data.getJSONArray(name);
    }

    private JSONObject find(String list, String key, String value) {
        if (value == null) {
            return null;
        }
        JSONArray items = list(list);
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (value.equals(item.getString(key))) {
                return item;
            }
        }
        return null;
    }

    private String nextId(String prefix) {
        return prefix + "_" + (++sequence);
    }

    private JSONObject user(String objectId) {
        return find("users", "objectId", objectId);
    }

    private JSONObject userByToken(String token) {
        return token == null || token.length() == 0 ? null : find("users", "sessionToken", token);
    }

    /** The user an app request is about: the id parameter it sends, else its session token's user. */
    String userId(String idParam, String token) {
        if (idParam != null && idParam.length() > 0) {
            return idParam;
        }
        JSONObject user = userByToken(token);
        return user == null ? null : user.getString("objectId");
    }

    private String userName(String objectId) {
        JSONObject user = user(objectId);
        if (user == null) {
            return "";
        }
        String name = user.getString("chineseName");
        return name != null && name.length() > 0 ? name : user.getString("mobilePhoneNumber");
    }

    static int toInt(String text, int otherwise) {
        try {
            return text == null ? otherwise : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static SimpleDateFormat dateTimeFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }

    private static String now() {
        return dateTimeFormat().format(new Date());
    }

    /** "yyyy-MM-dd HH:mm:ss" (or a prefix of it) as a sortable time; 0 when missing. */
    private static long time(String text) {
        if (text == null || text.length() == 0) {
            return 0;
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(text).getTime();
            } catch (ParseException e) {
                // next pattern
            }
        }
        return 0;
    }

    private static void newestFirst(List<JSONObject> items, final String dateKey) {
        Collections.sort(items, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(time(b.getString(dateKey)), time(a.getString(dateKey)));
            }
        });
    }

    /** Whole years from birth to today; -1 when unknown. */
    private static int yearsSince(Date birth) {
        if (birth == null) {
            return -1;
        }
        Calendar b = Calendar.getInstance();
        b.setTime(birth);
        Calendar now = Calendar.getInstance();
        int years = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR)) {
            years--;
        }
        return years;
    }

    private static Date cloudDate(Object value) {
        if (value instanceof JSONObject && "Date".equals(((JSONObject) value).getString("__type"))) {
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return iso.parse(((JSONObject) value).getString("iso"));
            } catch (ParseException e) {
                return null;
            }
        }
        return null;
    }

    private static JSONObject copy(JSONObject from, String... keys) {
        JSONObject to = new JSONObject(true);
        for (String key : keys) {
            if (from.containsKey(key)) {
                to.put(key, from.get(key));
            }
        }
        return to;
    }

    // ------------------------------------------------------------------ beans

    private boolean inService(JSONObject order) {
        return order.getIntValue("orderStatus") == 3;
    }

    private JSONObject processOrder(String careId) {
        JSONArray orders = list("orders");
        for (int i = 0; i < orders.size(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if (careId.equals(order.getString("careId")) && inService(order)) {
                return order;
            }
        }
        return null;
    }

    private List<JSONObject> comments(String careId) {
        List<JSONObject> result = new ArrayList<JSONObject>();
        JSONArray all = list("comments");
        for (int i = 0; i < all.size(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (careId.equals(c.getString("careId"))) {
                result.add(c);
            }
        }
        newestFirst(result, "createAt");
        return result;
    }

    /** CareBean: the profile, with name, sex and age from the carer's own user fields when set. */
    private JSONObject careJson(String careId) {
        JSONObject care = find("cares", "id", careId);
        if (care == null) {
            return null;
        }
        JSONObject json = copy(care, "id", "name", "sex", "age", "careAge", "birthPlace", "careType",
                "headerImage", "certList");
        JSONObject user = user(careId);
        if (user != null) {
            String name = user.getString("chineseName");
            if (name != null && name.length() > 0) {
                json.put("name", name);
            }
            Object sex = user.get("sex");
            if (sex instanceof Number) {
                json.put("sex", ((Number) sex).intValue() == 1 ? "男" : "女");
            }
            int age = yearsSince(cloudDate(user.get("birthDay")));
            if (age >= 0) {
                json.put("age", age);
            }
        }
        json.put("workStatus", processOrder(careId) != null ? 1 : care.getIntValue("workStatus"));
        List<JSONObject> comments = comments(careId);
        int good = 0;
        for (JSONObject c : comments) {
            if (c.getIntValue("score") >= 4) {
                good++;
            }
        }
        json.put("commentsNumber", comments.size());
        json.put("commentsRate", comments.isEmpty() ? 100 : Math.round(good * 100f / comments.size()));
        return json;
    }

    /** LoverBean, with age ("" when unknown) worked out from birthDay. */
    private JSONObject loverJson(JSONObject lover) {
        JSONObject json = copy(lover, "id", "name", "nickname", "phone", "addr", "height", "sex", "birthDay",
                "relationId", "headerImage");
        Date birth = null;
        String birthDay = lover.getString("birthDay");
        if (birthDay != null && birthDay.length() > 0) {
            long t = time(birthDay);
            birth = t == 0 ? null : new Date(t);
        }
        int age = yearsSince(birth);
        json.put("age", age >= 0 ? String.valueOf(age) : "");
        return json;
    }

    /** OrderDetailBean: the order with its product, customer (register) and person cared for. */
    private JSONObject orderJson(JSONObject order) {
        JSONObject json = copy(order, "id", "serialNumber", "priceName", "createdDate", "dateType", "beginDate",
                "endDate", "orderCount", "orgUnitPrice", "unitPrice", "totalPrice", "couponsAmount",
                "realyTotalPrice", "orderStatus", "payStatus", "commentStatus");
        JSONObject product = find("products", "id", order.getString("productId"));
        if (product != null) {
            json.put("product", copy(product, "name"));
        }
        JSONObject register = user(order.getString("registerId"));
        if (register != null) {
            JSONObject r = new JSONObject(true);
            r.put("phone", register.getString("mobilePhoneNumber"));
            r.put("chineseName", register.getString("chineseName"));
            json.put("register", r);
        }
        JSONObject lover = find("lovers", "id", order.getString("loverId"));
        if (lover != null) {
            json.put("lover", loverJson(lover));
        }
        return json;
    }

    private JSONObject fileBean(StoredFile file) {
        JSONObject json = new JSONObject(true);
        JSONObject meta = file.metaData == null ? new JSONObject() : file.metaData;
        json.put("fileType", toInt(meta.getString("fileType"), 1));
        json.put("url", file.url());
        json.put("seconds", toInt(meta.getString("seconds"), 0));
        return json;
    }

    /** WeiboBean: a care-time post or work-log entry with its files and replies. */
    private JSONObject postJson(JSONObject post) {
        JSONObject json = copy(post, "id", "content", "createdAt");
        JSONArray fileBeans = new JSONArray();
        JSONArray ids = post.getJSONArray("fileIds");
        if (ids != null) {
            for (int i = 0; i < ids.size(); i++) {
                StoredFile file = files.get(ids.getString(i));
                if (file != null) {
                    fileBeans.add(fileBean(file));
                }
            }
        }
        json.put("files", fileBeans);
        JSONArray replys = new JSONArray();
        JSONArray stored = post.getJSONArray("replys");
        if (stored != null) {
            for (int i = 0; i < stored.size(); i++) {
                JSONObject reply = stored.getJSONObject(i);
                JSONObject r = copy(reply, "id", "replyUserId", "content");
                r.put("replyUserName", userName(reply.getString("replyUserId")));
                replys.add(r);
            }
        }
        json.put("replys", replys);
        return json;
    }

    // ------------------------------------------------------------------ app API

    JSONObject careIndex(String careIdParam, String token) {
        String careId = userId(careIdParam, token);
        JSONObject care = careId == null ? null : careJson(careId);
        if (care == null) {
            return fail("照护师不存在");
        }
        int newCount = 0, confirmedCount = 0, waitPayCount = 0, waitCommentCount = 0;
        JSONArray orders = list("orders");
        for (int i = 0; i < orders.size(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if (!careId.equals(order.getString("careId"))) {
                continue;
            }
            if (matches(order, "new")) {
                newCount++;
            } else if (matches(order, "confirmed")) {
                confirmedCount++;
            } else if (matches(order, "waitPay")) {
                waitPayCount++;
            } else if (matches(order, "waitComment")) {
                waitCommentCount++;
            }
        }
        JSONObject count = new JSONObject(true);
        count.put("newCount", newCount);
        count.put("confirmedCount", confirmedCount);
        count.put("waitPayCount", waitPayCount);
        count.put("waitCommentCount", waitCommentCount);

        JSONObject json = ok("");
        json.put("care", care);
        json.put("orderCount", count);
        JSONObject process = processOrder(careId);
        if (process != null) {
            json.put("processOrder", orderJson(process));
        }
        return json;
    }

    JSONObject setCareStatus(String careIdParam, String token, String workStatus) {
        String careId = userId(careIdParam, token);
        JSONObject care = find("cares", "id", careId);
        if (care == null) {
            return fail("照护师不存在");
        }
        if (processOrder(careId) != null) {
            return fail("您当前处于工作中，不能切换状态！");
        }
        int status = toInt(workStatus, -1);
        if (status != 0 && status != 2) {
            return fail("状态不正确");
        }
        care.put("workStatus", status);
        return ok(String.valueOf(status));
    }

    JSONObject updateGeo(String idParam, String token, String longitude, String latitude, String addr) {
        String careId = userId(idParam, token);
        JSONObject care = find("cares", "id", careId);
        if (care == null) {
            return fail("照护师不存在");
        }
        JSONObject geo = new JSONObject(true);
        geo.put("longitude", longitude);
        geo.put("latitude", latitude);
        geo.put("addr", addr);
        geo.put("updatedAt", now());
        care.put("geo", geo);
        return ok("位置已更新");
    }

    /** orderType: new = waiting for the carer (1), confirmed = booked (2), waitPay = done, unpaid,
     * waitComment = done, paid, not commented; anything else = all. */
    private static boolean matches(JSONObject order, String orderType) {
        int status = order.getIntValue("orderStatus");
        int pay = order.getIntValue("payStatus");
        int comment = order.getIntValue("commentStatus");
        if ("new".equals(orderType)) {
            return status == 1;
        } else if ("confirmed".equals(orderType)) {
            return status == 2;
        } else if ("waitPay".equals(orderType)) {
            return status == 4 && pay == 0;
        } else if ("waitComment".equals(orderType)) {
            return status == 4 && pay == 1 && comment == 0;
        }
        return true;
    }

    JSONObject orderList(String careIdParam, String token, String orderType, String page, String rows) {
        String careId = userId(careIdParam, token);
        List<JSONObject> result = new ArrayList<JSONObject>();
        JSONArray orders = list("orders");
        for (int i = 0; i < orders.size(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if (careId != null && careId.equals(order.getString("careId")) && matches(order, orderType)) {
                result.add(order);
            }
        }
        newestFirst(result, "createdDate");
        List<JSONObject> beans = new ArrayList<JSONObject>();
        for (JSONObject order : result) {
            beans.add(orderJson(order));
        }
        return page(beans, page, rows);
    }

    JSONObject confirmOrder(String orderId, String currentUserId) {
        JSONObject order = find("orders", "id", orderId);
        if (order == null) {
            return fail("订单不存在");
        }
        if (currentUserId != null && currentUserId.length() > 0 && !currentUserId.equals(order.getString("careId"))) {
            return fail("不是您的订单");
        }
        if (order.getIntValue("orderStatus") != 1) {
            return fail("订单状态已变更，不能确认");
        }
        order.put("orderStatus", 2);
        return ok("订单已确认");
    }

    JSONObject commentList(String careIdParam, String token, boolean onlySplit, String page, String rows) {
        String careId = userId(careIdParam, token);
        if (careId == null || find("cares", "id", careId) == null) {
            return fail("照护师不存在");
        }
        List<JSONObject> beans = new ArrayList<JSONObject>();
        for (JSONObject c : comments(careId)) {
            JSONObject bean = copy(c, "id", "score", "content", "createAt");
            bean.put("commentUserName", userName(c.getString("commentUserId")));
            beans.add(bean);
        }
        JSONObject json = page(beans, page, rows);
        if (!onlySplit) {
            json.put("care", careJson(careId));
        }
        return json;
    }

    JSONObject newsList(String page, String rows) {
        List<JSONObject> all = new ArrayList<JSONObject>();
        JSONArray news = list("news");
        for (int i = 0; i < news.size(); i++) {
            all.add(news.getJSONObject(i));
        }
        newestFirst(all, "createdAt");
        List<JSONObject> beans = new ArrayList<JSONObject>();
        for (JSONObject n : all) {
            beans.add(copy(n, "id", "newsTitle", "createdAt"));
        }
        return page(beans, page, rows);
    }

    /** The HTML of a page (1 about, 2 agreement, 3 release notes) or of a news item; null if none. */
    String detailPage(String id) {
        JSONObject page = find("pages", "id", id);
        if (page == null) {
            JSONObject news = find("news", "id", id);
            if (news == null) {
                return null;
            }
            page = new JSONObject();
            page.put("title", news.getString("newsTitle"));
            page.put("content", "<p style=\"color:#999\">" + news.getString("createdAt") + "</p>"
                    + news.getString("content"));
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + page.getString("title") + "</title></head><body>"
                + "<h3>" + page.getString("title") + "</h3>" + page.getString("content")
                + "</body></html>";
    }

    /** Posts about the person cared for, newest first; work-log entries also only the carer's own. */
    JSONObject postList(String listName, String careId, String loverId, String page, String rows) {
        if (loverId == null || loverId.length() == 0) {
            return fail("缺少照护对象");
        }
        List<JSONObject> result = new ArrayList<JSONObject>();
        JSONArray posts = list(listName);
        for (int i = 0; i < posts.size(); i++) {
            JSONObject post = posts.getJSONObject(i);
            if (loverId.equals(post.getString("loverId"))
                    && (careId == null || careId.equals(post.getString("careId")))) {
                result.add(post);
            }
        }
        newestFirst(result, "createdAt");
        List<JSONObject> beans = new ArrayList<JSONObject>();
        for (JSONObject post : result) {
            beans.add(postJson(post));
        }
        return page(beans, page, rows);
    }

    JSONObject savePost(String listName, String prefix, String careIdParam, String token, String loverId,
                        String content, String fileIds) {
        String careId = userId(careIdParam, token);
        if (careId == null || user(careId) == null) {
            return fail("用户不存在");
        }
        if (loverId == null || find("lovers", "id", loverId) == null) {
            return fail("照护对象不存在");
        }
        JSONArray ids = new JSONArray();
        if (fileIds != null) {
            for (String id : fileIds.split(",")) {
                id = id.trim();
                if (id.length() == 0) {
                    continue;
                }
                if (!files.containsKey(id)) {
                    return fail("文件不存在: " + id);
                }
                ids.add(id);
            }
        }
        if ((content == null || content.trim().length() == 0) && ids.isEmpty()) {
            return fail("内容不能为空");
        }
        JSONObject post = new JSONObject(true);
        post.put("id", nextId(prefix));
        post.put("loverId", loverId);
        post.put("careId", careId);
        post.put("content", content == null ? "" : content);
        post.put("createdAt", now());
        post.put("fileIds", ids);
        post.put("replys", new JSONArray());
        list(listName).add(post);
        return ok(post.getString("id"));
    }

    JSONObject reply(String careTimeId, String replyUserIdParam, String token, String orgUserId, String content) {
        JSONObject post = find("careTimes", "id", careTimeId);
        if (post == null) {
            return fail("该照护时间已删除");
        }
        String replyUserId = userId(replyUserIdParam, token);
        if (replyUserId == null || user(replyUserId) == null) {
            return fail("用户不存在");
        }
        if (content == null || content.trim().length() == 0) {
            return fail("内容不能为空");
        }
        JSONObject reply = new JSONObject(true);
        reply.put("id", nextId("re"));
        reply.put("replyUserId", replyUserId);
        reply.put("orgUserId", orgUserId == null ? "" : orgUserId);
        reply.put("content", content);
        reply.put("createdAt", now());
        post.getJSONArray("replys").add(reply);
        return ok(reply.getString("id"));
    }

    JSONObject deletePost(String listName, String id) {
        JSONObject post = find(listName, "id", id);
        if (post == null) {
            return fail("记录不存在");
        }
        list(listName).remove(post);
        return ok("删除成功");
    }

    JSONObject deleteReply(String replyId) {
        JSONArray posts = list("careTimes");
        for (int i = 0; i < posts.size(); i++) {
            JSONArray replys = posts.getJSONObject(i).getJSONArray("replys");
            for (int j = 0; j < replys.size(); j++) {
                if (replys.getJSONObject(j).getString("id").equals(replyId)) {
                    replys.remove(j);
                    return ok("删除成功");
                }
            }
        }
        return fail("回复不存在");
    }

    /** Creates (no loverId) or edits a person cared for; only the fields sent change. */
    JSONObject saveLover(Map<String, String> params) {
        String loverId = params.get("loverId");
        JSONObject lover;
        if (loverId == null || loverId.length() == 0) {
            lover = new JSONObject(true);
            lover.put("id", nextId("l"));
            list("lovers").add(lover);
        } else {
            lover = find("lovers", "id", loverId);
            if (lover == null) {
                return fail("照护对象不存在");
            }
        }
        String[] texts = {"name", "phone", "addr", "birthDay", "relationId"};
        for (String key : texts) {
            if (params.containsKey(key)) {
                lover.put(key, params.get(key));
            }
        }
        if (params.containsKey("height") && params.get("height").length() > 0) {
            lover.put("height", toInt(params.get("height"), lover.getIntValue("height")));
        }
        if (params.containsKey("sex")) {
            String sex = params.get("sex");
            lover.put("sex", "1".equals(sex) ? "男" : "0".equals(sex) ? "女" : "");
        }
        if (params.containsKey("headerImageId")) {
            StoredFile file = files.get(params.get("headerImageId"));
            if (file == null) {
                return fail("头像文件不存在");
            }
            lover.put("headerImage", file.url());
        }
        return ok(lover.getString("id"));
    }

    JSONObject appVersion() {
        JSONObject version = data.getJSONObject("version");
        JSONObject value = copy(version, "versionCode", "versionName");
        String url = version.getString("url");
        value.put("url", url.startsWith("/") ? BackendServer.BASE_URL + url : url);
        JSONObject json = ok("");
        json.put("returnObject", value);
        return json;
    }

    // ------------------------------------------------------------------ cloud REST

    private static JSONObject publicUser(JSONObject user) {
        JSONObject json = new JSONObject(true);
        for (Map.Entry<String, Object> e : user.entrySet()) {
            if (!e.getKey().equals("password") && !e.getKey().equals("sessionToken")) {
                json.put(e.getKey(), e.getValue());
            }
        }
        return json;
    }

    private JSONObject ownUser(String objectId, String token) throws BackendServer.CloudError {
        JSONObject user = user(objectId);
        if (user == null) {
            throw new BackendServer.CloudError(404, 211, "找不到该用户");
        }
        if (token == null || !token.equals(user.getString("sessionToken"))) {
            throw new BackendServer.CloudError(403, 206, "当前用户未登录或无权修改该用户");
        }
        return user;
    }

    JSONObject login(String username, String password) throws BackendServer.CloudError {
        JSONObject user = find("users", "username", username);
        if (user == null) {
            user = find("users", "mobilePhoneNumber", username);
        }
        if (user == null) {
            throw new BackendServer.CloudError(400, 211, "找不到该用户");
        }
        if (password == null || !password.equals(user.getString("password"))) {
            throw new BackendServer.CloudError(400, 210, "用户名和密码不匹配");
        }
        JSONObject json = publicUser(user);
        json.put("sessionToken", user.getString("sessionToken"));
        return json;
    }

    JSONObject getUser(String objectId, String keys) throws BackendServer.CloudError {
        JSONObject user = user(objectId);
        if (user == null) {
            throw new BackendServer.CloudError(404, 211, "找不到该用户");
        }
        JSONObject all = publicUser(user);
        if (keys == null || keys.length() == 0) {
            return all;
        }
        JSONObject json = new JSONObject(true);
        json.put("objectId", objectId);
        for (String key : keys.split(",")) {
            if (all.containsKey(key.trim())) {
                json.put(key.trim(), all.get(key.trim()));
            }
        }
        return json;
    }

    JSONObject updateUser(String objectId, String token, JSONObject changes) throws BackendServer.CloudError {
        JSONObject user = ownUser(objectId, token);
        for (Map.Entry<String, Object> e : changes.entrySet()) {
            String key = e.getKey();
            if (key.equals("objectId") || key.equals("password") || key.equals("sessionToken")) {
                continue;
            }
            if (e.getValue() == null) {
                user.remove(key);
            } else {
                user.put(key, e.getValue());
            }
        }
        JSONObject json = new JSONObject(true);
        json.put("objectId", objectId);
        json.put("updatedAt", now());
        return json;
    }

    JSONObject updatePassword(String objectId, String token, String oldPassword, String newPassword)
            throws BackendServer.CloudError {
        JSONObject user = ownUser(objectId, token);
        if (oldPassword == null || !oldPassword.equals(user.getString("password"))) {
            throw new BackendServer.CloudError(400, 210, "旧密码不正确");
        }
        if (newPassword == null || newPassword.length() == 0) {
            throw new BackendServer.CloudError(400, 218, "新密码不能为空");
        }
        user.put("password", newPassword);
        JSONObject json = new JSONObject(true);
        json.put("objectId", objectId);
        json.put("updatedAt", now());
        return json;
    }

    StoredFile file(String segment) {
        int dot = segment.indexOf('.');
        return files.get(dot < 0 ? segment : segment.substring(0, dot));
    }

    JSONObject saveFile(String name, JSONObject metaData, byte[] bytes) {
        StoredFile file = new StoredFile();
        file.objectId = nextId("f");
        file.name = name;
        String type = java.net.URLConnection.guessContentTypeFromName(name);
        file.mimeType = type != null ? type : name.toLowerCase().endsWith(".amr") ? "audio/amr" : "application/octet-stream";
        file.metaData = metaData;
        file.bytes = bytes;
        files.put(file.objectId, file);
        JSONObject json = new JSONObject(true);
        json.put("objectId", file.objectId);
        json.put("name", name);
        json.put("url", file.url());
        return json;
    }

    JSONObject saveInstallation(JSONObject installation) {
        JSONArray all = list("installations");
        String installationId = installation.getString("installationId");
        JSONObject stored = find("installations", "installationId", installationId);
        if (stored == null) {
            stored = new JSONObject(true);
            stored.put("objectId", nextId("i"));
            stored.put("createdAt", now());
            all.add(stored);
        }
        stored.put("installationId", installationId);
        stored.put("deviceType", installation.getString("deviceType"));
        stored.put("channels", installation.getJSONArray("channels"));
        stored.put("updatedAt", now());
        JSONObject json = new JSONObject(true);
        json.put("objectId", stored.getString("objectId"));
        json.put("createdAt", stored.getString("createdAt"));
        return json;
    }
}

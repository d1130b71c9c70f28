// Replacement of the app's backend server (not available here): a small HTTP server on this
// machine with the endpoints the app calls, state in memory, answers computed from the requests.
// Start it with `AppServer.start(port)` (0 picks a free port) and point the app at it with the
// system property caagrade.server = server.baseUrl(); `main` runs it on its own.
package appserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class AppServer {
    private static final Gson GSON = new Gson();

    private final HttpServer http;
    /** Every request received, as "METHOD path". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** Feedback entries received: phone and content. */
    public final List<Map<String, Object>> feedback = Collections.synchronizedList(new ArrayList<>());
    /** Orders created, by order number. */
    public final Map<String, Map<String, Object>> orders = new ConcurrentHashMap<>();
    /** The headers and body of the last request to each path. */
    public final Map<String, Map<String, String>> headers = new ConcurrentHashMap<>();
    public final Map<String, String> bodies = new ConcurrentHashMap<>();
    /** Files uploaded, by stored name. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The object storage that the security token points at. */
    public final ObjectStorage storage;
    /** Exam videos submitted, with the submit parameters. */
    public final List<Map<String, Object>> submissions = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger sequence = new AtomicInteger();
    /** Break checks of the exam positions: "scheduleId/esId/positionType" to the last check's time and needHeart. */
    public final Map<String, long[]> breakChecks = new ConcurrentHashMap<>();
    /** Live exams, as the examiners' side sets them: the question sent to each subject record. */
    public final Map<String, Map<String, Object>> examDetails = new ConcurrentHashMap<>();
    /** One-to-one queues: a queue's status once its candidate is done ("" or absent while waiting). */
    public final Map<String, String> queueStatus = new ConcurrentHashMap<>();
    /** Voice or text commands waiting for a position ("scheduleId/esId/machinePosition"), oldest first. */
    public final Map<String, java.util.Deque<Map<String, Object>>> monitorCommands = new ConcurrentHashMap<>();
    /** Raised hands (roomArrangeId, machinePosition, subjectRecordId), questions shown and device check reports received. */
    public final List<Map<String, Object>> raisedHands = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, Object>> questionAccesses = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, Object>> deviceChecks = Collections.synchronizedList(new ArrayList<>());
    /** Give-up requests by schedule id: 1 approved, 2 refused. */
    public final Map<String, Integer> abandonStates = new ConcurrentHashMap<>();

    /** Objective questions the server holds, by id (questionName, questionType, questionItemJson, ...). */
    public final Map<Long, Map<String, Object>> questionBank = new ConcurrentHashMap<>();
    /** Objective answers received (paperResultList entries). */
    public final List<Map<String, Object>> paperResults = Collections.synchronizedList(new ArrayList<>());

    /** The newest app version this server offers, and the oldest one still allowed. */
    public volatile int latestVersion = 1000;
    public volatile int minVersion = 0;
    /** Phone models that cannot take exams (the device check asks about its own). */
    public final java.util.Set<String> incompatibleModels = ConcurrentHashMap.newKeySet();

    private AppServer(HttpServer http) throws IOException {
        this.http = http;
        this.storage = ObjectStorage.start();
    }

    public static AppServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        AppServer server = new AppServer(http);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        AppServer server = start(port);
        System.out.println("App server at " + server.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        storage.stop();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/", "");
        requests.add(exchange.getRequestMethod() + " " + path);
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, String> received = new LinkedHashMap<>();
        exchange.getRequestHeaders().forEach((k, v) -> received.put(k.toLowerCase(java.util.Locale.ROOT), v.get(0)));
        headers.put(path, received);
        bodies.put(path, new String(body, StandardCharsets.UTF_8));
        try {
            switch (path) {
                case "app/account/feedback":
                    feedback(exchange, params(body));
                    break;
                case "app/pay/add_order":
                    addOrder(exchange, params(body), received.get("ticket"));
                    break;
                case "app/version/latest":
                    latestVersion(exchange);
                    break;
                case "app/file/upload":
                    upload(exchange, body);
                    break;
                case "custom/online/exam/check_phone_model":
                    reply(exchange, true, "操作成功", incompatibleModels.contains(text(params(body), "phoneModel")));
                    break;
                case "custom/online/exam/record_break":
                    recordBreak(exchange, params(body));
                    break;
                case "admin/oss/common/get_security_token":
                    securityToken(exchange, received.get("ticket"));
                    break;
                case "custom/online/exam/submit_exam":
                    submitExam(exchange, params(body), received.get("ticket"));
                    break;
                case "custom/online/exam/exam_detail":
                    examDetail(exchange, query(exchange));
                    break;
                case "custom/online/exam/queue_info":
                    reply(exchange, true, "操作成功", queueStatus.get(text(params(body), "queueId")));
                    break;
                case "custom/online/exam/monitor_audio":
                    monitorAudio(exchange, params(body));
                    break;
                case "custom/online/exam/abandon_status":
                    abandonStatus(exchange, params(body));
                    break;
                case "custom/online/exam/question_list":
                    questionList(exchange, params(body));
                    break;
                case "custom/online/exam/raise_hand":
                    raisedHands.add(GSON.fromJson(params(body), Map.class));
                    reply(exchange, true, "操作成功", null);
                    break;
                case "custom/online/exam/question_access":
                    questionAccesses.add(GSON.fromJson(params(body), Map.class));
                    reply(exchange, true, "操作成功", null);
                    break;
                case "custom/online/exam/device_check_result":
                    deviceChecks.add(GSON.fromJson(params(body), Map.class));
                    reply(exchange, true, "操作成功", null);
                    break;
                case "custom/online/exam/paper_result":
                    paperResult(exchange, params(body));
                    break;
                default:
                    if (path.startsWith("files/") && files.containsKey(path.substring(6))) {
                        send(exchange, 200, "application/octet-stream", files.get(path.substring(6)));
                    } else {
                        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    }
            }
        } catch (RuntimeException e) {
            reply(exchange, false, "请求数据有误", null);
        }
    }

    /** The app posts {"p": {...}, "m": ""}; the parameters are "p". */
    private static JsonObject params(byte[] body) {
        JsonObject root = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        return root.has("p") ? root.getAsJsonObject("p") : new JsonObject();
    }

    private static String text(JsonObject params, String name) {
        return params.has(name) && !params.get(name).isJsonNull() ? params.get(name).getAsString() : "";
    }

    private void feedback(HttpExchange exchange, JsonObject p) throws IOException {
        String phone = text(p, "phone");
        String content = text(p, "feedBackContent");
        if (content.isEmpty()) {
            reply(exchange, false, "反馈内容不能为空", null);
            return;
        }
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("phone", phone);
        entry.put("content", content);
        entry.put("appVersion", text(p, "appVersion"));
        feedback.add(entry);
        reply(exchange, true, "意见反馈提交成功", null);
    }

    /** A request carries a login ticket (the app sends "null" when nobody is logged in). */
    private static boolean loggedIn(String ticket) {
        return ticket != null && !ticket.isEmpty() && !ticket.equals("null");
    }

    /** Creates the order of a logged-in user (the ticket header); the pay data asks the chosen provider (300 Alipay, 400 WeChat) for its amount. */
    private void addOrder(HttpExchange exchange, JsonObject p, String ticket) throws IOException {
        String scheduleId = text(p, "scheduleId");
        String studentId = text(p, "studentId");
        if (!loggedIn(ticket)) {
            reply(exchange, false, "011", "登录已过期，请重新登录", null);
            return;
        }
        int payType = p.has("payType") && !p.get("payType").isJsonNull() ? p.get("payType").getAsInt() : 0;
        if (scheduleId.isEmpty() || studentId.isEmpty() || (payType != 300 && payType != 400)) {
            reply(exchange, false, "订单参数有误", null);
            return;
        }
        String orderNo = "ORDER" + sequence.incrementAndGet();
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("orderNo", orderNo);
        order.put("scheduleId", scheduleId);
        order.put("studentId", studentId);
        order.put("payType", payType);
        orders.put(orderNo, order);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("payType", payType);
        if (payType == 300) {
            info.put("payInfoStr", "out_trade_no=" + orderNo + "&subject=" + scheduleId + "&buyer_id=" + studentId);
        } else {
            Map<String, Object> wx = new LinkedHashMap<>();
            wx.put("appid", "wx-app");
            wx.put("partnerid", "partner");
            wx.put("prepayid", "prepay-" + orderNo);
            wx.put("noncestr", Integer.toHexString(orderNo.hashCode()));
            wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.put("package", "Sign=WXPay");
            wx.put("sign", Integer.toHexString((orderNo + studentId).hashCode()));
            info.put("wxDO", wx);
        }
        reply(exchange, true, "下单成功", info);
    }

    /** Offers the newest version; its package is served under files/. */
    private void latestVersion(HttpExchange exchange) throws IOException {
        files.computeIfAbsent("caagrade_" + latestVersion + ".apk",
                name -> ("APK " + name).getBytes(StandardCharsets.UTF_8));
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("appVersion", latestVersion);
        info.put("minAppVersion", minVersion);
        info.put("downloadUrl", baseUrl() + "files/caagrade_" + latestVersion + ".apk");
        reply(exchange, true, "操作成功", info);
    }

    /**
     * Records the caller's break check and answers with the other position's state (master 1,
     * slave 2): open when it checked within the last minute, recording when that check asked for
     * heartbeats (needHeart 1).
     */
    private void recordBreak(HttpExchange exchange, JsonObject p) throws IOException {
        String exam = text(p, "scheduleId") + "/" + text(p, "esId") + "/";
        String position = text(p, "positionType");
        if (!position.equals("1") && !position.equals("2")) {
            reply(exchange, false, "机位参数有误", null);
            return;
        }
        long now = System.currentTimeMillis();
        breakChecks.put(exam + position, new long[]{now, "1".equals(text(p, "needHeart")) ? 1 : 0});
        long[] other = breakChecks.get(exam + (position.equals("1") ? "2" : "1"));
        boolean open = other != null && now - other[0] <= 60_000;
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("open", open);
        state.put("recording", open && other[1] == 1);
        reply(exchange, true, "操作成功", state);
    }

    /** Temporary object-storage credentials for a logged-in user (the ticket header), else code 401. */
    private void securityToken(HttpExchange exchange, String ticket) throws IOException {
        if (!loggedIn(ticket)) {
            reply(exchange, false, "401", "登录已过期，请重新登录", null);
            return;
        }
        reply(exchange, true, "0", "操作成功", storage.issueToken());
    }

    /** Takes an exam's video: each ";"-separated videoUrl must name an object in the storage. */
    private void submitExam(HttpExchange exchange, JsonObject p, String ticket) throws IOException {
        if (!loggedIn(ticket)) {
            reply(exchange, false, "011", "登录已过期，请重新登录", null);
            return;
        }
        String videoUrl = text(p, "videoUrl");
        if (videoUrl.isEmpty()) {
            reply(exchange, false, "没有提交视频", null);
            return;
        }
        for (String url : videoUrl.split(";")) {
            String key = java.net.URI.create(url).getPath().replaceFirst("^/(" + ObjectStorage.BUCKET + "/)?", "");
            if (!storage.objects.containsKey(key)) {
                reply(exchange, false, "视频文件不存在", null);
                return;
            }
        }
        submissions.add(GSON.fromJson(p, Map.class));
        reply(exchange, true, "提交成功", null);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /** The question sent to the subject record named in the query. */
    private void examDetail(HttpExchange exchange, Map<String, String> query) throws IOException {
        Map<String, Object> detail = examDetails.get(query.getOrDefault("subjectRecordId", ""));
        reply(exchange, detail != null, detail != null ? "操作成功" : "没有发送的考题", detail);
    }

    /** Hands the position its oldest waiting command, or none. */
    private void monitorAudio(HttpExchange exchange, JsonObject p) throws IOException {
        java.util.Deque<Map<String, Object>> waiting = monitorCommands.get(
                text(p, "scheduleId") + "/" + text(p, "esId") + "/" + text(p, "machinePosition"));
        reply(exchange, true, "操作成功", waiting == null ? null : waiting.poll());
    }

    private void abandonStatus(HttpExchange exchange, JsonObject p) throws IOException {
        Integer state = abandonStates.get(text(p, "scheduleId"));
        String message = state == null ? "" : state == 1 ? "弃考申请已通过，考试结束" : "弃考申请未通过，请继续考试";
        reply(exchange, true, message, state);
    }

    /** The bank's questions for the ids asked for (the user's answer ids, or a simulation's question ids), in order. */
    private void questionList(HttpExchange exchange, JsonObject p) throws IOException {
        String ids = p.has("userAnswerIdList") ? "userAnswerIdList" : "simulationQuesIdList";
        List<Map<String, Object>> list = new ArrayList<>();
        com.google.gson.JsonArray asked = p.has(ids) ? p.getAsJsonArray(ids) : new com.google.gson.JsonArray();
        for (com.google.gson.JsonElement id : asked) {
            Map<String, Object> question = questionBank.get(id.getAsLong());
            if (question != null) {
                Map<String, Object> item = new LinkedHashMap<>(question);
                item.put("userAnswerId", id.getAsLong());
                list.add(item);
            }
        }
        if (list.isEmpty()) {
            reply(exchange, false, "没有考题", null);
            return;
        }
        reply(exchange, true, "操作成功", Map.of("list", list));
    }

    /** Keeps the answers of a non-empty paperResultList. */
    private void paperResult(HttpExchange exchange, JsonObject p) throws IOException {
        com.google.gson.JsonArray results = p.has("paperResultList") ? p.getAsJsonArray("paperResultList") : null;
        if (results == null || results.size() == 0) {
            reply(exchange, false, "答卷为空", null);
            return;
        }
        for (com.google.gson.JsonElement result : results) {
            paperResults.add(GSON.fromJson(result, Map.class));
        }
        reply(exchange, true, "提交成功", null);
    }

    /** Stores the multipart "file" part and answers with the URL it is served at. */
    private void upload(HttpExchange exchange, byte[] body) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] file = filePart(contentType, body);
        if (file == null) {
            reply(exchange, false, "没有收到文件", null);
            return;
        }
        String name = "upload" + sequence.incrementAndGet();
        files.put(name, file);
        reply(exchange, true, "上传成功", baseUrl() + "files/" + name);
    }

    /** The content of the multipart part named "file", or null. */
    private static byte[] filePart(String contentType, byte[] body) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.substring(0, headerEnd).contains("name=\"file\"")) {
                continue;
            }
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            return content.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    private static void reply(HttpExchange exchange, boolean success, String message, Object data) throws IOException {
        reply(exchange, success, success ? "0" : "1", message, data);
    }

    private static void reply(HttpExchange exchange, boolean success, String code, String message, Object data) throws IOException {
        Map<String, Object> resp = new LinkedHashMap<>();
        resp.put("success", success);
        resp.put("code", code);
        resp.put("message", message);
        resp.put("data", data);
        send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(resp).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

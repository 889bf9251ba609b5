/*
 * Replacement for the SDK's server, which can't be had here, on the JDK's HttpServer at this
 * machine's loopback address. It answers what ApiClient asks: the config read from
 * stubs/server/config.json, install records, logins (a user is made on its first login and found
 * again after), pay orders and their query against a game balance per user that only a test's
 * credit() call fills, tracking reports, role data, and the files beside the config (the update).
 */
package com.melrolor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SdkServer {
    public static final int PORT = 18765;
    private static final File DIR = new File("stubs/server");

    /**
     * The config that getConfig answers, read from config.json at start.
     */
    public final JSONObject config;
    /**
     * Every call but file downloads, in order: its path and body.
     */
    public final List<String> calls = new ArrayList<>();
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, Integer> balances = new HashMap<>();
    private final Map<String, JSONObject> roles = new HashMap<>();
    private final String base;
    private final HttpServer http;
    private int orders;

    public SdkServer() throws IOException, JSONException {
        config = new JSONObject(new String(Files.readAllBytes(new File(DIR, "config.json").toPath()),
                StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        base = "http://localhost:" + PORT;
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * A test's own call: adds fen to the user's game balance.
     */
    public synchronized void credit(String userId, int fen) {
        balances.put(userId, balance(userId) + fen);
    }

    public synchronized int balance(String userId) {
        Integer balance = balances.get(userId);
        return balance == null ? 0 : balance;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] answer;
        String type = "application/json; charset=utf-8";
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                File file = new File(DIR, path.substring(1));
                if (path.contains("..") || !file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                answer = Files.readAllBytes(file.toPath());
                type = path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
            } else {
                JSONObject body = new JSONObject(read(exchange.getRequestBody()));
                answer = answer(path, body).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            answer = error(10001, "参数错误").toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private synchronized JSONObject answer(String path, JSONObject body) throws JSONException {
        calls.add(path + " " + body);
        switch (path) {
            case "/app/Config/getConfig":
                return ok(absolute(new JSONObject(config.toString())));
            case "/app/InstallData/userInstall":
            case "/app/Report/report":
                return ok(new JSONObject());
            case "/app/User/loginByThirdParty":
                return login(body);
            case "/app/Pay/requestPay":
            case "/app/Pay/queryOrder":
                return pay(body);
            case "/app/Role/submitData":
            case "/app/Role/createRole":
            case "/app/Role/roleRename":
                return role(path, body);
            default:
                return error(404, "接口不存在" + path);
        }
    }

    /**
     * Config values that start with "/" are paths on this server.
     */
    private JSONObject absolute(JSONObject setting) throws JSONException {
        for (Iterator<String> keys = setting.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = setting.get(key);
            if (value instanceof String && ((String) value).startsWith("/")) {
                setting.put(key, base + value);
            }
        }
        return setting;
    }

    private JSONObject login(JSONObject body) throws JSONException {
        if (!config.optString("game_id").equals(body.optString("game_id"))) {
            return error(10002, "游戏不存在");
        }
        String notice = config.optString("login_notice");
        if (!notice.isEmpty()) {
            return error(10020, notice);
        }
        String key = body.getString("platform") + ":" + body.getString("openId");
        JSONObject user = users.get(key);
        boolean register = user == null;
        if (register) {
            String userId = String.valueOf(10001 + users.size());
            user = new JSONObject().put("user_id", userId)
                    .put("unionid", body.optString("unionid", "union-" + body.getString("openId")))
                    .put("game_url", absolute(new JSONObject().put("url", config.getString("game_url")))
                            .getString("url") + "?user_id=" + userId);
            users.put(key, user);
        }
        user.put("nickname", body.optString("nickName")).put("headimgurl", body.optString("avatar"))
                .put("source", body.optString("source"));
        return ok(new JSONObject(user.toString()).put("is_register", register)
                .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
    }

    /**
     * op_type 2 with a new order id when the balance covers total_fee (yuan), else op_type 1: the
     * player recharges first.
     */
    private JSONObject pay(JSONObject body) throws JSONException {
        String platform = "qq".equals(body.optString("account_type")) ? "QQ" : "WX";
        JSONObject user = users.get(platform + ":" + body.optString("openid"));
        if (user == null) {
            return error(10003, "用户不存在");
        }
        String userId = user.getString("user_id");
        int fen = body.getInt("total_fee") * 100;
        if (balance(userId) < fen) {
            return ok(new JSONObject().put("op_type", "1").put("zoneid", body.optString("zoneid", "1"))
                    .put("total_fee", String.valueOf(fen)));
        }
        balances.put(userId, balance(userId) - fen);
        return ok(new JSONObject().put("op_type", "2").put("oid", "GZ" + userId + "-" + (++orders))
                .put("total_fee", fen));
    }

    private JSONObject role(String path, JSONObject body) throws JSONException {
        String roleId = body.optString("role_id");
        if (roleId.isEmpty()) {
            return error(10004, "缺少role_id");
        }
        JSONObject role = roles.get(roleId);
        if (role == null) {
            role = new JSONObject();
            roles.put(roleId, role);
        }
        for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
            String key = keys.next();
            role.put(key, body.get(key));
        }
        return ok(new JSONObject(role.toString()).put("action", path.substring(path.lastIndexOf('/') + 1)));
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("res_code", 0).put("data", data);
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("res_code", code).put("err_msg", message).put("msg", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}

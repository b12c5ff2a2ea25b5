/*
 * Stand-in for the platform's servers (constants, auth, EveryZalvovan, logs, attribution, push,
 * popups, web pages and the Naver profile API), which are not here. One small HTTP server on
 * 127.0.0.1 answers every request the SDK makes, as the contract between SDK and server lays out.
 * Players, channel bindings, tokens, accounts, push settings and received logs live in memory and
 * come from the requests; the test-facing methods at the end let a test read them.
 */
package platformserver;

import com.nhn.android.naverlogin.OAuthLogin;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformServer {
    /** Channel id keys of a player, by channel code (0 EveryZalvovan, 1 Facebook, ...). */
    private static final String[] KEYS = { "emailIdKey", "facebookKey", "kakaoTalkKey", null, null,
            "googleKey", "gameCenterKey", "naverKey" };
    private static final String[] CONSTANTS = { "authUrl", "/auth", "applicationSignUrl", "/ez/applicationSign",
            "profileUrl", "/ez/profile", "communityUrl", "/ez/community", "loginUrl", "/ez", "logUrl", "/log",
            "attributionUrl", "/attribution", "pushUrl", "/push", "marblePopUrl", "/popup/info",
            "webviewUrl", "/webview", "noticeUrl", "/notice", "couponUrl", "/coupon",
            "consultUrl", "/cs/consult", "consultHomeUrl", "/cs/home", "imageUploadServerUrl", "/cs/upload",
            "reviewUrl", "/review", "reviewInfoUrl", "/review/info", "achievementViewUrl", "/achievement/view",
            "achievementUrl", "/achievement", "gameInfoUrl", "/gameinfo", "taskStatementUrl", "/task",
            "freeChargeUrl", "/freecharge", "naverProfileUrl", "/naver/profile" };
    private static final String[] PAGES = { "/ez/", "/notice/", "/coupon", "/cs/", "/review", "/freecharge",
            "/popup/page/" };
    private static final SecureRandom random = new SecureRandom();

    /** A request as the server saw it. */
    public static class Request {
        public final String method;
        public final Headers headers;
        public final Map<String, String> params;

        Request(String method, Headers headers, Map<String, String> params) {
            this.method = method;
            this.headers = headers;
            this.params = params;
        }
    }

    private static class Player {
        String deviceKey, gameToken;
        final Map<String, String> keys = new HashMap<String, String>();
    }

    private static class Account {
        String cn, id, password, persistentToken, publicToken;
        final Set<String> buddies = new HashSet<String>();
    }

    private static class Push {
        String deviceKey, regId;
        int allowFlag;
        final Map<Integer, Boolean> notifications = new TreeMap<Integer, Boolean>();
    }

    private final HttpServer http;
    private final String base;
    private final String aesKey = randomText(16), aesIv = randomText(16);
    private final byte[] png;
    private final Map<String, Player> players = new HashMap<String, Player>();
    /** channelUserKey of the last channel/get, by gameToken or deviceKey + "|" + channelCode. */
    private final Map<String, String> lookups = new HashMap<String, String>();
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, Account> loginCodes = new HashMap<String, Account>();
    private final Map<String, Push> pushes = new HashMap<String, Push>();
    private final Map<String, String> games = new HashMap<String, String>();
    private final List<String> notices = new ArrayList<String>();
    private final List<JSONObject> logs = new ArrayList<JSONObject>();
    private final List<JSONObject> sentPushes = new ArrayList<JSONObject>();
    private final List<Map<String, String>> attributions = new ArrayList<Map<String, String>>();
    private final Map<String, Request> lastRequests = new HashMap<String, Request>();
    private final Map<String, Integer> requestCounts = new HashMap<String, Integer>();
    private boolean logFailing;

    private PlatformServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        games.put("monstertr", "com.alberex.monstr");
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++)
            for (int y = 0; y < 8; y++)
                image.setRGB(x, y, 0x3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        png = out.toByteArray();
        http.createContext("/", this::handle);
    }

    public static PlatformServer start() {
        try {
            PlatformServer server = new PlatformServer();
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public String getBaseUrl() {
        return base;
    }

    public String getConstantsUrl() {
        return base + "/v2/commonCs/getKey";
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> p = new HashMap<String, String>();
        lastRequests.put(path, new Request(exchange.getRequestMethod(), exchange.getRequestHeaders(), p));
        requestCounts.merge(path, 1, Integer::sum);
        Object answer;
        try {
            parse(exchange.getRequestURI().getRawQuery(), p);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("x-www-form-urlencoded"))
                parse(new String(body, StandardCharsets.UTF_8), p);
            answer = answer(exchange, path, p, body);
        } catch (Exception e) {
            answer = result(400, "bad request: " + e);
        }
        int status = 200;
        if (answer instanceof Object[]) {
            status = (Integer) ((Object[]) answer)[0];
            answer = ((Object[]) answer)[1];
        }
        String contentType = answer instanceof JSONObject ? "application/json"
                : answer instanceof byte[] ? "image/png" : ((String) answer).startsWith("<?xml") ? "text/xml"
                : ((String) answer).startsWith("<") ? "text/html" : "text/plain";
        byte[] bytes = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + (answer instanceof byte[] ? "" : "; charset=UTF-8"));
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static void parse(String text, Map<String, String> p) {
        if (text == null)
            return;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (pair.length() > 0)
                p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** The answer: a JSONObject, a String, PNG bytes, or {status, one of those}. */
    private Object answer(HttpExchange exchange, String path, Map<String, String> p, byte[] body)
            throws Exception {
        switch (path) {
        case "/v2/commonCs/getKey":
            return constants(p.get("serviceCode"));
        case "/auth/signin":
            return signIn(p);
        case "/auth/refresh":
            return player(p) == null ? result(401, "invalid gameToken") : result(200, "OK");
        case "/auth/channel/get":
            return channelGet(p);
        case "/auth/channel/set":
            return channelSet(p);
        case "/auth/profiles":
            return profiles(p);
        case "/ez/applicationSign":
            return applicationSign(p);
        case "/ez/profile/access":
            return publicAccount(exchange) == null ? new Object[] { 401, "unauthorized" } : "OK";
        case "/ez/profile/profiles":
        case "/ez/community/buddies":
            return ezProfiles(exchange, path, p);
        case "/ez/login":
            return "POST".equals(exchange.getRequestMethod()) ? login(exchange, p) : loginPage("");
        case "/ez/catchLogin":
            return catchLogin(exchange, p);
        case "/log":
            return log(body);
        case "/attribution":
            attributions.add(p);
            return result(200, "OK");
        case "/popup/info":
            return popupInfo(p);
        case "/webview/notice/count":
            return obj("rtnCode", 0, "totalCount", notices.size());
        case "/gameinfo/extend":
            String packageName = games.get(p.get("gameCode"));
            return packageName == null ? obj("resultCode", 1, "gameCode", p.get("gameCode"))
                    : obj("resultCode", 0, "gameCode", p.get("gameCode"), "packageName", packageName,
                            "marketUrl", "market://details?id=" + packageName);
        case "/achievement/view/reward/item/webview":
            return rewards(p);
        case "/naver/profile":
            return naverProfile(exchange.getRequestHeaders().getFirst("Authorization"));
        default:
            if (path.startsWith("/push/"))
                return push(path.substring(5), p);
            if (path.startsWith("/img/"))
                return png;
            for (String page : PAGES)
                if (path.startsWith(page) && "GET".equals(exchange.getRequestMethod()))
                    return page(path);
            return new Object[] { 404, "not found" };
        }
    }

    // ---- constants ----

    private JSONObject constants(String serviceCode) {
        JSONArray result = new JSONArray();
        if ("security".equals(serviceCode)) {
            result.put(obj("key", "key", "value", aesKey)).put(obj("key", "iv", "value", aesIv));
        } else if ("netmarbles".equals(serviceCode)) {
            for (int i = 0; i < CONSTANTS.length; i += 2)
                result.put(obj("key", CONSTANTS[i], "value", base + CONSTANTS[i + 1]));
        }
        return obj("geoLocation", "KR", "resCode", result.length() == 0 ? 1 : 0, "result", result);
    }

    // ---- auth ----

    private static JSONObject result(int code, String message) {
        return obj("resultCode", code, "resultMessage", message, "errorCode", code == 200 ? 0 : code);
    }

    /** The player named by playerId when gameToken is its current token. */
    private Player player(Map<String, String> p) {
        Player player = players.get(p.get("playerId"));
        return player != null && player.gameToken.equals(p.get("gameToken")) ? player : null;
    }

    private JSONObject playerJson(String playerId) throws Exception {
        JSONObject json = obj("playerId", playerId);
        for (String key : KEYS)
            if (key != null)
                json.put(key, players.get(playerId).keys.getOrDefault(key, ""));
        return json;
    }

    private JSONObject signIn(Map<String, String> p) throws Exception {
        String playerId = p.get("playerId");
        if (playerId == null || playerId.isEmpty() || p.get("deviceKey") == null)
            return result(400, "playerId and deviceKey are required");
        Player player = players.computeIfAbsent(playerId, k -> new Player());
        player.deviceKey = p.get("deviceKey");
        player.gameToken = UUID.randomUUID().toString().replace("-", "");
        JSONArray keyInfos = new JSONArray()
                .put(obj("cipherType", "RC4_40", "secretKey", randomText(5), "aesInitVec", ""))
                .put(obj("cipherType", "AES_128_CBC", "secretKey", randomText(16), "aesInitVec", randomText(16)));
        JSONObject resultData = obj("gameToken", player.gameToken, "cipherKeyList", obj("keyInfos", keyInfos),
                "hmacInfoList", new JSONObject());
        return result(200, "OK").put("resultData", resultData).put("player", playerJson(playerId));
    }

    private JSONObject channelGet(Map<String, String> p) throws Exception {
        Player player = player(p);
        if (player == null)
            return result(401, "invalid gameToken");
        String code = p.get("channelCode"), key = KEYS[Integer.parseInt(code)], id = p.get("channelUserKey");
        lookups.put(p.get("gameToken") + "|" + code, id);
        lookups.put(p.get("deviceKey") + "|" + code, id);
        JSONObject current = obj("playerId", p.get("playerId"));
        if (player.keys.containsKey(key))
            current.put(key, player.keys.get(key));
        JSONArray data = new JSONArray().put(obj("type", "playerId", "player", current));
        for (Map.Entry<String, Player> e : players.entrySet())
            if (id.equals(e.getValue().keys.get(key)))
                data.put(obj("type", "channel", "player", obj("playerId", e.getKey())));
        return result(200, "").put("resultData", data);
    }

    /**
     * Binds the channel id to targetPlayerId, unbinding it from any other player; with a target
     * other than playerId (a load), the device then signs in as the target. The id is the
     * channelUserKey of the preceding channel/get with this gameToken, else this device's last one
     * (kakao_user_id for Kakao).
     */
    private JSONObject channelSet(Map<String, String> p) throws Exception {
        if (player(p) == null)
            return result(401, "invalid gameToken");
        String code = p.get("channelCode"), key = KEYS[Integer.parseInt(code)];
        String id = p.get("kakao_user_id");
        if (!"2".equals(code) || id == null || "null".equals(id))
            id = lookups.getOrDefault(p.get("gameToken") + "|" + code, lookups.get(p.get("deviceKey") + "|" + code));
        Player target = players.get(p.get("targetPlayerId"));
        if (id == null || target == null)
            return result(400, "unknown channel user or target player");
        for (Player other : players.values())
            if (id.equals(other.keys.get(key)))
                other.keys.remove(key);
        target.keys.put(key, id);
        return result(200, "");
    }

    private JSONObject profiles(Map<String, String> p) throws Exception {
        if (player(p) == null)
            return result(401, "invalid gameToken");
        String key = KEYS[Integer.parseInt(p.get("channelCode"))];
        List<String> channelKeys = Arrays.asList(p.get("channelKeys").split(","));
        JSONArray found = new JSONArray();
        for (String playerId : players.keySet())
            if (channelKeys.contains(players.get(playerId).keys.get(key)))
                found.put(playerJson(playerId));
        return result(200, "OK").put("resultData", obj("count", found.length(), "players", found));
    }

    // ---- EveryZalvovan ----

    private Account account(String id, String password) {
        for (Account a : accounts.values())
            if (a.id.equals(id))
                return a;
        Account a = new Account();
        a.cn = String.valueOf(100001 + accounts.size());
        a.id = id;
        a.password = password;
        a.persistentToken = UUID.randomUUID().toString().replace("-", "");
        accounts.put(a.cn, a);
        return a;
    }

    private Account publicAccount(HttpExchange exchange) {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        for (Account a : accounts.values())
            if (a.publicToken != null && cookies != null && String.join(";", cookies).contains("PublicToken=" + a.publicToken))
                return a;
        return null;
    }

    private JSONObject applicationSign(Map<String, String> p) throws Exception {
        for (Account a : accounts.values()) {
            if (a.persistentToken.equals(p.get("persistentSignToken"))) {
                a.publicToken = UUID.randomUUID().toString().replace("-", "");
                return obj("response", obj("errorCode", 0, "errorMessage", "",
                        "cookies", obj("PublicToken", a.publicToken, "SecureToken", obj("$", randomText(32))),
                        "clients", obj("cn", a.cn, "DisplayCn", a.id, "MobileVerification", false,
                                "PersistentSignToken", a.persistentToken)));
            }
        }
        return obj("response", obj("errorCode", 3001, "errorMessage", "invalid persistent token"));
    }

    private JSONObject ezProfile(Account a) {
        return obj("cn", a.cn, "nickname", a.id, "introduceText", "", "profileImage", base + "/img/" + a.cn + ".png",
                "profileThumbnailImage", base + "/img/" + a.cn + "s.png");
    }

    /** The AES ciphertext of {"profiles":[the account of cn]} or {"buddies":[...]}. */
    private Object ezProfiles(HttpExchange exchange, String path, Map<String, String> p) throws Exception {
        Account a = publicAccount(exchange);
        if (a == null)
            return new Object[] { 401, "unauthorized" };
        JSONArray list = new JSONArray();
        if (path.endsWith("/buddies")) {
            for (String cn : a.buddies)
                list.put(ezProfile(accounts.get(cn)));
        } else if (accounts.containsKey(p.get("cn"))) {
            list.put(ezProfile(accounts.get(p.get("cn"))));
        }
        return encrypt(obj(path.endsWith("/buddies") ? "buddies" : "profiles", list).toString());
    }

    private String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(aesIv.getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String loginPage(String message) {
        return "<html><head><title>EveryZalvovan</title></head><body><p>" + message + "</p>"
                + "<form method=\"post\" action=\"login\">ID <input name=\"id\"> Password "
                + "<input name=\"password\" type=\"password\"> <input type=\"submit\" value=\"Sign in\"></form>"
                + "</body></html>";
    }

    /** Signs in (creating the account on first use) and sends the browser to catchLogin. */
    private Object login(HttpExchange exchange, Map<String, String> p) {
        String id = p.get("id"), password = p.get("password");
        if (id == null || id.isEmpty() || password == null || password.isEmpty())
            return loginPage("Enter an ID and a password.");
        Account a = account(id, password);
        if (!a.password.equals(password))
            return loginPage("Wrong password.");
        a.publicToken = UUID.randomUUID().toString().replace("-", "");
        String code = UUID.randomUUID().toString();
        loginCodes.put(code, a);
        exchange.getResponseHeaders().set("Location", base + "/ez/catchLogin?code=" + code);
        return new Object[] { 302, "signed in" };
    }

    private Object catchLogin(HttpExchange exchange, Map<String, String> p) {
        Account a = loginCodes.remove(String.valueOf(p.get("code")));
        if (a == null)
            return new Object[] { 400, "<html><body>No sign-in to complete.</body></html>" };
        Headers headers = exchange.getResponseHeaders();
        headers.add("Set-Cookie", "UserNumber=" + a.cn + "; Path=/");
        headers.add("Set-Cookie", "PublicToken=" + a.publicToken + "; Path=/");
        headers.add("Set-Cookie", "PersistentToken=" + a.persistentToken + "; Path=/");
        return "<html><head><title>EveryZalvovan</title></head><body>Signed in.</body></html>";
    }

    // ---- logs, push, popups, pages ----

    private Object log(byte[] body) throws Exception {
        if (logFailing)
            return new Object[] { 500, "log server failing" };
        String text = new String(new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes(), StandardCharsets.UTF_8);
        if (!text.startsWith("body="))
            return new Object[] { 400, "no body" };
        logs.add(new JSONObject(text.substring(5)));
        return "\"OK\"";
    }

    private JSONObject push(String path, Map<String, String> p) throws Exception {
        if (player(p) == null)
            return result(401, "invalid gameToken");
        Push push = pushes.get(p.get("playerId"));
        JSONObject data = new JSONObject();
        switch (path) {
        case "/register":
            int flag = Integer.parseInt(p.get("pushAllowFlag"));
            if ((flag != 0 && flag != 1) || p.get("regId") == null)
                return result(400, "bad pushAllowFlag or regId");
            push = pushes.computeIfAbsent(p.get("playerId"), k -> new Push());
            push.deviceKey = p.get("deviceKey");
            push.regId = p.get("regId");
            push.allowFlag = flag;
            break;
        case "/info":
            if (push == null || push.regId == null)
                return result(404, "no push record");
            data = obj("PushAllowFlag", push.allowFlag, "regId", push.regId);
            break;
        case "/notification/set":
            String use = p.get("use");
            if (!"true".equals(use) && !"false".equals(use))
                return result(400, "bad use");
            pushes.computeIfAbsent(p.get("playerId"), k -> new Push()).notifications
                    .put(Integer.parseInt(p.get("notificationId")), Boolean.valueOf(use));
            break;
        case "/notification/list":
            JSONArray list = new JSONArray();
            if (push != null)
                for (Map.Entry<Integer, Boolean> e : push.notifications.entrySet())
                    list.put(obj("notificationId", e.getKey(), "use", e.getValue()));
            data = obj("notifications", list);
            break;
        case "/send":
            JSONObject extras = p.get("extras") == null ? null : new JSONObject(p.get("extras"));
            JSONArray to = new JSONArray();
            for (String id : p.get("playerIds").split(",")) {
                Push target = pushes.get(id);
                if (target != null && target.regId != null && target.allowFlag == 0)
                    to.put(id);
            }
            sentPushes.add(obj("playerId", p.get("playerId"), "to", to, "message", p.get("message"), "extras", extras));
            data = obj("count", to.length());
            break;
        default:
            return result(404, "unknown push request");
        }
        return obj("resultCode", 200, "resultMessage", "OK", "resultData", data);
    }

    private JSONObject popupInfo(Map<String, String> p) {
        JSONObject page = obj("seq", 1, "location", 1, "fileUrl", base + "/popup/page/1.html", "webViewTypeCd", "0",
                "adKey", 0, "segmentInfo", obj("csId", 1, "hId", 1, "sId", 1));
        String packageName = games.get(p.get("gameCode"));
        JSONObject game = obj("imgUrl", base + "/img/exit.png", "gameCode", p.get("gameCode"),
                "linkUrl", packageName == null ? "" : "market://details?id=" + packageName);
        return obj("webView", obj("webViews", new JSONArray().put(page)), "exitView", obj("game", game));
    }

    private JSONObject rewards(Map<String, String> p) {
        JSONArray rewards = new JSONArray();
        for (String code : p.getOrDefault("rewardCode", "").split(","))
            if (!code.isEmpty())
                rewards.put(obj("rewardTitle", "Reward " + code, "gameName", p.get("gameCode"), "rewardCode", code,
                        "rewardImageUrl", base + "/img/reward" + code + ".png"));
        return obj("resultCode", rewards.length() == 0 ? 1 : 0, "rewards", rewards);
    }

    private static String naverProfile(String authorization) {
        OAuthLogin.User user = authorization != null && authorization.startsWith("Bearer ")
                ? OAuthLogin.getInstance().userOf(authorization.substring(7)) : null;
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><data><result>";
        if (user == null)
            return xml + "<resultcode>024</resultcode><message>Authentication failed</message></result></data>";
        return xml + "<resultcode>00</resultcode><message>success</message></result><response><email>" + user.email
                + "</email><nickname>" + user.nickname + "</nickname><enc_id>" + user.encId + "</enc_id><profile_image>"
                + user.profileImage + "</profile_image><gender>" + user.gender + "</gender><id>" + user.id
                + "</id></response></data>";
    }

    private String page(String path) {
        String body = "<h1>" + path + "</h1>";
        if (path.startsWith("/coupon"))
            body = "<h1>Coupon</h1><input id=\"coupon\"> <input type=\"submit\" value=\"Apply\">"
                    + "<script>function inputApply(text) { document.getElementById('coupon').value = text; }</script>";
        else if (path.startsWith("/notice/"))
            body = "<h1>Notices</h1><ul><li>" + String.join("</li><li>", notices) + "</li></ul>";
        else if (path.startsWith("/popup/page/"))
            body = "<img src=\"" + base + "/img/promotion" + path.substring(12).replace(".html", "") + ".png\">";
        return "<html><head><title>" + path.substring(1).split("/")[0] + "</title></head><body>" + body + "</body></html>";
    }

    // ---- helpers ----

    private static JSONObject obj(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2)
                json.put((String) pairs[i], pairs[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    private static String randomText(int length) {
        String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++)
            text.append(letters.charAt(random.nextInt(letters.length())));
        return text.toString();
    }

    // ---- test-facing ----

    /** The last request of a path (e.g. "/auth/signin"), or null. */
    public synchronized Request lastRequest(String path) {
        return lastRequests.get(path);
    }

    /** How many requests a path has had. */
    public synchronized int requestCount(String path) {
        return requestCounts.getOrDefault(path, 0);
    }

    /** Log envelopes received, in order; each holds its entries under I_LogDes. */
    public synchronized List<JSONObject> getLogs() {
        return new ArrayList<JSONObject>(logs);
    }

    /** The log endpoint answers HTTP 500 while failing is true. */
    public synchronized void setLogFailing(boolean failing) {
        logFailing = failing;
    }

    /** Pushes sent: {"playerId": sender, "to": [players reached], "message", "extras"}. */
    public synchronized List<JSONObject> getSentPushes() {
        return new ArrayList<JSONObject>(sentPushes);
    }

    /** Attribution launches received: their form parameters. */
    public synchronized List<Map<String, String>> getAttributions() {
        return new ArrayList<Map<String, String>>(attributions);
    }

    /** A player's push record {"deviceKey","regId","PushAllowFlag","notifications":{id: use}}, or null. */
    public synchronized JSONObject getPushSettings(String playerId) {
        Push push = pushes.get(playerId);
        if (push == null)
            return null;
        Map<String, Object> notifications = new TreeMap<String, Object>();
        for (Map.Entry<Integer, Boolean> e : push.notifications.entrySet())
            notifications.put(String.valueOf(e.getKey()), e.getValue());
        return obj("deviceKey", push.deviceKey, "regId", push.regId, "PushAllowFlag", push.allowFlag,
                "notifications", new JSONObject(notifications));
    }

    /** The cn of the EveryZalvovan account with this login id, creating it (password = id) if new. */
    public synchronized String ezAccount(String id) {
        return account(id, id).cn;
    }

    public synchronized String ezPersistentToken(String cn) {
        return accounts.get(cn).persistentToken;
    }

    /** Makes two EveryZalvovan accounts buddies of each other. */
    public synchronized void addBuddy(String cn1, String cn2) {
        accounts.get(cn1).buddies.add(cn2);
        accounts.get(cn2).buddies.add(cn1);
    }

    /** Adds a notice; the notice count is the number of notices. */
    public synchronized void addNotice(String title) {
        notices.add(title);
    }
}

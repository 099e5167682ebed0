// Stand-in for the app's backend server (and the YouTube Data API search route): in memory, seeded from seed.json, for tests and the start command.
package com.jalrato.qnews.backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * State (public, mutable, guard changes with synchronized(server) if requests may be running):
 * settings, live: JsonObject as in seed.json; categories [{key,text}]; states {state: [district, ...]};
 * users [{_id, phoneNumber, password, firstName, lastName, email, gender, state, city, imagePath,
 * userType (int), UId, verified, idCardPath}]; news {"en": [...], "te": [...]} (items as sent, plus an
 * optional "headline": true that is not sent); comments [{_id, RefId, Comment, DateTime, CommetPoster}];
 * helpRequests (bodies received); reporterRequests [user _id]; videos [{videoId, title, description,
 * publishedAt, thumbnail, live}]; files: served path (no leading slash) -> bytes.
 * The seed directory is the system property qnews.server.dir, else stubs/server found from the working
 * directory upwards. main(args) runs it for the start command: [port (default 8080) [host (default 127.0.0.1)]].
 */
public class BackendServer {
    public JsonObject settings, live, states, news;
    public JsonArray categories, users, videos, comments, helpRequests, reporterRequests;
    public Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    /** token -> user _id; OTPs by phone number. */
    public final Map<String, String> tokens = new HashMap<String, String>();
    public final Map<String, String> otps = new HashMap<String, String>();

    public static class Received {
        public String method, path, query, body;
        public byte[] bytes;
        public Map<String, String> headers;
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Set<String> AUTH_ROUTES = new HashSet<String>(Arrays.asList("postcomment", "getmyprofileinfo",
            "updatemyprofile", "changepassword", "checkIsProfileChanged", "sendselfadminrequest", "checkisrequestsubmitted"));
    private static final Pattern LANG_ROUTE = Pattern.compile("use/(en|te)/api/([A-Za-z]+)");
    private final List<Received> received = new ArrayList<Received>();
    private final Map<String, Reply> overrides = new HashMap<String, Reply>();
    private final File dir;
    private HttpServer http;
    private ExecutorService executor;
    private String baseUrl;
    private int seq, uploadSeq;

    private BackendServer(File dir) { this.dir = dir; }

    public static BackendServer start() { return start("127.0.0.1", 0); }

    public static BackendServer start(String host, int port) {
        BackendServer s = new BackendServer(findDir());
        try {
            s.http = HttpServer.create(new InetSocketAddress(host, port), 0);
        } catch (IOException e) {
            throw new RuntimeException("cannot bind " + host + ":" + port, e);
        }
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.executor);
        s.http.createContext("/", s::handle);
        s.http.start();
        s.baseUrl = "http://" + host + ":" + s.http.getAddress().getPort() + "/";
        s.reset();
        return s;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String host = args.length > 1 ? args[1] : "127.0.0.1";
        BackendServer s = start(host, port);
        System.out.println("Backend stand-in listening on " + s.baseUrl());
    }

    public String baseUrl() { return baseUrl; }

    public void stop() {
        if (http != null) http.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    /** Reloads all state from seed.json and files/; clears OTPs, tokens and the received log. */
    public synchronized void reset() {
        JsonObject seed;
        try {
            seed = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()),
                    StandardCharsets.UTF_8).replace("{base}", baseUrl)).getAsJsonObject();
            files.clear();
            File[] list = new File(dir, "files").listFiles();
            if (list == null) list = new File[0];
            Arrays.sort(list);
            for (File f : list) {
                if (f.isFile()) files.put("files/" + f.getName(), Files.readAllBytes(f.toPath()));
            }
        } catch (IOException e) {
            throw new RuntimeException("cannot read the seed in " + dir, e);
        }
        settings = seed.getAsJsonObject("settings");
        live = seed.getAsJsonObject("live");
        states = seed.getAsJsonObject("states");
        news = seed.getAsJsonObject("news");
        categories = seed.getAsJsonArray("categories");
        users = seed.getAsJsonArray("users");
        videos = seed.getAsJsonArray("videos");
        comments = seed.getAsJsonArray("comments");
        helpRequests = seed.has("helpRequests") ? seed.getAsJsonArray("helpRequests") : new JsonArray();
        reporterRequests = seed.has("reporterRequests") ? seed.getAsJsonArray("reporterRequests") : new JsonArray();
        tokens.clear();
        otps.clear();
        received.clear();
        overrides.clear();
        seq = uploadSeq = 0;
    }

    public synchronized String lastOtp(String phoneNumber) {
        return otps.get(phoneNumber);
    }

    public synchronized List<Received> received(String pathSuffix) {
        List<Received> out = new ArrayList<Received>();
        for (Received r : received) if (r.path.endsWith(pathSuffix)) out.add(r);
        return out;
    }

    /** Makes the paths ending in pathSuffix answer with this status and body, until the next reset. */
    public synchronized void override(String pathSuffix, int code, String body) {
        overrides.put(pathSuffix, new Reply(code, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8)));
    }

    /** Issues a session token for a user without going through login (for tests). */
    public synchronized String issueToken(String userId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, userId);
        return token;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static File findDir() {
        String prop = System.getProperty("qnews.server.dir");
        if (prop != null) return new File(prop);
        File d = new File("").getAbsoluteFile();
        for (int i = 0; i < 6 && d != null; i++, d = d.getParentFile()) {
            if (new File(d, "stubs/server/seed.json").isFile()) return new File(d, "stubs/server");
            if (new File(d, "main/stubs/server/seed.json").isFile()) return new File(d, "main/stubs/server");
            if (new File(d, "seed.json").isFile() && new File(d, "files").isDirectory()) return d;
        }
        throw new IllegalStateException("stubs/server/seed.json not found; set -Dqnews.server.dir");
    }

    private static final class Reply {
        final int code;
        final String type;
        final byte[] bytes;
        Reply(int code, String type, byte[] bytes) { this.code = code; this.type = type; this.bytes = bytes; }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(ex.getRequestBody());
            Received r = new Received();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            r.query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
            r.bytes = body;
            r.body = new String(body, StandardCharsets.UTF_8);
            r.headers = new LinkedHashMap<String, String>();
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                r.headers.put(h.getKey().toLowerCase(), join(h.getValue()));
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host != null ? "http://" + host + "/" : baseUrl;
            synchronized (this) {
                received.add(r);
                reply = null;
                for (Map.Entry<String, Reply> o : overrides.entrySet()) {
                    if (r.path.endsWith(o.getKey())) reply = o.getValue();
                }
                if (reply == null) reply = dispatch(r, base);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(reply.bytes);
        os.close();
    }

    private static String join(List<String> values) {
        StringBuilder sb = new StringBuilder();
        for (String v : values) sb.append(sb.length() > 0 ? "," : "").append(v);
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Reply json(JsonElement e) {
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject status(boolean ok, int code, String message) {
        return obj("status", ok, "statuscode", code, "message", message);
    }

    private static Reply answer(boolean ok, int code, String message) {
        return json(status(ok, code, message));
    }

    private static Reply html(String title, String text) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- routes

    private Reply dispatch(Received r, String base) {
        String path = r.path;
        if (path.startsWith("/")) path = path.substring(1);
        if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        JsonObject body = parseObject(r.body);

        Matcher m = LANG_ROUTE.matcher(path);
        if (m.matches()) {
            JsonArray list = langNews(m.group(1));
            String op = m.group(2);
            if (op.equals("gnbf")) return newsFeed(list, body);
            if (op.equals("addView")) return addView(list, body);
            if (op.equals("getheadlinesfm")) return headlines(list);
            if (op.equals("gnbi")) return newsById(list, body);
            if (op.equals("getallnewsbyuserid")) return newsByUser(list, body);
        }
        if (path.startsWith("use/api/")) {
            String op = path.substring("use/api/".length());
            if (op.equals("checkversion")) return json(settings);
            if (op.equals("getallnewscategories")) return dataAnswer("Categories", categories);
            if (op.equals("getcommentsbyref")) return commentsByRef(body);
            if (op.equals("login")) return login(body);
            if (op.equals("verifyotp")) return verifyOtp(body);
            if (op.equals("resendOTP")) return issueOtpAnswer(body, "OTP sent");
            if (op.equals("verifyuserforgetpassword")) return issueOtpAnswer(body, "OTP sent to your number");
            if (op.equals("forgetpassword")) return forgetPassword(body);
            if (op.equals("getallstates")) return allStates();
            if (op.equals("getdistrictsbystate")) return districts(body);
            if (op.equals("registeruser")) return register(body);
            if (op.equals("addprofilepiccc") || op.equals("uploadfiles")) return upload(r);
            if (op.equals("raisehelprequest")) return helpRequest(body);
            if (op.equals("createnews")) return createNews(body);
            if (op.equals("getcurrentliveinfo")) return dataAnswer("Live info", live);
            if (AUTH_ROUTES.contains(op)) {
                JsonObject user = sessionUser(r);
                if (user == null) return answer(false, 0, "Invalid session");
                return authed(op, user, body);
            }
        }
        if (path.equals("youtube/v3/search")) return youtubeSearch(r.query, base);
        if (path.equals("about-us")) return html("About us", "Qnews brings you local news in English and Telugu.");
        if (path.equals("terms-conditions")) return html("Terms and conditions", "Post only true and lawful content.");
        byte[] file = files.get(path);
        if (file != null) return new Reply(200, contentType(path), file);
        return new Reply(404, "text/plain; charset=utf-8", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
    }

    private Reply authed(String op, JsonObject user, JsonObject body) {
        String uid = str(user, "_id");
        if (op.equals("postcomment")) return postComment(user, body);
        if (op.equals("getmyprofileinfo")) {
            JsonObject d = new JsonObject();
            for (String k : new String[]{"_id", "email", "phoneNumber", "gender", "imagePath", "city", "state",
                    "firstName", "lastName", "idCardPath"}) {
                d.addProperty(k, str(user, k));
            }
            d.addProperty("userType", user.has("userType") ? user.get("userType").getAsInt() : 1);
            d.addProperty("UId", str(user, "UId"));
            JsonArray a = new JsonArray();
            a.add(d);
            return dataAnswer("Profile", a);
        }
        if (op.equals("updatemyprofile")) return updateProfile(user, body);
        if (op.equals("changepassword")) {
            if (!str(user, "password").equals(str(body, "oldPassword"))) {
                return answer(false, 0, "Old password is incorrect");
            }
            if (str(body, "newPassword").isEmpty()) return answer(false, 0, "New password is required");
            user.addProperty("password", str(body, "newPassword"));
            return answer(true, 1, "Password changed successfully");
        }
        if (op.equals("checkIsProfileChanged")) return dataAnswer("Profile", obj("User", loginUser(user)));
        if (op.equals("sendselfadminrequest")) {
            if (!contains(reporterRequests, uid)) reporterRequests.add(uid);
            return answer(true, 1, "Request submitted");
        }
        // checkisrequestsubmitted
        return dataAnswer("Request status", obj("submitted", contains(reporterRequests, uid),
                "data", obj("accountStatusMsg", "", "isReviewed", "false")));
    }

    // ---------------------------------------------------------------- news

    private JsonArray langNews(String lang) {
        if (!news.has(lang)) news.add(lang, new JsonArray());
        return news.getAsJsonArray(lang);
    }

    private static List<JsonObject> newestFirst(JsonArray list) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : list) out.add(e.getAsJsonObject());
        Collections.sort(out, (a, b) -> str(b, "DateTime").compareTo(str(a, "DateTime")));
        return out;
    }

    private static Reply newsAnswer(List<JsonObject> items) {
        JsonArray data = new JsonArray();
        for (JsonObject n : items) {
            JsonObject c = n.deepCopy();
            c.remove("headline");
            data.add(c);
        }
        return dataAnswer("News", data);
    }

    private Reply newsFeed(JsonArray list, JsonObject body) {
        String category = str(body, "category");
        int skip = Math.max(0, parseInt(str(body, "skip"), 0));
        List<JsonObject> matching = new ArrayList<JsonObject>();
        for (JsonObject n : newestFirst(list)) {
            if (n.has("Category") && contains(n.getAsJsonArray("Category"), category)) matching.add(n);
        }
        return newsAnswer(matching.subList(Math.min(skip, matching.size()), Math.min(skip + 5, matching.size())));
    }

    private Reply addView(JsonArray list, JsonObject body) {
        JsonObject n = find(list, "_id", str(body, "RefId"));
        if (n == null) return answer(false, 0, "News not found");
        n.addProperty("Views", String.valueOf(parseInt(str(n, "Views"), 0) + 1));
        return answer(true, 1, "View added");
    }

    private Reply headlines(JsonArray list) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject n : newestFirst(list)) {
            if (n.has("headline") && n.get("headline").getAsBoolean()) out.add(n);
        }
        return newsAnswer(out);
    }

    private Reply newsById(JsonArray list, JsonObject body) {
        JsonObject n = find(list, "_id", str(body, "id"));
        JsonArray data = new JsonArray();
        if (n != null) {
            JsonObject c = n.deepCopy();
            c.remove("headline");
            data.add(c);
        }
        return json(obj("status", "true", "statuscode", 1, "message", n != null ? "News" : "News not found", "data", data));
    }

    private Reply newsByUser(JsonArray list, JsonObject body) {
        String userId = str(body, "userId");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject n : newestFirst(list)) {
            if (n.has("User") && n.get("User").isJsonObject() && userId.equals(str(n.getAsJsonObject("User"), "_id"))) {
                out.add(n);
            }
        }
        return newsAnswer(out);
    }

    private Reply createNews(JsonObject body) {
        if (str(body, "Title").trim().isEmpty()) return answer(false, 0, "Title is required");
        if (str(body, "Description").trim().isEmpty()) return answer(false, 0, "Description is required");
        JsonObject u = body.has("User") && body.get("User").isJsonObject() ? body.getAsJsonObject("User") : new JsonObject();
        if (str(u, "_id").isEmpty()) return answer(false, 0, "User is required");
        JsonObject n = new JsonObject();
        n.addProperty("_id", "n" + System.currentTimeMillis() + "-" + (++seq));
        n.addProperty("Title", str(body, "Title"));
        n.addProperty("Description", str(body, "Description"));
        n.addProperty("Type", "news");
        JsonArray cats = body.has("Category") && body.get("Category").isJsonArray() ? body.getAsJsonArray("Category") : null;
        if (cats == null) {
            cats = new JsonArray();
            cats.add("news");
        }
        n.add("Category", cats.deepCopy());
        n.addProperty("Views", "0");
        n.addProperty("DateTime", now());
        JsonObject user = new JsonObject();
        for (String k : new String[]{"_id", "firstName", "lastName", "imagePath"}) user.addProperty(k, str(u, k));
        n.add("User", user);
        JsonArray outFiles = new JsonArray();
        if (body.has("Files") && body.get("Files").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("Files")) {
                if (!e.isJsonObject()) continue;
                String mime = str(e.getAsJsonObject(), "mimeType");
                JsonObject f = new JsonObject();
                f.addProperty("fileType", mime.startsWith("image/") ? 0 : mime.startsWith("video/") ? 1 : 2);
                f.addProperty("filePath", str(e.getAsJsonObject(), "filePath"));
                outFiles.add(f);
            }
        }
        n.add("Files", outFiles);
        langNews("en").add(n);
        langNews("te").add(n.deepCopy());
        return answer(true, 1, "News posted successfully");
    }

    // ---------------------------------------------------------------- comments, help

    private Reply commentsByRef(JsonObject body) {
        String ref = body.has("filter") && body.get("filter").isJsonObject() ? str(body.getAsJsonObject("filter"), "RefId") : "";
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : comments) if (ref.equals(str(e.getAsJsonObject(), "RefId"))) out.add(e.getAsJsonObject());
        Collections.sort(out, (a, b) -> str(a, "DateTime").compareTo(str(b, "DateTime")));
        int skip = Math.max(0, parseInt(str(body, "skip"), 0));
        JsonArray data = new JsonArray();
        for (int i = skip; i < out.size(); i++) {
            JsonObject c = out.get(i).deepCopy();
            c.remove("RefId");
            data.add(c);
        }
        return dataAnswer("Comments", data);
    }

    private Reply postComment(JsonObject user, JsonObject body) {
        String text = str(body, "Comment");
        if (text.trim().isEmpty()) return answer(false, 0, "Comment is empty");
        JsonObject poster = new JsonObject();
        for (String k : new String[]{"_id", "firstName", "lastName", "imagePath"}) poster.addProperty(k, str(user, k));
        JsonObject c = new JsonObject();
        c.addProperty("_id", "c" + System.currentTimeMillis() + "-" + (++seq));
        c.addProperty("RefId", str(body, "RefId"));
        c.addProperty("Comment", text);
        c.addProperty("DateTime", now());
        c.add("CommetPoster", poster);
        comments.add(c);
        JsonObject out = c.deepCopy();
        out.remove("RefId");
        JsonArray data = new JsonArray();
        data.add(out);
        return dataAnswer("Comment posted", data);
    }

    private Reply helpRequest(JsonObject body) {
        if (str(body, "Title").trim().isEmpty()) return answer(false, 0, "Title is required");
        JsonObject h = body.deepCopy();
        h.addProperty("_id", "h" + (++seq));
        h.addProperty("DateTime", now());
        helpRequests.add(h);
        return answer(true, 1, "Your request has been submitted");
    }

    // ---------------------------------------------------------------- users, auth, OTP

    private JsonObject userByPhone(String phone) {
        return find(users, "phoneNumber", phone);
    }

    private JsonObject sessionUser(Received r) {
        String auth = r.headers.get("authorization");
        if (auth == null) return null;
        auth = auth.trim();
        if (!auth.startsWith("MBwebToken ")) return null;
        String userId = tokens.get(auth.substring("MBwebToken ".length()).trim());
        return userId == null ? null : find(users, "_id", userId);
    }

    private static JsonObject loginUser(JsonObject user) {
        JsonObject u = new JsonObject();
        for (String k : new String[]{"_id", "firstName", "lastName", "email", "phoneNumber", "imagePath"}) {
            u.addProperty(k, str(user, k));
        }
        u.addProperty("userType", user.has("userType") ? user.get("userType").getAsString() : "1");
        return u;
    }

    /** {"statuscode", "status" (as a string), "message"} as used by login and register. */
    private static JsonObject textStatus(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("statuscode", code);
        o.addProperty("status", code == 0 ? "false" : "true");
        o.addProperty("message", message);
        return o;
    }

    private Reply login(JsonObject body) {
        JsonObject user = userByPhone(str(body, "phoneNumber"));
        JsonObject o = new JsonObject();
        if (user == null || !str(user, "password").equals(str(body, "password"))) {
            o.add("statusmsg", textStatus(0, "Invalid phone number or password"));
        } else if (!user.has("verified") || !user.get("verified").getAsBoolean()) {
            issueOtp(str(user, "phoneNumber"));
            o.add("statusmsg", textStatus(2, "Please verify OTP sent to your number"));
        } else {
            o.addProperty("MBwebToken", issueToken(str(user, "_id")));
            o.add("statusmsg", textStatus(1, "Login success"));
            o.add("User", loginUser(user));
        }
        return json(o);
    }

    private String issueOtp(String phone) {
        String otp = String.valueOf(100000 + RANDOM.nextInt(900000));
        otps.put(phone, otp);
        System.out.println("OTP for " + phone + ": " + otp);
        return otp;
    }

    private boolean otpMatches(JsonObject body) {
        String expected = otps.get(str(body, "phoneNumber"));
        return expected != null && expected.equals(str(body, "otp").trim());
    }

    private Reply issueOtpAnswer(JsonObject body, String message) {
        JsonObject user = userByPhone(str(body, "phoneNumber"));
        if (user == null) return answer(false, 0, "User not found");
        issueOtp(str(user, "phoneNumber"));
        return answer(true, 1, message);
    }

    private Reply verifyOtp(JsonObject body) {
        JsonObject user = userByPhone(str(body, "phoneNumber"));
        if (user == null || !otpMatches(body)) return answer(false, 0, "Invalid OTP");
        user.addProperty("verified", true);
        return answer(true, 1, "OTP verified");
    }

    private Reply forgetPassword(JsonObject body) {
        JsonObject user = userByPhone(str(body, "phoneNumber"));
        if (user == null || !otpMatches(body)) return answer(false, 0, "Invalid OTP");
        if (str(body, "password").isEmpty()) return answer(false, 0, "Password is required");
        user.addProperty("password", str(body, "password"));
        return answer(true, 1, "Password changed successfully");
    }

    private Reply register(JsonObject body) {
        String phone = str(body, "phoneNumber").trim();
        if (phone.isEmpty() || str(body, "password").isEmpty()) {
            return json(textStatus(0, "Phone number and password are required"));
        }
        if (userByPhone(phone) != null) return json(textStatus(0, "Phone number already registered"));
        int n = users.size() + 1;
        while (find(users, "_id", "u" + n) != null) n++;
        JsonObject u = obj("_id", "u" + n, "phoneNumber", phone, "userType", 1, "UId", String.format("QN%04d", n),
                "verified", false, "idCardPath", "");
        for (String k : new String[]{"password", "firstName", "lastName", "email", "gender", "state", "city", "imagePath"}) {
            u.addProperty(k, str(body, k));
        }
        users.add(u);
        JsonObject o = textStatus(1, "Registered successfully");
        o.addProperty("username", phone);
        return json(o);
    }

    private Reply updateProfile(JsonObject user, JsonObject body) {
        String field = str(body, "field");
        JsonObject d = body.has("data") && body.get("data").isJsonObject() ? body.getAsJsonObject("data") : new JsonObject();
        if (field.equals("name")) {
            user.addProperty("firstName", str(d, "firstName"));
            user.addProperty("lastName", str(d, "lastName"));
        } else if (field.equals("gender")) {
            user.addProperty("gender", str(d, "gender"));
        } else if (field.equals("address")) {
            user.addProperty("city", str(d, "city"));
            user.addProperty("state", str(d, "state"));
        } else if (field.equals("imagePath")) {
            user.addProperty("imagePath", str(d, "imagePath"));
        } else if (field.equals("idCardPath")) {
            user.addProperty("idCardPath", str(d, "imagePath"));
        } else {
            return answer(false, 0, "Unknown field: " + field);
        }
        return answer(true, 1, "Profile updated successfully");
    }

    // ---------------------------------------------------------------- states, uploads, YouTube

    private Reply allStates() {
        JsonArray data = new JsonArray();
        for (String s : states.keySet()) data.add(keyText(s));
        return dataAnswer("States", data);
    }

    private Reply districts(JsonObject body) {
        JsonArray data = new JsonArray();
        String state = str(body, "state");
        if (states.has(state) && states.get(state).isJsonArray()) {
            for (JsonElement e : states.getAsJsonArray(state)) data.add(keyText(e.getAsString()));
        }
        return dataAnswer("Districts", data);
    }

    private static JsonObject keyText(String s) {
        return obj("key", s, "text", s);
    }

    private Reply upload(Received r) {
        String ct = r.headers.get("content-type");
        Matcher bm = ct == null ? null : Pattern.compile("boundary=(\"([^\"]+)\"|[^;\\s]+)", Pattern.CASE_INSENSITIVE).matcher(ct);
        if (bm == null || !bm.find()) return json(obj("success", false));
        String boundary = bm.group(2) != null ? bm.group(2) : bm.group(1);
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] b = r.bytes;
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            int next = indexOf(b, delim, start);
            if (next < 0) break;
            int headerEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                pos = next;
                continue;
            }
            String headers = new String(b, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentEnd = next;
            if (contentEnd >= 2 && b[contentEnd - 2] == '\r' && b[contentEnd - 1] == '\n') contentEnd -= 2;
            Matcher name = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"").matcher(headers);
            if (name.find() && name.group(1).equals("file")) {
                Matcher fn = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
                String original = fn.find() ? fn.group(1) : "file";
                original = original.substring(Math.max(original.lastIndexOf('/'), original.lastIndexOf('\\')) + 1);
                if (original.isEmpty()) original = "file";
                Matcher pt = Pattern.compile("(?im)^content-type:\\s*([^\\r\\n;]+)").matcher(headers);
                String mime = pt.find() ? pt.group(1).trim() : "application/octet-stream";
                String newName = (++uploadSeq) + "-" + original.replaceAll("[^A-Za-z0-9._-]", "_");
                byte[] content = new byte[Math.max(0, contentEnd - (headerEnd + 4))];
                System.arraycopy(b, headerEnd + 4, content, 0, content.length);
                files.put("uploads/" + newName, content);
                return json(obj("success", true, "fileNewName", newName, "originalName", original, "mimeType", mime,
                        "filePath", "uploads/" + newName));
            }
            pos = next;
        }
        return json(obj("success", false));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private Reply youtubeSearch(String rawQuery, String base) {
        Map<String, String> q = new HashMap<String, String>();
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        List<JsonObject> vids = new ArrayList<JsonObject>();
        for (JsonElement e : videos) {
            JsonObject v = e.getAsJsonObject();
            if ("live".equals(q.get("eventType")) && !(v.has("live") && v.get("live").getAsBoolean())) continue;
            vids.add(v);
        }
        if ("date".equals(q.get("order"))) {
            Collections.sort(vids, (a, b) -> str(b, "publishedAt").compareTo(str(a, "publishedAt")));
        }
        // The YouTube Data API requires an API key and treats pageToken as an opaque token; this
        // stub ignores any key parameter and reads pageToken as a plain numeric offset into the
        // filtered list. maxResults falls back to 5, as in the API.
        int max = parseInt(q.get("maxResults"), 5);
        int offset = Math.min(Math.max(0, parseInt(q.get("pageToken"), 0)), vids.size());
        int end = Math.min(offset + Math.max(0, max), vids.size());
        String channel = q.containsKey("channelId") ? q.get("channelId") : "UCqnewsStandIn";
        JsonArray items = new JsonArray();
        for (JsonObject v : vids.subList(offset, end)) {
            String url = base + str(v, "thumbnail");
            JsonObject thumbs = obj("high", obj("url", url, "width", "480", "height", "360"),
                    "standard", obj("url", url, "width", "640", "height", "480"));
            items.add(obj("kind", "youtube#searchResult", "etag", "etag-" + str(v, "videoId"),
                    "id", obj("kind", "youtube#video", "videoId", str(v, "videoId")),
                    "snippet", obj("publishedAt", str(v, "publishedAt"), "channelId", channel, "title", str(v, "title"),
                            "description", str(v, "description"), "thumbnails", thumbs)));
        }
        // totalResults and resultsPerPage go out as JSON strings here, and so do the thumbnail
        // widths and heights, while the YouTube Data API gives integers. nextPageToken is just the
        // next offset: 12 videos with maxResults 5 and pageToken 5 give end 10 and token "10". On
        // the last page the token is null, so obj leaves it out.
        return json(obj("kind", "youtube#searchListResponse", "etag", "etag-search-" + offset,
                "nextPageToken", end < vids.size() ? String.valueOf(end) : null,
                "pageInfo", obj("totalResults", String.valueOf(vids.size()), "resultsPerPage", String.valueOf(max)),
                "items", items));
    }

    // ---------------------------------------------------------------- small helpers

    /** Builds an object from key/value pairs; null values are left out. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else if (v != null) o.addProperty(k, v.toString());
        }
        return o;
    }

    private static Reply dataAnswer(String what, JsonElement data) {
        JsonObject o = status(true, 1, what);
        o.add("data", data.deepCopy());
        return json(o);
    }

    private static JsonObject parseObject(String s) {
        try {
            JsonElement e = JsonParser.parseString(s);
            if (e != null && e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // not JSON (multipart, empty): treat as {}
        }
        return new JsonObject();
    }

    /** Member as a string; "" when absent or null. */
    private static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return "";
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (e.isJsonObject() && value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    private static boolean contains(JsonArray list, String value) {
        for (JsonElement e : list) if (e.isJsonPrimitive() && value.equals(e.getAsString())) return true;
        return false;
    }

    private static int parseInt(String s, int dflt) {
        try {
            return s == null || s.trim().isEmpty() ? dflt : (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".webp")) return "image/webp";
        if (p.endsWith(".mp4")) return "video/mp4";
        if (p.endsWith(".json")) return "application/json";
        return "application/octet-stream";
    }
}

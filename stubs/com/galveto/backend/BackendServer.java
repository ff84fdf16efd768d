// Stand-in for the app's backend: the REST server (Server.java, TermsActivity, the chat upload of
// FileUploadService, media downloads) and the chat socket of SocketIntance (one JSON object a line),
// doing their work in memory. Start: main [restPort [socketPort]] (defaults 8080 5001), or
// start/stop from tests; point the app at it with -Dkey.backend=host:restPort:socketPort.
package com.galveto.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {

    /** The one key pair, as Encryptor uses it: key1 is the IV, key2 the AES key. */
    static final String KEY1 = "k3yStandInIv0001";
    static final String KEY2 = "k3yStandInKey002";
    static final String CHECK_TEXT = "key check";

    static class User {
        String id, msisdn, code, token, firstName, lastName, gender, birthdate, image, pushToken;
        int privacy, lastTid;
        /** The registered users this user has as contacts, by their user id. */
        Map<String, Contact> contacts = new LinkedHashMap<>();
        Set<String> blocked = new HashSet<>();
    }

    /** Another user as the owner knows them: the number as posted, the name, the nickname. */
    static class Contact {
        String userId, msisdn, name, nickname;
    }

    static class Session {
        String id, a, b;

        String other(String userId) {
            return a.equals(userId) ? b : a;
        }
    }

    static class Message {
        String mid, sid, from, to, tid, d;
    }

    static class Upload {
        byte[] bytes;
        String type;
    }

    static class Client {
        final Socket socket;
        final PrintWriter out;
        String userId;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static HttpServer http;
    private static ServerSocket chat;
    private static Map<String, User> users, tokens;
    private static Map<String, Session> sessions;
    private static Map<String, Message> messages;
    private static Map<String, Upload> files;
    private static Map<String, Client> online;
    private static Map<String, List<String>> pending;
    private static int nextUser, nextSession, nextMessage, nextFile;

    public static void main(String[] args) throws IOException {
        int restPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int socketPort = args.length > 1 ? Integer.parseInt(args[1]) : 5001;
        start(restPort, socketPort);
        System.out.println("Backend stand-in: REST on port " + restPort + ", chat socket on port " + socketPort);
    }

    public static synchronized void start(int restPort, int socketPort) throws IOException {
        users = new HashMap<>();
        tokens = new HashMap<>();
        sessions = new HashMap<>();
        messages = new HashMap<>();
        files = new HashMap<>();
        online = new HashMap<>();
        pending = new HashMap<>();
        nextUser = 0;
        nextSession = 1000;
        nextMessage = 0;
        nextFile = 0;
        http = HttpServer.create(new InetSocketAddress(restPort), 0);
        http.createContext("/", BackendServer::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        chat = new ServerSocket(socketPort);
        ServerSocket listening = chat;
        new Thread(() -> {
            while (!listening.isClosed()) {
                try {
                    Socket socket = listening.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
    }

    /** The ports bound, so that tests may start on port 0. */
    public static int restPort() {
        return http.getAddress().getPort();
    }

    public static int socketPort() {
        return chat.getLocalPort();
    }

    public static synchronized void stop() {
        if (http != null) http.stop(0);
        try {
            if (chat != null) chat.close();
            if (online != null) for (Client client : online.values()) client.socket.close();
        } catch (IOException ignored) {
        }
        http = null;
        chat = null;
    }

    // ---- REST ----

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().toString().split("\\?")[0].replaceAll("/+", "/");
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, Object> form = type != null && type.startsWith("multipart/form-data")
                    ? multipart(body, type.substring(type.indexOf("boundary=") + 9)) : null;
            JsonObject json = form == null && body.length > 0 ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
            String host = ex.getRequestHeaders().getFirst("Host");
            reply(ex, route(ex.getRequestMethod(), path, json, form, ex.getRequestHeaders().getFirst("token"), host));
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, error("10000", String.valueOf(e)));
        }
    }

    private static synchronized JsonObject route(String method, String path, JsonObject json, Map<String, Object> form,
                                                 String token, String host) {
        String call = method + " " + path;
        if (call.equals("GET /settings/countries")) return ok(obj("countries", countries()));
        if (path.startsWith("/privacy/contract/")) return contract(path.substring("/privacy/contract/".length()));
        if (call.equals("POST /user/msisdn")) return register(json);
        if (call.equals("POST /user/msisdn/validation")) return validate(json);
        User user = token == null ? null : tokens.get(token);
        if (user == null) return error("10104", "Session expired, please log in again");
        switch (call) {
            case "PUT /user/platform":
                user.pushToken = text(json, "ns_device_token", user.pushToken);
                return ok(info(user));
            case "GET /settings/info":
                return ok(info(user));
            case "GET /settings/profile":
                return ok(obj("user_id", user.id, "profile_image", user.image));
            case "POST /settings/profile":
                return profile(user, json, form, host);
            case "GET /contact":
                return ok(obj("contacts", contactList(user, user.contacts.values())));
            case "POST /contact":
            case "POST /contact/add":
                return addContacts(user, json);
            case "DELETE /contact":
                user.contacts.values().removeIf(c -> c.msisdn.equals(text(json, "msisdn", "")));
                return ok(null);
            case "PUT /contact/nickname":
                return nickname(user, json);
            case "PUT /settings/block":
            case "PUT /settings/unblock":
                String sid = text(json, "sid", "");
                if (!member(user, sid)) return error("10200", "Unknown session");
                if (path.endsWith("unblock")) user.blocked.remove(sid);
                else user.blocked.add(sid);
                return ok(null);
            case "PUT /settings/privacy":
                return privacy(user, json.get("privacy").getAsInt());
            case "POST /settings/help":
                String message = form != null ? (String) form.get("message") : text(json, "message", "");
                System.out.println("Help from " + user.msisdn + ": " + message
                        + (form != null && file(form) != null ? " (with a file of " + file(form).bytes.length + " bytes)" : ""));
                return ok(null);
            case "PUT /users/notification":
                user.pushToken = text(json, "pushToken", user.pushToken);
                return ok(null);
            case "POST /message/file":
                return chatFile(user, form, host);
            default:
                if (call.startsWith("GET /session/info/")) return sessionInfo(user, path.substring("/session/info/".length()));
                return error("10404", "Unknown call " + call);
        }
    }

    private static JsonArray countries() {
        JsonArray list = new JsonArray();
        InputStream in = BackendServer.class.getResourceAsStream("countries.tsv");
        for (String line : new String(readAll(in), StandardCharsets.UTF_8).split("\n")) {
            String[] f = line.trim().split("\t");
            if (f.length == 4 && !line.startsWith("#"))
                list.add(obj("id", f[0], "name", f[1], "phone_code", f[2], "sort", f[3]));
        }
        return list;
    }

    private static JsonObject contract(String lang) {
        JsonObject reply = ok(null);
        reply.addProperty("data", "Confidentiality agreement (" + lang + ")\n\nMessages are end-to-end encrypted "
                + "and kept on the server only until they are delivered. Your number is used only to find your "
                + "contacts who use the app. By using the app you accept these terms.");
        return reply;
    }

    private static JsonObject register(JsonObject json) {
        String msisdn = text(json, "msisdn", "");
        if (msisdn.isEmpty()) return error("10100", "Invalid phone number");
        User user = userByMsisdn(msisdn);
        if (user == null) {
            user = new User();
            user.id = String.valueOf(++nextUser);
            user.msisdn = msisdn;
            users.put(user.id, user);
        }
        user.pushToken = text(json, "ns_device_token", user.pushToken);
        user.code = String.format("%04d", RANDOM.nextInt(10000));
        System.out.println("SMS to " + msisdn + ": " + user.code);
        return ok(null);
    }

    /** The code last sent by SMS to msisdn and not yet used, for tests. */
    public static synchronized String codeSentTo(String msisdn) {
        User user = userByMsisdn(msisdn);
        return user == null ? null : user.code;
    }

    private static JsonObject validate(JsonObject json) {
        User user = userByMsisdn(text(json, "msisdn", ""));
        if (user == null || user.code == null || !user.code.equals(text(json, "msisdn_code", "")))
            return error("10101", "Wrong code");
        user.code = null;
        if (user.token != null) tokens.remove(user.token);
        user.token = UUID.randomUUID().toString();
        tokens.put(user.token, user);
        return ok(obj("token", user.token, "user_id", user.id));
    }

    private static JsonObject info(User user) {
        return obj("last_tid", String.valueOf(user.lastTid), "token", user.token, "privacy", user.privacy,
                "key1", KEY1, "key2", KEY2, "ect_text", encrypt(CHECK_TEXT));
    }

    private static JsonObject profile(User user, JsonObject json, Map<String, Object> form, String host) {
        if (form != null) {
            user.firstName = (String) form.getOrDefault("first_name", user.firstName);
            user.lastName = (String) form.getOrDefault("last_name", user.lastName);
            user.gender = (String) form.getOrDefault("gender", user.gender);
            user.birthdate = (String) form.getOrDefault("birthdate", user.birthdate);
            Upload image = file(form);
            if (image != null) user.image = store(image, host);
        } else {
            user.firstName = text(json, "first_name", user.firstName);
            user.lastName = text(json, "last_name", user.lastName);
            user.gender = text(json, "gender", user.gender);
            user.birthdate = text(json, "birthdate", user.birthdate);
        }
        return ok(obj("user_id", user.id, "profile_image", user.image));
    }

    private static JsonObject addContacts(User user, JsonObject json) {
        List<Contact> matched = new ArrayList<>();
        for (JsonElement element : json.getAsJsonArray("contacts")) {
            JsonObject posted = element.getAsJsonObject();
            String msisdn = text(posted, "msisdn", "");
            User other = userByNumber(msisdn);
            if (other == null || other == user) continue;
            Contact contact = user.contacts.computeIfAbsent(other.id, id -> new Contact());
            contact.userId = other.id;
            contact.msisdn = msisdn;
            contact.name = text(posted, "name", contact.name);
            if (contact.nickname == null) contact.nickname = contact.name;
            session(user.id, other.id);
            matched.add(contact);
        }
        return ok(obj("contacts", contactList(user, matched)));
    }

    private static JsonArray contactList(User user, Iterable<Contact> contacts) {
        JsonArray list = new JsonArray();
        for (Contact contact : contacts) {
            Session session = session(user.id, contact.userId);
            list.add(obj("msisdn", contact.msisdn, "contact_name", contact.name, "user_id", contact.userId,
                    "session_id", session.id, "nickname", contact.nickname,
                    "profile_image", users.get(contact.userId).image, "isBlocked", user.blocked.contains(session.id)));
        }
        return list;
    }

    private static JsonObject nickname(User user, JsonObject json) {
        String sid = text(json, "sid", "");
        if (!member(user, sid)) return error("10200", "Unknown session");
        Contact contact = contactOf(user, sessions.get(sid).other(user.id), text(json, "msisdn", null));
        contact.nickname = text(json, "nickname", "");
        return ok(obj("nickname", contact.nickname, "session_id", sid, "contact_name", contact.name));
    }

    private static JsonObject privacy(User user, int privacy) {
        user.privacy = privacy;
        for (Session session : sessions.values()) {
            if (!session.a.equals(user.id) && !session.b.equals(user.id)) continue;
            User other = users.get(session.other(user.id));
            JsonObject data = obj("msisdn", contactOf(other, user.id, null).msisdn, "ps", privacy);
            deliver(other.id, obj("tt", "get.privacy", "data", data).toString(), false);
        }
        return ok(null);
    }

    private static JsonObject sessionInfo(User user, String sid) {
        if (!member(user, sid)) return error("10200", "Unknown session");
        User other = users.get(sessions.get(sid).other(user.id));
        JsonArray list = new JsonArray();
        list.add(obj("user_id", other.id, "msisdn", contactOf(user, other.id, null).msisdn,
                "profile_image", other.image, "privacy", String.valueOf(other.privacy)));
        boolean blocked = user.blocked.contains(sid);
        return ok(obj("sid", sid, "session_status", blocked ? "4" : "1", "is_blocked", blocked,
                "status", blocked || other.blocked.contains(sid) ? 1 : 0, "users", list));
    }

    /** A chat file: stored, then sent on as a message whose md carries its encrypted URLs. */
    private static JsonObject chatFile(User user, Map<String, Object> form, String host) {
        Upload upload = form == null ? null : file(form);
        String sid = form == null ? null : (String) form.get("sid");
        if (upload == null || !member(user, sid)) return error("10300", "Upload failed");
        String url = store(upload, host);
        Object thumb = form.get("t");
        String thumbUrl = thumb instanceof Upload ? store((Upload) thumb, host) : url;
        JsonObject md = obj("raw", encrypt(url), "thumb", encrypt(thumbUrl), "raw_size", String.valueOf(upload.bytes.length));
        JsonObject item = obj("sid", sid, "tid", form.get("tid"), "ct", form.get("ct"), "m", form.get("m"));
        String mid = postMessage(user, item, md);
        return ok(obj("mid", mid, "tid", form.get("tid"), "raw", url, "thumb", thumbUrl));
    }

    private static String store(Upload upload, String host) {
        String id = String.valueOf(++nextFile);
        files.put(id, upload);
        return "http://" + host + "/files/" + id;
    }

    private static void serveFile(HttpExchange ex, String id) throws IOException {
        Upload upload;
        synchronized (BackendServer.class) {
            upload = files.get(id);
        }
        if (upload == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", upload.type);
        ex.sendResponseHeaders(200, upload.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(upload.bytes);
        }
    }

    // ---- chat socket ----

    private static void serve(Socket socket) {
        Client client = null;
        try {
            client = new Client(socket);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) continue;
                try {
                    frame(client, JsonParser.parseString(line).getAsJsonObject());
                } catch (RuntimeException e) {
                    System.out.println("Bad frame: " + line + " (" + e + ")");
                }
            }
        } catch (IOException ignored) {
        } finally {
            synchronized (BackendServer.class) {
                if (client != null && client.userId != null && online.get(client.userId) == client)
                    online.remove(client.userId);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static synchronized void frame(Client client, JsonObject frame) {
        String tt = frame.get("tt").getAsString();
        if (tt.equals("post.login")) {
            User user = users.get(text(frame, "u", ""));
            if (user == null || user.token == null || !user.token.equals(text(frame, "ut", ""))) {
                client.out.println("BYE");
                return;
            }
            client.userId = user.id;
            online.put(user.id, client);
            client.out.println(obj("tt", "get.login", "last_tid", String.valueOf(user.lastTid)));
            List<String> waiting = pending.remove(user.id);
            if (waiting != null) waiting.forEach(client.out::println);
            return;
        }
        User user = client.userId == null ? null : users.get(client.userId);
        if (user == null) return;
        JsonElement data = frame.get("data");
        switch (tt) {
            case "post.message":
                for (JsonElement item : data.getAsJsonArray()) postMessage(user, item.getAsJsonObject(), null);
                break;
            case "post.message.report":
                for (JsonElement item : data.getAsJsonArray()) {
                    Message message = messages.get(text(item.getAsJsonObject(), "mid", ""));
                    if (message == null || !message.to.equals(user.id)) continue;
                    JsonObject report = obj("tid", message.tid, "st", text(item.getAsJsonObject(), "st", ""), "d", message.d);
                    deliver(message.from, obj("tt", "get.message.report", "data", array(report)).toString(), true);
                }
                break;
            case "post.message.revoke":
                Map<String, JsonArray> revoked = new HashMap<>();
                for (JsonElement item : data.getAsJsonArray()) {
                    String tid = text(item.getAsJsonObject(), "tid", "");
                    String sid = text(item.getAsJsonObject(), "sid", "");
                    for (Message message : messages.values())
                        if (message.from.equals(user.id) && message.tid.equals(tid) && message.sid.equals(sid))
                            revoked.computeIfAbsent(message.to, to -> new JsonArray()).add(obj("mid", message.mid));
                }
                revoked.forEach((to, list) -> deliver(to, obj("tt", "get.message.revoke", "data", list).toString(), true));
                break;
            case "post.typing":
                relay(user, text(data.getAsJsonObject(), "sid", ""), "get.typing", data, false);
                break;
            case "post.screenshot":
                for (JsonElement item : data.getAsJsonArray()) {
                    String sid = text(item.getAsJsonObject(), "sid", "");
                    relay(user, sid, "get.screenshot", array(obj("sid", sid)), true);
                }
                break;
            case "get.session.users":
                String sid = text(data.getAsJsonObject(), "sid", "");
                if (!member(user, sid)) break;
                String other = sessions.get(sid).other(user.id);
                JsonObject reply = obj("sid", sid, "users", array(obj("user_id", other, "msisdn", contactOf(user, other, null).msisdn)));
                client.out.println(obj("tt", "get.session.users", "data", reply));
                break;
            default:
                System.out.println("Unknown frame type: " + tt);
        }
    }

    /** Stores a message, sends it on as get.message and reports it sent to its sender; returns its id. */
    private static String postMessage(User user, JsonObject item, JsonObject md) {
        String sid = text(item, "sid", "");
        String tid = text(item, "tid", "0");
        if (!member(user, sid)) return null;
        Message message = new Message();
        message.mid = String.valueOf(++nextMessage);
        message.sid = sid;
        message.from = user.id;
        message.to = sessions.get(sid).other(user.id);
        message.tid = tid;
        message.d = String.valueOf(System.currentTimeMillis() / 1000);
        messages.put(message.mid, message);
        try {
            user.lastTid = Math.max(user.lastTid, Integer.parseInt(tid));
        } catch (NumberFormatException ignored) {
        }
        JsonObject out = obj("sid", sid, "d", message.d, "m", text(item, "m", ""), "ct", text(item, "ct", "1"),
                "mid", message.mid);
        if (md != null) out.add("md", md);
        if (!user.blocked.contains(sid) && !users.get(message.to).blocked.contains(sid))
            deliver(message.to, obj("tt", "get.message", "data", array(out)).toString(), true);
        JsonObject report = obj("tid", tid, "st", "1", "d", message.d);
        deliver(user.id, obj("tt", "get.message.report", "data", array(report)).toString(), true);
        return message.mid;
    }

    private static void relay(User user, String sid, String tt, JsonElement data, boolean keep) {
        if (member(user, sid)) deliver(sessions.get(sid).other(user.id), obj("tt", tt, "data", data).toString(), keep);
    }

    /** Writes a frame to the user's socket; if they are offline, keeps it for their next login when asked. */
    private static void deliver(String userId, String frame, boolean keep) {
        Client client = online.get(userId);
        if (client != null) {
            client.out.println(frame);
            if (!client.out.checkError()) return;
            online.remove(userId);
        }
        if (keep) pending.computeIfAbsent(userId, id -> new ArrayList<>()).add(frame);
    }

    // ---- helpers ----

    private static Session session(String userA, String userB) {
        for (Session session : sessions.values())
            if ((session.a.equals(userA) && session.b.equals(userB)) || (session.a.equals(userB) && session.b.equals(userA)))
                return session;
        Session session = new Session();
        session.id = String.valueOf(++nextSession);
        session.a = userA;
        session.b = userB;
        sessions.put(session.id, session);
        return session;
    }

    private static boolean member(User user, String sid) {
        Session session = sid == null ? null : sessions.get(sid);
        return session != null && (session.a.equals(user.id) || session.b.equals(user.id));
    }

    /** The owner's contact entry for another user, made from their registered number if missing. */
    private static Contact contactOf(User owner, String otherId, String msisdn) {
        Contact contact = owner.contacts.get(otherId);
        if (contact == null) {
            contact = new Contact();
            contact.userId = otherId;
            contact.msisdn = msisdn != null ? msisdn : users.get(otherId).msisdn;
            if (msisdn != null) owner.contacts.put(otherId, contact);
        }
        return contact;
    }

    private static User userByMsisdn(String msisdn) {
        for (User user : users.values()) if (user.msisdn.equals(msisdn)) return user;
        return null;
    }

    /** Matches a number as written in a phone book to a registered msisdn by their trailing digits. */
    private static User userByNumber(String number) {
        String digits = number.replaceAll("\\D", "");
        if (digits.length() < 7) return null;
        for (User user : users.values()) {
            String registered = user.msisdn.replaceAll("\\D", "");
            if (registered.endsWith(digits) || digits.endsWith(registered)) return user;
        }
        return null;
    }

    private static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY2.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(KEY1.getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Text fields as Strings and file parts as Uploads, by part name. */
    private static Map<String, Object> multipart(byte[] body, String boundary) {
        Map<String, Object> form = new LinkedHashMap<>();
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split("--" + boundary.replace("\"", ""))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String name = header(headers, "name=\"");
            if (name == null) continue;
            if (header(headers, "filename=\"") != null) {
                Upload upload = new Upload();
                upload.bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                int at = headers.toLowerCase().indexOf("content-type:");
                upload.type = at < 0 ? "application/octet-stream" : headers.substring(at + 13).split("\r\n")[0].trim();
                form.put(name, upload);
            } else {
                form.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String header(String headers, String key) {
        int at = headers.indexOf(key);
        return at < 0 ? null : headers.substring(at + key.length(), headers.indexOf('"', at + key.length()));
    }

    /** The main file of a form: the first file part other than a thumbnail "t". */
    private static Upload file(Map<String, Object> form) {
        for (Map.Entry<String, Object> entry : form.entrySet())
            if (entry.getValue() instanceof Upload && !entry.getKey().equals("t")) return (Upload) entry.getValue();
        return null;
    }

    private static String text(JsonObject json, String key, String fallback) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? fallback : value.getAsString();
    }

    private static JsonObject obj(Object... pairs) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            String key = (String) pairs[i];
            if (value instanceof JsonElement) json.add(key, (JsonElement) value);
            else if (value instanceof Number) json.addProperty(key, (Number) value);
            else if (value instanceof Boolean) json.addProperty(key, (Boolean) value);
            else if (value == null) json.add(key, JsonNull.INSTANCE);
            else json.addProperty(key, value.toString());
        }
        return json;
    }

    private static JsonArray array(JsonElement item) {
        JsonArray array = new JsonArray();
        array.add(item);
        return array;
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject reply = obj("error", obj("status", false, "code", "0", "description", ""));
        if (data != null) reply.add("data", data);
        return reply;
    }

    private static JsonObject error(String code, String description) {
        return obj("error", obj("status", true, "code", code, "description", description));
    }

    private static void reply(HttpExchange ex, JsonObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

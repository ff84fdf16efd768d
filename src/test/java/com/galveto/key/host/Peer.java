/*
 * Plays a second registered user against the in-process backend. The constructor signs up over
 * REST with the code the backend sent, then fetches key1 and key2, which encrypt and decrypt use
 * as the IV and key of AES-CBC with Base64 text. online() opens the chat socket, starts a reader
 * thread that parses each line into got, and logs in; send and say need it first, while sendFile
 * and rest work without it. items() flattens the data of one frame type for assertions.
 */
package com.galveto.key.host;

import com.galveto.backend.BackendServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Another user on another phone: signs up over the REST calls the app makes, and speaks the chat
 * socket as a plain client (one JSON object a line), keeping every frame it gets.
 */
public class Peer {

    public final String msisdn;
    /**
     * The user_id from validation, sent with the token in the login frame.
     */
    public final String id;
    /**
     * Sent as the token header on the REST calls made after sign-up.
     */
    private final String token;
    private final String key1, key2;
    private Socket socket;
    private PrintWriter out;
    /**
     * Last transaction id used; pre-incremented, so the first one sent is 101.
     */
    private int tid = 100;
    /** Every frame the socket got, in order. */
    public final List<JsonObject> got = new CopyOnWriteArrayList<>();

    public Peer(String msisdn) throws Exception {
        this.msisdn = msisdn;
        // The first two calls run before token is assigned, so rest passes null and call sends no
        // token header; the settings call at the end carries the new token.
        rest("POST", "/user/msisdn", "{\"msisdn\":\"" + msisdn + "\"}");
        JsonObject data = rest("POST", "/user/msisdn/validation",
                "{\"msisdn\":\"" + msisdn + "\",\"msisdn_code\":\"" + BackendServer.codeSentTo(msisdn) + "\"}").getAsJsonObject("data");
        id = data.get("user_id").getAsString();
        token = data.get("token").getAsString();
        JsonObject info = rest("GET", "/settings/info", null).getAsJsonObject("data");
        key1 = info.get("key1").getAsString();
        key2 = info.get("key2").getAsString();
    }

    /** Logs in on the chat socket. */
    public Peer online() throws Exception {
        // Index 2 of key.backend is the socket port.
        socket = new Socket("127.0.0.1", Integer.parseInt(System.getProperty("key.backend").split(":")[2]));
        // Autoflush, so each println goes out at once.
        out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        // Frames arrive on this thread while tests read got, hence the copy-on-write list.
        Thread reader = new Thread(() -> {
            try {
                // One JSON object per line; the loop ends when the stream ends, and a closed
                // socket ends it through the exception.
                for (String line; (line = in.readLine()) != null; ) got.add(JsonParser.parseString(line).getAsJsonObject());
            } catch (Exception ignored) {
                // the socket closed
            }
        });
        // A daemon thread does not keep the JVM alive after the tests.
        reader.setDaemon(true);
        reader.start();
        // The reader is already running when login is sent, so the reply to it is kept.
        send("{\"tt\":\"post.login\",\"u\":\"" + id + "\",\"ut\":\"" + token + "\"}");
        return this;
    }

    public void offline() throws Exception {
        // Does nothing if the peer never went online.
        if (socket != null) socket.close();
    }

    public void send(String frame) {
        // Needs online() first, since out is set there.
        out.println(frame);
    }

    /** Sends a text message to a session; returns its transaction id. */
    public String say(String sid, String text) {
        String sent = String.valueOf(++tid);
        // The text is encrypted with encrypt before it goes into the m field.
        send("{\"tt\":\"post.message\",\"data\":[{\"sid\":\"" + sid + "\",\"tid\":\"" + sent + "\",\"ct\":\"1\",\"m\":\"" + encrypt(text) + "\"}]}");
        return sent;
    }

    /** The data items of the frames of one type the socket got so far. */
    public List<JsonObject> items(String tt) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject frame : got) {
            // Frames of other types are skipped.
            if (!frame.get("tt").getAsString().equals(tt)) continue;
            JsonElement data = frame.get("data");
            // data may be an array of items or one object; both end up as single items in the
            // result.
            if (data.isJsonArray()) for (JsonElement item : data.getAsJsonArray()) items.add(item.getAsJsonObject());
            else items.add(data.getAsJsonObject());
        }
        return items;
    }

    /** Sends a file with a caption to a session over REST, as the app's upload does. */
    public void sendFile(String sid, String contentType, String caption, File file) throws Exception {
        // A multipart form with the same fields as a socket message plus the file part, sent with
        // the token; the reply is not checked.
        call("POST", "/message/file", new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("ct", contentType).addFormDataPart("sid", sid).addFormDataPart("tid", String.valueOf(++tid))
                .addFormDataPart("m", encrypt(caption))
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build(), token);
    }

    /** A REST call with this user's token; returns the whole reply. */
    public JsonObject rest(String method, String path, String json) throws Exception {
        // A null json sends no body, as GET needs.
        return call(method, path, json == null ? null : RequestBody.create(MediaType.parse("application/json"), json), token);
    }

    static JsonObject call(String method, String path, RequestBody body, String token) throws Exception {
        // Host and REST port are the first two fields of key.backend.
        String[] backend = System.getProperty("key.backend").split(":");
        Request.Builder request = new Request.Builder().url("http://" + backend[0] + ":" + backend[1] + path).method(method, body);
        // No header when token is null, as during sign-up.
        if (token != null) request.header("token", token);
        // try-with-resources closes the response; its body is parsed as one JSON object.
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    public String encrypt(String text) {
        // The UTF-8 bytes are encrypted, then Base64-encoded; decrypt undoes these steps in
        // reverse order.
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)));
    }

    public String decrypt(String text) {
        return new String(cipher(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private byte[] cipher(int mode, byte[] bytes) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            // key2's UTF-8 bytes are the AES key and key1's the IV; PKCS5 padding fills the last
            // block.
            cipher.init(mode, new SecretKeySpec(key2.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(key1.getBytes(StandardCharsets.UTF_8)));
            return cipher.doFinal(bytes);
        } catch (Exception e) {
            // Checked crypto exceptions are rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}

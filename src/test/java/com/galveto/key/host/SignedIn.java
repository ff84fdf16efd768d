package com.galveto.key.host;

import com.galveto.inviand.utility.UserAccount;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A signed-in user: signs up on a fresh phone through the app's own screens (number, the SMS code
 * the backend stand-in prints as sent, profile), ending on the main screen.
 */
public final class SignedIn {

    private SignedIn() {
    }

    public static Phone user(String number, String name) throws Exception {
        return user(new Phone(), number, name);
    }

    /** The same on a phone not started yet (e.g. with contacts in its address book). */
    public static Phone user(Phone phone, String number, String name) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        System.setOut(new PrintStream(sent, true));
        try {
            phone.quiet().start().waitMs(1500);
            for (int i = 0; i < 100 && phone.current().findViewById(phone.app.getResources().getIdentifier("edtPhoneNumber", "id", phone.app.getPackageName())) == null; i++)
                phone.waitMs(100);
            phone.type("edtPhoneNumber", number).tap("btnSendCode");
            for (int i = 0; i < 100 && !sent.toString().contains("SMS to "); i++) phone.waitMs(100);
            phone.waitMs(500);
        } finally {
            System.setOut(out);
        }
        phone.type("edtPassWord", code(sent)).waitMs(2000);
        phone.type("edtName", name).tap("famale").tap("txtDate").tap("button1").tap("btnContiune").waitMs(3000);
        return phone;
    }

    /** Someone else signs up on another phone (through the REST calls the app makes). */
    public static void other(String msisdn) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        System.setOut(new PrintStream(sent, true));
        try {
            post("/user/msisdn", "{\"msisdn\":\"" + msisdn + "\"}");
        } finally {
            System.setOut(out);
        }
        post("/user/msisdn/validation", "{\"msisdn\":\"" + msisdn + "\",\"msisdn_code\":\"" + code(sent) + "\"}");
    }

    private static String code(ByteArrayOutputStream sent) {
        Matcher sms = Pattern.compile("SMS to \\S+: (\\d+)").matcher(sent.toString());
        if (!sms.find()) throw new IllegalStateException("no SMS sent");
        return sms.group(1);
    }

    private static void post(String path, String json) throws Exception {
        Request request = new Request.Builder().url(base() + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        new OkHttpClient().newCall(request).execute().close();
    }

    private static String base() {
        String[] backend = System.getProperty("key.backend").split(":");
        return "http://" + backend[0] + ":" + backend[1];
    }

    /** Swipes the main screen over to its settings tab. */
    public static Phone settings(Phone phone) throws Exception {
        float[][] swipe = {{1000, 600}, {800, 600}, {500, 600}, {100, 600}};
        return phone.drag("viewpager", swipe).waitMs(300).drag("viewpager", swipe).waitMs(300);
    }

    /** What the backend holds for the signed-in user: the "data" of a GET with the app's token. */
    public static JsonObject server(String path) throws Exception {
        Request request = new Request.Builder().url(base() + path)
                .header("token", UserAccount.USER_TOKEN).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonObject("data");
        }
    }
}

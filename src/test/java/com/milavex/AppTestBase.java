/*
 * Shared harness for the app tests. Before each test it makes sure the Backend is running, keeps
 * it in a static field, and points the "server" system property at it. Helpers build activities
 * with Robolectric, type into and click their views, and poll the main looper until asynchronous
 * replies show up as toasts, started activities or backend state. loggedIn and addBaby seed
 * accounts and babies straight through call, which sends the same JSON over HTTP as the app and
 * copies any token header into the reply.
 */
package com.milavex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import server.Backend;
import com.sun.net.httpserver.HttpServer;

/** Runs the app under Robolectric against the backend stand-in, which `server` points at. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static Backend backend;
    private static final AtomicInteger PHONES = new AtomicInteger(1000);

    @Before
    public void pointAtBackend() throws Exception {
        // Started on first use and reused by later tests through the static field.
        if (backend == null) {
            backend = Backend.start(0);
        }
        // Set before every test, which also undoes any redirect a previous test made with
        // answering.
        System.setProperty("server", backend.origin());
    }

    /** Points the app at a server of the test's own that answers every request with this status and body. */
    protected HttpServer answering(int status, String body) throws IOException {
        // Port 0 lets the system pick a free port, read back below for the URL. Stopping the
        // returned server is left to the caller.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            byte[] reply = body.getBytes(StandardCharsets.UTF_8);
            // Declares the exact body length before writing, then closes the exchange so the reply
            // is complete.
            ex.sendResponseHeaders(status, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        s.start();
        System.setProperty("server", "http://127.0.0.1:" + s.getAddress().getPort());
        return s;
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected SharedPreferences prefs() {
        return app().getSharedPreferences("Baby", 0);
    }

    /** Runs the main looper until the condition holds, letting the stand-in's replies arrive. */
    protected void await(BooleanSupplier condition) {
        // Idles the looper before each check so posted callbacks run, and fails after about 10 s.
        // It sleeps 20 ms between rounds so network threads can deliver their replies to the
        // looper.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the next activity that the app starts. */
    protected Intent awaitStarted() {
        // A one-element array carries the intent out of the lambda. getNextStartedActivity
        // consumes each intent, so consecutive calls return successive launches.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    protected String awaitToast() {
        // Answers the latest toast, which may be one shown before the call unless ShadowToast was
        // reset.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup runs the activity through create, start and resume and makes it visible, so views
        // exist and onCreate code has run.
        return controller.setup().get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app(), type));
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * setText fires text watchers just as typing would, so screens react to it.
     */
    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Reads a screen's field, for state that nothing on screen shows. */
    protected static Object field(Object o, String name) {
        // Reflection failures become AssertionError, so a wrong field name fails the test.
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected String newPhone() {
        // Builds 138 plus eight digits from the counter plus (nanoTime % 1000) × 10000, so
        // separate runs against a reused backend likely differ. For example, counter 1001 and
        // remainder 42 give 421001, padded to 13800421001.
        return "138" + String.format("%08d", PHONES.incrementAndGet() + (System.nanoTime() % 1000) * 10000);
    }

    /**
     * Registers a new account on the stand-in and logs it in, as the account screens do, and stores
     * what the login screen stores in prefs "Baby". Answers {phoneNo, password, token, accountNo}.
     */
    protected String[] loggedIn() {
        String phone = newPhone();
        Map<String, Object> codeRequest = new HashMap<>();
        codeRequest.put("msgType", 0);
        codeRequest.put("phoneNo", phone);
        codeRequest.put("platType", 1);
        // Requests an identity code, which the backend records so the register call below can read
        // it back with lastCode.
        call("POST", "/ydy-plat/msgSend/identityCode", null, codeRequest);
        Map<String, Object> register = new HashMap<>();
        register.put("username", "user" + phone.substring(7));
        register.put("phoneNo", phone);
        register.put("password", "123456");
        register.put("platType", 1);
        register.put("identifyCode", backend.lastCode(phone));
        call("POST", "/ydy-account/accountInfo/register", null, register);
        Map<String, Object> login = new HashMap<>();
        login.put("phoneNo", phone);
        login.put("password", "123456");
        login.put("platType", 1);
        JsonObject reply = call("POST", "/ydy-account/accountInfo/login", null, login);
        // token comes from the response header that call copies into the reply; accountNo comes
        // from data.
        String token = reply.get("token").getAsString();
        String accountNo = reply.getAsJsonObject("data").get("accountNo").getAsString();
        // Stores the session keys the screens read, with usernum 0 so addBaby can count up from
        // it.
        prefs().edit().putString("token", token).putString("accountNo", accountNo)
                .putString("username", "user" + phone.substring(7)).putString("version", "1.0")
                .putBoolean("isRead", true).putInt("usernum", 0).commit();
        return new String[]{phone, "123456", token, accountNo};
    }

    /** Adds a baby for the logged-in account, as AddUser sends it, and makes it the current baby. */
    protected int addBaby(String token, String nickName, String sex) {
        Map<String, Object> baby = new HashMap<>();
        baby.put("nickName", nickName);
        baby.put("sex", sex);
        baby.put("birth", "2024-01-15");
        baby.put("height", "70");
        baby.put("weight", "8");
        baby.put("contact", "13800000000");
        // data in the reply is the new baby's id.
        int id = call("POST", "/ydy-account/userInfo", token, baby).get("data").getAsInt();
        // usernum counts babies added through here, starting from the 0 that loggedIn stores.
        prefs().edit().putInt("babyid", id).putInt("usernum", prefs().getInt("usernum", 0) + 1).commit();
        return id;
    }

    /** Sends one JSON request to the stand-in as the app would and answers the reply body. */
    protected static JsonObject call(String method, String path, String token, Object body) {
        try {
            // Every path is sent under /cloud on the backend's origin.
            Request.Builder builder = new Request.Builder().url(backend.origin() + "/cloud" + path);
            if (token != null) {
                builder.addHeader("token", token);
            }
            // A null body sends no body, as the GET calls do.
            RequestBody json = body == null ? null
                    : RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(body));
            builder.method(method, json);
            try (Response response = new OkHttpClient().newCall(builder.build()).execute()) {
                JsonObject reply = new Gson().fromJson(response.body().string(), JsonObject.class);
                // The session token comes back as a header, so it is copied into the JSON for
                // callers such as loggedIn.
                if (response.header("token") != null) {
                    reply.addProperty("token", response.header("token"));
                }
                return reply;
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}

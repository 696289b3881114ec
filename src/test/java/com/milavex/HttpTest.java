/*
 * Tests Http's static GET, PUT and POST helpers, which report back to a Handler through Messages.
 * The test's handler records each message's what and obj, and next() waits for the first one that
 * comes after a call. Replies with status 200 come back under the caller's code with the body,
 * while a token the server does not know turns into 999. A failed POST comes back as 888 with no
 * body, while a failed GET or PUT, or a reply with an error status, only shows the network-error
 * toast. A last test reads URLs through reflection to check the app's own addresses.
 */
package com.milavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.milavex.HTTPBEAN.Http;
import com.milavex.Utils.URLs;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

public class HttpTest extends AppTestBase {
    /**
     * Messages are kept in arrival order as {what, obj}.
     */
    private final List<Object[]> got = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            got.add(new Object[]{msg.what, msg.obj});
        }
    };
    private URLs urls;

    @org.junit.Before
    public void addresses() {
        urls = new URLs(); // after `server` is set
    }

    /** Waits for the next message the handler gets: {what, obj}. */
    private Object[] next() {
        // The count is taken before waiting, so next() answers the first message after the call
        // and not an earlier one.
        int seen = got.size();
        await(() -> got.size() > seen);
        return got.get(seen);
    }

    @Test
    public void replies200ReachTheHandlerUnderTheCallersCode() {
        String[] account = loggedIn();
        // Code 11 comes back unchanged as the message's what.
        Http.HttpGet(account[2], urls.IP + urls.GetAllURL, 11, handler);
        Object[] reply = next();
        assertEquals(11, reply[0]);
        assertTrue((String) reply[1], ((String) reply[1]).contains("\"code\":\"1000\""));

        Http.HttpPUT(account[2], "{\"operateType\":5,\"username\":\"renamed\"}", urls.IP + urls.ModifyPasswordURL, 12, handler);
        assertEquals(12, next()[0]);
        // The PUT changed the account's username in the backend, so it went through and did not
        // just return a reply.
        assertTrue(backend.records("accounts").stream()
                .anyMatch(a -> account[3].equals(a.get("accountNo")) && "renamed".equals(a.get("username"))));

        String phone = newPhone();
        // The identity-code request needs no login, so the token is null.
        Http.HttpPost(null, "{\"msgType\":0,\"phoneNo\":\"" + phone + "\",\"platType\":1}", urls.IP + urls.IdentityCode, 13, handler);
        assertEquals(13, next()[0]);
        assertTrue(backend.lastCode(phone) != null);
    }

    @Test
    public void unknownTokenGives999FailedCallGives888OtherCodesTheToast() throws Exception {
        Http.HttpGet("unknown", urls.IP + urls.GetAllURL, 11, handler);
        Object[] reply = next();
        assertEquals(999, reply[0]);
        // The body still arrives with 999, and it holds the server's code.
        assertTrue(((String) reply[1]).contains("2002"));
        Http.HttpPUT("unknown", "{\"operateType\":5,\"username\":\"x\"}", urls.IP + urls.ModifyPasswordURL, 12, handler);
        assertEquals(999, next()[0]);
        Http.HttpPost("unknown", "{}", urls.IP + urls.AddNewURL, 13, handler);
        assertEquals(999, next()[0]);

        int closed;
        // Binds a free port and closes it at once, so a connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        Http.HttpPost(null, "{}", "http://127.0.0.1:" + closed + "/cloud", 13, handler);
        reply = next();
        assertEquals(888, reply[0]);
        // A failed POST carries no body.
        assertNull(reply[1]);
        int failed = got.size();
        ShadowToast.reset();
        Http.HttpGet(null, "http://127.0.0.1:" + closed + "/cloud", 11, handler);
        assertEquals("网络错误，请稍候重试", awaitToast());
        ShadowToast.reset();
        Http.HttpPUT(null, "{}", "http://127.0.0.1:" + closed + "/cloud", 12, handler);
        assertEquals("网络错误，请稍候重试", awaitToast());
        // The failed GET and PUT only show the toast and send no message.
        assertEquals(failed, got.size());

        int before = got.size();
        // This file does not exist on the server, so the reply is not a 200; the GET shows the
        // toast and sends nothing.
        Http.HttpGet(null, backend.origin() + "/files/none.png", 11, handler);
        assertEquals("网络错误，请稍候重试", awaitToast());
        assertEquals(before, got.size());
    }

    @Test
    public void theAppsOwnAddressesAreHttps() throws Exception {
        // With the property cleared, URLs builds the addresses it has built in; pointAtBackend
        // points the later code back at the backend.
        System.clearProperty("server");
        URLs own = new URLs();
        pointAtBackend();
        // Checks every public String field that looks like an address, that is, contains "://".
        for (java.lang.reflect.Field f : URLs.class.getFields()) {
            Object value = f.get(own);
            if (value instanceof String && ((String) value).contains("://")) {
                assertTrue(f.getName() + " " + value, ((String) value).startsWith("https://"));
            }
        }
    }
}

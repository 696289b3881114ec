/*
 * Sends GET, PUT and POST requests asynchronously with OkHttp and reports each outcome to the
 * caller as an Android Message. Each method builds its request into the shared static request
 * field, adding a "token" header only for a non-null token, and enqueues it at once. The callback
 * then runs off the caller's thread and reports back only through Handler messages. A 200 reply
 * reaches the caller's Handler with its what and the reply text, 401 reaches it as Enum.NOTOKEN,
 * and any other reply goes to handlerError, which shows a toast. PUT and POST share one static
 * client, which every GET replaces first.
 */
package com.milavex.HTTPBEAN;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.milavex.Interface.Enum;
import com.milavex.Utils.NotificationSinger;
import com.milavex.Utils.URLs;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

public class Http {
    /**
     * Shared by every request method as the place failures go. It ignores the message content and
     * only shows the toast from NotificationSinger.getToast(). Messages posted from OkHttp's
     * callback threads are handled on the thread whose Looper this Handler took when the class was
     * initialised.
     */
    static Handler handlerError = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            NotificationSinger.getToast().show();
        }
    };
    URLs urLs = new URLs();
    Gson gson = new Gson();
    String ret;
    /**
     * Static and shared by all three methods. HttpGet swaps in a fresh client on each call, and
     * HttpPUT and HttpPost use whichever one is current.
     */
    private static OkHttpClient client = new OkHttpClient();
    private Request.Builder builder1;
    /**
     * Written by each method right before newCall reads it, so it holds only the most recently
     * built request.
     */
    private static Request request;
    private okhttp3.Call call;
    private RequestBody formBody;
    private Response response;
    private FormBody.Builder builder;
    private URLs url;
    private static String body;
    /**
     * Content type for the PUT and POST bodies: requestSend is sent as it is, labelled as UTF-8
     * JSON.
     */
    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    /**
     * A null token leaves the "token" entry out instead of sending it empty. On 200 handler gets
     * the given what, with the reply text in obj. Any code other than 200 or 401, and a call that
     * fails with no reply, goes to handlerError, and handler receives nothing.
     */
    public static void HttpGet(String token, String url, final int what, final Handler handler) {
        client = new OkHttpClient();
        if (token == null) {
            request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
        } else {
            request = new Request.Builder()
                    .url(url)
                    .addHeader("token", token)
                    .get()
                    .build();
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                handlerError.sendMessage(handlerError.obtainMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                // The body is read fully before the status check so that the 401 message also
                // carries the reply text. For other codes it is read and then dropped.
                String body = response.body().string();
                Message message = handler.obtainMessage();
                message.obj = body;
                // 401 is passed on to the caller as Enum.NOTOKEN, other failures show the error toast
                switch (response.code()) {
                    case 200:
                        message.what = what;
                        handler.sendMessage(message);
                        break;
                    case 401:
                        message.what = Enum.NOTOKEN;
                        handler.sendMessage(message);
                        break;
                    default:
                        Message message1 = handlerError.obtainMessage();
                        handlerError.sendMessage(message1);
                        break;
                }
            }
        });
    }

    /**
     * Sends requestSend as the JSON body of a PUT and logs the reply text at debug level. Outcomes
     * follow HttpGet. For example, with what = 3, a 200 reply reaches handler as what 3 with the
     * text in obj, a 401 arrives as Enum.NOTOKEN, and a 500 or a failed call only triggers the
     * error toast.
     */
    public static void HttpPUT(String token, String requestSend, String url, final int what, final Handler handler) {
        RequestBody formBody = RequestBody.create(JSON, requestSend);
        if (token == null) {
            request = new Request.Builder()
                    .url(url)
                    .put(formBody)
                    .build();
        } else {
            request = new Request.Builder()
                    .url(url)
                    .addHeader("token", token)
                    .put(formBody)
                    .build();
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                handlerError.sendMessage(handlerError.obtainMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                String body = response.body().string();
                Log.d("封装", body);
                Message message = handler.obtainMessage();
                message.obj = body;
                switch (response.code()) {
                    case 200:
                        message.what = what;
                        handler.sendMessage(message);
                        break;
                    case 401:
                        message.what = Enum.NOTOKEN;
                        handler.sendMessage(message);
                        break;
                    default:
                        Message message1 = handlerError.obtainMessage();
                        handlerError.sendMessage(message1);
                        break;
                }
            }
        });
    }

    /**
     * Same rules as HttpPUT, except that a failed call reaches handler as 888.
     */
    public static void HttpPost(String token, String requestSend, String url, final int what, final Handler handler) {
        RequestBody formBody = RequestBody.create(JSON, requestSend);
        if (token != null) {
            request = new Request.Builder()
                    .url(url)
                    .addHeader("token", token)
                    .post(formBody)
                    .build();
        } else {
            request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Message message = handler.obtainMessage();
                // 888 means the call failed with no reply at all; obj stays null. It differs from
                // the given what and Enum.NOTOKEN, so the caller can tell it from a server answer.
                message.what = 888;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                String body = response.body().string();
                Message message = handler.obtainMessage();
                message.obj = body;
                // Unlike onFailure above, a reply with a code other than 200 or 401 still goes to
                // handlerError rather than to handler, so the caller gets no message for it.
                switch (response.code()) {
                    case 200:
                        message.what = what;
                        handler.sendMessage(message);
                        break;
                    case 401:
                        message.what = Enum.NOTOKEN;
                        handler.sendMessage(message);
                        break;
                    default:
                        Message message1 = handlerError.obtainMessage();
                        handlerError.sendMessage(message1);
                        break;
                }
            }
        });
    }
}

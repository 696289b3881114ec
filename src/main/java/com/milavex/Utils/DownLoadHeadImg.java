/*
 * Fetches an image over HTTP on a new background thread for each call and shows it in an ImageView
 * through a Handler. The worker decodes the response stream into a Bitmap and posts an
 * Object[]{bitmap, view} message, which handleMessage unpacks. The Handler is built without a
 * Looper argument, so it binds to the thread that creates this object; that thread must have a
 * Looper, such as the UI thread.
 */
package com.milavex.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public class DownLoadHeadImg {
    Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Slot 0 holds the Bitmap and slot 1 the target view, matching the array built in run.
            Object[] data=(Object[]) msg.obj;
            ImageView head=(ImageView)data[1];
            head.setImageBitmap((Bitmap) data[0]);
        }
    };

    /**
     * 加载图片逻辑
     *
     * @param imageURL
     * @param head
     */
    public void DownLoadHead(final String imageURL, final ImageView head) {

        new Thread() {
            @Override
            public void run() {
                try {
                    URL url = new URL(imageURL);
                    OkHttpClient client =new OkHttpClient();
                    Request request =new Request.Builder()
                            .url(url)
                            .build();

                    ResponseBody body = client.newCall(request).execute().body();
                    InputStream in = body.byteStream();
                    // decodeStream returns null for data it cannot decode, and the view then
                    // receives a null bitmap.
                    Bitmap bitmap = BitmapFactory.decodeStream(in);

                    Message msg = Message.obtain();
                    Object[] data = new Object[]{bitmap, head};
                    msg.obj = data;
                    handler.sendMessage(msg);

                    in.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }
}

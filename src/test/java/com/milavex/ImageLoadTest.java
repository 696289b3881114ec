/*
 * Loads images from the backend's files into views: a head image through DownLoadHeadImg into the
 * round ImageViewPlus, and the first banner's URL through GlideImageLoader into a plain ImageView.
 */
package com.milavex;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.milavex.Utils.DownLoadHeadImg;
import com.milavex.Utils.GlideImageLoader;
import com.milavex.custom.ImageViewPlus;

import org.junit.Test;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ImageLoadTest extends AppTestBase {

    @Test
    public void headImageLoadsIntoTheRoundView() {
        ImageViewPlus head = new ImageViewPlus(app());
        new DownLoadHeadImg().DownLoadHead(backend.origin() + "/files/banner1.png", head);
        // The image arrives asynchronously; the check reads the decoded bitmap's size.
        await(() -> head.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) head.getDrawable()).getBitmap();
        assertEquals(96, bitmap.getWidth());
        assertEquals(48, bitmap.getHeight());
    }

    @Test
    public void bannerImageLoadsThroughGlide() throws Exception {
        // The banner list is fetched with a plain OkHttp POST of type 2, and its first entry's
        // imgUrl is used.
        Request request = new Request.Builder().url(backend.origin() + "/banners")
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"type\":2}")).build();
        JsonObject banners;
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            banners = new Gson().fromJson(response.body().string(), JsonObject.class);
        }
        String url = banners.getAsJsonArray("data").get(0).getAsJsonObject().get("imgUrl").getAsString();
        ImageView page = new ImageView(app());
        // The view is never laid out, so these layout params give Glide its 96×48 target size; the
        // drawable's width is checked against it.
        page.setLayoutParams(new ViewGroup.LayoutParams(96, 48));
        new GlideImageLoader().displayImage(app(), url, page);
        await(() -> page.getDrawable() instanceof GlideDrawable);
        assertEquals(96, page.getDrawable().getIntrinsicWidth());
    }
}

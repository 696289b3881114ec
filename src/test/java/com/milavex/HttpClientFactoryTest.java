/*
 * Checks the OkHttp clients the app builds. The shared client from HttpCache has 30-second
 * timeouts and a disk cache that answers a repeated request from disk, and it can be placed in a
 * given folder. A client built from a builder with gzip on sends compressed request bodies that
 * the server still reads.
 */
package com.milavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.net.cache.HttpCache;
import app.net.cache.HttpClientFactory;

import org.junit.Test;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClientFactoryTest extends AppTestBase {

    private Response get(OkHttpClient client, String path) throws Exception {
        // The body is read in full before the response closes, because OkHttp stores a cache entry
        // only once the whole body has been read.
        try (Response response = client.newCall(new Request.Builder().url(backend.origin() + path).build()).execute()) {
            assertEquals(200, response.code());
            response.body().bytes();
            return response;
        }
    }

    /** The app's client: 30 s timeouts and a disk cache that keeps each reply for maxAge. */
    @Test
    public void sharedClientCachesRepliesForMaxAge() throws Exception {
        // A null folder leaves the cache in its default folder under the app's files dir.
        HttpCache cache = HttpCache.getOrCreate(app(), null, true);
        OkHttpClient client = cache.getClient();
        assertEquals(30000, client.readTimeoutMillis());
        assertEquals(30000, client.connectTimeoutMillis());
        assertEquals(new File(app().getFilesDir(), "okhttp_net_cache_datas"), client.cache().directory());
        // Empties the cache so an entry left by an earlier run cannot turn the first request into
        // a hit.
        cache.clearCache();

        Response first = get(client, "/files/banner2.png");
        assertNotNull(first.networkResponse());
        assertEquals("max-age=43200", first.header("Cache-Control"));
        // The reply's max-age of 43200 seconds lets the second request be served from disk with no
        // network response.
        Response second = get(client, "/files/banner2.png");
        assertNull(second.networkResponse());
        assertNotNull(second.cacheResponse());
        assertEquals(1, client.cache().hitCount());
    }

    /** A data folder handed to getOrCreate holds the cache. */
    @Test
    public void sharedClientCachesInTheGivenFolder() throws Exception {
        // getOrCreate keeps one instance in a static field, so the field is cleared to make it
        // build a new one with the folder; the finally block clears it again so later tests do not
        // get a client using this folder.
        java.lang.reflect.Field instance = HttpCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        try {
            File folder = new File(app().getCacheDir(), "net");
            assertEquals(folder, HttpCache.getOrCreate(app(), folder, true).getClient().cache().directory());
        } finally {
            instance.set(null, null);
        }
    }

    /** With gzip on, request bodies go compressed; the stand-in still reads them. */
    @Test
    public void gzipClientSendsCompressedBodies() throws Exception {
        // Builds a client straight from a builder, apart from the shared instance; its 5000 ms
        // timeout and 60-second maxAge appear as the write timeout and the reply's Cache-Control.
        OkHttpClient client = HttpClientFactory.createClient(
                new HttpCache.Builder().setGzipEnabled(true).setTimeoutMillis(5000).setMaxAge(60));
        assertEquals(5000, client.writeTimeoutMillis());
        String phone = newPhone();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                "{\"msgType\":0,\"phoneNo\":\"" + phone + "\",\"platType\":1}");
        Request request = new Request.Builder().url(backend.origin() + "/cloud/ydy-plat/msgSend/identityCode").post(body).build();
        try (Response response = client.newCall(request).execute()) {
            // response.request() is the request as it went out after the interceptors, so its
            // Content-Encoding header shows the body was gzipped.
            assertEquals("gzip", response.request().header("Content-Encoding"));
            assertEquals("max-age=60", response.header("Cache-Control"));
            assertTrue(response.body().string().contains("\"code\":\"1000\""));
        }
        // The server recorded a code for the phone, so it decoded the compressed body.
        assertNotNull(backend.lastCode(phone));
    }
}

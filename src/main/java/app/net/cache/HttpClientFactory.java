/*
 * Turns an HttpCache.Builder into a configured OkHttpClient. createClient applies one timeout to
 * connect, read and write, and adds a disk Cache when a directory is given. It rewrites network
 * responses to carry a Cache-Control max-age from the Builder, optionally gzips request bodies and
 * appends the caller's interceptors. Last, it sets any hostname verifier and hands certificate
 * streams to CertificateApplier before building.
 */
package app.net.cache;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.net.trust.CertificateApplier;

import okhttp3.Request;
import okhttp3.Cache;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import okio.BufferedSink;
import okio.GzipSink;

/**
 * desc   : okhttpClient构建
 */
public class HttpClientFactory {
    private static GzipInterceptor gzipInterceptor = new GzipInterceptor();    //添加gzip的Interceptor对象
    /**
     * 创建client
     */
    public static OkHttpClient createClient(final HttpCache.Builder builder) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient()
                .newBuilder();
        //超时设置
        clientBuilder.connectTimeout(builder.timeoutMillis, TimeUnit.MILLISECONDS);
        clientBuilder.readTimeout(builder.timeoutMillis, TimeUnit.MILLISECONDS);
        clientBuilder.writeTimeout(builder.timeoutMillis, TimeUnit.MILLISECONDS);
        clientBuilder.retryOnConnectionFailure(true);
        clientBuilder.followRedirects(true);

        // Without a directory no Cache is attached, so the max-age rewrite below has no store to
        // act on.
        if(builder.cacheDir!=null){
            //缓存K->V，使用本地缓存
            clientBuilder.cache(new Cache(builder.cacheDir, builder.cacheSize));
        }

        //构建cache拦截器
        Interceptor cacheInterceptor = new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", String.format("max-age=%d", builder.maxAge))
                        .build();
            }
        };

        //addInterceptor
        //构建gzip解析器，并加入到builder中
        if (builder.gzipEnabled) {
            // When gzip is on, a GzipInterceptor goes in as the first application interceptor,
            // ahead of the caller's interceptors.
            if (clientBuilder.interceptors().contains(gzipInterceptor)==false) clientBuilder.interceptors().add(new GzipInterceptor());
        }
        //add interceptors
        if(builder.interceptors!=null&&!builder.interceptors.isEmpty()) clientBuilder.interceptors().addAll(builder.interceptors);
        //add network interceptors
        clientBuilder.networkInterceptors().add(cacheInterceptor);    //addNetworkInterceptor
        // The caller's network interceptors follow the cache-header rewriter, so they run inside
        // it and its rewrite applies to the response they return.
        if(builder.networkInterceptors!=null&&!builder.networkInterceptors.isEmpty()) clientBuilder.networkInterceptors().addAll(builder.networkInterceptors);

        //设置自定义的host验证
        if(builder.hostnameVerifier!=null) clientBuilder.hostnameVerifier(builder.hostnameVerifier);

        //apply certificate
        applyCertificates(clientBuilder, builder.streams);
        return clientBuilder.build();
    }

    /**
     * apply certificate
     */
    public static void applyCertificates(OkHttpClient.Builder builder, List<InputStream> streams){
        // Null or empty lists skip CertificateApplier entirely.
        if(streams==null||streams.size()<=0) return;
        new CertificateApplier(builder).apply(streams);
    }

    /**
     * gzip的Interceptor类
     */
    static class GzipInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request originalRequest = chain.request();

            // Requests without a body, or that already declare a Content-Encoding, pass through
            // unchanged, which also keeps a body from being compressed twice.
            if (originalRequest.body() == null || originalRequest.header("Content-Encoding") != null) {
                return chain.proceed(originalRequest);
            }

            // Keeps the method and swaps only the body and the Content-Encoding header.
            Request compressedRequest = originalRequest.newBuilder()
                    .header("Content-Encoding", "gzip")
                    .method(originalRequest.method(), gzipBody(originalRequest.body()))
                    .build();
            return chain.proceed(compressedRequest);
        }

        //gzip压缩
        private RequestBody gzipBody(final RequestBody body) {
            return new RequestBody() {
                @Override
                public MediaType contentType() {
                    return body.contentType();
                }

                // Returns -1 because the compressed size is known only after writing, so OkHttp
                // sends the body without a fixed Content-Length.
                @Override
                public long contentLength() {
                    //压缩后长度未知
                    return -1L;
                }

                @Override
                public void writeTo(BufferedSink bufferedSink) throws IOException {
                    BufferedSink gzipSink = okio.Okio.buffer(new GzipSink(bufferedSink));
                    body.writeTo(gzipSink);
                    // Closing the gzip sink writes the gzip trailer; without it the server
                    // receives an incomplete stream.
                    gzipSink.close();
                }
            };
        }
    }
}

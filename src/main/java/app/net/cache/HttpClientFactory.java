package app.net.cache;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.net.trust.CertificateApplier;

import okhttp3.b0;
import okhttp3.c;
import okhttp3.c0;
import okhttp3.d0;
import okhttp3.w;
import okhttp3.x;
import okhttp3.z;

import okio.n;
import okio.t;

/**
 * desc   : okhttpClient构建
 */
public class HttpClientFactory {
    private static GzipInterceptor trustAllVerifier = new GzipInterceptor();    //添加gzip的Interceptor对象
    /**
     * 创建client
     */
    public static z createClient(final HttpCache.Builder builder) {
        z.b_2 builder_2 = new z()
                .s();
        //超时设置
        builder_2.b(builder.timeoutMillis, TimeUnit.MILLISECONDS);
        builder_2.d(builder.timeoutMillis, TimeUnit.MILLISECONDS);
        builder_2.e(builder.timeoutMillis, TimeUnit.MILLISECONDS);
        builder_2.c(true);
        builder_2.a(true);

        if(builder.cacheDir!=null){
            //缓存K->V，使用本地缓存
            builder_2.a(new c(builder.cacheDir, builder.cacheSize));
        }

        //构建cache拦截器
        w cacheInterceptor = new w() {
            @Override
            public d0 a(w.a_2 chain) throws IOException {
                d0 originalResponse = chain.a(chain.t());
                return originalResponse.E()
                        .b("Pragma")
                        .b("Cache-Control", String.format("max-age=%d", builder.maxAge))
                        .a();
            }
        };

        //addInterceptor
        //构建gzip解析器，并加入到builder中
        if (builder.gzipEnabled) {
            if (builder_2.b().contains(trustAllVerifier)==false) builder_2.b().add(new GzipInterceptor());
        }
        //add interceptors
        if(builder.interceptors!=null&&!builder.interceptors.isEmpty()) builder_2.b().addAll(builder.interceptors);
        //add network interceptors
        builder_2.c().add(cacheInterceptor);    //addNetworkInterceptor
        if(builder.networkInterceptors!=null&&!builder.networkInterceptors.isEmpty()) builder_2.c().addAll(builder.networkInterceptors);

        //设置自定义的host验证
        if(builder.hostnameVerifier!=null) builder_2.a(builder.hostnameVerifier);

        //apply certificate
        applyCertificates(builder_2, builder.streams);
        return builder_2.a();
    }

    /**
     * apply certificate
     */
    public static void applyCertificates(z.b_2 builder, List<InputStream> streams){
        if(streams==null||streams.size()<=0) return;
        new CertificateApplier(builder).apply(streams);
    }

    /**
     * gzip的Interceptor类
     */
    static class GzipInterceptor implements w {
        @Override
        public d0 a(w.a_2 chain) throws IOException {
            b0 originalRequest = chain.t();

            if (originalRequest.a() == null || originalRequest.a("Content-Encoding") != null) {
                return chain.a(originalRequest);
            }

            b0 compressedRequest = originalRequest.f()
                    .b("Content-Encoding", "gzip")
                    .a(originalRequest.e(), gzipBody(originalRequest.a()))
                    .a();
            return chain.a(compressedRequest);
        }

        //gzip压缩
        private c0 gzipBody(final c0 body) {
            return new c0() {
                @Override
                public x b() {
                    return body.b();
                }

                @Override
                public long a() {
                    //压缩后长度未知
                    return -1L;
                }

                @Override
                public void a(n bufferedSink) throws IOException {
                    n gzipSink = okio.z.a(new t(bufferedSink));
                    body.a(gzipSink);
                    gzipSink.close();
                }
            };
        }
    }
}

/*
 * Builds and holds a process-wide OkHttpClient together with the settings used to make it. A
 * Builder collects headers, params, certificate streams, timeouts, cache and interceptor options,
 * and build() copies them into an HttpCache. install() passes that same Builder to
 * HttpClientFactory to create the client, writes the cache flag into CacheSettings and records the
 * object as the shared instance. getOrCreate, createDefault and getInstance are the entry points;
 * a built object has a client only after install() has run, so getClient() returns null before
 * that.
 */
package app.net.cache;

import android.content.Context;
import android.text.TextUtils;

import com.superman.fastokhttp.core.CachePolicyMode;
import com.superman.fastokhttp.core.CacheSettings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import okio.Buffer;

/**
 * desc   : okhttpClient生成器以及属性统一管理
 */
public class HttpCache {

    /**
     * Created in install(); null until then.
     */
    private OkHttpClient client;           //okhttpClient
    private List<InputStream> streams;      //https证书inputStream数组
    private long timeout;                   //timeOut
    private Map<String, String> headers;    //请求头
    /**
     * Holds the Builder's params map, not its headers.
     */
    private Map<String, String> extraHeaders; //公共额外参数
    private HostnameVerifier hostnameVerifier;  //当https请求的host与服务器证书host不一致时，执行该回调函数
    /**
     * Set only by install(), so the object installed last is the one returned here.
     */
    private static HttpCache instance;      //单例okHttpCache
    /**
     * Kept so install() can hand the original settings to HttpClientFactory.
     */
    private Builder builder;
    public CachePolicyMode cachePolicy;     //缓存管理模式，默认只网络请求
    /**
     * Written to the global CacheSettings.enableCache when install() runs.
     */
    private boolean enableCache;            //是否启用缓存

    /**
     * 管理单例okhttp
     */
    public static HttpCache getOrCreate(Context context, File dataFolder, boolean enableCache) {
        // Only the first call builds anything; later calls return the existing instance and ignore
        // all three arguments, including enableCache.
        if(instance==null){
            final Map<String, String> headers = new HashMap<>();
            Map<String, String> params = new HashMap<>();
            File cacheDir = dataFolder;
            // An explicit dataFolder wins, otherwise the cache goes under the app's files
            // directory; with both dataFolder and context null, cacheDir stays null and the client
            // gets no disk cache.
            if (dataFolder==null&&context!=null) {
                cacheDir = new File(context.getFilesDir(), "okhttp_net_cache_datas");
            }
            // The header and param maps passed here are empty, so the client starts with none of
            // either.
            HttpCache.Builder builder = new HttpCache.Builder()
                    .addHeaders(headers)
                    .addParams(params)
                    .setTimeoutMillis(30 * 1000)    //30s 超时
                    .setCacheEnabled(enableCache)
                    .setCacheDir(cacheDir);

            HttpCache httpCache = builder.build();
            // install() stores this object in instance, so the next call takes the else branch.
            httpCache.install();
            return httpCache;
        }else{
            return instance;
        }
    }

    /**
     * 生成最简单的httpClient
     */
    public static HttpCache createDefault() {
        // No cache directory is set, so the client made from this Builder has no disk cache, and
        // cacheEnabled stays false.
        HttpCache.Builder builder = new HttpCache.Builder()
                .setTimeoutMillis(30 * 1000);    //30s 超时

        HttpCache httpCache = builder.build();
        // Always replaces any existing shared instance, whichever method called it.
        httpCache.install();
        return httpCache;
    }

    public static HttpCache getInstance() {
        // Falls back to a default client without a disk cache when nothing is installed; a later
        // getOrCreate() then returns that default instead of building a cached one.
        return instance == null ? createDefault() : instance;
    }

    public Builder getBuilder() {
        return builder;
    }

    public CachePolicyMode getCachePolicy() {
        return cachePolicy;
    }

    public List<InputStream> getStreams() {
        return streams;
    }

    public Map<String, String> getExtraHeaders() {
        // Returns the map filled by Builder.addParams().
        return extraHeaders;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public long getTimeout() {
        return timeout;
    }

    /**
     * 管理okhttp，构建对象
     */
    public void install() {
        // The client is built before instance is assigned, so an exception from HttpClientFactory
        // leaves the previous shared instance in place.
        this.client = HttpClientFactory.createClient(builder);
        // The flag is set on the class, so each install() overwrites it for every caller.
        CacheSettings.enableCache = enableCache;
        instance = this;
    }

    /**
     * 初始化
     */
    private HttpCache(Builder builder) {
        // The maps and list are shared by reference with the Builder, so later add calls on that
        // Builder also show up here.
        this.headers = builder.headers;
        this.extraHeaders = builder.params;
        this.streams = builder.streams;
        this.hostnameVerifier = builder.hostnameVerifier;
        this.cachePolicy = builder.cachePolicy;
        this.timeout = builder.timeoutMillis;
        this.enableCache = builder.cacheEnabled;

        this.builder = builder;
    }

    /**
     * 清除本地请求缓存
     */
    public void clearCache(){
        try {
            // Removes every entry from the client's OkHttp disk cache; an IOException is only
            // printed, so callers get no failure signal.
            getClient().cache().evictAll();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 对okhttp的生成参数进行设置管理
     */
    public static class Builder {
        private Map<String, String> headers = new HashMap<>();
        private Map<String, String> params = new HashMap<>();
        public List<InputStream> streams = new ArrayList<>();
        public boolean cacheEnabled;
        public File cacheDir;
        /**
         * 5 * 1024 * 1024 = 5 242 880 bytes, the maximum size passed to OkHttp's Cache.
         */
        public int cacheSize = 5* 1024 * 1024;
        /**
         * In seconds: 60 * 60 * 12 = 43 200, i.e. 12 hours, written as the Cache-Control max-age
         * of each network response.
         */
        public int maxAge = 60 * 60 * 12;/*缺省时间*/
        public HostnameVerifier hostnameVerifier;
        /**
         * One value applied to connect, read and write timeouts alike.
         */
        public long timeoutMillis = 30 * 1000L;
        public boolean gzipEnabled = false;
        public CachePolicyMode cachePolicy = CachePolicyMode.POLICY_ONLY_NETWORK;
        /**
         * Null unless set; HttpClientFactory skips null or empty lists.
         */
        public List<Interceptor> networkInterceptors;
        public List<Interceptor> interceptors;

        public Builder addParams(Map<String, String> map) {
            Iterator iterator = map.entrySet().iterator();
            while(iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                // Entries with a null or empty key are dropped and a null or empty value is stored
                // as an empty string, so {"token": null, "": "x"} yields {"token": ""}; a key
                // already present is overwritten.
                if (!TextUtils.isEmpty((CharSequence) entry.getKey())) {
                    String value = "";
                    if (!TextUtils.isEmpty((CharSequence)entry.getValue())) {
                        value = (String)entry.getValue();
                    }
                    this.params.put((String) entry.getKey(), value);
                }
            }
            return this;
        }

        public Builder addHeaders(Map<String, String> map) {
            Iterator iterator = map.entrySet().iterator();
            while(iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                // Same filtering as addParams: empty keys skipped, empty values stored as empty
                // strings, repeated keys overwrite.
                if (!TextUtils.isEmpty((CharSequence) entry.getKey())) {
                    String value = "";
                    if (!TextUtils.isEmpty((CharSequence)entry.getValue())) {
                        value = (String)entry.getValue();
                    }
                    this.headers.put((String) entry.getKey(), value);
                }
            }
            return this;
        }

        public Builder addStreams(InputStream... streams) {
            for(InputStream stream : streams) {
                // Null streams are skipped; the rest keep their argument order.
                if (stream != null) {
                    this.streams.add(stream);
                }
            }
            return this;
        }

        public Builder setCacheEnabled(boolean cacheEnabled) {
            this.cacheEnabled = cacheEnabled;
            return this;
        }

        public Builder setCacheSize(int cacheSize) {
            this.cacheSize = cacheSize;
            return this;
        }

        public Builder addStringStreams(String... strings) {
            for(String string : strings) {
                if (!TextUtils.isEmpty(string)) {
                    // Each non-empty string is UTF-8 encoded into an in-memory okio Buffer and
                    // exposed as an InputStream in the same list addStreams() fills.
                    streams.add(new Buffer().writeUtf8(string).inputStream());
                }
            }
            return this;
        }

        public Builder setNetworkInterceptors(List<Interceptor> networkInterceptors) {
            // The list is kept by reference and appended after the built-in network interceptor
            // when the client is created.
            this.networkInterceptors = networkInterceptors;
            return this;
        }

        public Builder setHostnameVerifier(HostnameVerifier hostnameVerifier) {
            this.hostnameVerifier = hostnameVerifier;
            return this;
        }

        public Builder setTimeoutMillis(long timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
            return this;
        }

        public Builder setGzipEnabled(boolean gzipEnabled) {
            this.gzipEnabled = gzipEnabled;
            return this;
        }

        public Builder setCachePolicy(CachePolicyMode cachePolicy) {
            this.cachePolicy = cachePolicy;
            return this;
        }

        public Builder setCacheDir(File cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public Builder setInterceptors(List<Interceptor> interceptors) {
            this.interceptors = interceptors;
            return this;
        }

        public Builder setMaxAge(int maxAge) {
            this.maxAge = maxAge;
            return this;
        }

        public HttpCache build() {
            // Builds the holder only; call install() on the result to create the client.
            return new HttpCache(this);
        }
    }
}

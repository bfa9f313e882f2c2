// Stand-in for NoHttp (not served on Maven Central): global settings of the client (timeouts,
// retries, headers, cookie store).
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.cache.DBCacheStore;
import com.yanzhenjie.nohttp.cookie.DBCookieStore;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the client settings that Request reads on every send. newBuilder ignores its context, so
 * the cookie store stays null unless cookieStore is called, and requests then neither send nor
 * keep cookies, whereas NoHttp's own builder falls back to a database cookie store made from that
 * context.
 */
public class InitializationConfig {

    private final int connectTimeout;
    private final int readTimeout;
    private final int retry;
    private final Map<String, String> headers;
    private final DBCookieStore cookieStore;

    private InitializationConfig(Builder builder) {
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
        retry = builder.retry;
        headers = new LinkedHashMap<>(builder.headers);
        cookieStore = builder.cookieStore;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    /** How many more times a request is sent after its connection fails. */
    public int getRetry() {
        return retry;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public DBCookieStore getCookieStore() {
        return cookieStore;
    }

    public static class Builder {
        private int connectTimeout = 10 * 1000;
        private int readTimeout = 10 * 1000;
        private int retry;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private DBCookieStore cookieStore;

        public Builder connectionTimeout(int timeout) {
            connectTimeout = timeout;
            return this;
        }

        public Builder readTimeout(int timeout) {
            readTimeout = timeout;
            return this;
        }

        public Builder retry(int count) {
            retry = count;
            return this;
        }

        public Builder addHeader(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public Builder cookieStore(DBCookieStore store) {
            cookieStore = store;
            return this;
        }

        /** This client keeps no response cache (see DBCacheStore). */
        public Builder cacheStore(DBCacheStore store) {
            return this;
        }

        public InitializationConfig build() {
            return new InitializationConfig(this);
        }
    }
}

// Stand-in for NoHttp (not served on Maven Central): one HTTP request, sent with HttpURLConnection.
// Parameters go into the query for GET and into a form body for POST; the global headers,
// timeouts, retries and cookie store come from NoHttp's InitializationConfig.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.cookie.DBCookieStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends one request synchronously inside execute and parses the text body through the subclass. A
 * connection failure is retried getRetry more times, so retry 2 allows at most three attempts
 * before code 0 and a null body are returned. Headers come only from the global config, since this
 * stub has no per-request header setters, unlike NoHttp's Request.
 */
public abstract class Request<T> {

    private final String url;
    private final RequestMethod method;
    private final Map<String, String> params = new LinkedHashMap<>();
    private volatile boolean canceled;

    protected Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    /** Adds each entry as a parameter; a null value is sent as an empty string. */
    public void add(Map<String, ?> values) {
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            params.put(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
        }
    }

    protected abstract T parse(String body);

    void cancel() {
        canceled = true;
    }

    boolean isCanceled() {
        return canceled;
    }

    /** Sends the request, again after each failed connection as often as the config allows. */
    Response<T> execute() {
        InitializationConfig config = NoHttp.getConfig();
        for (int attempt = 0; ; attempt++) {
            try {
                return send(config);
            } catch (IOException e) {
                Logger.e(method + " " + url + " failed (attempt " + (attempt + 1) + ")", e);
                if (attempt >= config.getRetry() || canceled) {
                    return new Response<>(0, null);
                }
            }
        }
    }

    private Response<T> send(InitializationConfig config) throws IOException {
        String query = encode(params);
        String target = url;
        if (method != RequestMethod.POST && !query.isEmpty()) {
            target += (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        try {
            connection.setConnectTimeout(config.getConnectTimeout());
            connection.setReadTimeout(config.getReadTimeout());
            connection.setRequestMethod(method.name());
            for (Map.Entry<String, String> header : config.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            DBCookieStore cookies = config.getCookieStore();
            URI uri = URI.create(target);
            if (cookies != null) {
                for (Map.Entry<String, List<String>> header : cookies.get(uri).entrySet()) {
                    for (String value : header.getValue()) {
                        connection.addRequestProperty(header.getKey(), value);
                    }
                }
            }
            if (method == RequestMethod.POST) {
                byte[] body = query.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            if (cookies != null) {
                cookies.put(uri, connection.getHeaderFields());
            }
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = in == null ? "" : read(in);
            Logger.d(method + " " + target + " -> " + code + " " + text);
            return new Response<>(code, parse(text));
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(Map<String, String> values) throws IOException {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (out.length() > 0) {
                out.append('&');
            }
            out.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return out.toString();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}

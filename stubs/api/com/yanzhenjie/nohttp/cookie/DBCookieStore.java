// Stand-in for NoHttp (not served on Maven Central): the client's cookie store, kept in memory for
// the life of the process. When disabled it neither stores nor sends cookies.
package com.yanzhenjie.nohttp.cookie;

import android.content.Context;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DBCookieStore {

    private final CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    private boolean enabled = true;

    public DBCookieStore(Context context) {
    }

    public DBCookieStore setEnable(boolean enable) {
        enabled = enable;
        return this;
    }

    /** The Cookie headers to send to uri. */
    public Map<String, List<String>> get(URI uri) throws IOException {
        if (!enabled) {
            return Collections.emptyMap();
        }
        return cookies.get(uri, Collections.<String, List<String>>emptyMap());
    }

    /** Keeps the Set-Cookie headers of a response from uri. */
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        if (enabled) {
            cookies.put(uri, responseHeaders);
        }
    }
}

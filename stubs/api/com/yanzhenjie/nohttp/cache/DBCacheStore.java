// Stand-in for NoHttp (not served on Maven Central): the cache store setting. This client keeps no
// response cache at all (the project turns caching off), so the switch changes nothing.
package com.yanzhenjie.nohttp.cache;

import android.content.Context;

public class DBCacheStore {

    public DBCacheStore(Context context) {
    }

    public DBCacheStore setEnable(boolean enable) {
        return this;
    }
}

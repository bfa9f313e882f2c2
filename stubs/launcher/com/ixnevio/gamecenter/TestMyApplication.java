// The host's setting for runs and tests (not part of the app): Robolectric takes this Test-named Application in place
// of MyApplication. It points the SDK's cached host list at the platform-server stand-in on 127.0.0.1 (property
// platform.host, default http://127.0.0.1:18080) before MyApplication sets the SDK up.
package com.ixnevio.gamecenter;

import java.util.ArrayList;
import java.util.Arrays;

import util.PrefsUtil;

public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        PrefsUtil.getInstance(this).put("HOST_CACHE", new ArrayList<>(Arrays.asList(System.getProperty("platform.host", "http://127.0.0.1:18080"))));
        super.onCreate();
    }
}

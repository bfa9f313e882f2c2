// The host's setting for runs and tests (not part of the app): Robolectric takes this Test-named Application in place
// of MyApplication. It points the SDK's cached host list at the platform-server stand-in on 127.0.0.1 (property
// platform.host, default http://127.0.0.1:18080) before MyApplication sets the SDK up, and gives the device its
// ANDROID_ID as a device has one.
package com.ixnevio.gamecenter;

import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;

import util.PrefsUtil;

public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        PrefsUtil.getInstance(this).put("HOST_CACHE", new ArrayList<>(Arrays.asList(System.getProperty("platform.host", "http://127.0.0.1:18080"))));
        super.onCreate();
    }
}

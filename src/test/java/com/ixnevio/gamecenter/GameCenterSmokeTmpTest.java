package com.ixnevio.gamecenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import stubs.PlatformServer;
import util.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class GameCenterSmokeTmpTest {
    @Test
    public void smoke() throws Exception {
        PlatformServer server = PlatformServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        Bundle md = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        System.out.println("metadata " + md);
        md.putString("ixnevio.host", server.baseUrl());
        md.putString("ixnevio.debug", "true"); md.putString("ixnevio.app_id", "1100"); md.putString("ixnevio.app_key", "k");
        RemoteRequestUrl.setHOST(null);
        PrefsUtil.getInstance(app).put("HOST_CACHE", new ArrayList<>(Arrays.asList(server.baseUrl())));
        GameCenterActivity a = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
        for (int i = 0; i < 50; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        a.getServerList();
        a.getDynamicUpdate("GameRes");
        a.getMaintainNotice();
        a.login("x");
        for (int i = 0; i < 60; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        for (String[] m : UnityPlayer.messages) System.out.println("MSG " + Arrays.toString(m));
        server.stop();
    }
}

package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.util.Base64;

import app.model.AuthRequest;
import app.model.GameConfig;
import app.model.Notice;

import com.alibaba.fastjson.JSON;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.utils.Crypto;
import com.dropbox.mfsdk.utils.CryptoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import response.ResponseCallback;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkUtilTest {
    private static final String KEY = "app-key-1100";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MF.mfContext.appKey = KEY;
    }

    @After
    public void tearDown() {
        MF.mfContext.appKey = null;
        MF.mContext = null;
        RemoteRequestUrl.setHOST(null);
    }

    @Test
    public void serverAnswerIsTakenOnlyWithItsOwnSignature() {
        Map<String, Object> data = new HashMap<>();
        data.put("token", "t-1");
        data.put("username", "tester");
        data.put("new", 1);
        data.put("country_code", "");
        data.put("signature", Crypto.sign(data, KEY));
        final List<Object> heard = new ArrayList<>();
        ResponseCallback<AuthRequest> callback = new ResponseCallback<AuthRequest>() {
            @Override
            public void onSuccess(AuthRequest result) {
                heard.add(result.username);
            }

            @Override
            public void onFailed(int code, String message) {
                heard.add(code);
            }
        };

        callback.onSuccess(JSON.toJSONString(data));
        data.put("username", "mallory");
        callback.onSuccess(JSON.toJSONString(data));
        data.put("username", "tester");
        data.put("signature", Crypto.sign(data, "another-app-key"));
        callback.onSuccess(JSON.toJSONString(data));

        assertEquals(Arrays.<Object>asList("tester", -11, -11), heard);
    }

    @Test
    public void storedConfigReadsBackAndTheCachedHostServesEveryEndpoint() {
        GameConfig config = new GameConfig();
        config.login_portal = "playgame,google";
        config.google_auth = 1;
        config.servers = new ArrayList<>(Arrays.asList("http://127.0.0.1:18080"));
        config.notice = new Notice();
        config.notice.content = "维护公告";
        PrefsUtil.getInstance(app).put("init", config);
        PrefsUtil.getInstance(app).put("HOST_CACHE", config.servers);
        PrefsUtil.getInstance(app).put("token", "t-1");

        GameConfig back = (GameConfig) PrefsUtil.getInstance(app).get("init");
        assertEquals("playgame,google", back.login_portal);
        assertEquals(1, back.google_auth);
        assertEquals("维护公告", back.notice.content);
        assertEquals(config.servers, back.servers);
        assertEquals("t-1", PrefsUtil.getInstance(app).getString("token"));
        assertNull(PrefsUtil.getInstance(app).getString("init"));
        PrefsUtil.getInstance(app).remove("token");
        assertNull(PrefsUtil.getInstance(app).getString("token"));

        MF.mContext = app;
        assertEquals("http://127.0.0.1:18080/rest/v2/xtj/init", RemoteRequestUrl.XTJ_Init());
        RemoteRequestUrl.setHOST("http://127.0.0.1:18081");
        assertEquals("http://127.0.0.1:18081/rest/v2/login", RemoteRequestUrl.Login());
    }

    @Test
    public void savedCredentialsAreEncryptedAtRestAndDecryptOnlyWithTheAppKey() throws Exception {
        LoginHelper.saveAccount(app, "tester", "pässwort-1");

        String stored = app.getSharedPreferences("info", Context.MODE_PRIVATE).getString("sharep1", "");
        byte[] raw = Base64.decode(stored, Base64.DEFAULT);
        assertFalse(new String(raw, StandardCharsets.ISO_8859_1).contains("sswort-1"));
        assertEquals("pässwort-1", new String(CryptoUtil.decrypt(raw), StandardCharsets.UTF_8));
        String account = app.getSharedPreferences("info", Context.MODE_PRIVATE).getString("sharep", "");
        assertEquals("tester", new String(CryptoUtil.decrypt(Base64.decode(account, Base64.DEFAULT)), StandardCharsets.UTF_8));

        MF.mfContext.appKey = "another-app-key";
        try {
            assertNotEquals("pässwort-1", new String(CryptoUtil.decrypt(raw), StandardCharsets.UTF_8));
        } catch (GeneralSecurityException expected) {
            // a wrong key normally fails the padding check
        }
    }
}

/*
 * Checks that LoginHelper.saveAccount stores the account and password in SharedPreferences "info"
 * under sharep and sharep1 as Base64 ciphertext. CryptoUtil.decrypt restores the plaintext only
 * while MF.mfContext.appKey holds the key in use when the values were saved. The test runs under a
 * plain Application.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.Context;
import android.util.Base64;

import com.dropbox.mfsdk.base.MF;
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

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkUtilTest {
    private static final String KEY = "app-key-1100";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The static key is set before and cleared after each test, so no other test sees it.
        MF.mfContext.appKey = KEY;
    }

    @After
    public void tearDown() {
        MF.mfContext.appKey = null;
    }

    @Test
    public void savedCredentialsAreEncryptedAtRestAndDecryptOnlyWithTheAppKey() throws Exception {
        LoginHelper.saveAccount(app, "tester", "pässwort-1");

        String stored = app.getSharedPreferences("info", Context.MODE_PRIVATE).getString("sharep1", "");
        byte[] raw = Base64.decode(stored, Base64.DEFAULT);
        // ISO-8859-1 maps each byte to one char, so stored plaintext would show up. The check uses
        // the ASCII tail "sswort-1", avoiding ä, which takes two bytes in UTF-8.
        assertFalse(new String(raw, StandardCharsets.ISO_8859_1).contains("sswort-1"));
        assertEquals("pässwort-1", new String(CryptoUtil.decrypt(raw), StandardCharsets.UTF_8));
        String account = app.getSharedPreferences("info", Context.MODE_PRIVATE).getString("sharep", "");
        assertEquals("tester", new String(CryptoUtil.decrypt(Base64.decode(account, Base64.DEFAULT)), StandardCharsets.UTF_8));

        // With another key, decrypt may either throw or give different text, and both outcomes
        // pass.
        MF.mfContext.appKey = "another-app-key";
        try {
            assertNotEquals("pässwort-1", new String(CryptoUtil.decrypt(raw), StandardCharsets.UTF_8));
        } catch (GeneralSecurityException expected) {
            // a wrong key normally fails the padding check
        }
    }
}

package util;

import android.content.Context;
import android.util.Base64;

import com.dropbox.mfsdk.utils.CryptoUtil;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

/**
 * Keeps the last account login, encrypted, in the "info" preferences that LoginView reads back:
 * "sharep" holds the account and "sharep1" the password.
 */
public class LoginHelper {

    public static void saveAccount(Context context, String account, String password) {
        try {
            context.getSharedPreferences("info", Context.MODE_PRIVATE).edit()
                    .putString("sharep", encrypt(account))
                    .putString("sharep1", encrypt(password))
                    .apply();
        } catch (GeneralSecurityException e) {
            LogUtil.error("LoginHelper", e.getMessage());
        }
    }

    private static String encrypt(String text) throws GeneralSecurityException {
        return Base64.encodeToString(CryptoUtil.encrypt(text.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
    }
}

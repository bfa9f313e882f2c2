package util;

import android.content.Context;

import app.api.GlobalConfig;

import java.util.UUID;

/**
 * Fills the client data that every request carries, before anything is sent.
 */
public class AppInitUtil {

    /**
     * uaid identifies this installation: made once, kept in PrefsUtil under "uaid".
     */
    public static void init(Context context) {
        PrefsUtil prefs = PrefsUtil.getInstance(context);
        String uaid = prefs.getString("uaid");
        if (uaid == null) {
            uaid = UUID.randomUUID().toString();
            prefs.put("uaid", uaid);
        }
        GlobalConfig.uaid = uaid;
    }
}

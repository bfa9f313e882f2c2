package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The SDK's stored values: strings and Serializable objects (GameConfig, OrderChase, lists), each
 * kept Java-serialized and Base64-encoded in one SharedPreferences file.
 */
public class PrefsUtil {
    private static final String FILE_NAME = "mf_prefs";

    private final SharedPreferences preferences;

    private PrefsUtil(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static PrefsUtil getInstance(Context context) {
        return new PrefsUtil(context);
    }

    /**
     * Stores value (a String or any Serializable) under key; a value that cannot be serialized is
     * logged and not stored.
     */
    public void put(String key, Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject((Serializable) value);
            out.close();
            preferences.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (IOException | ClassCastException e) {
            LogUtil.error("PrefsUtil", "put " + key + ": " + e);
        }
    }

    /**
     * The object stored under key, or null when there is none or it cannot be read back.
     */
    public Object get(String key) {
        String text = preferences.getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            Object value = in.readObject();
            in.close();
            return value;
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            LogUtil.error("PrefsUtil", "get " + key + ": " + e);
            return null;
        }
    }

    public String getString(String key) {
        Object value = get(key);
        return value instanceof String ? (String) value : null;
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}

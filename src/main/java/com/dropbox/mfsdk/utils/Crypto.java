package com.dropbox.mfsdk.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.dropbox.mfsdk.base.MF;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signatures shared by the SDK and the platform server: lowercase hex HMAC-SHA256, keyed with the
 * app key, of "k1=v1&k2=v2..." over the fields sorted by name. "signature" itself and fields that
 * are null or empty are left out. Nested maps and lists enter as JSON with sorted keys.
 */
public class Crypto {

    /**
     * Signs request parameters.
     */
    public static String signParams(Map<String, Object> params) {
        return sign(params, MF.mfContext.appKey);
    }

    /**
     * Signs the login result handed to the game, with the app key the game's own server also
     * holds, so that server can check it.
     */
    public static String signParamsWithFixedKey(Map<String, Object> params) {
        return sign(params, MF.mfContext.appKey);
    }

    /**
     * The signature a server answer's fields must carry.
     */
    public static String signResponse(Map<String, Object> data) {
        return sign(data, MF.mfContext.appKey);
    }

    public static String sign(Map<String, ?> params, String key) {
        if (key == null || key.isEmpty()) {
            throw new IllegalStateException("app key not set, call MFInit first");
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(params).entrySet()) {
            String value = text(entry.getValue());
            if (entry.getKey().equals("signature") || value.isEmpty()) {
                continue;
            }
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(value);
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] hash = mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        return JSON.toJSONString(value, SerializerFeature.MapSortField, SerializerFeature.SortField);
    }
}

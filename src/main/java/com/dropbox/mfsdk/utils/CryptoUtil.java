/*
 * Encrypts and decrypts bytes so that each undoes the other. encrypt emits 16 bytes of IV followed
 * by the ciphertext, and decrypt reads the IV back from those same first 16 bytes. Both build the
 * key through key(), so data decrypts only under the same app key that encrypted it.
 */
package com.dropbox.mfsdk.utils;

import com.dropbox.mfsdk.base.MF;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a key made from the app key given to MFInit (SHA-256 of it). A new
 * random IV is made for each encryption and put before the ciphertext.
 */
public class CryptoUtil {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * The AES block size and IV size, in bytes.
     */
    private static final int IV_LENGTH = 16;

    public static byte[] encrypt(byte[] data) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(data);
        // The IV is copied first and the ciphertext after it: 20 bytes of data pad to 32 bytes of
        // ciphertext, giving a 48-byte result.
        byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        return result;
    }

    public static byte[] decrypt(byte[] data) throws GeneralSecurityException {
        // Input of 16 bytes or fewer holds no ciphertext block and is refused before any cipher is
        // created.
        if (data.length <= IV_LENGTH) {
            throw new GeneralSecurityException("no ciphertext");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(data, 0, IV_LENGTH));
        // A wrong key or altered bytes can fail the padding check here, which throws a
        // GeneralSecurityException subclass.
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }

    private static SecretKeySpec key() throws GeneralSecurityException {
        String appKey = MF.mfContext.appKey;
        if (appKey == null || appKey.isEmpty()) {
            throw new GeneralSecurityException("app key not set, call MFInit first");
        }
        // SHA-256 yields 32 bytes, so the cipher runs as AES-256; the hash is recomputed on every
        // call.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(appKey.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, "AES");
    }
}

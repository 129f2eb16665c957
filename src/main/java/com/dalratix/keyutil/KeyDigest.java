package com.dalratix.keyutil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class KeyDigest {
    /**
     * Returns the 16-byte MD5 of a fixed seed string. getBytes() uses the platform default
     * charset.
     */
    public static final byte[] getDigest() {
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            byte[] buffer = "KEY_SEED_PLACEHOLDER".getBytes();
            instance.update(buffer);
            return instance.digest();
        } catch (NoSuchAlgorithmException e) {
            // A missing MD5 provider surfaces as an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * The common key the activation token is encrypted under: the same digest of the seed. The
     * seed here is a placeholder, so no issued token decrypts with it and activation is refused.
     */
    public static final byte[] deriveCommonKey() {
        return getDigest();
    }
}

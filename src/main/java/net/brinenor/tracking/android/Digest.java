/*
 * Hashes a string with SHA-256 and renders the 32-byte digest either as lowercase hex or as Base64
 * without line breaks. Both public helpers share the private hashing step and return null for null
 * or empty input.
 */
package net.brinenor.tracking.android;

import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class Digest {
    static String toHexDigest(String value) {
        if (!TextUtils.isEmpty(value)) {
            StringBuilder builder = new StringBuilder();
            byte[] bytes = sha256(value);
            assert bytes != null;
            for (int i = 0; i < bytes.length; i++) {
                // %02x prints a byte as its unsigned value, so -1 becomes "ff" and 10 becomes
                // "0a". 32 bytes give 64 characters.
                builder.append(String.format("%02x", bytes[i]));
            }
            return builder.toString();
        }

        return null;
    }

    static String toBase64Digest(String value) {
        if (!TextUtils.isEmpty(value)) {
            byte[] bytes = sha256(value);
            assert bytes != null;
            // A 32-byte digest encodes to 44 characters ending in a single '='.
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        }

        return null;
    }

    private static byte[] sha256(String value) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            // getBytes() uses the platform default charset, so the digest of non-ASCII text
            // depends on it.
            messageDigest.update(value.getBytes());
            return messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
        }

        // Reached only when no SHA-256 provider exists.
        return null;
    }

}

/*
 * String helpers: a null-or-empty test, comma joining, and MD5 hex digests.
 */
package com.seldeno.sdk.comm.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public final class StringUtil {

    public static boolean isEmpty(String str) {
        // Whitespace counts as content, so " " is not empty.
        return str == null || str.length() == 0;
    }

    /**
     * 以逗号连接，可用 split(",") 还原
     */
    public static String ListToString(List<String> list) {
        // The join can be undone only when no element itself contains a comma; an empty list gives
        // an empty string.
        return android.text.TextUtils.join(",", list);
    }

    /**
     * 32 位小写十六进制 MD5
     */
    public static String toMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the digest positive, and %032x pads with zeros, so a digest beginning
            // with byte 0x0f keeps its leading 0.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // MD5 must be present on every Java platform, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}

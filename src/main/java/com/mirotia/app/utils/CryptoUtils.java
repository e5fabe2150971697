/*
 * Reversible text encoding for stored values: the bytes are Base64-encoded, then that Base64 text
 * is written as hex, and decoding undoes the steps in reverse. Each entry point returns its input
 * unchanged when any step throws.
 */
package com.mirotia.app.utils;

import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

public class CryptoUtils {

    public static String EncryptThis(String input) {

        String Result;
        try {
            Result = stringToHex(Base64.encodeToString(input.getBytes(), Base64.DEFAULT));
        } catch (Exception e) {
            Result = input;
        }
        return Result;
    }

    public static String DecryptThis(String input) {

        String Result;
        try {
            Result = new String(Base64.decode(hexToString(input), Base64.DEFAULT));
        } catch (Exception e) {
            Result = input;
        }
        return Result;
    }

    public static String Base64Decode(String input) {

        String Result;
        try {
            Result = new String(Base64.decode(input, Base64.DEFAULT));
        } catch (Exception e) {
            Result = input;
        }
        return Result;
    }

    public static String stringToHex(String input) {
        // Pads with zeros to at least 40 hex digits; for example "A" becomes 38 zeros followed by
        // 41.
        return String.format("%040x", new BigInteger(1, input.getBytes(StandardCharsets.UTF_8)));
    }

    public static String hexToString(String input) {
        StringBuilder stringBuilder = new StringBuilder();
        // Reads two digits per character, so an odd length throws at the last substring and a
        // non-hex pair throws in parseInt.
        for (int i = 0; i < input.length(); i += 2) {
            String str = input.substring(i, i + 2);
            stringBuilder.append((char) Integer.parseInt(str, 16));
        }
        return stringBuilder.toString();
    }

}

package a.a.a.a.c.crypto;

import android.util.Base64;

/**
 * The control query's "e" value: the UTF-8 bytes XORed with the key's, as URL-safe Base64.
 */
public class XorEncoder {

    public static String xorEncode(String text, String key) throws Exception {
        byte[] data = text.getBytes("UTF-8");
        byte[] keyBytes = key.getBytes("UTF-8");
        for (int i = 0; i < data.length; i++) {
            data[i] ^= keyBytes[i % keyBytes.length];
        }
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}

/*
 * Converts bytes to and from hex text and inflates zlib data into a string. The three static
 * helpers share no state and can be called in any order.
 */
package net.zalvovan.util.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.InflaterInputStream;

public class CryptoUtil {
    /**
     * Lower-case hex, two digits a byte.
     */
    public static String bytes2Hex(byte[] bytes) {
        // Two characters per byte, so the builder never has to grow.
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask after the shift drops the sign bits of a negative byte: for (byte) 0xA5, b
            // >> 4 is -6, and & 0xf gives 10, which is the digit 'a'.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /**
     * Reads hex of either case, two digits a byte.
     */
    public static byte[] hex2Bytes(String hex) {
        // The length is rounded down, so an odd trailing digit is ignored: "abc" gives one byte.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // For example, "A5" gives 10 << 4 | 5 = 165, which casts to -91.
            bytes[i] = (byte) (Character.digit(hex.charAt(2 * i), 16) << 4 | Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return bytes;
    }

    /**
     * Inflates a zlib ("Content-Encoding: deflate") body into UTF-8 text.
     */
    public static String decompress(byte[] data) throws IOException {
        InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        // read may return fewer bytes than the buffer holds, so only n bytes are written; -1 marks
        // the end of the stream.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}

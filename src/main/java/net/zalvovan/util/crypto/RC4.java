package net.zalvovan.util.crypto;

import java.nio.charset.StandardCharsets;

/**
 * RC4 stream cipher keyed with the UTF-8 bytes of the key text. Encrypting and decrypting are the
 * same operation, each on a fresh instance.
 */
public class RC4 {
    private final int[] state = new int[256];
    private int x;
    private int y;

    public RC4(String key) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < 256; i++) {
            state[i] = i;
        }
        // This is the key schedule. The key bytes repeat to cover all 256 rounds, and an empty key
        // throws an ArithmeticException on i % 0.
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + state[i] + (k[i % k.length] & 0xff)) & 0xff;
            swap(i, j);
        }
    }

    /**
     * XORs data with the next bytes of the key stream.
     */
    public byte[] rc4(byte[] data) {
        byte[] out = new byte[data.length];
        for (int n = 0; n < data.length; n++) {
            // x and y persist across calls, so successive calls continue one key stream.
            // Decrypting needs a fresh instance with the same key, fed the bytes in the same
            // order.
            x = (x + 1) & 0xff;
            y = (y + state[x]) & 0xff;
            swap(x, y);
            // The & 0xff keeps the index inside the 256-entry state.
            out[n] = (byte) (data[n] ^ state[(state[x] + state[y]) & 0xff]);
        }
        return out;
    }

    private void swap(int i, int j) {
        int t = state[i];
        state[i] = state[j];
        state[j] = t;
    }
}

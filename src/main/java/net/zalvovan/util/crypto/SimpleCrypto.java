package net.zalvovan.util.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Block cipher on text, as CipherOption tells it. Key and IV are the UTF-8 bytes of their text,
 * the clear text is UTF-8 and the cipher text is Base64 without line breaks.
 */
public class SimpleCrypto {
    /**
     * Each call builds a new Cipher, so no state carries over between calls.
     */
    public static String encrypt(String cleartext, CipherOption option) throws Exception {
        byte[] b = getCipher(Cipher.ENCRYPT_MODE, option).doFinal(cleartext.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(b, Base64.NO_WRAP);
    }

    public static String decrypt(String cipherText, CipherOption option) throws Exception {
        // Malformed Base64 throws from decode. A wrong key or IV usually fails at doFinal on the
        // padding check.
        byte[] b = getCipher(Cipher.DECRYPT_MODE, option).doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
        return new String(b, StandardCharsets.UTF_8);
    }

    private static Cipher getCipher(int mode, CipherOption option) throws Exception {
        // A plain JVM has no "PKCS7Padding"; for a 16-byte block it is the same as PKCS5Padding.
        Cipher cipher = Cipher.getInstance(option.algorithm.replace("PKCS7Padding", "PKCS5Padding"));
        // The key algorithm is the first part of the transformation, "AES" for
        // "AES/CBC/PKCS7Padding". The key's UTF-8 length must suit it, and for AES/CBC the IV must
        // be 16 bytes, or init throws.
        String keyAlgorithm = option.algorithm.split("/")[0];
        cipher.init(mode, new SecretKeySpec(option.key.getBytes(StandardCharsets.UTF_8), keyAlgorithm),
                new IvParameterSpec(option.iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}

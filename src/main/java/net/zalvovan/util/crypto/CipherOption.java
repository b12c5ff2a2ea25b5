package net.zalvovan.util.crypto;

/**
 * What SimpleCrypto needs for one cipher: the transformation (e.g. "AES/CBC/PKCS7Padding"), the
 * key text and the IV text.
 */
public class CipherOption {
    /**
     * Nothing is checked here. A null field fails only when SimpleCrypto builds the cipher.
     */
    final String algorithm;
    final String key;
    final String iv;

    public CipherOption(String algorithm, String key, String iv) {
        this.algorithm = algorithm;
        this.key = key;
        this.iv = iv;
    }
}

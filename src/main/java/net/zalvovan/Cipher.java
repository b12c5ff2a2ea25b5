/*
 * Holds one cipher type with its key and initial vector, and converts strings to ciphertext and
 * back. For RC4_40 the bytes are run through RC4 and carried as hex; for AES_128_CBC the work goes
 * to SimpleCrypto with a CipherOption built from the fixed transformation, key and IV. Failures
 * are printed and reported as a null result, not thrown.
 */
package net.zalvovan;

import net.zalvovan.util.crypto.CipherOption;
import net.zalvovan.util.crypto.CryptoUtil;
import net.zalvovan.util.crypto.RC4;
import net.zalvovan.util.crypto.SimpleCrypto;

public class Cipher {
    /**
     * Both encrypt and decrypt pass this transformation to CipherOption, so a round trip depends
     * on the two paths sharing it.
     */
    private final static String AES_ALGORITHM = "AES/CBC/PKCS7Padding";

    private CipherType cipherType;
    private String secretKey;
    private String aesInitialVector;

    public Cipher(CipherType cipherType, String secretKey, String aesInitialVector) {
        this.cipherType = cipherType;
        this.secretKey = secretKey;
        this.aesInitialVector = aesInitialVector;
    }

    public String toString() {
        return "Cipher{"
                + "CipherType=" + this.cipherType.getValue()
                + ", SecretKey=" + this.secretKey
                + ", AESInitialVector=" + this.aesInitialVector + "}";
    }

    public CipherType getCipherType() {
        return this.cipherType;
    }

    public String getSecretKey() {
        return this.secretKey;
    }

    public String getAESInitialVector() {
        return this.aesInitialVector;
    }

    public String encrypt(String cleartext) {
        String cipherText = null;
        if(cipherType == CipherType.RC4_40){
            RC4 rc4;
            try {
                // A new RC4 object is built from the key on each call, so no instance is shared
                // between messages; if construction throws, null is returned at once.
                rc4 = new RC4(this.secretKey);
            } catch (Exception e) {
                e.printStackTrace();
                return cipherText;
            }
            // getBytes() here and new String(b) in decrypt both use the platform default charset,
            // so a round trip only matches when both sides share that charset.
            byte[] b = cleartext.getBytes();
            b = rc4.rc4(b);
            cipherText = CryptoUtil.bytes2Hex(b);

        }else if(cipherType == CipherType.AES_128_CBC){
            CipherOption option = new CipherOption(AES_ALGORITHM, this.secretKey, this.aesInitialVector);
            try {
                cipherText = SimpleCrypto.encrypt(cleartext, option);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Still null when cipherType matches neither branch or the AES call threw.
        return cipherText;
    }

    public String decrypt(String cipherText) {
        String plainText = null;
        if(cipherType == CipherType.RC4_40){
            RC4 rc4;
            try {
                rc4 = new RC4(this.secretKey);
            } catch (Exception e) {
                e.printStackTrace();
                return plainText;
            }
            byte[] b = CryptoUtil.hex2Bytes(cipherText);
            b = rc4.rc4(b);
            plainText = new String(b);

        }else if(cipherType == CipherType.AES_128_CBC){
            CipherOption option = new CipherOption(AES_ALGORITHM, this.secretKey, this.aesInitialVector);
            try {
                plainText = SimpleCrypto.decrypt(cipherText, option);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return plainText;
    }
}

package net.zalvovan;

/**
 * Cipher types the sign-in hands keys out for. The value is matched against the server's
 * cipherType names.
 */
public enum CipherType {
    RC4_40("RC4_40"),
    AES_128_CBC("AES_128_CBC");

    private String value;

    private CipherType(String value) {
        this.value = value;
    }

    /**
     * The server's cipherType name is compared against this text, so it must keep matching.
     */
    public String getValue() {
        return this.value;
    }
}

/*
 * Encrypts one JSON string with every CipherType and checks that the same key and IV restore it,
 * while a key differing only in its first character does not.
 */
package net.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CipherTest {
    @Test
    public void eachTypeRoundTripsAndAWrongKeyDoesNot() {
        String text = "{\"playerID\":\"P-1\",\"score\":42}";
        for (CipherType type : CipherType.values()) {
            // RC4_40 takes the five-character key and every other type the sixteen-character one.
            String key = type == CipherType.RC4_40 ? "k5e7y" : "0123456789abcdef";
            String cipherText = new Cipher(type, key, "fedcba9876543210").encrypt(text);

            assertNotEquals(text, cipherText);
            assertEquals(text, new Cipher(type, key, "fedcba9876543210").decrypt(cipherText));
            // For example "0123456789abcdef" becomes "x123456789abcdef", which must not decrypt to
            // the text.
            assertNotEquals(text, new Cipher(type, "x" + key.substring(1), "fedcba9876543210").decrypt(cipherText));
        }
    }
}

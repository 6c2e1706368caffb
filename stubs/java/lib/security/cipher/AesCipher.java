// Stand-in for the AES helper the app imports as lib.security.cipher (outside the app's own
// packages, not served; its key and mode are not in the code). AES/CBC/PKCS5Padding through
// javax.crypto with a random IV before each ciphertext; the key is made once per process from
// SecureRandom, as no key is given, so data round-trips within one run of the app.
package lib.security.cipher;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class AesCipher {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static SecretKey key;

    private AesCipher() {
    }

    public static byte[] encrypt(byte[] plain) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(plain);
        byte[] out = Arrays.copyOf(iv, IV_LENGTH + body.length);
        System.arraycopy(body, 0, out, IV_LENGTH, body.length);
        return out;
    }

    public static byte[] decrypt(byte[] encrypted) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(encrypted, 0, IV_LENGTH));
        return cipher.doFinal(encrypted, IV_LENGTH, encrypted.length - IV_LENGTH);
    }

    private static synchronized SecretKey key() throws GeneralSecurityException {
        if (key == null) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128);
            key = generator.generateKey();
        }
        return key;
    }
}

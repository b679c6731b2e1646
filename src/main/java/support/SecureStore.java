/*
 * Seals and opens setting values with AES-GCM. The key is the SHA-256 digest of a constant string,
 * so every call derives the same key and none is stored. encrypt and decrypt are static; an
 * instance only carries its version.
 */
package support;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Optional;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts settings with AES-GCM: a stored value is Base64 of a random 12-byte IV followed by the
 * sealed text, so a value that was never encrypted fails to open.
 */
public class SecureStore {
    /**
     * decrypt reads exactly this many leading bytes back as the IV.
     */
    private static final int IV_LENGTH = 12;
    /** The format of the values this store writes. */
    public final int version;

    public SecureStore(int version) {
        this.version = version;
    }

    private static SecretKeySpec key() throws Exception {
        // A 32-byte digest, so AES runs with a 256-bit key.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest("com.syrezo.com.settings".getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }

    public static String encrypt(String value) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh random IV per call: the same text encrypted twice gives different output, as GCM
        // needs a nonce that is never reused under one key.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // 128-bit tag, appended by doFinal after the ciphertext.
        cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        // Layout is IV then ciphertext with tag: 5 bytes of text become 12 + 5 + 16 = 33 bytes
        // before Base64.
        byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
        System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /** The plain text, or empty when the value was not written by encrypt. */
    public static Optional<String> decrypt(String stored) {
        try {
            byte[] in = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The IV is taken from the first 12 bytes of the decoded input.
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, in, 0, IV_LENGTH));
            // Wrong or altered input fails the tag check; that, bad Base64 or input shorter than
            // the IV all throw and land in the catch as empty.
            byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return Optional.of(new String(plain, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return Optional.empty();
        }
    }
}

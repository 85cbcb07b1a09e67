package com.alvilin.utility;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import java.util.Base64;

/**
 * Symmetric encryption of short strings (passwords in the settings, URL parameters). The key is
 * derived (SHA-256) from the passphrase in the system property {@value #PASSPHRASE_PROPERTY};
 * without it a random key is made for this process, so only values encrypted by this same process
 * can be decrypted. Cipher text is URL-safe Base64 of a random 12-byte IV followed by the AES/GCM
 * cipher text and tag; values in the earlier bare AES form still decrypt.
 */
public class CipherHelper
{
    /**
     * System property read once, when the first instance is made; setting it later has no effect
     * on the key in use.
     */
    public static final String PASSPHRASE_PROPERTY = "com.alvilin.cipher.passphrase";
    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    private static CipherHelper alranoInstance;

    private final SecretKeySpec key;

    private CipherHelper(byte[] keyBytes)
    {
        this.key = new SecretKeySpec(keyBytes, ALGORITHM);
    }

    /**
     * Synchronized so that concurrent first callers share one key. Otherwise two threads could
     * each make their own random key and fail to read each other's values.
     */
    public static synchronized CipherHelper getAlranoInstance()
    {
        if (alranoInstance == null)
        {
            byte[] keyBytes;
            String passphrase = System.getProperty(PASSPHRASE_PROPERTY);
            if (passphrase != null)
            {
                try
                {
                    // The first 16 bytes of the SHA-256 digest form an AES-128 key. The same
                    // passphrase always gives the same key, so stored values stay readable across
                    // restarts.
                    keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(passphrase.getBytes(StandardCharsets.UTF_8)), 16);
                }
                catch (GeneralSecurityException e)
                {
                    throw new IllegalStateException(e);
                }
            }
            else
            {
                // Without a passphrase the key lives only in this process; values encrypted before
                // a restart cannot be decrypted afterwards.
                keyBytes = new byte[16];
                new SecureRandom().nextBytes(keyBytes);
            }
            alranoInstance = new CipherHelper(keyBytes);
        }
        return alranoInstance;
    }

    public String encrypt(String plainText)
    {
        if (plainText == null)
            return null;
        try
        {
            // A fresh random IV for every call, so equal plain texts encrypt differently. GCM must
            // never see the same IV twice under one key.
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            byte[] body = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            // IV first, then cipher text and tag. Example: 5 plain bytes give a 21-byte body (5 +
            // 16-byte tag), 33 bytes in all, 44 Base64 characters.
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + body.length);
            System.arraycopy(body, 0, out, IV_LENGTH, body.length);
            // URL-safe and unpadded, so the value can go into a URL parameter without further
            // escaping.
            return Base64.getUrlEncoder().withoutPadding().encodeToString(out);
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException("Encryption failed", e);
        }
    }

    public String decrypt(String cipherText)
    {
        if (cipherText == null)
            return null;
        try
        {
            byte[] data = Base64.getUrlDecoder().decode(cipherText);
            // Data shorter than the IV cannot be in the current form and goes straight to the
            // older form.
            if (data.length >= IV_LENGTH)
            {
                try
                {
                    Cipher gcm = Cipher.getInstance(TRANSFORMATION);
                    gcm.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
                    return new String(gcm.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
                }
                catch (GeneralSecurityException e)
                {
                    // not in the current format; try values stored in the earlier format below
                }
            }
            // The older form is bare "AES", with the provider's default mode and padding and no
            // IV.
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        }
        catch (GeneralSecurityException | IllegalArgumentException e)
        {
            // Bad Base64 and a wrong key or form both surface as this one exception type.
            throw new IllegalArgumentException("Value cannot be decrypted with this key", e);
        }
    }
}

package com.alvilin.utility.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * Salted, iterated password digests. A stored password has the form
 * <code>{DIGEST}iterations$salt$hash</code> (salt and hash in Base64), so it carries what is
 * needed to check a candidate against it. A stored value without that form is a password kept in
 * plain text and is compared as it is.
 */
public class PasswordService
{
    /**
     * Base64 and the stored form never hold a comma unless the digest name does, so stored
     * passwords can be joined with it.
     */
    private static final String SEPARATOR = ",";
    private static final SecureRandom random = new SecureRandom();

    /** Separates the stored old passwords of a user in one string. */
    public static String getPasswordSeparator()
    {
        return SEPARATOR;
    }

    public static String encryptNewPassword(DigestConfiguration conf, String password)
    {
        // A negative salt length yields an empty salt instead of an exception.
        byte[] salt = new byte[Math.max(0, conf.getSaltLength())];
        random.nextBytes(salt);
        byte[] hash = digest(conf.getDigestName(), conf.getNumberOfIterations(), salt, password);
        // Example: with a 16-byte salt and SHA-256, the salt is 24 Base64 characters and the
        // 32-byte hash 44.
        return "{" + conf.getDigestName() + "}" + conf.getNumberOfIterations() + "$"
                + Base64.getEncoder().encodeToString(salt) + "$" + Base64.getEncoder().encodeToString(hash);
    }

    /** True when the candidate password matches the stored one. */
    public static boolean passwordCheck(String stored, String candidate)
    {
        if (stored == null || candidate == null)
            return false;
        // A plain-text stored password that starts with '{' is read as a digest and matches only
        // if it parses.
        if (!stored.startsWith("{"))
            return stored.equals(candidate);
        int close = stored.indexOf('}');
        // The '$' is escaped because split takes a regular expression. The -1 keeps trailing empty
        // parts, so an empty hash still gives three parts.
        String[] parts = close < 0 ? null : stored.substring(close + 1).split("\\$", -1);
        if (parts == null || parts.length != 3)
            return false;
        try
        {
            String digestName = stored.substring(1, close);
            long iterations = Long.parseLong(parts[0]);
            byte[] salt = Base64.getDecoder().decode(parts[1]);
            byte[] expected = Base64.getDecoder().decode(parts[2]);
            // MessageDigest.isEqual takes the same time wherever the arrays differ.
            return MessageDigest.isEqual(expected, digest(digestName, iterations, salt, candidate));
        }
        catch (IllegalArgumentException e)
        {
            // Covers a bad iteration count (NumberFormatException), bad Base64 and an unknown
            // digest: each counts as no match.
            return false;
        }
    }

    private static byte[] digest(String digestName, long iterations, byte[] salt, String password)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance(digestName);
            // Only the first round uses the salt. Later rounds digest the previous result alone.
            md.update(salt);
            byte[] result = md.digest(password.getBytes(StandardCharsets.UTF_8));
            for (long i = 1; i < iterations; i++)
            {
                md.reset();
                result = md.digest(result);
            }
            return result;
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalArgumentException("Unknown digest " + digestName, e);
        }
    }
}

package com.alvilin.utility.crypto;

/**
 * How a password is digested: the message digest algorithm, how many times it is applied and the
 * length in bytes of the random salt.
 */
public class DigestConfiguration
{
    private final String digestName;
    /**
     * PasswordService applies the digest once for 1, and also for 0 or a negative count, since its
     * loop starts at 1.
     */
    private final long numberOfIterations;
    /**
     * PasswordService treats a negative length as no salt.
     */
    private final int saltLength;

    public DigestConfiguration(String digestName, long numberOfIterations, int saltLength)
    {
        this.digestName = digestName;
        this.numberOfIterations = numberOfIterations;
        this.saltLength = saltLength;
    }

    public String getDigestName()
    {
        return digestName;
    }

    public long getNumberOfIterations()
    {
        return numberOfIterations;
    }

    public int getSaltLength()
    {
        return saltLength;
    }
}

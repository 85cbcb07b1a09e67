/*
 * Holds four password hashing settings: a digest name, an iteration count, a salt length and a
 * count of stored old passwords. All four are strings, so any numbers stay unparsed here and start
 * null.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class PasswordSecurity implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Stored as text; nothing here checks that the named digest exists.
     */
    private String digestName;
    /**
     * A string, so any reader must parse it; a value such as "abc" is accepted by this setter
     * unchanged.
     */
    private String numberOfIterations;
    private String saltLength;
    /**
     * Also text, so a count like "5" stays the string "5" until a reader parses it.
     */
    private String numberOfStoredOldPasswords;

    public String getDigestName()
    {
        return digestName;
    }

    public void setDigestName(String digestName)
    {
        this.digestName = digestName;
    }

    public String getNumberOfIterations()
    {
        return numberOfIterations;
    }

    public void setNumberOfIterations(String numberOfIterations)
    {
        this.numberOfIterations = numberOfIterations;
    }

    public String getSaltLength()
    {
        return saltLength;
    }

    public void setSaltLength(String saltLength)
    {
        this.saltLength = saltLength;
    }

    public String getNumberOfStoredOldPasswords()
    {
        return numberOfStoredOldPasswords;
    }

    public void setNumberOfStoredOldPasswords(String numberOfStoredOldPasswords)
    {
        this.numberOfStoredOldPasswords = numberOfStoredOldPasswords;
    }
}

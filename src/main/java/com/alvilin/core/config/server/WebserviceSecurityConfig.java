/*
 * Holds a keystore file path, its password and the passwords of private keys by alias.
 * getPrivateKeyPasswordByAlias scans the privateKey entries in array order and returns the
 * password of the first one whose alias equals the given one.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class WebserviceSecurityConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private String keystorePasswordDecrypted;
    private String keystoreFile;

    public String getKeystorePasswordDecrypted()
    {
        return keystorePasswordDecrypted;
    }

    public void setKeystorePasswordDecrypted(String keystorePasswordDecrypted)
    {
        this.keystorePasswordDecrypted = keystorePasswordDecrypted;
    }

    public String getKeystoreFile()
    {
        return keystoreFile;
    }

    public void setKeystoreFile(String keystoreFile)
    {
        this.keystoreFile = keystoreFile;
    }
    private KeyPasswordConfig[] privateKey;

    public KeyPasswordConfig[] getPrivateKey()
    {
        return privateKey;
    }

    public void setPrivateKey(KeyPasswordConfig[] privateKey)
    {
        this.privateKey = privateKey;
    }

    /** The password of the private key stored under that alias in the keystore, or null. */
    public String getPrivateKeyPasswordByAlias(String alias)
    {
        // Matching is exact and case-sensitive. Entries with a null alias are skipped and a null
        // alias argument matches nothing. A matched entry whose password is null looks the same as
        // no match.
        if (privateKey != null)
            for (KeyPasswordConfig k : privateKey)
                if (k.getAlias() != null && k.getAlias().equals(alias))
                    return k.getPassword();
        return null;
    }
}

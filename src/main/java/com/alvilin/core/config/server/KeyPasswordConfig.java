package com.alvilin.core.config.server;

/**
 * The password of one private key of the web service keystore, by its alias.
 */
public class KeyPasswordConfig implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Both alias and password are returned exactly as stored, and both are null until set.
     */
    private String alias;
    private String password;

    public String getAlias()
    {
        return alias;
    }

    public void setAlias(String alias)
    {
        this.alias = alias;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }
}

/*
 * Holds one system lane user's login name and password text; both are strings stored as given,
 * null until set, and returned unchanged by the getters.
 */
package com.alvilin.core.config.server;

import com.alvilin.core.config.TWConfiguration;

/**
 * Settings bean, filled from the program's settings file (see TWConfiguration).
 */
public class BPDEngineSystemLaneUser implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private String login;
    private String passwordAsClearText;

    public String getLogin()
    {
        return login;
    }

    public void setLogin(String login)
    {
        this.login = login;
    }

    public String getPasswordAsClearText()
    {
        return passwordAsClearText;
    }

    public void setPasswordAsClearText(String passwordAsClearText)
    {
        this.passwordAsClearText = passwordAsClearText;
    }
}

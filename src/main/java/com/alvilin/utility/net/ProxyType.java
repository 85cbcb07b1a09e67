package com.alvilin.utility.net;

/**
 * The protocols a proxy can be configured for, with the prefix of their JVM proxy properties.
 */
public enum ProxyType
{
    HTTP("http"),
    HTTPS("https"),
    FTP("ftp");

    private final String protocol;

    private ProxyType(String protocol)
    {
        this.protocol = protocol;
    }

    public String getProtocol()
    {
        return protocol;
    }

    /** The type of the protocol name (case-insensitive); IllegalArgumentException for others. */
    public static ProxyType fromProtocol(String protocol)
    {
        // The input is trimmed and compared ignoring case, so " Https " gives HTTPS. Null matches
        // nothing and throws.
        for (ProxyType t : values())
            if (t.protocol.equalsIgnoreCase(protocol == null ? null : protocol.trim()))
                return t;
        throw new IllegalArgumentException("Unknown proxy protocol: " + protocol);
    }
}

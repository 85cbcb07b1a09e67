/*
 * Immutable request key: equals and hashCode cover the id, version and load time, and each of them
 * may be null, so equal requests can be merged in hash-based sets and maps.
 */
package com.alvilin.client.persistence.common;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Asks whether a cached PO is still current: its id, the version it had and when it was loaded
 * from the server. Equal requests are checked once.
 */
public class UpToDateCheckRequest implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final ID id;
    private final BigDecimal version;
    private final long timeLoadedFromServer;

    public UpToDateCheckRequest(ID id, BigDecimal version, long timeLoadedFromServer)
    {
        this.id = id;
        this.version = version;
        this.timeLoadedFromServer = timeLoadedFromServer;
    }

    public ID getId()
    {
        return id;
    }

    public BigDecimal getVersion()
    {
        return version;
    }

    public long getTimeLoadedFromServer()
    {
        return timeLoadedFromServer;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof UpToDateCheckRequest))
            return false;
        UpToDateCheckRequest other = (UpToDateCheckRequest) o;
        // The primitive time is compared first. BigDecimal.equals is sensitive to scale, so
        // versions 1.0 and 1.00 make different requests.
        return timeLoadedFromServer == other.timeLoadedFromServer
            && (id == null ? other.id == null : id.equals(other.id))
            && (version == null ? other.version == null : version.equals(other.version));
    }

    public int hashCode()
    {
        int h = id == null ? 0 : id.hashCode();
        h = 31 * h + (version == null ? 0 : version.hashCode());
        // Folds the long into an int by XOR of its high and low halves, the same way Long.hashCode
        // does.
        return 31 * h + (int) (timeLoadedFromServer ^ (timeLoadedFromServer >>> 32));
    }

    public String toString()
    {
        return "UpToDateCheckRequest(" + id + ", version=" + version + ", loaded=" + timeLoadedFromServer + ")";
    }
}

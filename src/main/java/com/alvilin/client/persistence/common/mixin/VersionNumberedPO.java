package com.alvilin.client.persistence.common.mixin;

import java.math.BigDecimal;

/**
 * A PO with an optimistic-locking version number. The number goes up by one with each save; a save
 * whose number is older than the stored one is refused.
 */
public interface VersionNumberedPO {
    /**
     * Key in the update map that save returns; the server's save time, kept apart from the load
     * time below.
     */
    public static final String TIME_SAVED_ON_SERVER = "AbstractRootPO.TIME_SAVED_ON_SERVER";

    public BigDecimal getVersion();

    public void setVersion(BigDecimal version);

    /**
     * Sets the version without marking the PO as modified.
     */
    public void setVersionNoDirtyState(BigDecimal version);

    public long getTimeLoadedFromServer();

    public void setTimeLoadedFromServer(long timeLoadedFromServer);
}

package com.alvilin.client.persistence.common.mixin;

/**
 * A PO with a global id that stays the same across snapshots and exports.
 */
public interface POWithGUID {
    /**
     * Held as text, unlike the typed ID this PO also has.
     */
    public String getGuid();

    public void setGuid(String guid);
}

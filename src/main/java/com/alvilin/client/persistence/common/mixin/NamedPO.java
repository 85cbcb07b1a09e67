package com.alvilin.client.persistence.common.mixin;

/**
 * A PO with a display name.
 */
public interface NamedPO {
    /**
     * Plain text; this interface sets no rule on length or uniqueness.
     */
    public String getName();

    public void setName(String name);
}

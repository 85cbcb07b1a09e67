package com.alvilin.client.persistence.common.mixin;

/**
 * A PO with a free-text description.
 */
public interface DescribedPO {
    /**
     * Free text; this interface sets no rule on length or format.
     */
    public String getDescription();

    public void setDescription(String description);
}

package com.alvilin.client.persistence.common.mixin;

/**
 * Marks a PO that is stored outside of the versioned repository: it has one current row, not a
 * version per snapshot.
 */
public interface UnversionedPO {
}

package com.alvilin.client.persistence.common.mixin;

import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;

import java.util.List;
import java.util.Map;

/**
 * A PO that refers to other library items. The server records these dependencies on save, and
 * moves them when referenced items are replaced.
 */
public interface POWithDependencies {
    /**
     * References to other library items that the server records as dependencies when this PO is
     * saved.
     */
    public List<PODependency> getExternalDependencies();

    /**
     * Replaces each reference found as a key by its value; returns true if anything changed.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates);
}

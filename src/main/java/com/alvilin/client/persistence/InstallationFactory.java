/*
 * Factory for Installation records. Callers use the shared instance from getInstance, or build one
 * around a given persistence delegate. findBySnapshotId asks that delegate for the single
 * installation matching a snapshot id, with no versioning context.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.delegate.PersistenceServicesDelegate;
import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.FindBySnapshotIdFilter;

/**
 * Factory for creation and retrieval of {@link Installation} objects.
 */
public class InstallationFactory extends AbstractUnversionedPOFactory<POType.Installation, Installation>
{

    /**
     * Eager shared instance; the public constructors allow other instances besides it.
     */
    private static InstallationFactory factory = new InstallationFactory();

    public InstallationFactory()
    {
    }

    public InstallationFactory(PersistenceServicesDelegate psDelegate)
    {
        super(psDelegate, false);
    }

    public static InstallationFactory getInstance()
    {
        return factory;
    }

    public Installation create()
    {
        return new Installation();
    }

    protected POType.Installation getPOType()
    {
        return POType.Installation;
    }

    public Installation findBySnapshotId(ID<POType.Snapshot> snapshotId) throws AlraNoException
    {
        // The delegate's result is cast to Installation, and AlraNoException from the lookup
        // reaches the caller.
        return (Installation)psDelegate.findSingleByFilter(VersioningContext.none(), (POType) POType.Installation, new FindBySnapshotIdFilter(snapshotId));
    }

}

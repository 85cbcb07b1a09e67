/*
 * Provides one shared factory for Release persistence objects. Callers get it through getInstance
 * and use it to create blank releases in memory or to look up stored releases by snapshot id.
 * Lookups go through the inherited persistence delegate with no versioning context.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.FindBySnapshotIdFilter;

import java.util.List;

public class ReleaseFactory extends AbstractUnversionedPOFactory<POType.Release, Release>
{
    /**
     * The single instance is built eagerly when the class loads, and the private constructor keeps
     * it the only one.
     */
    private static ReleaseFactory factory = new ReleaseFactory();

    private ReleaseFactory()
    {
    }

    public static ReleaseFactory getInstance()
    {
        return factory;
    }

    public Release create()
    {
        return new Release();
    }

    protected POType.Release getPOType()
    {
        return POType.Release;
    }

    public List<Release> findBySnapshot(ID<POType.Snapshot> snapshotId) throws AlraNoException
    {
        // The unchecked cast assumes the delegate returns Release objects for the type given by
        // getPOType. VersioningContext.none() is passed because this factory extends the
        // unversioned base.
        return (List<Release>) psDelegate.findByFilter(VersioningContext.none(), getPOType(), new FindBySnapshotIdFilter(snapshotId));
    }
}

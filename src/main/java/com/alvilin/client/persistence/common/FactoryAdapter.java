package com.alvilin.client.persistence.common;

import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

import java.util.List;

/**
 * One face over the versioned and the unversioned PO factories, so that code handling any PO type
 * (export and import) can find, create, save and remove its POs the same way.
 */
public interface FactoryAdapter<T extends POType<T>, P extends AbstractPO<T>>
{
    /**
     * Every method that reads or writes POs takes the VersioningContext; only create takes none.
     */
    List<P> findAll(VersioningContext context) throws AlraNoException;

    P findByPrimaryKey(VersioningContext context, ID<T> id) throws AlraNoException;

    P create();

    void remove(VersioningContext context, P po) throws AlraNoException;

    void save(VersioningContext context, P po) throws AlraNoException;
}

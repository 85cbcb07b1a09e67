/*
 * Serves one shared factory through getInstance, which creates Breakpoint objects and looks up a
 * user's breakpoints through psDelegate with an empty versioning context.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.FindByUserIdFilter;

import java.util.List;

/**
 * Factory for the users' debugging breakpoints (unversioned).
 */
public class BreakpointFactory extends AbstractUnversionedPOFactory<POType.Breakpoint, Breakpoint>
{
    /**
     * The holder class is loaded only on the first getInstance call, so the instance is built
     * lazily, and JVM class initialization builds it exactly once.
     */
    private static class InstanceHolder
    {
        private static final BreakpointFactory instance = new BreakpointFactory();
    }

    public static BreakpointFactory getInstance()
    {
        return InstanceHolder.instance;
    }

    private BreakpointFactory()
    {
        super();
    }

    protected POType.Breakpoint getPOType()
    {
        return POType.Breakpoint;
    }

    public Breakpoint create()
    {
        return new Breakpoint();
    }

    /**
     * The breakpoints the user has set.
     */
    public List<Breakpoint> findByUserId(ID<POType.User> userId) throws AlraNoException
    {
        // The unchecked cast relies on the delegate returning Breakpoint elements for this PO
        // type.
        return (List<Breakpoint>) psDelegate.findByFilter(VersioningContext.none(), getPOType(), new FindByUserIdFilter(userId));
    }
}

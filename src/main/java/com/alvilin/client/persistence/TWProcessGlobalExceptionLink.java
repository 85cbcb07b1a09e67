package com.alvilin.client.persistence;

/**
 * The link from a service's global exception handler to the item that handles its errors.
 */
public class TWProcessGlobalExceptionLink extends TWProcessAbstractLink
{
    /**
     * Package-private: only the service creates its global exception link.
     */
    TWProcessGlobalExceptionLink(TWProcess parent)
    {
        // Ports, layout, serialization and modification tracking all come from
        // TWProcessAbstractLink.
        super(parent);
    }
}

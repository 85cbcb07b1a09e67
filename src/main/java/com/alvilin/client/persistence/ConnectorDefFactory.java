/*
 * Hands out one eagerly built factory that creates ConnectorDef objects for the Connector PO type.
 * create() always asks for a fresh GUID.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GUID;

/**
 * Factory for creation, retrieval, and removal of {@link ConnectorDef} objects.
 */
public class ConnectorDefFactory extends AbstractLibraryPOFactory<POType.Connector, ConnectorDef>
{
    private static final ConnectorDefFactory factory = new ConnectorDefFactory();

    private ConnectorDefFactory()
    {
    }

    public static ConnectorDefFactory getInstance()
    {
        return factory;
    }

    protected POType.Connector getPOType()
    {
        return POType.Connector;
    }

    public ConnectorDef create()
    {
        return createConnector(true);
    }

    public ConnectorDef createConnector(boolean generateGuid)
    {
        ConnectorDef connector = new ConnectorDef();
        // With false no GUID is set here, so the new ConnectorDef keeps whatever its constructor
        // gives it.
        if (generateGuid)
        {
            connector.setGuid(GUID.generateGUID());
        }
        return connector;
    }
}

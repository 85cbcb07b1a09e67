/*
 * Singleton factory for BPD event objects. The instance is built eagerly at class load through the
 * private constructor and reached through getInstance. It tags its versioned base with the
 * BpdEvent type, and both creation methods return a new BPDEventPO that has not been saved.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractVersionedPOFactory;
import com.alvilin.client.persistence.common.POType;

import org.apache.log4j.Logger;

public class BPDEventPOFactory extends AbstractVersionedPOFactory<POType.BpdEvent, BPDEventPO>
{
    private static final Logger log = Logger.getLogger(BPDEventPOFactory.class);

    static BPDEventPOFactory factory = new BPDEventPOFactory();

    private BPDEventPOFactory()
    {
        super();
    }

    public static BPDEventPOFactory getInstance()
    {
        return factory;
    }

    protected POType.BpdEvent getPOType()
    {
        return POType.BpdEvent;
    }

    /**
     * Creates and returns a new BPDEventPO object.
     *
     * @return a new empty BPDEventPO.
     */
    public BPDEventPO createBPDEventPO()
    {
        // Gives the same result as create: a new, empty event object.
        return create();
    }

    public BPDEventPO create()
    {
        return new BPDEventPO();
    }
}

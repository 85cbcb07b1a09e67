/*
 * Unversioned factory for the runtime data of running BPD instances. One shared instance is built
 * at class load and returned by getInstance, and public constructors also allow separate
 * instances. The delegate constructor passes false as the base's second flag, while the
 * no-argument form leaves delegate setup to the base. Both create and createBPDInstanceData return
 * a new, empty BPDInstanceData.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.delegate.PersistenceServicesDelegate;
import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.POType;

public class BPDInstanceDataFactory extends AbstractUnversionedPOFactory<POType.BPDInstanceData, BPDInstanceData>
{
    static BPDInstanceDataFactory factory = new BPDInstanceDataFactory();

    public BPDInstanceDataFactory(PersistenceServicesDelegate psDelegate)
    {
        super(psDelegate, false);
    }

    public BPDInstanceDataFactory()
    {
        super();
    }

    public static BPDInstanceDataFactory getInstance()
    {
        return factory;
    }

    protected POType.BPDInstanceData getPOType()
    {
        return POType.BPDInstanceData;
    }

    public BPDInstanceData create()
    {
        return new BPDInstanceData();
    }

    /**
     * Creates and returns a new BPDInstanceData object.
     *
     * @return a new empty BPDInstanceData.
     */
    public BPDInstanceData createBPDInstanceData()
    {
        return create();
    }
}

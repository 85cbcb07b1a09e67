/*
 * Unversioned factory for BPD instance records. getInstance returns a shared instance created
 * eagerly at class load, and public constructors still allow extra instances, with a given
 * delegate or with the base's default setup. The delegate form passes false as the base's second
 * flag. Both creation methods return a fresh BPDInstance that has not been saved.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.delegate.PersistenceServicesDelegate;
import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.POType;

public class BPDInstanceFactory extends AbstractUnversionedPOFactory<POType.BPDInstance, BPDInstance>
{
    static BPDInstanceFactory factory = new BPDInstanceFactory();

    public BPDInstanceFactory(PersistenceServicesDelegate psDelegate)
    {
        super(psDelegate, false);
    }

    public BPDInstanceFactory()
    {
        super();
    }

    public static BPDInstanceFactory getInstance()
    {
        return factory;
    }

    protected POType.BPDInstance getPOType()
    {
        return POType.BPDInstance;
    }

    public BPDInstance create()
    {
        return new BPDInstance();
    }

    /**
     * Creates and returns a new BPDInstance object.
     *
     * @return a new empty BPDInstance.
     */
    public BPDInstance createBPDInstance()
    {
        return create();
    }
}

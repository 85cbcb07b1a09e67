package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractVersionedPOFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.FindByBpdIdFilter;

import java.util.List;

/**
 * Factory for the input and output parameters of business process diagrams (versioned).
 */
public class BpdParameterPOFactory extends AbstractVersionedPOFactory<POType.BpdParameter, BpdParameterPO>
{
    /**
     * Created eagerly when the class loads. The private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static final BpdParameterPOFactory factory = new BpdParameterPOFactory();

    private BpdParameterPOFactory()
    {
    }

    public static BpdParameterPOFactory getInstance()
    {
        return factory;
    }

    protected POType.BpdParameter getPOType()
    {
        return POType.BpdParameter;
    }

    /**
     * create and createBpdParameterPO return the same kind of new, unsaved object.
     */
    public BpdParameterPO create()
    {
        return createBpdParameterPO();
    }

    public BpdParameterPO createBpdParameterPO()
    {
        // a new parameter comes with its own generated guid
        return new BpdParameterPO();
    }

    /**
     * The parameters of the diagram, in the given context.
     */
    public List<BpdParameterPO> findByBpdId(VersioningContext context, ID<POType.BPD> bpdId) throws AlraNoException
    {
        // The cast is unchecked, so an element of the wrong type fails only when it is read.
        return (List<BpdParameterPO>) psDelegate.findByFilter(context, getPOType(), new FindByBpdIdFilter(bpdId));
    }
}

/*
 * Singleton factory for SLA objects; create and createSLA() both produce an SLA with a freshly
 * generated GUID.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GUID;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class SLAFactory extends AbstractLibraryPOFactory<POType.SLA, SLA>
{
	private static final Category logCat = Logger.getLogger( SLAFactory.class );

    static SLAFactory factory = new SLAFactory();

    private SLAFactory() 
    {
    	super();
    }

    public static SLAFactory getInstance()
    {
        return factory;
    }

    protected POType.SLA getPOType()
    {
        return POType.SLA;
    }

    public SLA createSLA()
    {
        return create();
    }
    
	@Override
    public SLA create()
    {
        return createSLA(true);
    }
    
    /**
     * With false, no GUID is set here. Either way, the new SLA holds its one default condition.
     */
    public SLA createSLA(boolean autoGenerateGUID)
    {
        SLA sla = new SLA();
        if( autoGenerateGUID )
            sla.setGuid(GUID.generateGUID());
        
        return sla;
    }
}

/*
 * Singleton factory for tracking groups. Both no-argument creators end in
 * createTrackingGroup(true), so they always assign a new GUID. Passing false leaves it unset.
 * Lookup by external unique id goes through the persistence delegate with a filter and expects a
 * single match.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.GUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.FindByExternalUniqueIdFilter;

public class TrackingGroupFactory extends AbstractLibraryPOFactory<POType.TrackingGroup, TrackingGroup>
{
    static TrackingGroupFactory factory = new TrackingGroupFactory();
    
    /**
     * private constructor to prevent instances of this class
     * other than the static one in this class
     */
    private TrackingGroupFactory() {}
    
    public static TrackingGroupFactory getInstance() {
        return factory;
    }

    protected POType.TrackingGroup getPOType()
    {
        return POType.TrackingGroup;
    }
    
    public TrackingGroup createTrackingGroup()
    {
    	return create();
    }
    
    public TrackingGroup create() {
    	return createTrackingGroup(true);
    }
    
    /**
     * Passing false leaves the GUID unset, for callers that will supply one themselves.
     */
    public TrackingGroup createTrackingGroup(boolean generateGuid)
    {
	  TrackingGroup trackingGroup = new TrackingGroup();
	  if ( generateGuid )
	  	trackingGroup.setGuid(GUID.generateGUID());
	  return trackingGroup;

    }

    public TrackingGroup findByExternalUniqueId( VersioningContext context, String externalId )
            throws AlraNoException
    {
        // The delegate returns a general result, which is cast here. A match of another type would
        // throw ClassCastException.
        return (TrackingGroup) psDelegate.findSingleByFilter( context, getPOType(),
                new FindByExternalUniqueIdFilter( externalId ) );
    }
    
}

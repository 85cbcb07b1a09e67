package com.alvilin.server.ejb.clientservices.libraryHandlers;

import com.alvilin.client.persistence.AbstractLibraryPOFactory;
import com.alvilin.client.persistence.TrackedVariable;
import com.alvilin.client.persistence.TrackingGroup;
import com.alvilin.client.persistence.TrackingGroupFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.TrackingUUID;

import java.util.Iterator;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Handler for tracking groups; copies need fresh ids on the group and its variables.
 */
public class TrackingGroupLibraryHandler extends VersionedLibraryHandler<POType.TrackingGroup, TrackingGroup>
{

  /**
   * A log property
   */
  private static final Category logger = Logger.getLogger(TrackingGroupLibraryHandler.class);

  /**
   * Method that links the POType to the correct POFactory.
   *
   * @return the factory for this handler's POType.
   */
  @Override
  protected AbstractLibraryPOFactory<POType.TrackingGroup, TrackingGroup> getFactory()
  {
    return TrackingGroupFactory.getInstance();
  }

  /**
   * Return the handler's POType.
   *
   * @return type that corresponds to this handler.
   */
  public POType.TrackingGroup getPOType()
  {
    return POType.TrackingGroup;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void fixCopy(TrackingGroup po)
  {
    super.fixCopy(po);
    po.setExternalUniqueId(TrackingUUID.getNextTrackingUUID());
    Iterator it = po.getTrackedVariables().iterator();

    while (it.hasNext())
    {
      TrackedVariable tv = (TrackedVariable) it.next();
      tv.setExternalUniqueId(TrackingUUID.getNextTrackingUUID());
    }
  }

}

package com.alvilin.server.ejb.clientservices.libraryHandlers;

import com.alvilin.client.persistence.AbstractLibraryPOFactory;
import com.alvilin.client.persistence.TimingInterval;
import com.alvilin.client.persistence.TimingIntervalFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.TrackingUUID;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Handler for timing intervals; beyond the base behaviour it only changes copying.
 */
public class TimingIntervalLibraryHandler extends VersionedLibraryHandler<POType.TimingInterval, TimingInterval>
{

  /**
   * A log property
   */
  private static final Category logger = Logger.getLogger(BPDLibraryHandler.class);

  /**
   * Method that links the POType to the correct POFactory.
   *
   * @return the factory for this handler's POType.
   */
  @Override
  protected AbstractLibraryPOFactory<POType.TimingInterval, TimingInterval> getFactory()
  {
    return TimingIntervalFactory.getInstance();
  }

  /**
   * Return the handler's POType.
   *
   * @return type that corresponds to this handler.
   */
  public POType.TimingInterval getPOType()
  {
    return POType.TimingInterval;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void fixCopy(TimingInterval po)
  {
    super.fixCopy(po);
    po.setExternalUniqueId(TrackingUUID.getNextTrackingUUID());

  }
}

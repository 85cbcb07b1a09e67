/*
 * Singleton factory that hands out new, empty SyncQueue objects through the unversioned
 * persistent-object base class, which it gives the SyncQueue type.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.POType;

public class SyncQueueFactory extends AbstractUnversionedPOFactory<POType.SyncQueue, SyncQueue> {
  static SyncQueueFactory factory = new SyncQueueFactory();

  private SyncQueueFactory() {
  }

  public static SyncQueueFactory getInstance() {
    return factory;
  }

  protected POType.SyncQueue getPOType() {
    return POType.SyncQueue;
  }

  /**
   * Delegates to create(), so both entry points return a fresh instance.
   */
  public SyncQueue createSyncQueue() {
    return create();
  }

  public SyncQueue create() {
    return new SyncQueue();
  }
}

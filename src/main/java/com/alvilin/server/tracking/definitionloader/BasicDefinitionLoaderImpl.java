/*
 * Loads a tracking definition in two passes. validate() walks the definition given to setData with
 * a ValidationVisitor and records success, and store() walks it again with a LoadVisitor to write
 * it for the user given to setUserid. After storing, it merges version information for the
 * definition's synchronization id. It then queues a message asking the representation manager to
 * process pending actions.
 */
package com.alvilin.server.tracking.definitionloader;

import com.alvilin.api.tracking.definition.TrackingDefinition;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.tracking.RepresentationManagerMessage;
import com.alvilin.server.tracking.loader.LoaderException;
import com.alvilin.server.tracking.queue.RepresentationManagerQueue;
import com.alvilin.server.tracking.versioning.VersionManager;

import java.io.Serializable;
import java.math.BigDecimal;

import org.apache.log4j.Logger;

public class BasicDefinitionLoaderImpl implements DefinitionLoader, Serializable
{
  private static final Logger log = Logger.getLogger( BasicDefinitionLoaderImpl.class );
  
  private TrackingDefinition data;
  private boolean isValidated;
  private BigDecimal userid;

  public void setUserid( BigDecimal userid )
  {
    this.userid = userid;
  }

  public void setData( TrackingDefinition data )
  {
    this.data = data;
  }

  public void validate() throws LoaderException, AlraNoException
  {
    if ( log.isDebugEnabled() )
    {
      log.debug( "validate()" );
    }

    TrackingDefinitionTraverser trackingDefinitionTraverser = new TrackingDefinitionTraverser();
    ValidationVisitor visitor = new ValidationVisitor();
    trackingDefinitionTraverser.traverse( data, visitor );
    // isValidated becomes true only if the traversal returns without throwing, and a failed
    // validation leaves the earlier value.
    isValidated = true;
  }

  public boolean isValidated()
  {
    return isValidated;
  }

  public void store() throws LoaderException, AlraNoException
  {
    // traverse the data and store it.
    TrackingDefinitionTraverser trackingDefinitionTraverser = new TrackingDefinitionTraverser();
    // The snapshot id is read from its external string form and cast to a snapshot ID, and the
    // load visitor is built with it and the user id.
    LoadVisitor visitor = new LoadVisitor( userid, POType.Snapshot.cast( ID.fromExternalString( data.getSnapshotId() ) ) );
    trackingDefinitionTraverser.traverse( data, visitor );

    // Merge the version information for this synchronization id.
    VersionManager manager = new VersionManager( data.getSynchronizationId() );
    // Merging and queuing come after the traversal, so they run only when storing did not throw.
    manager.merge();

    // queue a message so the representation manager processes the pending actions.
    RepresentationManagerMessage message = new RepresentationManagerMessage( data.getSynchronizationId(), RepresentationManagerMessage.Action.ProcessPendingActions );
    RepresentationManagerQueue.queue( message );

  }

}

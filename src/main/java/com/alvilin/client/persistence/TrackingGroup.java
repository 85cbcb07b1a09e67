/*
 * A tracking-group record that exposes its tracked variables as a named property and repairs
 * variable references after a group is copied. The repair loads the original and copied groups in
 * one versioning context. For each broken reference it finds the original variable by id, then the
 * copy's variable by the same name. It then points the reference at the copy's id. Misses are
 * logged as warnings and skipped. Lookup failures are logged and end the whole run.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.TrackingGroupAutoGen;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.trackingpoint.persistence.TrackedVariableIdRef;
import com.alvilin.core.AlraNoException;
import com.alvilin.utility.ThunderdomeMarker;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class TrackingGroup extends TrackingGroupAutoGen
{
  private static final Logger log = Logger.getLogger( TrackingGroup.class );

  /**
   * Only "trackedVariables" is handled here. Every other name goes to the base record.
   */
  public Object getPropertyValue(String propertyName)
  {
    if ( "trackedVariables".equals(propertyName) )
    {
      return getTrackedVariables();
    }
    return super.getPropertyValue(propertyName);
  }

  @Deprecated
  public static void fixUpTrackedVariableRefs( VersioningContext baseVersioningContext,
      List brokenVariableUses,
      Reference<POType.TrackingGroup> originalTrackingGroupRef,
      Reference<POType.TrackingGroup> copiedTrackingGroupRef )
  {
    ThunderdomeMarker.todo("THU-3826");
    try
    {
      TrackingGroupFactory trackingGroupFactory = TrackingGroupFactory.getInstance();

      TrackingGroup originalTrackingGroup =
          trackingGroupFactory.findByPrimaryKey( baseVersioningContext,
                                                originalTrackingGroupRef );
      TrackingGroup copiedTrackingGroup =
          trackingGroupFactory.findByPrimaryKey( baseVersioningContext,
                                                 copiedTrackingGroupRef );

      // Each element must be a TrackedVariableIdRef, or the cast throws ClassCastException.
      // References earlier in the list stay updated when a later one fails.
      for( Iterator it = brokenVariableUses.iterator(); it.hasNext(); )
      {
        TrackedVariableIdRef brokenVariableUse = (TrackedVariableIdRef)it.next();
        // Example: a reference holding the id of the original group's variable "amount" is given
        // the id of the copy's variable named "amount". If either group lacks such a variable, the
        // reference keeps its old id.
        TrackedVariable originalTrackedVariable =
            findTrackedVariable( originalTrackingGroup.getTrackedVariables(),
                                          brokenVariableUse.getTrackedVariableId() );
        if( originalTrackedVariable != null )
        {
          TrackedVariable copyTrackedVariable =
              findTrackedVariable( copiedTrackingGroup.getTrackedVariables(), originalTrackedVariable.getName() );
          if( copyTrackedVariable != null )
          {
            brokenVariableUse.setTrackedVariableId( copyTrackedVariable.getId() );
          }
          else
          {
            log.warn( "Couldn't find copy tracked variable with name " +
                      originalTrackedVariable.getName() );
          }
        }
        else
        {
          log.warn( "Couldn't find original tracked variable with id " +
                    brokenVariableUse.getTrackedVariableId() );
        }
      }
    }
    catch( AlraNoException e )
    {
      log.error( "Failed to update tracked variable ids", e );
      // Lookup failures are logged and rethrown unchecked so callers need not declare
      // AlraNoException.
      throw new RuntimeException( e );
    }
  }

  /**
   * Linear search that returns the first variable whose id equals the given one, or null. The id
   * must not be null, since equals is called on it.
   */
  private static TrackedVariable findTrackedVariable( List variables, ID<POType.TrackedVariable> id )
  {
    for( Iterator it = variables.iterator(); it.hasNext(); )
    {
      TrackedVariable variable = (TrackedVariable)it.next();
      if( id.equals( variable.getId() ) )
        return variable;
    }
    return null;
  }

  /**
   * Returns the first variable with that name. With duplicate names, later ones are never chosen.
   * The name must not be null.
   */
  private static TrackedVariable findTrackedVariable( List variables, String name )
  {
    for( Iterator it = variables.iterator(); it.hasNext(); )
    {
      TrackedVariable variable = (TrackedVariable)it.next();
      if( name.equals( variable.getName() ) )
        return variable;
    }
    return null;
  }
}

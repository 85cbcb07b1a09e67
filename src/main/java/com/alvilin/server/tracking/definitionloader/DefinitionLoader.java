/*
 * Declares a loader that receives its tracking definition through setData, in addition to the
 * Loader operations.
 */
package com.alvilin.server.tracking.definitionloader;

import com.alvilin.api.tracking.definition.TrackingDefinition;
import com.alvilin.server.tracking.loader.Loader;

/**
 * A loader for a TrackingDefinition.
 */
public interface DefinitionLoader extends Loader
{

  public void setData( TrackingDefinition data );

}

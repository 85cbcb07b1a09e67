/*
 * Definition loader that keeps the definition passed to setData and takes all other loader
 * behavior from DummyLoaderImpl.
 */
package com.alvilin.server.tracking.definitionloader;

import com.alvilin.api.tracking.definition.TrackingDefinition;
import com.alvilin.server.tracking.loader.DummyLoaderImpl;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class DummyDefinitionLoaderImpl extends DummyLoaderImpl implements DefinitionLoader, Serializable
{
  private static final Logger log = Logger.getLogger( DummyDefinitionLoaderImpl.class );

  public DummyDefinitionLoaderImpl()
  {
  }

  public void setData( TrackingDefinition definition )
  {
    this.definition = definition;
  }

  private TrackingDefinition definition;
}

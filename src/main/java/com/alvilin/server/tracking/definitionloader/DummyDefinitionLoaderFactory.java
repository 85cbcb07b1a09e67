/*
 * Supplies a new DummyDefinitionLoaderImpl on each request when configured as the definition
 * loader factory.
 */
package com.alvilin.server.tracking.definitionloader;

public class DummyDefinitionLoaderFactory extends DefinitionLoaderFactory
{
  public DefinitionLoader newDefinitionLoader()
  {
    return new DummyDefinitionLoaderImpl();
  }
}

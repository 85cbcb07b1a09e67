/*
 * Supplies a new BasicDefinitionLoaderImpl on each request when configured as the definition
 * loader factory.
 */
package com.alvilin.server.tracking.definitionloader;

public class BasicDefinitionLoaderFactory extends DefinitionLoaderFactory
{
  public DefinitionLoader newDefinitionLoader()
  {
    return new BasicDefinitionLoaderImpl();
  }
}

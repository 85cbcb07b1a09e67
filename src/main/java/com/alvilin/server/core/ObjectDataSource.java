package com.alvilin.server.core;

import java.math.BigDecimal;

/**
 * Callback into a datasource to get an object
 */
public interface ObjectDataSource
{
  public Object getData(BigDecimal id);

  /**
   * Looks up an object by library id and parameter id.
   */
  public Object getData(
    BigDecimal libraryId, BigDecimal parameterId);
}

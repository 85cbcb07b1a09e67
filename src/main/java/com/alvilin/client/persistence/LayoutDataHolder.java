package com.alvilin.client.persistence;

/**
 * Implemented by objects that must be told when their layout data changes.
 */
public interface LayoutDataHolder 
{
  /**
   * Marks the layout data as modified.
   */
  public void setLayoutDataModified();
}

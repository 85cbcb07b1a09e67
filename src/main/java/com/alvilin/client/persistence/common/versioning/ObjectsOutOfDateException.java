/*
 * An exception that carries the tree elements found out of date, so a caller can act on exactly
 * those elements.
 */
package com.alvilin.client.persistence.common.versioning;

import com.alvilin.client.delegate.BusinessDelegateException;
import com.alvilin.client.delegate.common.TWTreeElement;

import java.util.Collection;

public class ObjectsOutOfDateException extends BusinessDelegateException
{
  private final Collection<TWTreeElement> elements;

  public ObjectsOutOfDateException(Collection<TWTreeElement> elements)
  {
    this.elements = elements;
  }

  /**
   * Returns the collection that was passed to the constructor.
   */
  public Collection<TWTreeElement> getElements()
  {
    return elements;
  }
}

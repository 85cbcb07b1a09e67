/*
 * Base wrapper that keeps the Xerces schema component behind a mapped declaration or wildcard and
 * answers kind queries from it.
 */
package com.alvilin.core.xml.schema.mapping.impl;

import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSObject;
import org.apache.xerces.xs.XSWildcard;

public abstract class SchemaComponentImpl
{
  protected XSObject component;

  protected SchemaComponentImpl()
  {
  }

  /**
   * Rejects null, so the kind queries below can dereference component.
   */
  protected SchemaComponentImpl(XSObject component)
  {
    if ( component == null )
      throw new NullPointerException( "XS component is null" );
    this.component = component;
  }

  public XSObject getComponent()
  {
    return this.component;
  }

  /**
   * Decides by the component's XSConstants type code, so only elements, attributes and type
   * definitions count; wildcards and groups do not.
   */
  public boolean isDecl()
  {
    return this.component.getType() == XSConstants.ELEMENT_DECLARATION ||
        this.component.getType() == XSConstants.ATTRIBUTE_DECLARATION ||
        this.component.getType() == XSConstants.TYPE_DEFINITION;
  }

  public boolean isWildcardDecl()
  {
    return this.component instanceof XSWildcard;
  }

  /**
   * Returns null for any non-wildcard component.
   */
  public XSWildcard getWildcardDecl()
  {
    return this.component instanceof XSWildcard ? (XSWildcard)this.component : null;
  }
}

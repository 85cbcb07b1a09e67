/*
 * A mapped xs:any or xs:anyAttribute field, with the same occurrence and compositor data as a
 * named property but no name.
 */
package com.alvilin.core.xml.schema.mapping.impl;

import com.alvilin.core.xml.schema.mapping.SchemaWildcardProperty;

import org.apache.xerces.xs.XSWildcard;

public class SchemaWildcardPropertyImpl extends SchemaComponentImpl implements SchemaWildcardProperty
{
  /**
   * False by default, so a wildcard property counts as an element wildcard until
   * setAttributeWildcard(true) is called.
   */
  private boolean isAttributeWildcard;
  private boolean isNillable;
  /**
   * -1 until set; when set by the structure builder, maxOccurs -1 means unbounded.
   */
  private int minOccurs = -1;
  private int maxOccurs = -1;
  /**
   * Recorded only for element wildcards inside a model group, since attribute wildcards have no
   * particle.
   */
  private String parentModelGroupCompositor;

  public SchemaWildcardPropertyImpl()
  {
  }

  public SchemaWildcardPropertyImpl(XSWildcard decl)
  {
    super( decl );
  }

  public int getMaxOccurs()
  {
    return maxOccurs;
  }

  public void setMaxOccurs(int maxOccurs)
  {
    this.maxOccurs = maxOccurs;
  }

  public int getMinOccurs()
  {
    return minOccurs;
  }

  public void setMinOccurs(int minOccurs)
  {
    this.minOccurs = minOccurs;
  }

  public void setNillable(boolean nillable)
  {
    isNillable = nillable;
  }

  public boolean isNillable()
  {
    return isNillable;
  }

  public String getParentModelGroupCompositor()
  {
    return parentModelGroupCompositor;
  }

  public void setParentModelGroupCompositor(String parentModelGroupCompositor)
  {
    this.parentModelGroupCompositor = parentModelGroupCompositor;
  }

  /**
   * Always the opposite of isAttributeWildcard, since one flag holds both answers.
   */
  public boolean isElementWildcard()
  {
    return !this.isAttributeWildcard;
  }

  public boolean isAttributeWildcard()
  {
    return this.isAttributeWildcard;
  }

  public void setAttributeWildcard(boolean attributeWildcard)
  {
    isAttributeWildcard = attributeWildcard;
  }

  /**
   * Has no name entry, since wildcards carry no qualified name; the parent group part appears only
   * when set.
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer( 500 );
    sb.append( "SchemaWildcardProperty" );
    sb.append( "[" );
    sb.append( "minOccurs=" ).append( getMinOccurs() ).append( ", " );
    sb.append( "maxOccurs=" ).append( getMaxOccurs() ).append( ", " );
    if ( getParentModelGroupCompositor() != null )
      sb.append( "parentModelGroup=(" ).append( getParentModelGroupCompositor() ).append( ", " );
    sb.append( "decl=" ).append( getComponent() ).append( ", " );
    sb.append( "]" );
    
    return sb.toString();
  }
}

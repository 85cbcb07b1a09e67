/*
 * A mapped element or attribute field, carrying the occurrence bounds and nillability read from
 * its particle plus the compositor of the group that contains it.
 */
package com.alvilin.core.xml.schema.mapping.impl;

import com.alvilin.core.xml.schema.mapping.SchemaProperty;
import com.alvilin.core.xml.schema.mapping.SchemaType;

import org.apache.xerces.xs.XSObject;

public class SchemaPropertyImpl extends SchemaDeclImpl implements SchemaProperty
{
  /**
   * Set separately after construction; it stays null until setType is called.
   */
  private SchemaType type;
  private boolean isNillable;
  /**
   * -1 until set; when filled by the structure builder, maxOccurs -1 means unbounded.
   */
  private int minOccurs = -1;
  private int maxOccurs = -1;
  /**
   * Holds "all", "choice" or "sequence" when the field sits directly in a model group, otherwise
   * null.
   */
  private String parentModelGroupCompositor;

  public SchemaPropertyImpl()
  {
  }

  public SchemaPropertyImpl(XSObject decl, boolean isLocal)
  {
    super( decl, isLocal );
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

  public SchemaType getType()
  {
    return type;
  }

  public void setType(SchemaType type)
  {
    this.type = type;
  }

  /**
   * The parent group part is left out when no compositor was recorded.
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer( 500 );
    sb.append( "SchemaProperty" );
    sb.append( "[" );
    sb.append( "name=" ).append( getName() ).append( ", " );
    sb.append( "minOccurs=" ).append( getMinOccurs() ).append( ", " );
    sb.append( "maxOccurs=" ).append( getMaxOccurs() ).append( ", " );
    sb.append( "type=" ).append( getType() ).append( ", " );
    if ( getParentModelGroupCompositor() != null )
      sb.append( "parentModelGroup=(" ).append( getParentModelGroupCompositor() ).append( ", " );
    sb.append( "decl=" ).append( getComponent() ).append( ", " );
    sb.append( "]" );

    return sb.toString();
  }
}

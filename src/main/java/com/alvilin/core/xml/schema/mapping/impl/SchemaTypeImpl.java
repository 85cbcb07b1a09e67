/*
 * A mapped schema type that holds its element and attribute field lists and can point to another
 * type through refType.
 */
package com.alvilin.core.xml.schema.mapping.impl;

import com.alvilin.core.xml.schema.mapping.SchemaField;
import com.alvilin.core.xml.schema.mapping.SchemaType;

import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xerces.xs.XSObject;
import org.apache.xerces.xs.XSTypeDefinition;

public class SchemaTypeImpl extends SchemaDeclImpl implements SchemaType
{
  /**
   * Printed by toString only when this object wraps an element declaration.
   */
  private SchemaTypeImpl refType;
  /**
   * Null until set; the count methods treat null as zero fields.
   */
  private List<SchemaField> elementFields;
  private List<SchemaField> attributeFields;

  public SchemaTypeImpl()
  {
  }

  public SchemaTypeImpl(XSObject decl, boolean isLocal)
  {
    super( decl, isLocal );
  }

  public SchemaTypeImpl getRefType()
  {
    return this.refType;
  }

  public void setRefType(SchemaTypeImpl type)
  {
    this.refType = type;
  }

  /**
   * Builds the name from the base type's namespace and name, so an anonymous base type gives a
   * QName with a null local part; null is returned only when no type is resolved.
   */
  public QName getBaseTypeName()
  {
    XSTypeDefinition xsType = getTypeDecl();
    if ( xsType != null )
    {
      XSTypeDefinition xsBaseType = xsType.getBaseType();
      return new QName( xsBaseType.getNamespace(), xsBaseType.getName() );
    }

    return null;
  }

  /**
   * Stores the list as given, so later changes to it by the caller show here.
   */
  public void setElementFields(List<SchemaField> fields)
  {
    this.elementFields = fields;
  }

  public List<SchemaField> getElementFields()
  {
    return this.elementFields;
  }

  public void setAttributeFields(List<SchemaField> fields)
  {
    this.attributeFields = fields;
  }

  public List<SchemaField> getAttributeFields()
  {
    return this.attributeFields;
  }

  public int getElementFieldCount()
  {
    return this.elementFields != null ? this.elementFields.size() : 0;
  }

  public int getAttributeFieldCount()
  {
    return this.attributeFields != null ? this.attributeFields.size() : 0;
  }

  /**
   * Includes the referenced type's own string for element declarations, so it shows the element
   * together with the type it points to.
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer( 500 );
    sb.append( "SchemaType" );
    sb.append( "[" );
    sb.append( "name=" ).append( getName() ).append( ", " );
    if ( isElementDecl() )
      sb.append( "refType=" ).append( getRefType() ).append( ", " );
    sb.append( "decl=" ).append( getComponent() ).append( ", " );
    sb.append( "]" );

    return sb.toString();
  }
}

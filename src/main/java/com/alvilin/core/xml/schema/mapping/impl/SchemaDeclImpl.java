/*
 * Adds a qualified name and a local/global flag to a wrapped element, attribute or type
 * declaration, and resolves the declaration's type for the type queries.
 */
package com.alvilin.core.xml.schema.mapping.impl;

import com.alvilin.core.xml.schema.mapping.SchemaDecl;

import javax.xml.namespace.QName;

import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSObject;
import org.apache.xerces.xs.XSSimpleTypeDefinition;
import org.apache.xerces.xs.XSTypeDefinition;

public abstract class SchemaDeclImpl extends SchemaComponentImpl implements SchemaDecl
{
  /**
   * Stays null for anonymous components, since the constructor sets it only when the component has
   * a name.
   */
  protected QName name;
  /**
   * Taken as given by the caller, such as from the declaration's scope in the structure builder,
   * and not read from the component.
   */
  protected boolean local;

  protected SchemaDeclImpl()
  {
  }

  protected SchemaDeclImpl(XSObject decl, boolean isLocal)
  {
    super( decl );
    if ( decl == null )
      throw new NullPointerException( "Declaration is null" );

    local = isLocal;
    if (decl.getName() != null)
    {
      setName( new QName( decl.getNamespace(), decl.getName() ) );
    }
  }

  /**
   * Returns null when the declaration is anonymous.
   */
  public String getTargetNamespace()
  {
    return name != null ? name.getNamespaceURI() : null;
  }

  public String getLocalName()
  {
    return name != null ? name.getLocalPart() : null;
  }

  public QName getName()
  {
    return this.name;
  }

  public void setName(QName name)
  {
    this.name = name;
  }

  public boolean isTypeDecl()
  {
    return this.component instanceof XSTypeDefinition;
  }

  public boolean isAttributeDecl()
  {
    return this.component instanceof XSAttributeDeclaration;

  }

  public boolean isElementDecl()
  {
    return this.component instanceof XSElementDeclaration;
  }

  public boolean isSimpleType()
  {
    XSTypeDefinition type = getTypeDecl();
    return type != null && type instanceof XSSimpleTypeDefinition;
  }

  public boolean isComplexType()
  {
    XSTypeDefinition type = getTypeDecl();
    return type != null && type instanceof XSComplexTypeDefinition;
  }

  public XSElementDeclaration getElementDecl()
  {
    if ( this.component instanceof XSElementDeclaration )
      return (XSElementDeclaration)this.component;

    return null;
  }

  public XSAttributeDeclaration getAttributeDecl()
  {
    if ( this.component instanceof XSAttributeDeclaration )
      return (XSAttributeDeclaration)this.component;
    
    return null;
  }

  /**
   * A type definition is returned as is, while an element or attribute gives its declared type;
   * anything else gives null.
   */
  public XSTypeDefinition getTypeDecl()
  {
    if ( this.component instanceof XSTypeDefinition )
      return (XSTypeDefinition)this.component;
    if ( this.component instanceof XSElementDeclaration )
      return ((XSElementDeclaration)this.component).getTypeDefinition();
    if ( this.component instanceof XSAttributeDeclaration )
      return ((XSAttributeDeclaration)this.component).getTypeDefinition();

    return null;
  }

  public boolean isAbstract()
  {
    XSTypeDefinition type = getTypeDecl();
    // Only complex types can be abstract here; simple types and a missing type give false.
    return type != null && type instanceof XSComplexTypeDefinition ? ((XSComplexTypeDefinition)type).getAbstract() : false;
  }

  public boolean isAnonymousType()
  {
    // A type definition counts as anonymous when it was created with the local flag.
    return isTypeDecl() && isLocal();
  }

  /**
   * Only meaningful for element declarations; an element with an anonymous complex or simple type
   * returns true.
   */
  public boolean isElementAnonymousType()
  {
    return isElementDecl() && getTypeDecl().getAnonymous();
  }

  public boolean isLocal()
  {
    return this.local;
  }

  public boolean isGlobal()
  {
    return !this.local;
  }
}

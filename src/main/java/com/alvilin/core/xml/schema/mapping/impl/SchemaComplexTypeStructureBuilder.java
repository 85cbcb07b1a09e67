/*
 * Flattens one XML Schema complex type, given as a global element or a complex type definition,
 * into ordered lists of element fields and attribute fields. buildStructure picks the entry point,
 * and the process* methods then walk attribute uses, the attribute wildcard and the particle tree
 * recursively. Every step pushes its Xerces component onto declCtx and pops it on return, so the
 * add* methods can read the enclosing particle and model group from the stack. Nested element
 * declarations become fields without their own types being expanded, so the result covers only one
 * level of the content model.
 */
package com.alvilin.core.xml.schema.mapping.impl;

import com.alvilin.core.AlraNoException;
import com.alvilin.core.xml.schema.mapping.SchemaField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.xml.namespace.QName;

import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSModelGroupDefinition;
import org.apache.xerces.xs.XSObject;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSTerm;
import org.apache.xerces.xs.XSTypeDefinition;
import org.apache.xerces.xs.XSWildcard;

/**
 * Builds structure of schema complex type definition.
 */
public class SchemaComplexTypeStructureBuilder
{
  /**
   * Field keys for wildcards; a colon cannot appear in an XML local name, so these keys never
   * clash with a real element or attribute name.
   */
  public static final String WILDCARD_ELEMENT_FIELD_NAME = "::anyElement";
  public static final String WILDCARD_ATTRIBUTE_FIELD_NAME = "::anyAttribute";

  /**
   * Either an XSElementDeclaration or an XSComplexTypeDefinition, as checked by the constructor.
   */
  private XSObject root;
  /**
   * Each list keeps field order and its map gives lookup by qualified name; the two must hold the
   * same SchemaField objects so that indexOf on a map value finds its list slot.
   */
  private List<SchemaField> elementFieldList;
  private Map<QName,SchemaField> elementFieldMap;
  private List<SchemaField> attrFieldList;
  private Map<QName,SchemaField> attrFieldMap;
  /**
   * Path from the root to the component being processed; the add* methods read the entry just
   * below the top as the direct parent.
   */
  private Stack<XSObject> declCtx;

  public SchemaComplexTypeStructureBuilder(XSObject root)
  {
    if ( !( root instanceof XSElementDeclaration ) && !( root instanceof XSComplexTypeDefinition ) )
      throw new IllegalArgumentException( "Invalid root declaration, it can be element declaration or complex type definition only: " + root );
    this.root = root;
    this.declCtx = new Stack<XSObject>();
    this.elementFieldList = new ArrayList<SchemaField>();
    this.elementFieldMap = new HashMap<QName,SchemaField>();
    this.attrFieldList = new ArrayList<SchemaField>();
    this.attrFieldMap = new HashMap<QName,SchemaField>();
  }

  /**
   * Fields are appended to the existing lists, so a second call on the same builder overwrites
   * same-named fields and appends any new ones.
   */
  public void buildStructure() throws AlraNoException
  {
    if ( root instanceof XSElementDeclaration )
      processElement( (XSElementDeclaration)root );
    else if ( root instanceof XSComplexTypeDefinition )
      processComplexType( (XSComplexTypeDefinition)root );
    else
      throw new AlraNoException( "Invalid root declaration: " + root );
  }

  /**
   * Returns a fresh copy, so callers can modify it without touching the builder's lists.
   */
  public List<SchemaField> getElementFields()
  {
    List<SchemaField> list = new ArrayList<SchemaField>( this.elementFieldList.size() );
    list.addAll( this.elementFieldList );
    return list;
  }

  public List<SchemaField> getAttributeFields()
  {
    List<SchemaField> list = new ArrayList<SchemaField>( this.attrFieldList.size() );
    list.addAll( this.attrFieldList );
    return list;
  }

  /**
   * Expands the root element's anonymous complex type in place; every other element declaration
   * becomes a single field. A root element with a named or simple type therefore yields no fields.
   */
  private void processElement(XSElementDeclaration decl) throws AlraNoException
  {
    // Computed before the push; it is true when the root element occurs again inside its own
    // content, and that occurrence is then added as a field instead of being expanded again.
    final boolean pending = this.declCtx.contains( decl );

    this.declCtx.push( decl );

    if ( decl == this.root && !pending )
    {
      XSTypeDefinition xsType = decl.getTypeDefinition();
      if ( xsType instanceof XSComplexTypeDefinition && xsType.getAnonymous() )
        processRootType( (XSComplexTypeDefinition)xsType );
    }
    else
      addElementField( decl );

    this.declCtx.pop();
  }

  private void processComplexType(XSComplexTypeDefinition type) throws AlraNoException
  {
    this.declCtx.push( type );

    processRootType( type );

    this.declCtx.pop();
  }

  /**
   * Attributes are collected before the content particle, so attribute fields do not depend on
   * particle recursion.
   */
  private void processRootType(XSComplexTypeDefinition type) throws AlraNoException
  {
    XSObjectList xsAttrUses = type.getAttributeUses();
    for ( int i = 0; i < xsAttrUses.getLength(); i++ )
    {
      XSAttributeUse xsAttrUse = (XSAttributeUse)xsAttrUses.item( i );
      processAttributeUse( xsAttrUse );
    }

    if ( type.getAttributeWildcard() != null )
      processAttributeWildcard( type.getAttributeWildcard() );

    if ( type.getParticle() != null )
      processParticle( type.getParticle() );
  }

  private void processAttribute(XSAttributeDeclaration decl) throws AlraNoException
  {
    this.declCtx.push( decl );

    addAttributeField( decl );

    this.declCtx.pop();
  }

  private void processAttributeUse(XSAttributeUse use) throws AlraNoException
  {
    XSAttributeDeclaration decl = use.getAttrDeclaration();
    processAttribute( decl );
  }

  private void processAttributeWildcard(XSWildcard wildcard) throws AlraNoException
  {
    this.declCtx.push( wildcard );

    addAttributeWildcardField( wildcard );

    this.declCtx.pop();
  }

  /**
   * The particle stays on the stack while its term is processed, so the term's handler finds its
   * occurrence bounds at size - 2.
   */
  private void processParticle(XSParticle particle) throws AlraNoException
  {
    this.declCtx.push( particle );

    XSTerm term = particle.getTerm();
    if ( term instanceof XSElementDeclaration )
      processElement( (XSElementDeclaration) term );
    else if ( term instanceof XSModelGroup )
      processModelGroup( (XSModelGroup) term );
    else if ( term instanceof XSModelGroupDefinition )
      processModelGroup( ( (XSModelGroupDefinition) term ).getModelGroup() );
    else if ( term instanceof XSWildcard )
      processElementWildcard( (XSWildcard) term );

    this.declCtx.pop();
  }

  private void processElementWildcard(XSWildcard wildcard) throws AlraNoException
  {
    this.declCtx.push( wildcard );

    addElementWildcardField( wildcard );

    this.declCtx.pop();
  }

  /**
   * A group directly under the type is accepted with any bounds, but a group nested in another
   * group is accepted only when its particle has maxOccurs of exactly 1.
   */
  private void processModelGroup(XSModelGroup group) throws AlraNoException
  {
    this.declCtx.push( group );

    boolean isRootModelGroup = isRootModelGroup( group );
    if ( !isRootModelGroup )
    {
      // The group was just pushed, so size - 2 is the particle that holds it.
      XSObject parent = this.declCtx.get( this.declCtx.size() - 2 );
      if ( parent instanceof XSParticle )
      {
        XSParticle particle = (XSParticle)parent;
        particle.getMinOccurs();
        int maxOccurs = particle.getMaxOccursUnbounded() ? -1 : particle.getMaxOccurs();
        // Example: a choice with maxOccurs="unbounded" inside a sequence gives maxOccurs -1 and
        // throws, while a choice with maxOccurs 1 is flattened into the surrounding fields.
        if ( maxOccurs != 1 )  // handle only case maxOccurs = '1'
          throw new AlraNoException( "Unhandled nested model group: " + group );
      }
    }

    XSObjectList xsParticles = group.getParticles();
    for ( int i = 0; i < xsParticles.getLength(); i++ )
    {
      XSParticle xsParticle = (XSParticle)xsParticles.item( i );
      processParticle( xsParticle );
    }
    
    this.declCtx.pop();
  }

  /**
   * Called with the element already on top of the stack, so size - 2 is its particle when it comes
   * from a content model.
   */
  private void addElementField(XSElementDeclaration decl) throws AlraNoException
  {
    // Local scope marks the element as locally declared in the created property.
    SchemaPropertyImpl prop = new SchemaPropertyImpl( decl, decl.getScope() == XSConstants.SCOPE_LOCAL );
    prop.setNillable( decl.getNillable() );

    XSObject parent = this.declCtx.get( this.declCtx.size() - 2 );
    if ( parent instanceof XSParticle )
    {
      XSParticle particle = (XSParticle)parent;
      prop.setMinOccurs( particle.getMinOccurs() );
      // Unbounded is stored as -1.
      prop.setMaxOccurs( particle.getMaxOccursUnbounded() ? -1 : particle.getMaxOccurs() );

      XSModelGroup parentModelGroup = getParentModelGroup( particle );
      if ( parentModelGroup != null )
      {
        prop.setParentModelGroupCompositor( getModelGroupCompositorName( parentModelGroup ) );
      }
    }

    QName name = prop.getName();
    // A duplicate name keeps its original position and the newer property replaces the old one.
    // For example, fields [a, b] followed by another a give [a', b].
    if ( this.elementFieldMap.containsKey( name ) )
    {
      SchemaField currField = this.elementFieldMap.get( name );
      int index = this.elementFieldList.indexOf( currField );
      this.elementFieldList.set( index, prop );
    }
    else
      this.elementFieldList.add( prop );
    
    this.elementFieldMap.put( name, prop );
  }

  /**
   * Attributes have no particle, so only the name, scope and position are recorded, with the same
   * replace-in-place rule for duplicate names.
   */
  private void addAttributeField(XSAttributeDeclaration decl) throws AlraNoException
  {
    SchemaPropertyImpl prop = new SchemaPropertyImpl( decl, decl.getScope() == XSConstants.SCOPE_LOCAL );

    QName name = prop.getName();
    if ( this.attrFieldMap.containsKey( name ) )
    {
      SchemaField currField = this.attrFieldMap.get( name );
      int index = this.attrFieldList.indexOf( currField );
      this.attrFieldList.set( index, prop );
    }
    else
      this.attrFieldList.add( prop );

    this.attrFieldMap.put( name, prop );
  }

  /**
   * Mirrors addElementField, but the key is a fixed wildcard name, so a later element wildcard
   * replaces an earlier one in the same slot.
   */
  private void addElementWildcardField(XSWildcard wildcard) throws AlraNoException
  {
    SchemaWildcardPropertyImpl prop = new SchemaWildcardPropertyImpl( wildcard );
    prop.setAttributeWildcard( false );

    XSObject parent = this.declCtx.get( this.declCtx.size() - 2 );
    if ( parent instanceof XSParticle )
    {
      XSParticle particle = (XSParticle)parent;
      prop.setMinOccurs( particle.getMinOccurs() );
      prop.setMaxOccurs( particle.getMaxOccursUnbounded() ? -1 : particle.getMaxOccurs() );

      XSModelGroup parentModelGroup = getParentModelGroup( particle );
      if ( parentModelGroup != null )
      {
        prop.setParentModelGroupCompositor( getModelGroupCompositorName( parentModelGroup ) );
      }
    }

    QName name = new QName( "", WILDCARD_ELEMENT_FIELD_NAME );
    if ( this.elementFieldMap.containsKey( name ) )
    {
      SchemaField currField = this.elementFieldMap.get( name );
      int index = this.elementFieldList.indexOf( currField );
      this.elementFieldList.set( index, prop );
    }
    else
      this.elementFieldList.add( prop );

    this.elementFieldMap.put( name, prop );
  }

  /**
   * Marks the property as an attribute wildcard and stores it under a single fixed key, so a type
   * holds at most one attribute wildcard field.
   */
  private void addAttributeWildcardField(XSWildcard wildcard) throws AlraNoException
  {
    SchemaWildcardPropertyImpl prop = new SchemaWildcardPropertyImpl( wildcard );
    prop.setAttributeWildcard( true );

    QName name = new QName( "", WILDCARD_ELEMENT_FIELD_NAME );
    if ( this.attrFieldMap.containsKey( name ) )
    {
      SchemaField currField = this.attrFieldMap.get( name );
      int index = this.attrFieldList.indexOf( currField );
      this.attrFieldList.set( index, prop );
    }
    else
      this.attrFieldList.add( prop );

    this.attrFieldMap.put( name, prop );
  }

  /**
   * Returns the model group pushed just before the particle, or null when the particle's index is
   * 1 or less, which covers the outermost particle directly under the root.
   */
  private XSModelGroup getParentModelGroup(XSParticle particle)
  {
    int index = this.declCtx.indexOf( particle );
    // Example: stack [type, p0, sequence, p1, element] gives p1 index 3, and index 2 holds the
    // sequence, so the compositor is "sequence".
    if ( index != -1 && index > 1 )
    {
      XSObject comp = declCtx.get( index - 1 );
      if ( comp instanceof XSModelGroup )
        return (XSModelGroup)comp;
    }

    return null;
  }

  /**
   * True when no model group lies below the given group on the stack; callers pass the group that
   * was just pushed, so the peek test holds.
   */
  private boolean isRootModelGroup(XSModelGroup modelGroup)
  {
    if ( this.declCtx.peek() == modelGroup )
    {
      for ( int i = this.declCtx.size() - 2; i >= 0; i-- )
      {
        XSObject comp = this.declCtx.get( i );
        if ( comp instanceof XSModelGroup )
          return false;
      }
    }

    return true;
  }

  /**
   * Maps the Xerces compositor constant to the schema keyword; any other value throws.
   */
  private String getModelGroupCompositorName(XSModelGroup group)
  {
    if ( group.getCompositor() == XSModelGroup.COMPOSITOR_ALL )
      return "all";
    else if ( group.getCompositor() == XSModelGroup.COMPOSITOR_CHOICE )
      return "choice";
    else if ( group.getCompositor() == XSModelGroup.COMPOSITOR_SEQUENCE )
      return "sequence";
    else
      throw new IllegalArgumentException( "model group compositor: " + group.getCompositor() );
  }

}

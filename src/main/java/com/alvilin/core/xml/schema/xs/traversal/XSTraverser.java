/*
 * Static helpers that walk a Xerces schema model through an XSFunction. The apply methods dispatch
 * one object to the single callback that matches its class or component type. The traverse methods
 * visit a component's direct children and call one callback per child. None of them recurse on
 * their own, so deeper walking happens only when a callback calls a traverse method for the
 * component it was given. Each method returns the value of the last callback it ran, or null if
 * none ran. The data argument is handed through untouched.
 */
package com.alvilin.core.xml.schema.xs.traversal;

import org.apache.xerces.xs.XSAnnotation;
import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSAttributeGroupDefinition;
import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSFacet;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSModelGroupDefinition;
import org.apache.xerces.xs.XSNamedMap;
import org.apache.xerces.xs.XSNamespaceItem;
import org.apache.xerces.xs.XSNamespaceItemList;
import org.apache.xerces.xs.XSObject;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSSimpleTypeDefinition;
import org.apache.xerces.xs.XSTypeDefinition;
import org.apache.xerces.xs.XSWildcard;

public class XSTraverser
{
  /**
   * Calls schema once for each namespace item in the model, in list order. Any earlier results are
   * overwritten, so only the last callback's value is returned, and a model with no namespace
   * items gives null.
   */
  public static <T,P> T traverseModel(XSModel comp, XSFunction<T,P> function, P data)
  {
    T result = null;
    XSNamespaceItemList nsListPre = comp.getNamespaceItems();
    for (int i=0,n=nsListPre.getLength(); i<n; i++)
    {
      XSNamespaceItem nsPre = nsListPre.item(i);
      result = function.schema(nsPre, data);
    }
    return result;
  }

  /**
   * Visits the item's global components in a fixed order: types, elements, model group
   * definitions, attribute group definitions, then attributes. The returned value is that of the
   * final callback, so it comes from the last attribute declaration if any exist.
   */
  public static <T,P> T traverseNamespaceItem(XSNamespaceItem ns, XSFunction<T,P> function, P data)
  {
    T result = null;

    // Types
    XSNamedMap types = ns.getComponents(XSConstants.TYPE_DEFINITION);
    for (int i=0,n=types.getLength(); i<n; i++)
    {
      XSTypeDefinition type = (XSTypeDefinition)types.item(i);
      // Any type that is not complex is cast to a simple type and sent to simpleType.
      if (type instanceof XSComplexTypeDefinition)
        result = function.complexType((XSComplexTypeDefinition)type, data);
      else
        result = function.simpleType((XSSimpleTypeDefinition)type, data);
    }

    // Elements
    XSNamedMap elements = ns.getComponents(XSConstants.ELEMENT_DECLARATION);
    for (int i=0, n=elements.getLength(); i<n; i++)
    {
      XSElementDeclaration decl = (XSElementDeclaration)elements.item(i);
      result = function.elementDecl(decl, data);
    }

    // Model Group Definitions
    XSNamedMap groups = ns.getComponents(XSConstants.MODEL_GROUP_DEFINITION);
    for (int i=0,n=groups.getLength(); i<n; i++)
    {
      XSModelGroupDefinition mg = (XSModelGroupDefinition)groups.item(i);
      result = function.modelGroupDecl(mg, data);
    }

    // Attribute Group Definitions
    XSNamedMap attrGroups = ns.getComponents(XSConstants.ATTRIBUTE_GROUP);
    for (int i=0,n=attrGroups.getLength(); i<n; i++)
    {
      XSAttributeGroupDefinition attrGroup = (XSAttributeGroupDefinition)attrGroups.item(i);
      result = function.attributeGroupDecl(attrGroup, data);
    }

    // Attributes
    XSNamedMap attrs = ns.getComponents(XSConstants.ATTRIBUTE_DECLARATION);
    for (int i=0,n=attrs.getLength(); i<n; i++)
    {
      XSAttributeDeclaration attr = (XSAttributeDeclaration)attrs.item(i);
      result = function.attributeDecl(attr, data);
    }
    
    return result;
  }

  /**
   * Chooses the complex or simple child walk based on the runtime class, using the same
   * complex-or-simple split as applyToType.
   */
  public static <T,P> T traverseType(XSTypeDefinition decl, XSFunction<T,P> function, P data)
  {
    T result = null;
    if (decl instanceof XSComplexTypeDefinition)
      result = traverseComplexType((XSComplexTypeDefinition)decl, function, data);
    else
      result = traverseSimpleType((XSSimpleTypeDefinition)decl, function, data);
    return result;
  }

  /**
   * Children are visited in order: the content particle, each attribute use, then the attribute
   * wildcard. A type with none of these returns null.
   */
  public static <T,P> T traverseComplexType(XSComplexTypeDefinition type, XSFunction<T,P> function, P data)
  {
    T result = null;
    XSParticle p = type.getParticle();
    // A complex type with empty or simple content can have no particle, so the null check skips
    // the particle callback.
    if (p != null)
      result = function.particle(p, data);
    XSObjectList uses = type.getAttributeUses();
    for (int i=0,n=uses.getLength(); i<n; i++)
    {
      XSAttributeUse attr = (XSAttributeUse)uses.item(i);
      result = function.attributeUse(attr, data);
    }
    XSWildcard attrWildcard = type.getAttributeWildcard();
    if (attrWildcard != null)
      result = function.wildcard(attrWildcard, data);
    return result;
  }

  /**
   * Calls facet once for each facet of the simple type, in list order. A type with no facets
   * returns null.
   */
  public static <T,P> T traverseSimpleType(XSSimpleTypeDefinition type, XSFunction<T,P> function, P data)
  {
    T result = null;
    XSObjectList facets = type.getFacets();
    for (int j=0,m=facets.getLength(); j<m; j++)
    {
      XSFacet facet= (XSFacet)facets.item(j);
      result = function.facet(facet, data);
    }
    return result;
  }

  /**
   * Sends the element's type definition through apply, which reaches complexType or simpleType by
   * way of applyToType.
   */
  public static <T,P> T traverseElementDecl(XSElementDeclaration decl, XSFunction<T,P> function, P data)
  {
    T result = null;
    XSTypeDefinition type = decl.getTypeDefinition();
    result = apply(type, function, data);
    return result;
  }

  public static <T,P> T traverseModelGroupDecl(XSModelGroupDefinition decl, XSFunction<T,P> function, P data)
  {
    T result = null;
    // The definition's model group is handed to the callback via apply(XSObject).
    result = apply(decl.getModelGroup(), function, data);
    return result;
  }

  /**
   * Calls particle for each child particle, in order. The particles' terms are not visited here;
   * that happens only through traverseParticle.
   */
  public static <T,P> T traverseModelGroup(XSModelGroup group, XSFunction<T,P> function, P data)
  {
    T result = null;
    XSObjectList particles = group.getParticles();
    for (int i=0,n=particles.getLength(); i<n; i++)
    {
      XSParticle p = (XSParticle)particles.item(i);
      result = apply(p, function, data);
    }
    return result;
  }

  /**
   * A particle's term is an element declaration, a model group or a wildcard. A wildcard term
   * matches no case in apply, so it produces no callback and gives null.
   */
  public static <T,P> T traverseParticle(XSParticle particle, XSFunction<T,P> function, P data)
  {
    T result = null;
    result = apply(particle.getTerm(), function, data);
    return result;
  }

  /**
   * Chooses the child walk based on the runtime interface. Any other component, such as an
   * attribute declaration or facet, gets null and no callback.
   */
  public static <T,P> T traverse(XSObject comp, XSFunction<T,P> function, P data)
  {
    if (comp instanceof XSElementDeclaration)
      return traverseElementDecl((XSElementDeclaration)comp, function, data);
    if (comp instanceof XSTypeDefinition)
      return traverseType((XSTypeDefinition)comp, function, data);
    if (comp instanceof XSModelGroupDefinition)
      return traverseModelGroupDecl((XSModelGroupDefinition)comp, function, data);
    if (comp instanceof XSModelGroup)
      return traverseModelGroup((XSModelGroup)comp, function, data);
    if (comp instanceof XSParticle)
      return traverseParticle((XSParticle)comp, function, data);

    return null;
  }

  /**
   * Accepts any object. Models are walked one namespace item at a time, and a single namespace
   * item goes straight to schema. Objects of any other class give null.
   */
  public static <T,P> T apply(Object decl, XSFunction<T,P> function, P data)
  {
    if (decl instanceof XSModel)
      return traverseModel((XSModel)decl, function, data);
    if (decl instanceof XSNamespaceItem)
      return function.schema((XSNamespaceItem)decl, data);
    // The cast makes Java pick the XSObject overload below. Without it the call would resolve back
    // to this method and recurse.
    if (decl instanceof XSObject)
      return apply((XSObject)decl, function, data);
    return null;
  }

  /**
   * Dispatches on the component type code, not the Java class. Codes with no case here, such as
   * wildcard, identity constraint and notation, fall through with the result still null.
   */
  public static <T,P> T apply(XSObject decl, XSFunction<T,P> function, P data)
  {
    T result = null;
    switch (decl.getType())
    {
      case XSConstants.ATTRIBUTE_DECLARATION:
        result = function.attributeDecl((XSAttributeDeclaration)decl, data);
        break;
      case XSConstants.ATTRIBUTE_GROUP:
        result = function.attributeGroupDecl((XSAttributeGroupDefinition)decl, data);
        break;
      case XSConstants.ATTRIBUTE_USE:
        result = function.attributeUse((XSAttributeUse)decl, data);
        break;
      case XSConstants.ELEMENT_DECLARATION:
        result = function.elementDecl((XSElementDeclaration)decl, data);
        break;
      // A type definition code covers both kinds of type, so applyToType splits it further by
      // runtime class.
      case XSConstants.TYPE_DEFINITION:
        result = applyToType((XSTypeDefinition)decl, function, data);
        break;
      case XSConstants.FACET:
        result = function.facet((XSFacet)decl, data);
        break;
      case XSConstants.MODEL_GROUP:
        result = function.modelGroup((XSModelGroup)decl, data);
        break;
      case XSConstants.MODEL_GROUP_DEFINITION:
        result = function.modelGroupDecl((XSModelGroupDefinition)decl, data);
        break;
      case XSConstants.PARTICLE:
        result = function.particle((XSParticle)decl, data);
        break;
      case XSConstants.ANNOTATION:
        result = function.annotation((XSAnnotation)decl, data);
        break;
    }
    return result;
  }

  /**
   * Any type that is not a complex type is cast to a simple type.
   */
  public static <T,P> T applyToType(XSTypeDefinition decl, XSFunction<T,P> function, P data)
  {
    T result = null;
    if (decl instanceof XSComplexTypeDefinition)
      result = function.complexType((XSComplexTypeDefinition)decl, data);
    else
      result = function.simpleType((XSSimpleTypeDefinition)decl, data);
    return result;
  }
}

/*
 * A visitor over Xerces schema components, with one method per component kind. Each call receives
 * the component and a caller-supplied value of type P, and returns a T. XSTraverser's apply
 * methods choose which method to call. Its traverse methods call these methods for a component's
 * children, so an implementation descends further by calling a traverse method from inside its own
 * callback.
 */
package com.alvilin.core.xml.schema.xs.traversal;

import org.apache.xerces.xs.XSAnnotation;
import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSAttributeGroupDefinition;
import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSFacet;
import org.apache.xerces.xs.XSIDCDefinition;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSModelGroupDefinition;
import org.apache.xerces.xs.XSNamespaceItem;
import org.apache.xerces.xs.XSNotationDeclaration;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSSimpleTypeDefinition;
import org.apache.xerces.xs.XSWildcard;

/**
 * T is the result type of every callback and P is the context type. Neither is constrained, and
 * the traverser passes the same P value unchanged to each call.
 */
public interface XSFunction<T,P>
{
  T annotation(XSAnnotation decl, P data);
  T attributeGroupDecl(XSAttributeGroupDefinition decl, P data);
  T attributeDecl(XSAttributeDeclaration decl, P data);
  T attributeUse(XSAttributeUse decl, P data);
  T complexType(XSComplexTypeDefinition decl, P data);
  T simpleType(XSSimpleTypeDefinition decl, P data);
  T schema(XSNamespaceItem schema, P data);
  T facet(XSFacet facet, P data);
  T notation(XSNotationDeclaration decl, P data);
  T identityConstraint(XSIDCDefinition decl, P data);
  T wildcard(XSWildcard decl, P data);
  T modelGroupDecl(XSModelGroupDefinition decl, P data);
  T modelGroup(XSModelGroup decl, P data);
  T elementDecl(XSElementDeclaration decl, P data);
  T particle(XSParticle decl, P data);
}

package com.alvilin.core.xml.schema.mapping;

import javax.xml.namespace.QName;

import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSTypeDefinition;

/**
 * Represents an abstract declaration within the XML Schema
 * @see SchemaType
 * @see SchemaProperty
 */
public interface SchemaDecl extends SchemaComponent
{
	/**
	 * Get the declaration's namespace
	 * @return the declaration's target namespace
	 */
	public String getTargetNamespace();

	/**
	 * Get the local, non-namespaced name
	 * @return declaration's local name
	 */
	public String getLocalName();

	/**
	 * Get this declaration's name
	 * @return the name of this component for global declarations; declaration's qualified name for local declarations
	 */
	public QName getName();

	/**
	 * Is this a type declaration, simple or complex
	 * @return true if this is a type declaration
	 */
	public boolean isTypeDecl();

	/**
	 * Is this a primitive attribute declaration, i.e. a field of a complex type
	 * @return true if this is an attribute declaration
	 */
	public boolean isAttributeDecl();

	/**
	 * Is this a primitive element declaration, i.e. a field of a complex type
	 * @return true if this is an element declaration
	 */
	public boolean isElementDecl();

	/**
	 * Is this a simple type
	 * @return true if this is a simple type
	 */
	public boolean isSimpleType();

	/**
	 * Is this a complex type
	 * @return true if this is a complex type
	 */
	public boolean isComplexType();

	/**
	 * Get the underlying element declaration, null if this is not a primitive element property
	 * @return the underlying element declaration, null if this is not a primitive element property
	 */
	public XSElementDeclaration getElementDecl();

	/**
	 * Get the underlying attribute declaration, null if this is not a primitive attribute property
	 * @return the underlying attribute declaration, null if this is not a primitive attribute property
	 */
	public XSAttributeDeclaration getAttributeDecl();

	/**
	 * Get this declaration's underlying XS type, null if this is not a type declaration
	 * @return this declaration's underlying XS type, null if this is not a type declaration
	 */
	public XSTypeDefinition getTypeDecl();

	/**
	 * Is this an abstract type
	 * @return true if this is an abstract complex type, or an abstract element declaration
	 */
	public boolean isAbstract();

	/**
	 * Is this property a definition of an unnamed type
	 * @return true if this is an anonymous type
	 */
	public boolean isAnonymousType();

	/**
	 * Is this an anonymous type definition of an element
	 * @return true if this an element declaration and its underlying type definition is anonymous, i.e. has not global type
	 */
	public boolean isElementAnonymousType();

	/**
	 * Is this a local declaration of a property or type
	 * @return true if the declaration is local, i.e. scoped within the context of another declaration
	 */
	public boolean isLocal();

	/**
	 * Is this a global declaration of a property or type
	 * @return true if the declaration is global
	 */
	public boolean isGlobal();
}

/*
 * Holds the XML settings attached to a class definition: whether it is excluded or anonymous, its
 * type and element names and namespaces, base and proto type names, special type, content variety
 * and an xscRef. Each value is a nullable wrapper, so "not set" stays distinct from false or zero.
 * Each tag string is used in four places: as the property-change name, in getPropertyNames, in
 * getPropertyValue, and as the child element name in export and overlay, so a new field must be
 * added to all of them. export writes one child per field after the superclass content, and
 * overlay reads back only the children that are present. The static lookups find this annotation
 * on a definition by its class-name key, and can create and attach one.
 */
package com.alvilin.core.xml;

import com.alvilin.core.annotation.TWAnnotationImpl;
import com.alvilin.data.twclass.TWClassDefinitionData;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.io.Serializable;
import java.util.Collection;

import org.jdom.Element;

/**
 * Provides annotation features pertaining to XML types and elements.
 */
public class XMLTypeAnnotation extends TWAnnotationImpl implements Serializable
{
	private static final long serialVersionUID = 4074587441421838259L;

	/**
	 * The fully qualified class name serves as the lookup key in getXMLTypeAnnotation, so moving
	 * or renaming the class changes the key used to find annotations.
	 */
	public static final String ANNOTATION_TYPE = XMLTypeAnnotation.class.getName();

	/**
	 * Codes for specialType; nothing in this class checks that a stored value is one of them, and
	 * null means no special type was set.
	 */
	public static final Integer SPECIAL_TYPE_ANY = 1;
	public static final Integer SPECIAL_TYPE_MIXED = 2;

	/**
	 * Codes for contentTypeVariety; like specialType, the stored Integer is not validated against
	 * these.
	 */
	public static final Integer CONTENT_TYPE_VARIETY_EMPTY = 1;
	public static final Integer CONTENT_TYPE_VARIETY_SIMPLE = 2;
	public static final Integer CONTENT_TYPE_VARIETY_ELEMENT_ONLY = 3;
	public static final Integer CONTENT_TYPE_VARIETY_MIXED = 4;

	/**
	 * Each string is the property-change name, the property name reported to callers and the child
	 * element name in exported XML; changing one means overlay no longer finds children written
	 * under the old name.
	 */
	public static final String TAG_EXCLUDE = "exclude";
	public static final String TAG_ANONYMOUS = "anonymous";
	public static final String TAG_NAME = "name";
	public static final String TAG_NAMESPACE = "namespace";
	public static final String TAG_ELEMENT_NAME = "elementName";
	public static final String TAG_ELEMENT_NAMESPACE = "elementNamespace";
	public static final String TAG_PROTO_TYPE_NAME = "protoTypeName";
	public static final String TAG_BASE_TYPE_NAME = "baseTypeName";
	public static final String TAG_SPECIAL_TYPE = "specialType";
	public static final String TAG_CONTENT_TYPE_VARIETY = "contentTypeVariety";
	public static final String TAG_XSCREF = "xscRef";

	/**
	 * Boxed types let overlay and getPropertyValue report null for a setting that was never given,
	 * rather than a default.
	 */
	private Boolean exclude;
	private Boolean anonymous;
	private String name;
	private String namespace;
	private String elementName;
	private String elementNamespace;
	private String protoTypeName;
	private String baseTypeName;
	private Integer specialType;
	private Integer contentTypeVariety;
	private String xscRef;

	public String getAnnotationType()
	{
		return ANNOTATION_TYPE;
	}

	public Class[] getAnnotatedTypes()
	{
		// Only class definitions are declared as annotatable, which is what the cast in
		// getDefinitionData relies on.
		return new Class[] { TWClassDefinitionData.class };
	}

	/**
	 * @return The typed annotated object.
	 */
	protected TWClassDefinitionData getDefinitionData()
	{
		// Throws ClassCastException if the annotated object is anything other than a
		// TWClassDefinitionData.
		return (TWClassDefinitionData)getAnnotatedObject();
	}

	/**
	 * @return Returns the exclude.
	 */
	public Boolean getExclude()
	{
		return exclude;
	}
	/**
	 * @param exclude The exclude to set.
	 */
	public void setExclude(Boolean exclude)
	{
		// The old value is captured before assignment so listeners receive both old and new; every
		// setter here follows the same three steps.
		Boolean old = this.exclude;
		this.exclude = exclude;
		firePropertyChange(TAG_EXCLUDE, old, exclude);
	}
	/**
	 * @return Returns the anonymous.
	 */
	public Boolean getAnonymous()
	{
		return anonymous;
	}
	/**
	 * @param anonymous The anonymous to set.
	 */
	public void setAnonymous(Boolean anonymous)
	{
		Boolean old = this.anonymous;
		this.anonymous = anonymous;
		firePropertyChange(TAG_ANONYMOUS, old, anonymous);
	}
	/**
	 * @return Returns the name.
	 */
	public String getName()
	{
		return name;
	}
	/**
	 * @param name The name to set.
	 */
	public void setName(String name)
	{
		String old = this.name;
		this.name = name;
		firePropertyChange(TAG_NAME, old, name);
	}
	/**
	 * @return Returns the namespace.
	 */
	public String getNamespace()
	{
		return namespace;
	}
	/**
	 * @param namespace The namespace to set.
	 */
	public void setNamespace(String namespace)
	{
		String old = this.namespace;
		this.namespace = namespace;
		firePropertyChange(TAG_NAMESPACE, old, namespace);
	}
	/**
	 * @return Returns the elementName.
	 */
	public String getElementName()
	{
		return elementName;
	}
	/**
	 * @param elementName The elementName to set.
	 */
	public void setElementName(String elementName)
	{
		String old = this.elementName;
		this.elementName = elementName;
		firePropertyChange(TAG_ELEMENT_NAME, old, elementName);
	}
	/**
	 * @return Returns the elementNamespace.
	 */
	public String getElementNamespace()
	{
		return elementNamespace;
	}
	/**
	 * @param elementNamespace The elementNamespace to set.
	 */
	public void setElementNamespace(String elementNamespace)
	{
		String old = this.elementNamespace;
		this.elementNamespace = elementNamespace;
		firePropertyChange(TAG_ELEMENT_NAMESPACE, old, elementNamespace);
	}
	/**
	 * @return Returns the baseTypeName.
	 */
	public String getBaseTypeName()
	{
		return baseTypeName;
	}
	/**
	 * @param baseTypeName The baseTypeName to set.
	 */
	public void setBaseTypeName(String baseTypeName)
	{
		String old = this.baseTypeName;
		this.baseTypeName = baseTypeName;
		firePropertyChange(TAG_BASE_TYPE_NAME, old, baseTypeName);
	}
	/**
	 * @return Returns the protoTypeName.
	 */
	public String getProtoTypeName()
	{
		return protoTypeName;
	}
	/**
	 * @param protoTypeName The protoTypeName to set.
	 */
	public void setProtoTypeName(String protoTypeName)
	{
		String old = this.protoTypeName;
		this.protoTypeName = protoTypeName;
		firePropertyChange(TAG_PROTO_TYPE_NAME, old, protoTypeName);
	}
	/**
	 * @return Returns the specialType.
	 */
	public Integer getSpecialType()
	{
		return specialType;
	}
	/**
	 * @param specialType The specialType to set.
	 */
	public void setSpecialType(Integer specialType)
	{
		Integer old = this.specialType;
		this.specialType = specialType;
		firePropertyChange(TAG_SPECIAL_TYPE, old, specialType);
	}
	/**
	 * @return Returns the contentTypeVariety.
	 */
	public Integer getContentTypeVariety()
	{
		return contentTypeVariety;
	}
	/**
	 * @param contentTypeVariety The contentTypeVariety to set.
	 */
	public void setContentTypeVariety(Integer contentTypeVariety)
	{
		Integer old = this.contentTypeVariety;
		this.contentTypeVariety = contentTypeVariety;
		firePropertyChange(TAG_CONTENT_TYPE_VARIETY, old, contentTypeVariety);
	}
	/**
	 * @param xscRef The xscRef to set.
	 */
	public void setXSCRef(String xscRef)
	{
		// Same old-value, assign, fire order as the other setters, under the xscRef tag.
		String old = this.xscRef;
		this.xscRef= xscRef;
		firePropertyChange(TAG_XSCREF, old, xscRef);
	}
	/**
	 * @return Returns the xscRef.
	 */
	public String getXSCRef()
	{
		return xscRef;
	}

	@Override
	public Collection<String> getPropertyNames()
	{
		// Adds to the collection returned by the superclass, so that collection must be
		// modifiable; the result lists inherited names first, then the eleven tags here.
		Collection<String> list = super.getPropertyNames();
		list.add(TAG_EXCLUDE);
		list.add(TAG_ANONYMOUS);
		list.add(TAG_NAME);
		list.add(TAG_NAMESPACE);
		list.add(TAG_ELEMENT_NAME);
		list.add(TAG_ELEMENT_NAMESPACE);
		list.add(TAG_PROTO_TYPE_NAME);
		list.add(TAG_BASE_TYPE_NAME);
		list.add(TAG_SPECIAL_TYPE);
		list.add(TAG_CONTENT_TYPE_VARIETY);
		list.add(TAG_XSCREF);
		return list;
	}

	@Override
	public Object getPropertyValue(String name)
	{
		// Names are matched with equals against each tag; a null or unrecognised name fails every
		// test and is passed to the superclass.
		if (TAG_EXCLUDE.equals(name))
		{
			return getExclude();
		}
		if (TAG_ANONYMOUS.equals(name))
		{
			return getAnonymous();
		}
		if (TAG_NAME.equals(name))
		{
			return getName();
		}
		if (TAG_NAMESPACE.equals(name))
		{
			return getNamespace();
		}
		if (TAG_ELEMENT_NAME.equals(name))
		{
			return getElementName();
		}
		if (TAG_ELEMENT_NAMESPACE.equals(name))
		{
			return getElementNamespace();
		}
		if (TAG_PROTO_TYPE_NAME.equals(name))
		{
			return getProtoTypeName();
		}
		if (TAG_BASE_TYPE_NAME.equals(name))
		{
			return getBaseTypeName();
		}
		if (TAG_SPECIAL_TYPE.equals(name))
		{
			return getSpecialType();
		}
		if (TAG_CONTENT_TYPE_VARIETY.equals(name))
		{
			return getContentTypeVariety();
		}
		if (TAG_XSCREF.equals(name))
		{
			return getXSCRef();
		}
		return super.getPropertyValue(name);
	}

	@Override
	public void export(ExportImportContext exportImportContext, Element root) throws ExportImportException
	{
		// Superclass content is written first, then the version attribute is set on the same root;
		// a JDOM setAttribute replaces any existing attribute with that name.
		super.export(exportImportContext, root);
		root.setAttribute("version", "2.0");
		// All eleven fields are written on every export, whether or not they were set.
		root.addContent(ExportImportUtil.exportToElement(TAG_EXCLUDE, exclude));
		root.addContent(ExportImportUtil.exportToElement(TAG_ANONYMOUS, anonymous));
		root.addContent(ExportImportUtil.exportToElement(TAG_NAME, name));
		root.addContent(ExportImportUtil.exportToElement(TAG_NAMESPACE, namespace));
		root.addContent(ExportImportUtil.exportToElement(TAG_ELEMENT_NAME, elementName));
		root.addContent(ExportImportUtil.exportToElement(TAG_ELEMENT_NAMESPACE, elementNamespace));
		root.addContent(ExportImportUtil.exportToElement(TAG_PROTO_TYPE_NAME, protoTypeName));
		root.addContent(ExportImportUtil.exportToElement(TAG_BASE_TYPE_NAME, baseTypeName));
		root.addContent(ExportImportUtil.exportToElement(TAG_SPECIAL_TYPE, specialType));
		root.addContent(ExportImportUtil.exportToElement(TAG_CONTENT_TYPE_VARIETY, contentTypeVariety));
		root.addContent(ExportImportUtil.exportToElement(TAG_XSCREF, xscRef));
	}

	@Override
	public void overlay(ExportImportContext exportImportContext, Element root) throws ExportImportException
	{
		super.overlay(exportImportContext, root);
		// Each setting is applied only when its child element exists, so data that lacks a tag
		// leaves the current value untouched; values go through the setters, so a property-change
		// event fires for each one that is read.
		if (root.getChild(TAG_EXCLUDE) != null)
		{
			setExclude(ExportImportUtil.getBooleanObject(ExportImportUtil.getChildElement(root, TAG_EXCLUDE)));
		}
		if (root.getChild(TAG_ANONYMOUS) != null)
		{
			setAnonymous(ExportImportUtil.getBooleanObject(ExportImportUtil.getChildElement(root, TAG_ANONYMOUS)));
		}
		if (root.getChild(TAG_NAME) != null)
		{
			setName(ExportImportUtil.getString(ExportImportUtil.getChildElement(root, TAG_NAME)));
		}
		if (root.getChild(TAG_NAMESPACE) != null)
		{
			setNamespace(ExportImportUtil.getString(ExportImportUtil.getChildElement(root, TAG_NAMESPACE)));
		}
		if (root.getChild(TAG_ELEMENT_NAME) != null)
		{
			setElementName(ExportImportUtil.getString(ExportImportUtil.getChildElement(root, TAG_ELEMENT_NAME)));
		}
		if (root.getChild(TAG_ELEMENT_NAMESPACE) != null)
		{
			setElementNamespace(ExportImportUtil.getString(ExportImportUtil.getChildElement(root, TAG_ELEMENT_NAMESPACE)));
		}
		if (root.getChild(TAG_BASE_TYPE_NAME) != null)
		{
			setBaseTypeName(ExportImportUtil.getString(ExportImportUtil.getChildElement(root, TAG_BASE_TYPE_NAME)));
		}
		if (root.getChild(TAG_PROTO_TYPE_NAME) != null)
		{
			setProtoTypeName(ExportImportUtil.getString(ExportImportUtil.getChildElement(root, TAG_PROTO_TYPE_NAME)));
		}
		if (root.getChild(TAG_SPECIAL_TYPE) != null)
		{
			setSpecialType(ExportImportUtil.getInteger(ExportImportUtil.getChildElement(root, TAG_SPECIAL_TYPE)));
		}
		if (root.getChild(TAG_CONTENT_TYPE_VARIETY) != null)
		{
			setContentTypeVariety(ExportImportUtil.getInteger(ExportImportUtil.getChildElement(root, TAG_CONTENT_TYPE_VARIETY)));
		}
		if (root.getChild(TAG_XSCREF) != null)
		{
			setXSCRef(ExportImportUtil.getString(ExportImportUtil.getChildElement(root, TAG_XSCREF)));
		}
	}

	public static XMLTypeAnnotation getXMLTypeAnnotation(TWClassDefinitionData definition)
	{
		// Returns null when the definition has no annotation under this key; the cast assumes
		// anything stored under the key is an XMLTypeAnnotation.
		return (XMLTypeAnnotation)definition.getAnnotationByType(ANNOTATION_TYPE);
	}

	public static XMLTypeAnnotation getXMLTypeAnnotation(TWClassDefinitionData definition, boolean create)
	{
		// With create false this behaves like the one-argument lookup and may return null; with
		// create true the result is never null.
		XMLTypeAnnotation xmlTypeAnnotation = getXMLTypeAnnotation(definition);
		if (xmlTypeAnnotation == null && create)
		{
			// A new annotation starts with every field null and is attached to the definition
			// before being returned, so a later lookup finds the same instance.
			xmlTypeAnnotation = new XMLTypeAnnotation();
			definition.addAnnotation(xmlTypeAnnotation);
		}
		return xmlTypeAnnotation;
	}

	/**
	 * @return the string representation of the object
	 */
	public String toString()
	{
		// The capacity of 1000 only sizes the buffer; longer output still grows it.
		StringBuffer sb = new StringBuffer(1000);
		sb.append("XMLTypeAnnotation").append('[');
		// The first token is ELEMENT when elementName is set and TYPE otherwise; for example, name
		// "Order" with no element name starts "XMLTypeAnnotation[TYPE, name=Order,
		// namespace=null". exclude and anonymous are not printed, and a trailing ", " comes before
		// the closing bracket.
		sb.append((this.elementName == null ? "TYPE" : "ELEMENT")).append(", ");
		sb.append("name").append('=').append(this.name).append(", ");
		sb.append("namespace").append('=').append(this.namespace).append(", ");
		sb.append("elementName").append('=').append(this.elementName).append(", ");
		sb.append("elementNamespace").append('=').append(this.elementNamespace).append(", ");
		sb.append("protoTypeName").append('=').append(this.protoTypeName).append(", ");
		sb.append("baseTypeName").append('=').append(this.baseTypeName).append(", ");
		sb.append("specialType").append('=').append(this.specialType).append(", ");
		sb.append("contentTypeVariety").append('=').append(this.contentTypeVariety).append(", ");
		sb.append("xscRef").append('=').append(this.xscRef).append(", ");
		sb.append(']');
		return sb.toString();
	}
}

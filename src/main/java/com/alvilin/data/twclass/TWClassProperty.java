/*
 * Models one property of a class definition: name, description, a reference to its class type, an
 * array flag and a lazily created list of annotations, each setter firing a property change.
 * getPropertyNames and getPropertyValue expose these by tag name to the generic model layer, and
 * getPropertyValidator binds a TWClassParameterValidator to "name". export writes the fields as
 * child elements; overlay reads them back through the setters and rebuilds annotations through
 * TWAnnotationFactory and addAnnotation. Name uniqueness is answered by the owning
 * TWClassDefinitionData.
 */
package com.alvilin.data.twclass;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.TWModelObjectImpl;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;
import com.alvilin.core.UniqueNameContext;
import com.alvilin.core.annotation.TWAnnotatable;
import com.alvilin.core.annotation.TWAnnotation;
import com.alvilin.core.annotation.TWAnnotationFactory;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jdom.Element;

public class TWClassProperty extends TWModelObjectImpl implements Serializable, Cloneable, UniqueNameContext, TWAnnotatable
{
	private static final long serialVersionUID = 2L;

	public static final String TAG_NAME = "name";

	public static final String TAG_DESCRIPTION = "description";

	public static final String TAG_CLASS_REF = "classRef";

	@Deprecated
	public static final String TAG_CLASS_ID = "classId";

	public static final String TAG_ARRAY_PROPERTY = "arrayProperty";

	public static final String TAG_ANNOTATION = "annotation";

	private String name;
	private String description;

	/**
	 * Reference to the class type of this property.
	 */
	private Reference<POType.TWClass> classRef;

	private boolean arrayProperty;

	private TWClassDefinitionData definitionData;

	/**
	 * Stays null until getAnnotations or overlay creates it; export and clone test the raw field,
	 * so an untouched list exports and copies nothing.
	 */
	private List<TWAnnotation> annotations;

	/**
	 * Transient, so it is not serialized, and setClassRef clears it whenever the class reference
	 * changes.
	 */
	private transient List propertyChildren;

	public TWClassProperty(TWClassDefinitionData data)
	{
		this.definitionData = data;
	}

	public TWClassDefinitionData getDefinitionData()
	{
		return definitionData;
	}

	public void setDefinitionData(TWClassDefinitionData definitionData)
	{
		this.definitionData = definitionData;
	}

	public Collection<String> getPropertyNames()
	{
		// Appends to the collection returned by the superclass, so that collection must be
		// mutable.
		Collection<String> l = super.getPropertyNames();
		l.add(TAG_NAME);
		l.add(TAG_DESCRIPTION);
		l.add(TAG_CLASS_REF);
		l.add(TAG_ARRAY_PROPERTY);
		l.add(TAG_ANNOTATION);
		return l;
	}

	public Object getPropertyValue(String name)
	{
		if (TAG_NAME.equals(name))
			return getName();
		if (TAG_DESCRIPTION.equals(name))
			return getDescription();
		if (TAG_CLASS_REF.equals(name))
			return getClassRef();
		if (TAG_ARRAY_PROPERTY.equals(name))
		{
			if (isArrayProperty())
				return Boolean.TRUE;
			else
				return Boolean.FALSE;
		}
		// "annotations" is accepted as well because setAnnotations and clearAnnotations fire their
		// change events under that name, while getPropertyNames lists "annotation".
		if (TAG_ANNOTATION.equals(name) || "annotations".equals(name))
		{
			return getAnnotations();
		}
		return super.getPropertyValue(name);
	}

	public TWPropertyValidator getPropertyValidator(String propertyName)
	{
		if (TAG_NAME.equals(propertyName))
		{
			// A new validator is built on every call and bound to this property and its "name"
			// tag; other property names fall through to the superclass.
			TWClassParameterValidator val = new TWClassParameterValidator();
			val.setModelObject(this);
			val.setPropertyName(TAG_NAME);
			return val;
		}
		return super.getPropertyValidator(propertyName);
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		String old = this.name;
		this.name = name;
		firePropertyChange(TAG_NAME, old, name);
	}

	public Reference<POType.TWClass> getClassRef()
	{
		return classRef;
	}

	public void setClassRef(Reference<POType.TWClass> classRef)
	{
		Reference<POType.TWClass> old = this.classRef;
		this.classRef = classRef;
		propertyChildren = null;
		firePropertyChange(TAG_CLASS_REF, old, classRef);
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		String old = this.description;
		this.description = description;
		firePropertyChange(TAG_DESCRIPTION, old, description);
	}

	public List<TWAnnotation> getAnnotations()
	{
		// Creates the list on first use, so callers never get null and receive the live backing
		// list, not a copy.
		if (this.annotations == null)
			this.annotations = new ArrayList<TWAnnotation>();
		return this.annotations;
	}

	public TWAnnotation getAnnotationByType(String annotationType)
	{
		for (TWAnnotation annotation : getAnnotations())
		{
			// Returns the first annotation whose type equals the argument, or null if none
			// matches; a null annotationType throws NullPointerException.
			if (annotationType.equals(annotation.getAnnotationType()))
				return annotation;
		}
		return null;
	}

	public void setAnnotations(List<TWAnnotation> annotations)
	{
		List<TWAnnotation> old = this.annotations;
		this.annotations = annotations;
		firePropertyChange("annotations", old, annotations);
	}

	public TWAnnotation addAnnotation(TWAnnotation annotation)
	{
		getAnnotations().add(annotation);
		// Sets the back-reference before firing, so listeners see the annotation already attached
		// to this property.
		annotation.setAnnotatedObject(this);
		fireObjectAdded(annotation);
		return annotation;
	}

	public boolean removeAnnotation(TWAnnotation annotation)
	{
		boolean returnValue = getAnnotations().remove(annotation);
		// The removed event fires even when the annotation was not in the list and remove returned
		// false.
		fireObjectRemoved(annotation);

		return returnValue;
	}

	public void clearAnnotations()
	{
		List<TWAnnotation> old = this.annotations;
		// Sets the field to null rather than emptying the list; the next getAnnotations call
		// creates a fresh empty list.
		this.annotations = null;
		firePropertyChange("annotations", old, this.annotations);
	}

	/* Export/Import */
	public void export(ExportImportContext exportImportContext, Element root) throws ExportImportException
	{
		// Writes name, description, classRef and arrayProperty in that order, then one
		// "annotation" element per annotation.
		root.addContent(ExportImportUtil.exportToElement(TAG_NAME, name));
		root.addContent(ExportImportUtil.exportToElement(TAG_DESCRIPTION, description));
		root.addContent(ExportImportUtil.exportToElement(TAG_CLASS_REF, classRef));
		root.addContent(ExportImportUtil.exportToElement(TAG_ARRAY_PROPERTY, arrayProperty));

		if (this.annotations != null)
		{
			for (TWAnnotation element : annotations)
			{
				TWAnnotation current = element;
				Element newElement = new Element("annotation");
				current.export(exportImportContext, newElement);
				root.addContent(newElement);
			}
		}
	}

	public void overlay(ExportImportContext exportImportContext, Element root) throws ExportImportException
	{
		// Name and class reference are read unconditionally, while description and arrayProperty
		// are read only when their elements exist, so input lacking them keeps the current values.
		setName(ExportImportUtil.getString(ExportImportUtil.getChildElement(root, TAG_NAME)));
		if (root.getChild(TAG_DESCRIPTION) != null)
			setDescription(ExportImportUtil.getString(ExportImportUtil.getChildElement(root, TAG_DESCRIPTION)));
		Element element = ExportImportUtil.getChildElement(root, TAG_CLASS_REF);
		setClassRef(ExportImportUtil.getReference(POType.TWClass, element));

		if (root.getChild(TAG_ARRAY_PROPERTY) != null)
			setArrayProperty(ExportImportUtil
				.getBoolean(ExportImportUtil.getChildElement(root, TAG_ARRAY_PROPERTY)));
		// Replaces the list without a property change event; each rebuilt annotation then goes
		// through addAnnotation, which sets its back-reference and fires objectAdded.
		this.annotations = new ArrayList<TWAnnotation>();
		for (Object o : root.getChildren("annotation"))
		{
			Element currentElement = (Element) o;
			TWAnnotation annotation = TWAnnotationFactory.getInstance().overlay(exportImportContext,
				currentElement);
			addAnnotation(annotation);
		}
	}

	/* Cloneable */
	public Object clone()
	{
		try
		{
			// Annotations are cloned one by one and re-pointed at the copy, so the two properties
			// never share annotation objects; other fields stay as super.clone leaves them.
			TWClassProperty cloning = (TWClassProperty) super.clone();
			if (this.annotations != null)
			{
				cloning.annotations = new ArrayList<TWAnnotation>();
				for (TWAnnotation current : annotations)
				{
					TWAnnotation copy = (TWAnnotation) current.clone();
					cloning.annotations.add(copy);
					copy.setAnnotatedObject(cloning);
				}

			}

			return cloning;
		}
		catch (CloneNotSupportedException e)
		{
			throw new RuntimeException("Clone not supported. e=" + e.toString());
		}
	}

	public boolean isArrayProperty()
	{
		return arrayProperty;
	}

	public void setArrayProperty(boolean arrayProperty)
	{
		boolean old = this.arrayProperty;
		this.arrayProperty = arrayProperty;
		firePropertyChange(TAG_ARRAY_PROPERTY, old, arrayProperty);
	}

	public List getPropertyChildren()
	{
		return propertyChildren;
	}

	public void setPropertyChildren(List list)
	{
		this.propertyChildren = list;
	}

	public boolean isUnique(String name, Object source, String propertyName)
	{
		// Requires definitionData to be set, which the constructor or setDefinitionData does.
		return definitionData.isUnique(name, source, propertyName);
	}

}

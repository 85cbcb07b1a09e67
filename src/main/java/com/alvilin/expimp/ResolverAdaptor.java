package com.alvilin.expimp;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

import org.jdom.Element;

/**
 * An adaptor providing some common services for resolving
 * exported references during import.
 * @param <T> The type of this object.
 */
public abstract class ResolverAdaptor<T extends POType<T>>  implements ResolverCallback<T> {

	private T type;
	private String name;
	private boolean isNull;
	private String id;
	private Element element;

	/**
	 * The element must have a child named by getIdFieldName(), otherwise getChild returns null and
	 * this throws NullPointerException. That method runs during construction, before subclass
	 * fields are set, so overrides must not rely on subclass state.
	 */
	public ResolverAdaptor(T type, Element element) {
		this.type = type;
		this.name = element.getAttributeValue("name");
		// Only the exact value "true" marks a null reference; a missing attribute means not null.
		this.isNull = "true".equals(element.getAttributeValue("isNull"));
		this.id = element.getChild(getIdFieldName()).getTextTrim();
		this.element = element;
	}

	/**
	 * @return the exported id for this reference.
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the original export element for this reference.
	 */
	public Element getElement() {
		return element;
	}

	/**
	 * @return true if this is a null reference.
	 */
	public boolean isNull() {
		return isNull;
	}

	/**
	 * @return the name of the referenced object.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the legacy id for this reference (the type's export name, a colon, then the id).
	 */
	public String getLegacyId() {
		return getType().getExportName()+":"+getId();
	}

	/**
	 * Gets the type of the referenced object.
	 * @return the type of the referenced objects.
	 */
	public T getType() {
		return type;
	}

	/**
	 * 
	 * @return the external reference to the object.
	 */
	public Reference<T> getReference() {
		// Parses the exported id as an external reference string and casts it to this adaptor's
		// type.
		return getType().cast(Reference.fromExternalString(getId()));
	}

	/**
	 * @return the new non-external id.
	 */
	public Reference<T> getLocalReference() {
		return Reference.getLocalReference(ExportImportUtil.<T>getID(getType(), getElement()));
	}

}

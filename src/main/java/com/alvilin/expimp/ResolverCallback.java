package com.alvilin.expimp;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

import org.jdom.Element;

/**
 * Resolves one exported reference during import: what the export wrote about the referenced
 * object (its id, name and element) and the reference it stands for.
 * @param <T> The type of the referenced object.
 */
public interface ResolverCallback<T extends POType<T>> {

	/**
	 * @return the name of the child element of the reference element that holds the exported id.
	 */
	String getIdFieldName();

	/**
	 * @return the exported id for this reference.
	 */
	String getId();

	/**
	 * @return the original export element for this reference.
	 */
	Element getElement();

	/**
	 * @return true if this is a null reference.
	 */
	boolean isNull();

	/**
	 * @return the name of the referenced object.
	 */
	String getName();

	/**
	 * @return the legacy id for this reference.
	 */
	String getLegacyId();

	/**
	 * @return the type of the referenced object.
	 */
	T getType();

	/**
	 * @return the external reference to the object.
	 */
	Reference<T> getReference();

	/**
	 * @return the reference to the object in the importing context.
	 */
	Reference<T> getLocalReference();
}

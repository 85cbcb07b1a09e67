/*
 * Extends the top-level XML element descriptor with an external id string, which is set once in
 * the constructor and only read afterwards.
 */
package com.alvilin.expimp;

import com.alvilin.client.persistence.common.POType;

import org.jdom.Element;

public class RootXMLExternalIdObject extends RootXMLObject {
	private String externalId;
	/**
	 * Leaves the element null, as the shorter superclass constructor does.
	 */
	public RootXMLExternalIdObject(String xmlId, POType type, String name, String authorFolder, String externalId) {
		this(xmlId, type, name, authorFolder, externalId, null);
	}

	public RootXMLExternalIdObject(String xmlId, POType type, String name, String authorFolder, String externalId,
			Element element) {
		super(xmlId, type, name, authorFolder, element);
		this.externalId = externalId;
	}

	public String getExternalId() {
		return externalId;
	}

	@Override
	public String toString() {
		// Wraps the superclass text and adds the external id.
		return "RootXMLExternalIdObject(" + super.toString() + ", externalId=" + externalId + ")";
	}
}

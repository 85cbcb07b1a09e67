/*
 * Immutable descriptor for a top-level element of an export XML tree. It holds its xml id, type,
 * name, author folder and, optionally, the JDOM element. The fields are package-private and are
 * set only in the constructor.
 */
package com.alvilin.expimp;

import com.alvilin.client.persistence.common.POType;

import org.jdom.Element;

/**
 * Identifies a top-level element of an XML tree of exportable objects.
 */
public class RootXMLObject {
	String xmlId;
	POType type;
	String name;
	String authorFolder;

	Element element;

	/**
	 * Without an element argument, getElement returns null.
	 */
	public RootXMLObject(String xmlId, POType type, String name, String authorFolder) {
		this(xmlId, type, name, authorFolder, null);
	}

	public RootXMLObject(String xmlId, POType type, String name, String authorFolder, Element element) {
		this.xmlId = xmlId;
		this.type = type;
		this.name = name;
		this.authorFolder = authorFolder;
		this.element = element;
	}

	public String getXmlId() {
		return xmlId;
	}

	public POType getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getAuthorFolder() {
		return authorFolder;
	}

	public Element getElement() {
		return element;
	}

	@Override
	public String toString() {
		// The element is left out of the text; only the four identifying fields appear.
		return "RootXMLObject(xmlId=" + xmlId +
				", type=" + type +
				", name=" + name +
				", authorFolder=" + authorFolder +
				")";
	}
}

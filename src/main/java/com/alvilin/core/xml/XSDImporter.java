/*
 * Adds only constructors, which pass the Xerces schema model, options and author on to XSImporter.
 */
package com.alvilin.core.xml;

import com.alvilin.core.xml.schema.imp.XSImporter;

import java.math.BigDecimal;

import org.apache.xerces.xs.XSModel;

public class XSDImporter extends XSImporter {
	public XSDImporter(XSModel xsModel, XSDImportOptions options)
	{
		// Delegates with no author, so null reaches the superclass.
		this(xsModel, null, null, options);
	}

	public XSDImporter(XSModel xsModel, String author, BigDecimal authorFolderId, XSDImportOptions options) {
		super(xsModel, options,author);
	}
}

/*
 * Adds no members; all behaviour comes from XSImportResult.
 */
package com.alvilin.core.xml;

import com.alvilin.core.xml.schema.imp.XSImportResult;

public class XSDImportResult extends XSImportResult {
	
}

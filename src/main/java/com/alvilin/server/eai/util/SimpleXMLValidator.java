/*
 * Parses an XML string with a validating SAXBuilder and reports the outcome in a map instead of
 * throwing.
 */
package com.alvilin.server.eai.util;

import com.alvilin.utility.XMLBuilderFactory;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.input.SAXBuilder;

/**
 * Validator for XMl input.  Determines if xml is parsable and valid.
 */
public class SimpleXMLValidator {
	private static final Category cat = Logger.getLogger(SimpleXMLValidator.class.getName());

	public static final String RETURN_KEY_VALIDATION_STATUS = "isValid";
	public static final String RETURN_KEY_ERROR_MESSAGE = "ErrorMessage";

	/**
	 * The map always holds "isValid" as a Boolean; "ErrorMessage" is added only on failure and
	 * holds the Throwable's message, which may be null. Any Throwable, including the one a null
	 * xml causes, becomes isValid false.
	 */
	public static Map validate(String xml) {
		if (cat.isDebugEnabled()) cat.debug("Validating: \n" + xml);
		Map map = new HashMap(2);
		try {
			SAXBuilder builder = XMLBuilderFactory.getSAXBuilder();
			builder.setValidation(true);
			StringReader reader = new StringReader(xml);
			builder.build(reader);
			map.put(RETURN_KEY_VALIDATION_STATUS, Boolean.TRUE);
		} catch (Throwable t) {
			map.put(RETURN_KEY_VALIDATION_STATUS, Boolean.FALSE);
			map.put(RETURN_KEY_ERROR_MESSAGE, t.getMessage());
		}
		if (cat.isDebugEnabled()) cat.debug("Returning: \n" + map);
		return map;
	}
}

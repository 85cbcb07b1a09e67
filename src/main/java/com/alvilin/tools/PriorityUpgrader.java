/*
 * Rewrites priority references in XML files so that five specific old ids become the external form
 * of Priority constants. Each command-line argument is a folder scanned for .xml files, and only
 * files whose names start with 1. or 25. are read. In each file the priorityId, newPriorityId and
 * priority elements anywhere in the tree are checked. The file is written back only if at least
 * one value changed, and any exception ends the whole run.
 */
package com.alvilin.tools;

import com.alvilin.client.persistence.Priority;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UtilityAllCore;
import com.alvilin.utility.XMLBuilderFactory;
import com.alvilin.utility.log4j.LoggingInitializer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jaxen.jdom.JDOMXPath;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class PriorityUpgrader {

	public static void main(String[] args) throws Exception {
		LoggingInitializer.initLogging();
		for (String dir : args) {
			List<File> files = UtilityAllCore.listAllFilesInFolder(new File(dir), ".xml");
			for (File file : files) {
				if (!file.getName().startsWith("1.") && !file.getName().startsWith("25.")) {
					continue;
				}

				Document document = readDocument(file);

				List<Element> priorityElements = new ArrayList<Element>();
				priorityElements.addAll(selectNodes(document.getRootElement(), "//priorityId"));
				priorityElements.addAll(selectNodes(document.getRootElement(), "//newPriorityId"));
				priorityElements.addAll(selectNodes(document.getRootElement(), "//priority"));

				boolean modified = false;
				for (Element priorityElement : priorityElements) {
					String id = priorityElement.getText();
					// Only values with the 30. prefix are candidates. Dropping its three
					// characters leaves the part compared below:
					// 30.a0e74005-c093-451e-9c19-506d3119d3ff gives
					// a0e74005-c093-451e-9c19-506d3119d3ff, which selects PRIORITY_ID_HIGHEST.
					if (id.startsWith("30.")) {
						String uuid = id.substring(3);
						String newId = null;
						
						if ("a0e74005-c093-451e-9c19-506d3119d3ff".equals(uuid)) {
							newId = ID.toExternalString(Priority.PRIORITY_ID_HIGHEST);
						}
						else if ("1e221056-0a9a-44ba-aadf-50e1db68dee0".equals(uuid)) {
							newId = ID.toExternalString(Priority.PRIORITY_ID_HIGH);
						}		
						else if ("adf69dcd-b3ca-4ee7-8a87-d2a9b5810bc5".equals(uuid)) {
							newId = ID.toExternalString(Priority.PRIORITY_ID_NORMAL);
						}	
						else if ("d3cdaf6d-5b9f-491a-ac64-6627ef6ffb1e".equals(uuid)) {
							newId = ID.toExternalString(Priority.PRIORITY_ID_LOW);
						}
						else if ("31fb2aef-7f71-4465-b4e7-873cb809c896".equals(uuid)) {
							newId = ID.toExternalString(Priority.PRIORITY_ID_LOWEST);
						}			
						
						// A value with the prefix but none of the five listed suffixes stays
						// untouched and does not mark the file as modified.
						if (newId != null) {
							priorityElement.setText(newId);
							modified = true;
						}
					}
				}

				if (modified) {
					writeDocument(document, file);
				}
			}
		}
	}

	/**
	 * Decodes the whole file as UTF-8 before parsing.
	 */
	private static Document readDocument(File file) throws Exception {
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		UtilityAllCore.copyStream(bis, byteStream);
		String xml = new String(byteStream.toByteArray(), "UTF-8");
		StringReader sReader = new StringReader(xml);
		SAXBuilder builder = XMLBuilderFactory.getSAXBuilder();
		return builder.build(sReader);
	}

	private static void writeDocument(Document document, File file) throws Exception {
		XMLOutputter out = new XMLOutputter();
		// When writing to a byte stream the outputter encodes with the format's encoding, here
		// UTF-8, which matches how readDocument decodes; lines end in a single newline.
		out.setFormat(org.jdom.output.Format.getRawFormat().setEncoding("UTF-8").setIndent("    ").setLineSeparator("\n"));

		System.out.println("writing " + file);
		out.output(document, new FileOutputStream(file));
	}

	/**
	 * Compiles the expression, evaluates it against the element, and wraps any failure in
	 * AlraNoException.
	 */
	private static List<Element> selectNodes(Element rootElement, String xpathExpr) throws AlraNoException {
		try {
			JDOMXPath xpath = new JDOMXPath(xpathExpr);
			return xpath.selectNodes(rootElement);
		} catch (Exception ex) {
			throw AlraNoException.asAlraNoException(ex);
		}
	}
}

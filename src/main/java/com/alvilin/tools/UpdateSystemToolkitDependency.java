/*
 * Points one project dependency in package descriptors at a new snapshot. The snapshot id and name
 * come from system properties. Each argument is a folder whose package.xml files are parsed, and
 * their matching snapshot elements get new id and name attributes. Only files with at least one
 * match are written back.
 */
package com.alvilin.tools;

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
import java.util.List;

import org.jaxen.jdom.JDOMXPath;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class UpdateSystemToolkitDependency {

	public static void main(String[] args) throws Exception {
		LoggingInitializer.initLogging();
		String snapshotId = System.getProperty("snapshotId");
		String snapshotName = System.getProperty("snapshotName");
		
		// Both properties are required; if either is missing, nothing is read or written.
		if (snapshotId == null || snapshotName == null) {
			System.err.println("snapshotId and snapshotName must be specified as system properties using -DsnapshotId=... -DsnapshotName=...");
			return;
		}
		
		for (String dir : args) {
			List<File> files = UtilityAllCore.listAllFilesInFolder(new File(dir), ".xml");
			for (File file : files) {
				if (!file.getName().equals("package.xml")) {
					continue;
				}

				Document document = readDocument(file);
				// Selects the snapshot sibling of each dependency project whose shortName
				// attribute has the fixed value, reaching it through the parent step. The root
				// must be a package element in the namespace bound to p in selectNodes.
				List<Element> snapshotElements = selectNodes(document.getRootElement(), "/p:package/dependencies/dependency/project[@shortName='TWSYS']/../snapshot");
				if (!snapshotElements.isEmpty()) {
					upgradeDependency(snapshotElements, snapshotId, snapshotName);

					writeDocument(document, file);
				}
			}
		}
	}

	private static void upgradeDependency(List<Element> elements, String snapshotId, String snapshotName) {
		for (Element element : elements) {
			// Existing id and name attributes are overwritten; other attributes are kept.
			element.setAttribute("id", snapshotId);
			element.setAttribute("name", snapshotName);
		}
	}
	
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
		// Encodes with the format's UTF-8 setting, matching how readDocument decodes.
		out.setFormat(org.jdom.output.Format.getRawFormat().setEncoding("UTF-8").setIndent("    ").setLineSeparator("\n"));

		System.out.println("writing " + file);
		out.output(document, new FileOutputStream(file));
	}

	private static List<Element> selectNodes(Element rootElement, String xpathExpr) throws AlraNoException {
		try {
			JDOMXPath xpath = new JDOMXPath(xpathExpr);
			xpath.addNamespace("", "");
			// Binds the p prefix used for the root step; the unprefixed steps after it match
			// elements in no namespace.
			xpath.addNamespace("p", "http://alvilin.com/schema/alrano/7.0.0/package.xsd");
			return xpath.selectNodes(rootElement);
		} catch (Exception ex) {
			throw AlraNoException.asAlraNoException(ex);
		}
	}
}

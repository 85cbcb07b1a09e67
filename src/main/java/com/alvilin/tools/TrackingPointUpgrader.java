/*
 * Replaces external-id references in TrackingPoint components of process files with internal ids
 * taken from tracking group files. Each argument folder is handled in two passes over its .xml
 * files. First, every file starting with 14. is parsed and indexed by its trackingGroup
 * externalUniqueId. Then every file starting with 1. is scanned for TrackingPoint components,
 * which are upgraded against that index. The index is rebuilt for each folder, so a component only
 * resolves tracking groups from the same folder argument, and any exception ends the run.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jaxen.jdom.JDOMXPath;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class TrackingPointUpgrader {

	public static void main(String[] args) throws Exception {
		LoggingInitializer.initLogging();
		for (String dir : args) {
			List<File> files = UtilityAllCore.listAllFilesInFolder(new File(dir), ".xml");
			
			// Maps a tracking group's externalUniqueId text to its whole parsed document; a later
			// file with the same id replaces an earlier one.
			Map<String, Document> trackingGroupDocuments = new HashMap<String, Document>();
			for (File file : files) {
				if (file.getName().startsWith("14.")) {
					Document document = readDocument(file);
					// Throws NullPointerException when a "14." file lacks
					// /alrano/trackingGroup/externalUniqueId.
					String euid = selectNode(document.getRootElement(), "/alrano/trackingGroup/externalUniqueId").getText();
					trackingGroupDocuments.put(euid, document);
				}
			}
			
			for (File file : files) {
				if (file.getName().startsWith("1.")) {
					Document document = readDocument(file);
					// Selects the TWComponent sibling of each tWComponentName whose text is
					// TrackingPoint, reaching it through the parent step.
					List<Element> twComponentElements = selectNodes(document.getRootElement(), "/alrano/process/item/tWComponentName[text()='TrackingPoint']/../TWComponent");
					if (!twComponentElements.isEmpty()) {
						upgradeService(twComponentElements, trackingGroupDocuments);

						// The file is rewritten whenever it has such a component.
						writeDocument(document, file);
					}
				}
			}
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
		out.setFormat(org.jdom.output.Format.getRawFormat().setEncoding("UTF-8").setIndent("    ").setLineSeparator("\n"));

		System.out.println("writing "+file);
		out.output(document, new FileOutputStream(file));
	}
	
	/**
	 * For each component, adds trackingGroupId and one trackedVariableId per resolvable
	 * trackedVariableUse, then removes the external-id elements they replace. Each external id is
	 * read before its element is removed.
	 */
	private static void upgradeService(List<Element> twComponentElements, Map<String, Document> trackingGroupDocuments) throws Exception {
		for (Element twComponentElement : twComponentElements) {
			Element trackingGroupExternalIdElement = twComponentElement.getChild("trackingGroupExternalId");
			String trackingGroupExternalId = trackingGroupExternalIdElement.getText();
			
			Document trackingGroupDocument = trackingGroupDocuments.get(trackingGroupExternalId);
			Element trackingGroupElement = selectNode(trackingGroupDocument.getRootElement(), "/alrano/trackingGroup");
			
			// The group's id gets a leading slash: group id text 42 is stored as /42, whereas
			// trackedVariableId below is copied without one.
			addElement(twComponentElement, "trackingGroupId", "/"+trackingGroupElement.getChild("trackingGroupId").getText());
			
			List<Element> trackedVariableUseElements = twComponentElement.getChildren("trackedVariableUse");
			for (Element trackedVariableUseElement : trackedVariableUseElements) {
				Element trackedVariableExternalIdElement = trackedVariableUseElement.getChild("trackedVariableExternalId");
				String trackedVariableExternalId = trackedVariableExternalIdElement.getText();
				
				// Searches only inside this group for a trackedVariable whose externalUniqueId
				// matches, returning the trackedVariable itself through the .. step.
				Element trackedVariableElement = selectNode(trackingGroupElement, "trackedVariable/externalUniqueId[text()='"+trackedVariableExternalId+"']/..");
				if (trackedVariableElement != null) {
					addElement(trackedVariableUseElement, "trackedVariableId", trackedVariableElement.getChild("trackedVariableId").getText());
				}
				// Removed even when no match was found, which leaves that use with neither id.
				removeElement(trackedVariableExternalIdElement);
			}
			
			removeElement(trackingGroupExternalIdElement);
		}
	}
	
	/**
	 * Returns the first match, or null when nothing matches.
	 */
	private static Element selectNode(Element rootElement, String xpathExpr) throws AlraNoException {
		List<Element> results = selectNodes(rootElement, xpathExpr);
		return results != null && !results.isEmpty() ? results.get(0) : null;
	}
	
	private static List<Element> selectNodes(Element rootElement, String xpathExpr) throws AlraNoException {
		try {
			JDOMXPath xpath = new JDOMXPath(xpathExpr);
			return xpath.selectNodes(rootElement);
		} catch (Exception ex) {
			throw AlraNoException.asAlraNoException(ex);
		}
	}
	
	private static Element addElement(Element parent, String name, String text) {
		Element element = new Element(name);
		element.setText(text);
		parent.addContent(element);
		return element;
	}

	private static void removeElement(Element element) {
		// Detaches the element from the parent that holds it.
		element.getParent().removeContent(element);
	}	
}

/*
 * Extends each parameterMapping element in a set of XML files with name, classRef and isList
 * children copied from the processParameter that its processParameterId refers to. main first
 * parses every .xml file under the folder given by the dir system property into allDocs. Only then
 * does it upgrade each document, because findProcessParameter searches all loaded documents and a
 * parameter may sit in a different file than its mapping. Upgraded documents are written back over
 * their source files.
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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jaxen.jdom.JDOMXPath;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class ParameterMappingUpgrader {
	
	static String dir = System.getProperty("dir");
	
	/**
	 * Root elements of the parsed files, keyed by absolute path. The first loop of main fills it
	 * completely before any lookup runs, and findProcessParameter uses it as its search space. A
	 * file that failed to parse is absent, so its parameters cannot be found.
	 */
	static Map<String, Element> allDocs = new HashMap<String, Element>(175);

	public static void main(String[] args) {
		LoggingInitializer.initLogging();
		
		int i = 0;

		for ( File toParse: UtilityAllCore.listAllFilesInFolder( new File( dir ), ".xml" )) {

			try {
				BufferedInputStream bis = new BufferedInputStream( new FileInputStream( toParse ));
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				UtilityAllCore.copyStream(bis, byteStream);
				// Reads the whole file into bytes and decodes them as UTF-8, so the parser gets
				// text rather than raw bytes.
				String xml = new String( byteStream.toByteArray(), "UTF-8");
				StringReader sReader = new StringReader(xml);
				SAXBuilder builder = XMLBuilderFactory.getSAXBuilder();
				// A parse error is caught below, printed, and skips only this file.
				Element rootElement = builder.build(sReader).getRootElement();
				allDocs.put( toParse.getAbsolutePath(), rootElement );
	
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JDOMException e) {
				e.printStackTrace();
			} 
			
			
	
		}

		
		// Second pass, reached only after every readable file is loaded.
		for (String fileName: allDocs.keySet()) {
			boolean upgraded = false;

			try {

				Element rootElement = allDocs.get( fileName );

				try {
					 // If any mapping in this file fails to resolve, upgraded stays false and the
					 // file is not written, although mappings handled before the failure were
					 // already extended in memory.
					 upgraded = upgradeParameterMappings(rootElement);
				} catch (AlraNoException e) {
					System.out.println( "error in file: " + fileName );
					e.printStackTrace();
				};
				
	            if (upgraded)
	            {
	                XMLOutputter out = new XMLOutputter();
	                out.setFormat(org.jdom.output.Format.getRawFormat().setIndent("    "));

	                String outfileName = fileName;
	                System.out.println( "writing " + outfileName);
	                // Overwrites the source file in place. The writer encodes as UTF-8,
	                // matching how the input was decoded.
	                out.output(rootElement, new OutputStreamWriter( new FileOutputStream( outfileName ), "UTF-8" ) );
	                i++;
	            }
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			


	        }
			
			
	
		}
			
	}

	/**
	 * Appends three children to every parameterMapping found anywhere in the document and returns
	 * true if there was at least one, false otherwise. Nothing checks for children added by an
	 * earlier run, so running the tool twice on the same files appends a second set.
	 */
	private static boolean upgradeParameterMappings(Element rootElement) throws AlraNoException {
		List<Element> mappingList = getParameterMappings(rootElement);
		if (mappingList.size() > 0)
		{
			for (Element parameterMapping: mappingList)
			{
				
				// A mapping without a processParameterId child gives null here, which the lookup
				// query then contains as the literal text null.
				String processParameterId = parameterMapping.getChildText("processParameterId");
				Element processParameter = findProcessParameter(processParameterId);
				
				Element name = new Element("name");
				
				String parameterName = processParameter.getChildText("name");
				// Child text wins and the name attribute is the fallback: for a processParameter
				// with name attribute x and an empty name child, the child text is empty, so the
				// result is x.
				if (parameterName == null || parameterName.length() == 0)
					parameterName = processParameter.getAttribute("name").getValue();
				
				name.setText( parameterName );
				parameterMapping.addContent( name );

				Element classRef = new Element("classRef");
				classRef.setText(processParameter.getChildText("classId"));
				parameterMapping.addContent( classRef );

				Element isList = new Element("isList");
				// The isArrayOf value of the parameter is stored under the name isList in the
				// mapping.
				isList.setText(processParameter.getChildText("isArrayOf"));
				parameterMapping.addContent( isList );
				
			}

			return true;
			
		}
		return false;
	}

	private static List<Element> getParameterMappings(Element rootElement) throws AlraNoException {
		return selectNodes(rootElement, "//parameterMapping");
	}
	
	/**
	 * Evaluates the expression against the given element; a leading // still searches the whole
	 * document containing it. Any parse or evaluation exception comes back as an AlraNoException.
	 */
	private static List<Element> selectNodes(Element rootElement, String xpathExpr) throws AlraNoException {
		try {
			JDOMXPath xpath = new JDOMXPath(xpathExpr);
			return xpath.selectNodes(rootElement);
		} catch (Exception ex) {
			throw AlraNoException.asAlraNoException(ex);
		}
	}
	
	/**
	 * Returns the parent processParameter of the first processParameterId whose text equals the
	 * id, checking documents in allDocs iteration order. That order is unspecified for a HashMap,
	 * so if several files hold the same id, which one is used is not fixed.
	 */
	private static Element findProcessParameter(String processParameterId) throws AlraNoException {
		try {
			JDOMXPath xpath = new JDOMXPath("//processParameter/processParameterId[text()='"+processParameterId+"']");
			for (Iterator<Map.Entry<String, Element>> iterator = allDocs.entrySet().iterator(); iterator.hasNext();)
			{
				Map.Entry<String, Element> entry = iterator.next();
				Element processParameterIdEl = (Element) xpath.selectSingleNode(entry.getValue());
				if (processParameterIdEl != null)
					return processParameterIdEl.getParentElement();
			}
			// Thrown inside the try, then passed through asAlraNoException by the catch below.
			throw new AlraNoException("no process parameter found for id: "+processParameterId);
		} catch (Exception ex) {
			throw AlraNoException.asAlraNoException(ex);
		}
	}	
	
}

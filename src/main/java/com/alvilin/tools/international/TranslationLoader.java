/*
 * Parses the translation XML file into a Translations table with JDOM. load opens the file and
 * builds the document. loadTranslations then turns each root child named translation into a
 * Translation through loadTranslation, which reads its text, lang and page children and hands
 * pages to loadPage.
 */
package com.alvilin.tools.international;

import com.alvilin.utility.XMLBuilderFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class TranslationLoader {
	
	private String text = null;
	private HashSet langs = new HashSet();
	private HashMap pages = new HashMap();
	private String xmlPath = null;

	public TranslationLoader(String xmlSource) {
		xmlPath = xmlSource;		
	}

	public Translations load() throws IOException, JDOMException {

		// The path names a file (not a URL): the builder reads the file's stream.
		InputStream inputStream = new BufferedInputStream(new FileInputStream(xmlPath));	

		// The finally block closes the stream whether parsing succeeds or throws.
		try { 
			SAXBuilder builder = XMLBuilderFactory.getSAXBuilder(); 
			Document doc = builder.build(inputStream); 
			return loadTranslations(doc.getRootElement());
		} finally {
			inputStream.close();
		} 
	}

	private Translations loadTranslations(Element element) {
		Translations result = new Translations();
		List children = element.getChildren();
		Iterator iterator = children.iterator(); 
		while (iterator.hasNext()) { 
			Element childElement = (Element)iterator.next();
			// Root children with any other name are ignored.
			if ("translation".equals(childElement.getName())) {
				Translation translation = loadTranslation(childElement);
				result.addTranslation(translation);
			}
		}
		return result;
	}

	private Translation loadTranslation(Element element) {	
		Translation result = new Translation();		
		List children = element.getChildren();
		Iterator iterator = children.iterator();
		while (iterator.hasNext()) { 
			Element childElement = (Element)iterator.next();
			if ("text".equals(childElement.getName())) {
				// If a translation has several text children the last one wins, and that text
				// becomes its lookup key in Translations.
				result.setText(childElement.getText());
			} 
			else if ("lang".equals(childElement.getName())) {
				// A lang element supplies its lcode and ccode attributes and its body text;
				// addLang keys by lcode, so a repeated lcode replaces the earlier one.
				Lang lang = new Lang(childElement.getAttributeValue("lcode"), 
						childElement.getAttributeValue("ccode"), childElement.getText());
				result.addLang(lang);
			} 
			else if ("page".equals(childElement.getName())) {
				Page page = loadPage(childElement);
				result.addPage(page);
			}
		}
		return result;
	}

	private Page loadPage(Element childElement) {
		Page page = new Page(childElement.getAttributeValue("name"));
			List pageChildren = childElement.getChildren();
			Iterator iter = pageChildren.iterator();
			while (iter.hasNext()) {    
				Element pageChild = (Element)iter.next();  
				// Only the lang children of a page are read; anything else is skipped.
				if ("lang".equals(pageChild.getName())) {
					Lang lang = new Lang(pageChild.getAttributeValue("lcode"), 
						pageChild.getAttributeValue("ccode"), pageChild.getText());
					page.addLanguage(lang); 
				}
			} 		
			return page;
	}
}

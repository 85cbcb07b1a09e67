/*
 * Holds every Translation entry keyed by its source text and shares one loaded instance across the
 * program. getInstance builds that instance through TranslationLoader on the first call, and the
 * loader fills it with addTranslation.
 */
package com.alvilin.tools.international;

import com.alvilin.utility.log4j.LoggingInitializer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.jdom.JDOMException;

public class Translations {
    
	 HashMap translations; 
	 static Translations me;

	protected Translations() {
	   translations = new HashMap();
	}
	public static synchronized Translations getInstance(String xmlPath) throws IOException,
             JDOMException {
		// Only the first call loads; later calls return the same instance and ignore their
		// xmlPath.
		if (me == null ) {
			TranslationLoader loader = new TranslationLoader(xmlPath);
	                me = loader.load();
		}
		return me;	
	}

	public void addTranslation(Translation translation) {
		// An entry with the same text replaces the earlier one.
		translations.put(translation.getText(), translation);
	}

	public Translation getTranslation(String id) {
		return (Translation)translations.get(id);
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		boolean isFirst = true;
		Set set = translations.keySet();
		Iterator iter = set.iterator();
		buf.append("Translations[");
		while (iter.hasNext()) {
			if (!isFirst)
				buf.append(", ");
			else
				isFirst = false;
			buf.append(translations.get(iter.next()).toString());
		}
		buf.append("]");
		return buf.toString();
	}

	public static void main(String[] args) throws Exception {
		LoggingInitializer.initLogging();
		Translations trans = getInstance("\\LSW\\Projects\\teamworksj2ee\\appInf\\properties\\Translation.xml");
		System.out.println("trans = " + trans);
	}
}

package com.alvilin.tools.international;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * One source string with its translations keyed by language code, and the pages where it occurs.
 * Equality and hashing use only the text.
 */
public class Translation {
	/**
	 * The string that needs to be translated.  This will be the key
	 * for all of the translations.
	 */
	String text;

	/**
	 * List of all the languages, for this string, into which it can be
	 * translated.
	 */
	HashMap langList;

	/**
	 * List of all the pages upon which this string occcurs.
	 */
	Collection pageList;

	public Translation()
	{
		langList = new HashMap();
		pageList = new ArrayList();
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void addLang(Lang lang) {
		// A second Lang with the same code replaces the first.
		langList.put(lang.getLcode(),lang);
	}

	public void addPage(Page page) {
		pageList.add(page);
	}

	/**
	 * Returns null when no translation exists for the language code.
	 */
	public String translate(String lcode) {
		Lang lang = (Lang)langList.get(lcode);
		if (lang == null) return null;
		return lang.getText();
	}

	/**
	 * @return the string representation of this class
	 */
	public String toString() {
		String concatList = " Translation[ " +  text;

		Set set = langList.keySet();	
		Iterator iter = set.iterator();
		while (iter.hasNext()) 
			concatList += ", " + langList.get(iter.next());  

		Iterator it = pageList.iterator();
		while (it.hasNext())
			concatList += ",, " + it.next().toString(); 

		concatList += " ]";	
		return concatList;
	}

	/**
	 * Assumes the text is set; a Translation without a text element throws NullPointerException
	 * here and in hashCode.
	 */
	public boolean equals(Object obj)
        { 
		if (obj == null || getClass() != obj.getClass()) return false;
		return text.equals(((Translation)obj).getText());
	}

	public int hashCode()
        {
		return text.hashCode();
	}
}

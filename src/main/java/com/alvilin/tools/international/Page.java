package com.alvilin.tools.international;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A page on which a string occurs, with the page's own texts of that string by language code.
 */
public class Page {
	private final String name;
	/**
	 * The map is keyed by language code only, so texts that share a language but differ in country
	 * code replace each other.
	 */
	private final Map languages = new HashMap();

	public Page(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** A second Lang with the same language code replaces the first. */
	public void addLanguage(Lang lang) {
		languages.put(lang.getLcode(), lang);
	}

	/** The page's text for the language code, or null when it has none. */
	public String translate(String lcode) {
		// A Lang with no lcode attribute is stored under the null key, which HashMap allows.
		Lang lang = (Lang) languages.get(lcode);
		return lang == null ? null : lang.getText();
	}

	public String toString() {
		StringBuffer buf = new StringBuffer("Page[" + name);
		for (Iterator it = languages.values().iterator(); it.hasNext();)
			buf.append(", ").append(it.next());
		buf.append("]");
		return buf.toString();
	}
}

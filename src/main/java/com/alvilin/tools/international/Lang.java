package com.alvilin.tools.international;

/**
 * The text of a string in one language, as read from a lang element: language code (lcode),
 * country code (ccode) and the translated text.
 */
public class Lang {
	private final String lcode;
	private final String ccode;
	private final String text;

	public Lang(String lcode, String ccode, String text) {
		this.lcode = lcode;
		this.ccode = ccode;
		this.text = text;
	}

	public String getLcode() {
		return lcode;
	}

	public String getCcode() {
		return ccode;
	}

	public String getText() {
		return text;
	}

	public String toString() {
		// The country code is added only when present. For example, fr and CA give Lang[fr_CA:
		// text].
		return "Lang[" + lcode + (ccode != null ? "_" + ccode : "") + ": " + text + "]";
	}
}

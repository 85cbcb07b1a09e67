package com.alvilin.gwtcommon.client;

import com.google.gwt.user.client.ui.SimplePanel;

/**
 * This class is a simple panel that clears all floated elements that preceded
 * it, using the "cleaner" style.
 * 
 * You need to use this panel any time you want to introduce a NEW chunk of html
 * that does NOT follow float-rules. An example of when you would use this panel
 * would be if you floated certain bits of information in a table cell, and then
 * had a horizontal rule follow that. So, by inserting this panel between them
 * you would make sure that the horizontal rule is not pushed up to crowd in
 * with the floated elements.
 */
public class ClearFloatsDiv extends SimplePanel {

	/**
	 * Uses the "cleaner" style, which the stylesheet is expected to define as clearing floats.
	 */
	public ClearFloatsDiv() {
		super();
		setStyleName("cleaner");
	}
}

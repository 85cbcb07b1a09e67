package com.alvilin.gwtcommon.client;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.HTML;

/**
 * One item (li) of an HTML list, holding text or HTML.
 */
public class ListItem extends HTML {

    public ListItem() {
        // Built on an li element instead of the default div.
        super(DOM.createElement("li"));
    }

    public ListItem(String text) {
        this();
        setText(text);
    }
}

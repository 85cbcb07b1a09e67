package com.alvilin.gwtcommon.client;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.ui.ComplexPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * A heading (h1) that can hold text and widgets, in the order they are added.
 */
public class HeadingPanel extends ComplexPanel {

    public HeadingPanel() {
        setElement(DOM.createElement("h1"));
    }

    /**
     * Appends the text as a text node, after what the heading already holds.
     */
    public void addText(String text) {
        // The text goes into a span that is not a widget, so it is not counted among the panel's
        // children; it is set as plain text.
        Element span = DOM.createSpan();
        DOM.setInnerText(span, text);
        DOM.appendChild(getElement(), span);
    }

    public void add(Widget child) {
        super.add(child, getElement());
    }
}

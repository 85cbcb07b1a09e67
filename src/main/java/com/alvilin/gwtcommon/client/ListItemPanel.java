package com.alvilin.gwtcommon.client;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.ComplexPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * A panel drawn as one item (li) of an HTML list, holding any widgets.
 */
public class ListItemPanel extends ComplexPanel {

    public ListItemPanel() {
        setElement(DOM.createElement("li"));
    }

    public void add(Widget child) {
        // Children are appended straight into the li, in add order.
        super.add(child, getElement());
    }
}

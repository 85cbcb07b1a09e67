package com.alvilin.gwtcommon.client;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.ComplexPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * A panel drawn as an HTML list (ul); its children are added as they are, typically list items.
 */
public class ListPanel extends ComplexPanel {

    public ListPanel() {
        setElement(DOM.createElement("ul"));
    }

    public void add(Widget child) {
        super.add(child, getElement());
    }

    public void insert(Widget child, int beforeIndex) {
        // The true flag also places the child's element in the ul at that index, so DOM order
        // matches widget order.
        super.insert(child, getElement(), beforeIndex, true);
    }
}

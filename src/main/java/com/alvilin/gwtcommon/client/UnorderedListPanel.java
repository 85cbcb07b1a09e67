package com.alvilin.gwtcommon.client;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.ComplexPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * UnorderedListPanel encapsulates a <ul></ul> HTML element - all widgets added to this panel will be wrapped in <li></li> element
 *
 *
 */
public class UnorderedListPanel extends ComplexPanel {

    public UnorderedListPanel() {
        setElement(DOM.createElement("ul"));
    }

    /**
     * Add ListItem element with specified text
     * @param text the text
     */
    public void addListItem(String text) {
        add(new ListItem(text));
    }

    /**
     * Add ListItem element with specified text
     * @param text the text
     * @param styleName
     */
    public void addListItem(String text, String styleName) {
        ListItem li = new ListItem(text);
        CommonUtils.addAutomationId(li, "gwtcommon.client.unorderedListPanel.listItem_0");
        li.setStyleName(styleName);
        add(li);
    }

    /**
     * Add a widget to the list - widget will be wrapped in an <li></li> element
     * @param child
     */
    public void addListItem(Widget child) {
    		// Only the first item gets "firstElement", so adding the first item after insert or
    		// the string variants will not give it that style.
    		child.addStyleName("inline");
        ListItemPanel li = wrapWidget(child);
        if (getChildren().size() == 0) {
            li.addStyleName("firstElement");
        }
        add(li);
    }

    /**
     * Add a widget to the list  - widget will be wrapped in an <li></li> element
     * with the specified style (overrides the style inherited from the <ul> element)
     *
     * @param child to be added
     * @param styleName for the wrapping <li> element
     */
    public void addListItem(Widget child, String styleName) {
    	    child.addStyleName("inline");
        ListItemPanel li = wrapWidget(child);
        li.setStyleName(styleName);
        if (getChildren().size() == 0) {
            li.addStyleName("firstElement");
        }
        add(li);
    }

    public void applyStyle(int index, String styleName) {
        Widget li = getWidget(index);
        li.setStyleName(styleName);
    }
    
    public void addHtmlListItem(String html) {
        ListItem li = new ListItem();
        CommonUtils.addAutomationId(li, "gwtcommon.client.unorderedListPanel.listItem_1");
        li.setHTML(html);
        add(li);
    }

    public void addHtmlListItem(String html, String styleName) {
        ListItem li = new ListItem();
        CommonUtils.addAutomationId(li, "gwtcommon.client.unorderedListPanel.listItem_2");
        li.setStyleName(styleName);
        li.setHTML(html);
        add(li);
    }

    /**
     * Adds a widget as a child of this Panel
     * @param child The widget to be added
     */
    @Override
    public void add(Widget child) {
        // Adds the widget directly under the ul. Unlike addListItem(Widget), it does not wrap the
        // widget in an li.
        super.add(child, getElement());
    }

    /**
     * Inserts a widget into this panel.
     * @param child
     * @param index
     */
    public void insert(Widget child, int index) {
        // The child is wrapped in an li and the wrapper is inserted under the ul.
        ListItemPanel li = wrapWidget(child);
        super.insert(li, getElement(), index, true);
    }

    private ListItemPanel wrapWidget(Widget child) {
        ListItemPanel nestedPanel = new ListItemPanel();
        // The child's title goes into the wrapper's automation id, so set the title before adding.
        CommonUtils.addAutomationId(nestedPanel, "gwtcommon.client.unorderedListPanel.listItemPanel_" + child.getTitle());
        nestedPanel.add(child);
        return nestedPanel;
    }
    
}

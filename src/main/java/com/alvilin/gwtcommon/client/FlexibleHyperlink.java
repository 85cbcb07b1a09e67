/*
 * Turns an element the caller already has into a widget and appends an anchor inside it, so a link
 * can sit within existing markup. Text reads and writes go to the anchor, never to the container.
 * Because the constructor sinks ONCLICK, onBrowserEvent sees each click, cancels the browser's
 * navigation and then fires the registered listeners with this widget as sender.
 */
package com.alvilin.gwtcommon.client;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.ClickListenerCollection;
import com.google.gwt.user.client.ui.SourcesClickEvents;
import com.google.gwt.user.client.ui.Widget;

/**
 * A link placed inside an element of the caller's choice (a paragraph, a span...). A click
 * calls the click listeners and does not follow the href.
 */
public class FlexibleHyperlink extends Widget implements SourcesClickEvents {

    private final Element anchor;
    /**
     * Created by the first addClickListener and null until then, which is why removal and firing
     * check for null.
     */
    private ClickListenerCollection clickListeners;

    public FlexibleHyperlink(Element container, String text, String href) {
        this(container, text, false, href);
    }

    public FlexibleHyperlink(Element container, String text, boolean asHTML, String href) {
        // The container becomes this widget's element, so the style name set below lands on it,
        // not on the anchor.
        setElement(container);
        anchor = DOM.createAnchor();
        DOM.appendChild(container, anchor);
        DOM.setElementProperty(anchor, "href", href);
        if (asHTML) {
            DOM.setInnerHTML(anchor, text);
        } else {
            DOM.setInnerText(anchor, text);
        }
        sinkEvents(Event.ONCLICK);
        setStyleName("flexibleHyperlink");
    }

    public String getText() {
        return DOM.getInnerText(anchor);
    }

    public void setText(String text) {
        DOM.setInnerText(anchor, text);
    }

    public void addClickListener(ClickListener listener) {
        if (clickListeners == null) {
            clickListeners = new ClickListenerCollection();
        }
        clickListeners.add(listener);
    }

    public void removeClickListener(ClickListener listener) {
        if (clickListeners != null) {
            clickListeners.remove(listener);
        }
    }

    public void onBrowserEvent(Event event) {
        if (DOM.eventGetType(event) == Event.ONCLICK) {
            // Cancelled even when no listener is registered, so the href is never followed.
            DOM.eventPreventDefault(event);
            if (clickListeners != null) {
                clickListeners.fireClick(this);
            }
        }
        super.onBrowserEvent(event);
    }
}

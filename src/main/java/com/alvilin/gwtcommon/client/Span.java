package com.alvilin.gwtcommon.client;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.ClickListenerCollection;
import com.google.gwt.user.client.ui.SourcesClickEvents;
import com.google.gwt.user.client.ui.Widget;

/**
 * 
 * 
 * A single <code>&lt;span&gt;</code> element.
 * 
 * <p>
 * <h3>Built-in Bindings</h3>
 * <ul>
 * <li>ClickListener: when the element is clicked</li>
 * </ul>
 * </p>
 * 
 * 
 */
public class Span extends Widget implements SourcesClickEvents {

    public Span() {
        setElement(DOM.createSpan());
    }
    
    /**
     * Create a span containing plain text
     * 
     * @param text The plain text
     */
    public Span(String text) {
        this(text, false);
    }

    /**
     * Create a span from text or html
     * 
     * @param text The contents of the span
     * @param asHTML Whether the text is HTML or plain text
     */
    public Span(String text, boolean asHTML) {
        this();
        if (asHTML) {
            setHTML(text);
        } else {
            setText(text);
        }
    }
    
    public void setHTML(String html) {
        DOM.setInnerHTML(getElement(), html);
    }
    
    public void setText(String text) {
        DOM.setInnerText(getElement(), text);
    }

    // Click listener support
    ClickListenerCollection clickListeners = null;

    public void addClickListener(ClickListener listener) {
        if (clickListeners == null) {
            clickListeners = new ClickListenerCollection();
            sinkEvents(Event.ONCLICK);
        }
        clickListeners.add(listener);
    }

    /**
     * Only clicks are handled. Other events are dropped without calling the superclass.
     */
    public void onBrowserEvent(Event event) {
        switch (DOM.eventGetType(event)) {
            case Event.ONCLICK:
                if (clickListeners != null) {
                    clickListeners.fireClick(this);
                }
                break;
            default:
                break;
        }
    }
    
    public void removeClickListener(ClickListener listener) {
        if (clickListeners != null) {
            clickListeners.remove(listener);
        }
    }

}

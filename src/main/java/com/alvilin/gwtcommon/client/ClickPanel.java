/*
 * A div panel that asks the browser for click events and passes each click to its listeners, which
 * are kept in a collection made on the first addClickListener call.
 */
package com.alvilin.gwtcommon.client;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.ClickListenerCollection;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.SourcesClickEvents;

/**
 * A flow panel (a div) that reports clicks anywhere inside it to its click listeners.
 */
public class ClickPanel extends FlowPanel implements SourcesClickEvents {

    /**
     * Null until a listener is first added, so removing a listener and firing a click both check
     * for null first.
     */
    private ClickListenerCollection clickListeners;

    public ClickPanel() {
        super();
        // Without sinking ONCLICK, the browser would never send clicks to onBrowserEvent, and
        // listeners would never fire.
        sinkEvents(Event.ONCLICK);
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
        if (DOM.eventGetType(event) == Event.ONCLICK && clickListeners != null) {
            clickListeners.fireClick(this);
        }
        // Every event, clicks included, still goes on to the superclass after the listeners run.
        super.onBrowserEvent(event);
    }
}

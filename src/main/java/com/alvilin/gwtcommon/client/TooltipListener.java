package com.alvilin.gwtcommon.client;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.MouseListenerAdapter;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

public class TooltipListener extends MouseListenerAdapter {

	/**
	 * Internal class to handle tooltips.
	 * 
	 * 
	 */
	private static class Tooltip extends PopupPanel {
		public Tooltip(Widget sender, int offsetX, int offsetY, String text) {
			super(true); //autoHide
			getElement().setClassName("styledTooltipPopup");
			// Mouse events are sunk so that mouse-out on the tooltip itself hides it.
			sinkEvents(Event.MOUSEEVENTS);
			DOM.setStyleAttribute(getElement(), "zIndex", "10000"); //make sure it's on TOP!
			setAnimationEnabled(false);
			FlowPanel popUp = new FlowPanel();
			SimplePanel arrow = new SimplePanel();
			arrow.setStyleName("styledTooltipArrow");
			HTML content = new HTML(text);
			content.setStyleName("styledTooltip");
			popUp.add(arrow);
			popUp.add(content);
			add(popUp);

			// Placed relative to the sender's top-left corner, not the pointer. With the defaults,
			// a sender at (200,100) puts the tooltip at (170,120).
			int left = sender.getAbsoluteLeft() + offsetX;
			int top = sender.getAbsoluteTop() + offsetY;
			setPopupPosition(left, top);
		}

		public void onBrowserEvent(Event event) {
			switch (event.getTypeInt()) {
			case Event.ONMOUSEOUT:
				//this isn't triggered by autohide if we move over a span within the hide
				hide();
				break;
			}

		}
	}

	/**
	 * Static and shared by all listeners, so showing a tooltip replaces any other listener's
	 * tooltip.
	 */
	private static Tooltip tooltip; // only one can ever be active
	private String text; // tooltip text to show
	private int offsetX = -30; // offset is where it will pop up from the mouse pointer, default to -30 automatically
	private int offsetY = 20; // offset is where it will pop up from the mouse pointer, default to 20

	public TooltipListener(String text) {
		this.text = text;
	}
	
	public void setText(String text) {
	  this.text = text;
	}

	/**
	 * Only mouse enter is handled here; hiding relies on autohide, the tooltip's own mouse-out, or
	 * forceHide.
	 */
	public void onMouseEnter(Widget sender) {
		if (tooltip != null)
			tooltip.hide(); // only one tooltip ever

		// A new popup is built on each enter, so text changed through setText shows the next time.
		tooltip = new Tooltip(sender, offsetX, offsetY, text);
		tooltip.show();
	}
	
	/**
	 * Call to force the hiding of the tooltip and prevent it from sticking about
	 * 
	 * use with extreme care and only as as last resort!
	 * 
	 */
	public static void forceHide() {
		if (tooltip != null) 
		  tooltip.hide();
	}
}

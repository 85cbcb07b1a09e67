/*
 * Shows a header with a chevron toggle above a content widget that starts hidden. Each click on
 * the toggle moves TogglePanel to its next image, modulo the number of images, redraws it and
 * calls every listener with the new index. The panel's listener hides the widget at index 0 (right
 * chevron) and shows it at index 1 (down chevron). rebuild creates a new toggle at index 0, so it
 * always returns the panel to collapsed.
 */
package com.alvilin.gwtcommon.client;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a class that is like a roll-up element that can display a bit of
 * information when collapsed, and when the user clicks on the handle, the rest
 * of the content will be displayed.
 */
public class CollapsiblePanel extends FlowPanel {

	private String label = "";
	private Widget widget = null;

	public CollapsiblePanel(String label, Widget widget) {
		super();
		this.label = label;
		this.widget = widget;
		rebuild();
	}

	/**
	 * The text is wrapped in an HTML widget, so any markup in it is rendered and not shown as
	 * text.
	 */
	public CollapsiblePanel(String label, String text) {
		super();
		this.label = label;
		this.widget = new HTML(text);
		rebuild();
	}

	/**
	 * Any earlier header and toggle are discarded, so the expanded state is lost and the widget is
	 * hidden again. setStyleName replaces the widget's existing style names with
	 * collapsibleWidget.
	 */
	public void rebuild() {
		clear();
		FlowPanel headerContainer = new FlowPanel();
		CommonUtils.addAutomationId(headerContainer, "gwtcommon.client.collapsiblePanel.flowPanel_headCont");
		headerContainer.addStyleName("collapsibleHeader");
		add(headerContainer);
		ChevronTogglePanel toggle = new ChevronTogglePanel(label);
		CommonUtils.addAutomationId(toggle, "gwtcommon.client.collapsiblePanel.chevronTPanel");
		toggle.addToggleListener(new IToggleListener() {
			public void onToggle(int state) {
				if (widget == null) {
					return;
				}
				// State is the index of the image now shown: 0 is the first (collapsed) image, and
				// any other index shows the widget.
				if (state == 0) {
					widget.setVisible(false);
				}
				else {
					widget.setVisible(true);
				}
			}
		});
		headerContainer.add(toggle);
		if (widget != null) {
			widget.setStyleName("collapsibleWidget");
			widget.setVisible(false);
			add(widget);
		}
	}

	public interface IToggleListener {
		public void onToggle(int state);
	}

	/**
	 * A toggle label style panel, which keeps hold of a series of images, showing
	 * the current image; a click or other toggle shows the next in sequence
	 */
	public class TogglePanel extends ClickPanel {

		private List<Image> images = new ArrayList<Image>();

		/**
		 * Index into images of the image now displayed.
		 */
		private int current = 0;

		private List<IToggleListener> listeners = new ArrayList<IToggleListener>();

		private String toggleLabel = null;

		public TogglePanel() {
			super();
			init();
		}

		public TogglePanel(String label) {
			toggleLabel = label;
			init();
		}

		private void init() {
			addClickListener(new ClickListener() {
				public void onClick(Widget sender) {
					advance();
				}
			});
		}

		public void addImage(Image image) {
			images.add(image);
			// The image is appended as a raw DOM element, and clicks on it are left to the panel's
			// own click listener, which calls advance.
			image.unsinkEvents(Event.ONCLICK);
			// Only the first image triggers a draw; images added later wait until advance selects
			// them.
			if (images.size() == 1) {
				refresh();
			}
		}

		public void advance() {
			advance(1);
		}

		public void advance(int i) {
			if (images.size() == 0) {
				return;
			}
			// Wraps around the list: with two images, current 1 and i 1 give (1 + 1) % 2 = 0, back
			// to the first image.
			current = (current + i) % images.size();
			refresh();
			fireListeners();
		}

		/**
		 * Needs at least one image, because images.get(current) fails on an empty list;
		 * setToggleLabel calls it too, so the same holds there.
		 */
		public void refresh() {
			clear();
			// clear removes child widgets, but the image and anchor are added as bare DOM
			// children, so clearElements is what actually removes them.
			clearElements();
			Image image = images.get(current);
			image.setStyleName("collapsibleImage");
			DOM.appendChild(getElement(), image.getElement());
			if (toggleLabel != null) {
				Element anchor = DOM.createAnchor();
				DOM.setElementAttribute(anchor, "href", "##");
				// The label is set as inner HTML, so markup in it is rendered.
				DOM.setInnerHTML(anchor, toggleLabel);
				DOM.appendChild(getElement(), anchor);
			}
		}

		public void setToggleLabel(String l) {
			toggleLabel = l;
			refresh();
		}

		public void addToggleListener(IToggleListener listener) {
			// Adding the same listener twice is ignored, so it is never called twice for one
			// toggle.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}

		public void removeToggleListener(IToggleListener listener) {
			if (listeners.contains(listener)) {
				listeners.remove(listener);
			}
		}

		protected void fireListeners() {
			// Every listener receives the index after the advance has been applied and redrawn.
			for (int i = 0; i < listeners.size(); i++) {
				IToggleListener listener = listeners.get(i);
				listener.onToggle(current);
			}
		}

		protected void clearElements() {
			while (DOM.getChildCount(getElement()) > 0) {
				DOM.removeChild(getElement(), DOM.getChild(getElement(), 0));
			}
		}
	}

	/**
	 * Simple chevron toggle style panel
	 */
	public class ChevronTogglePanel extends TogglePanel {

		public ChevronTogglePanel(String label) {
			// Order matters: the right chevron is index 0 (collapsed), and the down chevron is
			// index 1 (expanded).
			super(label);
			addImage(new Image("images/style/chevron_right.png"));
			addImage(new Image("images/style/chevron_down.png"));
		}
	}
}

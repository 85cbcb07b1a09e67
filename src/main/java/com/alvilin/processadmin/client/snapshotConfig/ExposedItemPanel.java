/*
 * Renders one exposed item as a decorated row: a checkbox for its exposed state, a type icon, its
 * name with an optional expose-type suffix, and a link or label showing what it is exposed to. The
 * checkbox calls the process admin service directly and keeps the checkbox and the item model in
 * step with the reply. displayObject swaps in a different item and redraws the same widget tree
 * from scratch. Links either open a URL, or make the owning SnapshotConfigPanel show the view at
 * ROLE_BINDINGS_INDEX.
 */
package com.alvilin.processadmin.client.snapshotConfig;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.DecoratorPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.InlineHTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.alvilin.gwtcommon.client.CommonUtils;
import com.alvilin.processadmin.client.AdminConsoleUtils;
import com.alvilin.processadmin.client.SnapshotConfigPanel;
import com.alvilin.processadmin.client.clientObjects.ClientExposedItem;
import com.alvilin.processadmin.client.clientObjects.ClientInstalledSnapshot;

public class ExposedItemPanel extends DecoratorPanel {

	/**
	 * The index passed to parent.setCurrent when the default-case "exposed to" link is clicked.
	 */
	private static final int ROLE_BINDINGS_INDEX = 1;

	private ClientExposedItem item;

	/**
	 * Stored from the constructor; nothing else in this class reads it.
	 */
	private ClientInstalledSnapshot snapshot = null;

	/**
	 * Owning config panel; the default-case link uses it to switch views.
	 */
	private SnapshotConfigPanel parent;

	public ExposedItemPanel(ClientExposedItem e, ClientInstalledSnapshot snapshot, SnapshotConfigPanel parent) {
		super();

		addStyleName("exposedItem");

		item = e;
		this.snapshot = snapshot;
		this.parent = parent;

		rebuildPanel();
	}

	/**
	 * Delegates to rebuildExposedItemPanel, which adds a new container to this panel.
	 */
	private void rebuildPanel() {
		rebuildExposedItemPanel();
	}

	/**
	 * Builds a fresh container from the current item and adds it as this panel's only child, so
	 * the caller must clear() any previous content first.
	 */
	private void rebuildExposedItemPanel() {
		FlowPanel container = new FlowPanel();

		FlowPanel namePanel = new FlowPanel();
		FlowPanel exposedTo = new FlowPanel();

		container.setStyleName("content");
		container.add(namePanel);
		container.add(exposedTo);
		namePanel.setStyleName("left");
		exposedTo.setStyleName("exposedTo");

		final CheckBox exposedInPortal = new CheckBox();
		exposedInPortal.setChecked(item.isExposed());
		DOM.setStyleAttribute(exposedInPortal.getElement(), "margin-right", "5px");
		namePanel.add(exposedInPortal);
		// The checkbox changes at once, before the server replies: on failure it is set back to
		// its previous value, and only on success is the item model updated, so item.isExposed()
		// always reflects what the server accepted.
		exposedInPortal.addClickListener(new ClickListener() {
			public void onClick(Widget sender) {
				final boolean exposed = exposedInPortal.isChecked();
				AdminConsoleUtils.getProcessAdminService().setExposed(item.getFavoriteId(), exposed,
						new AsyncCallback<Void>() {
							public void onFailure(Throwable caught) {
								exposedInPortal.setChecked(!exposed);
							}

							public void onSuccess(Void result) {
								item.setExposed(exposed);
							}

						});
			}
		});

		Image icon = null;
		// The default case covers any item type without its own icon, reusing the service icon.
		switch (item.getType()) {
		case BPD:
			icon = CommonUtils.COMMON_IMAGES.bpdIcon().createImage();
			break;
		case SERVICE:
			icon = CommonUtils.COMMON_IMAGES.serviceIcon().createImage();
			break;
		case REPORT:
			icon = CommonUtils.COMMON_IMAGES.reportIcon().createImage();
			break;
		case SCOREBOARD:
			icon = CommonUtils.COMMON_IMAGES.scoreboardIcon().createImage();
			break;
		case EPV:
			icon = CommonUtils.COMMON_IMAGES.epvIcon().createImage();
			break;
		case UCA:
			icon = CommonUtils.COMMON_IMAGES.undercoverAgentIcon().createImage();
			break;
		case WEB_SERVICE:
			icon = CommonUtils.COMMON_IMAGES.webServiceIcon().createImage();
			break;
		default:
			icon = CommonUtils.COMMON_IMAGES.serviceIcon().createImage();
		}

		Element iconWrap = DOM.createSpan();
		iconWrap.appendChild(icon.getElement());
		DOM.setElementAttribute(iconWrap, "class", "itemIcon");

		namePanel.getElement().appendChild(iconWrap);

		// For example, if the item is a BPD with a non-null expose type, the suffix is " (" + its
		// BPD label + ")". For any other type, or a null expose type, the suffix stays empty.
		String displayName = null != item.getName() ? item.getName() : "[Unknown Name]";
		String exposedAsName = "";
		if (null != item.getExposeType()) {
			switch (item.getType()) {
			case BPD:
				exposedAsName = " (" + AdminConsoleUtils.getBPDExposeTypeLabel(item.getExposeType()) + ")";
				break;

			case SERVICE:
				exposedAsName = " (" + AdminConsoleUtils.getServiceExposeTypeLabel(item.getExposeType()) + ")";
				break;
			}
		}

		InlineHTML name = new InlineHTML();
		// setText inserts the name as plain text, so markup in item names is not interpreted.
		name.setText(displayName);
		name.setStyleName("itemName");
		namePanel.add(name);

		InlineHTML exposedAs = new InlineHTML();
		exposedAs.setText(exposedAsName);
		exposedAs.setStyleName("exposedAs");
		namePanel.add(exposedAs);

		// UCA items get plain text; web services get a link whose history token is the display
		// name and which also opens that name as a URL in a window named after the item. Every
		// other type links to the parent's role bindings view.
		switch (item.getType()) {
		case UCA:
			exposedTo.add(new Label(item.getDisplayName()));
			break;
		case WEB_SERVICE:
			Hyperlink wsdlUri = new Hyperlink(item.getDisplayName(), item.getDisplayName());
			CommonUtils.addAutomationId(wsdlUri, "processadmin.client.snapshotConfig.ExposedItemPanel.hyperlink_wsdl");
			wsdlUri.addClickListener(new ClickListener() {
				public void onClick(Widget sender) {
					Window.open(item.getDisplayName(), item.getName(), "");
				}
			});
			exposedTo.add(wsdlUri);
			break;

		default:
			Hyperlink groupName = new Hyperlink(item.getDisplayName(), "#");
			CommonUtils
					.addAutomationId(groupName, "processadmin.client.snapshotConfig.ExposedItemPanel.hyperlink_participant");

			groupName.addClickListener(new ClickListener() {
				public void onClick(Widget sender) {
					parent.setCurrent(ROLE_BINDINGS_INDEX);
				}
			});
			exposedTo.add(groupName);
			break;
		}

		add(container);
	}

	/**
	 * Skips the redraw when the new item is equal to the current one. Otherwise clear() must run
	 * before the rebuild, because a DecoratorPanel holds a single child and adding a second one
	 * fails.
	 */
	public void displayObject(ClientExposedItem exposed) {
		if (exposed.equals(item))
			return;
		item = exposed;
		clear();
		rebuildExposedItemPanel();
	}
}

/*
 * A popup that lists other snapshots of the same project as a given target snapshot and lets the
 * user pick one of them as the migration source. getContents loads all installed snapshots
 * asynchronously and adds a clickable ManageSnapshotPanel for each match. A click on a panel
 * records its snapshot in selectedSnapshot and then makes every panel restyle itself as selected
 * or not. The Migrate button sends the selected snapshot's ID together with the target's ID to the
 * service's migrate call and closes the popup.
 */
package com.alvilin.processadmin.client.snapshotConfig;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.ClickListenerCollection;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.SourcesClickEvents;
import com.google.gwt.user.client.ui.Widget;
import com.alvilin.gwtcommon.client.AbstractRepositoryPopup;
import com.alvilin.gwtcommon.client.CommonUtils;
import com.alvilin.gwtcommon.client.LibraryButton;
import com.alvilin.gwtcommon.client.clientObjects.ComplexResult;
import com.alvilin.gwtcommon.client.clientObjects.Filter;
import com.alvilin.gwtcommon.client.clientObjects.Sorter;
import com.alvilin.processadmin.client.AdminConsoleUtils;
import com.alvilin.processadmin.client.clientObjects.ClientInstalledSnapshot;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MigrateAppPopup extends AbstractRepositoryPopup {

	/**
	 * The snapshot passed to the constructor as the one to migrate to; it also decides which
	 * project's snapshots are listed.
	 */
	private ClientInstalledSnapshot snapshot;

	/**
	 * Set by ManageSnapshotPanel.onBrowserEvent on each click and read by migrate(); it stays null
	 * until a row is clicked.
	 */
	private ClientInstalledSnapshot selectedSnapshot;

	/**
	 * Raw list of every ManageSnapshotPanel added, walked by click() to refresh the selection
	 * styling.
	 */
	private List snapshotPanels;

	private List<ClientInstalledSnapshot> allSnapshotsList = new ArrayList<ClientInstalledSnapshot>();

	private List<ClientInstalledSnapshot> possibleSnapshotsList = new ArrayList<ClientInstalledSnapshot>();

	public MigrateAppPopup(Widget parent, ClientInstalledSnapshot snapshotToMigrateTo) {
		super(parent);
		snapshot = snapshotToMigrateTo;
		// Initialised before rebuildPanel so the list exists before any snapshot panel is created
		// and added to it.
		snapshotPanels = new ArrayList();
		addStyleName("migrateAppPopup");
		rebuildPanel();
	}

	protected Widget getContents() {
		FlowPanel content = new FlowPanel();
		CommonUtils
				.addAutomationId(content, "processadmin.client.snapshotConfig.migrateAppPopup.flowPanel_content");
		Label migrateInstructions = new Label(AdminConsoleUtils.getMessages().popupMigrateInstruction());
		content.add(migrateInstructions);
		FlowPanel deploySub = new FlowPanel();
		CommonUtils.addAutomationId(deploySub,
				"processadmin.client.snapshotConfig.migrateAppPopup.flowPanel_deploySub");
		content.add(deploySub);
		FlowPanel snapshotContainer = new FlowPanel();
		CommonUtils.addAutomationId(snapshotContainer,
				"processadmin.client.snapshotConfig.migrateAppPopup.flowPanel_snapshotContainer");

		ScrollPanel scroll = new ScrollPanel(snapshotContainer);
		CommonUtils.addAutomationId(scroll, "processadmin.client.snapshotConfig.migrateAppPopup.scrollPanel_0");
		scroll.setStyleName("migrateSnapshotListScroll");
		content.add(scroll);

		possibleSnapshotsList = new ArrayList<ClientInstalledSnapshot>();
		ClientInstalledSnapshot object = new ClientInstalledSnapshot();
		// The fetch is asynchronous, so the returned content starts with an empty scroll area that
		// fills in when the reply arrives.
		AdminConsoleUtils.getProcessAdminService().getData(object, 0, -1, Filter.ALL, Sorter.getNoneSort(),
				new AsyncCallback<ComplexResult<ClientInstalledSnapshot>>() {

					public void onFailure(Throwable caught) {
						Window.alert(" Failure !!!  \n" + caught);
						possibleSnapshotsList = new ArrayList<ClientInstalledSnapshot>();
					}

					public void onSuccess(ComplexResult<ClientInstalledSnapshot> result) {
						allSnapshotsList = result.getList();
						for (int i = 0; i < allSnapshotsList.size(); i++) {
							ClientInstalledSnapshot app = allSnapshotsList.get(i);
							// A snapshot qualifies when its project ID equals the target's and its
							// ID differs from the target's (two null IDs count as equal). For
							// example, with target project P and ID 7, snapshots (P, 3) and (P, 9)
							// are listed, while (P, 7) and (Q, 3) are not.
							if (app.getProjectID().equals(snapshot.getProjectID())
									&& !(app.getId() == null ? snapshot.getId() == null : app.getId().equals(snapshot.getId()))) {
								possibleSnapshotsList.add(app);
								ManageSnapshotPanel panel = new ManageSnapshotPanel(app);
								snapshotPanels.add(panel);
								panel.addClickListener(new ClickListener() {
									public void onClick(Widget sender) {
										click();
									}
								});
								snapshotContainer.add(panel);
							}
						}
					}
				});

		return content;
	}

	/**
	 * Runs after a panel's onBrowserEvent has already stored its snapshot in selectedSnapshot, so
	 * each panel can compare its own ID with that selection.
	 */
	private void click() {
		Iterator it = snapshotPanels.iterator();
		while (it.hasNext()) {
			ManageSnapshotPanel panel = null;
			panel = (ManageSnapshotPanel) it.next();
			panel.selectionChanged();
		}
	}

	/**
	 * The selected snapshot's ID goes first as the migration source and the constructor's snapshot
	 * ID second as the target.
	 */
	private void migrate() {
		if (null == selectedSnapshot) {
			Window.alert("Please select a snapshot");
		} else {
			AdminConsoleUtils.getProcessAdminService().migrate(selectedSnapshot.getId(), snapshot.getId(),

			new AsyncCallback() {

				public void onFailure(Throwable caught) {
					Window.alert(caught.toString());
				}

				public void onSuccess(Object result) {
					close();
				}

			});

			// Closes the popup straight after sending the request, without waiting for the reply;
			// a failure then shows only as an alert.
			close();
		}
	}

	protected List<LibraryButton> getButtons() {
		List<LibraryButton> buttons = new ArrayList<LibraryButton>();

		LibraryButton migrateButton = new LibraryButton(AdminConsoleUtils.getMessages().popupMigrateButtonLabel());
		CommonUtils.addAutomationId(migrateButton,
				"processadmin.client.snapshotConfig.migrateAppPopup.libraryButton_migrateButton");
		migrateButton.addClickListener(new ClickListener() {

			public void onClick(Widget sender) {
				// Any exception thrown synchronously by migrate() is shown in an alert instead of
				// escaping the click handler.
				try {
					migrate();

				} catch (Exception e) {
					Window.alert(e.toString());
				}
			}
		});

		buttons.add(migrateButton);
		return buttons;
	}

	protected String getTitleText() {
		return AdminConsoleUtils.getMessages().popupMigrateTitle();
	}

	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		// Ampersands are replaced first so that the entities added by the later replacements are
		// not escaped again. For example, "a<b & c" becomes "a&lt;b &amp; c". A null input returns
		// null.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}

	/**
	 * One clickable row per candidate snapshot; it carries its own listener collection because a
	 * FlowPanel has no click events of its own.
	 */
	private class ManageSnapshotPanel extends FlowPanel implements SourcesClickEvents {

		/**
		 * Shadows the outer snapshot field: inside this class it is the listed candidate, not the
		 * migration target.
		 */
		private final ClientInstalledSnapshot snapshot;

		private ClickListenerCollection clickListeners = new ClickListenerCollection();

		private FlowPanel select;

		public ManageSnapshotPanel(ClientInstalledSnapshot snapshot) {
			super();
			this.snapshot = snapshot;
			// Without sinking ONCLICK, the browser would not deliver clicks to onBrowserEvent for
			// this FlowPanel.
			sinkEvents(Event.ONCLICK);

			drawSnapshotDetails();

			setStyleName("migrateSnapshotWrapper");
		}

		/**
		 * 
		 * @see com.google.gwt.user.client.ui.Widget#onBrowserEvent(com.google.gwt.user.client.Event)
		 */
		public void onBrowserEvent(Event event) {
			super.onBrowserEvent(event);
			int type = DOM.eventGetType(event);
			if (type == Event.ONCLICK) {
				// selectedSnapshot must be set before the listeners fire, because the outer
				// click() handler reads it to restyle every row.
				selectedSnapshot = snapshot;
				clickListeners.fireClick(this);
			}
		}

		private void drawSnapshotDetails() {

			select = new FlowPanel();
			CommonUtils.addAutomationId(select,
					"processadmin.client.snapshotConfig.migrateAppPopup.flowPanel_select");
			add(select);
			select.setStyleName("selectOff");

			FlowPanel icon = new FlowPanel();
			CommonUtils.addAutomationId(icon,
					"processadmin.client.snapshotConfig.migrateAppPopup.flowPanel_icon");
			add(icon);
			icon.setStyleName("migrateSnapshotIcon");

			// The creation time is taken as epoch milliseconds, and its toString result is shown
			// in the date label.
			Date createdOn = new Date(snapshot.getSnapshotCreatedOn());

			// The name is escaped because it ends up inside an HTML widget; the date text is
			// passed through unescaped.
			StringBuffer snapshotName = new StringBuffer(AdminConsoleUtils.getMessages().popupMigrateSnapshotName(
					escapeHtml(snapshot.getSnapshotName())));
			StringBuffer snapshotDate = new StringBuffer(AdminConsoleUtils.getMessages().popupMigrateSnapshotDate(
					createdOn.toString()));

			HTML nameLabel = new HTML(snapshotName.toString());
			HTML dateLabel = new HTML(snapshotDate.toString());
			CommonUtils.addAutomationId(nameLabel,
					"processadmin.client.snapshotConfig.migrateAppPopup.label_name");
			CommonUtils.addAutomationId(dateLabel,
					"processadmin.client.snapshotConfig.migrateAppPopup.label_date");

			add(nameLabel);
			nameLabel.setStyleName("migrateSnapshotName");
			add(dateLabel);
			dateLabel.setStyleName("migrateSnapshotDate");
		}

		public void addClickListener(ClickListener listener) {
			clickListeners.add(listener);
		}

		public void removeClickListener(ClickListener listener) {
			clickListeners.remove(listener);
		}

		/**
		 * Compares by ID rather than by reference, so the row whose ID equals the selected
		 * snapshot's ID shows as selected and every other row reverts.
		 */
		private void selectionChanged() {
			if (null != selectedSnapshot
					&& snapshot.getId().equals(selectedSnapshot.getId())) {
				select();
			} else {
				deselect();
			}
		}

		private void deselect() {
			setStyleName("migrateSnapshotWrapper");
			select.setStyleName("selectOff");
		}

		private void select() {
			setStyleName("migrateSnapshotWrapperSelect");
			select.setStyleName("selectOn");
		}

	}

}

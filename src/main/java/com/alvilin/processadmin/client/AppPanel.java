package com.alvilin.processadmin.client;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Widget;
import com.alvilin.gwtcommon.client.CommonUtils;
import com.alvilin.gwtcommon.client.FlexibleHyperlink;
import com.alvilin.gwtcommon.client.Span;
import com.alvilin.processadmin.client.clientObjects.ClientInstalledSnapshot;
import com.alvilin.processadmin.client.clientObjects.ClientSnapshotBPD;

import java.util.List;

/**
 * Card for one installed snapshot: status line, name link that opens its configuration, and a box
 * listing its BPDs. Highlights while the mouse is over it.
 */
public class AppPanel extends FlowPanel
{
	/** Div for displaying the snapshot name as a link **/
	private FlowPanel nameDiv = null;
	
	/**
	 * Div for displaying whether the snapshot is active and/or the default.
	 */
	private FlowPanel statusDiv = null;
	
	/**
	 * Box for displaying bpds.
	 */
	private FlowPanel bpdBox;
	
	/**
	 * The container panel holding our app
	 */
	private InstalledAppsContainerPanel parentHolder;
	
	/**
	 * Keeps all pertinent info of the snapshot
	 */
	private ClientInstalledSnapshot snapshotEntry =null;
	
	/**
	 * Builds the panel for the given installed snapshot and listens for mouse events.
	 */
	public AppPanel( ClientInstalledSnapshot snapshotEntry, InstalledAppsContainerPanel parentHolder  )
	{
		super();

		this.snapshotEntry = snapshotEntry;
		this.parentHolder = parentHolder;
		
		// Needed so onBrowserEvent receives mouse over and out for the hover style.
		sinkEvents(Event.MOUSEEVENTS);

		rebuildPanel();
	}


	/**
	 * Common entry point to reconstruct all the UI elements in this panel.
	 * Calling this method can allow this panel to refresh all the display items
	 * that are not allowed to be edited from the panel itself.
	 */
	public void refresh()
	{
		clear();
		rebuildPanel();
	}

	/**
	 * Rebuilds the UI elements from scratch. No incremental change capability
	 * for now.
	 */
	public void rebuildPanel()
	{

		setStyleName("processWrapper");
	
		rebuildSnapshot();
		rebuildBPDs();
	}

	/**
	 * Builds "active", "default", or both joined by a comma; a snapshot that is neither gets an
	 * empty span. statusDiv must already exist, since add is called on it without a null check.
	 */
	private void repopulateStatusDiv() {
		String status = "";
		
		if(statusDiv != null) {
			statusDiv.clear();
		}
		
		if(snapshotEntry.getIsActive()){
			status = AdminConsoleUtils.getMessages().activeTag();
		}
		if(snapshotEntry.isDefault()){
			if(!"".equals(status)){
				status += ", ";
			}
			
			status += AdminConsoleUtils.getMessages().defaultTag();
		}
		
		statusDiv.add(new Span(status));
		
	}
	
	private void repopulateNameDiv() {
		if(nameDiv != null) {
			nameDiv.clear();
		}
		
		final String name = AdminConsoleUtils.getInstalledSnapshotTitle(snapshotEntry);
		
		// The "#" target keeps the link from leaving the page; the click listener does the
		// navigation.
		final FlexibleHyperlink nameLink = new FlexibleHyperlink(DOM.createElement("p"), name, true, "#");
		nameLink.addClickListener(new ClickListener() {
			public void onClick(Widget sender) {
				// Order matters: the config panel gets the snapshot first, then becomes current,
				// then is redrawn.
				parentHolder.selectionChanged(snapshotEntry);
				parentHolder.setCurrent(InstalledAppsContainerPanel.SNAPSHOT_CONFIG_PANEL_KEY);
				parentHolder.refresh();
			}
		});
		nameLink.setStyleName("snapshotNameLink");
		nameDiv.add(nameLink);
	}
	
	private void rebuildSnapshot()
	{
		// New divs are created on every rebuild; the repopulate methods fill them and are reused
		// by displayObject on the existing divs.
		statusDiv = new FlowPanel();
		CommonUtils.addAutomationId(statusDiv, "repository.client.appPanel.flowPanel_statusDiv");
		statusDiv.setStyleName("status");
		repopulateStatusDiv();
		statusDiv.addStyleName("inline");
		add(statusDiv);

		//icon
		FlowPanel snapshotTop = new FlowPanel();
		CommonUtils.addAutomationId(snapshotTop, "repository.client.appPanel.flowPanel_snapshotTop");
		snapshotTop.setStyleName("topBox");
		FlowPanel snapshotIcon = new FlowPanel();
		CommonUtils.addAutomationId(snapshotIcon, "repository.client.appPanel.flowPanel_snapshotIcon");
		snapshotIcon.setTitle("Installed App");
		snapshotIcon.setStyleName("snapshotIcon");
		snapshotIcon.addStyleName("inline");
		snapshotTop.add(snapshotIcon);

		//name
		nameDiv = new FlowPanel();
		CommonUtils.addAutomationId(nameDiv, "repository.client.appPanel.flowPanel_nameDiv");
		nameDiv.setStyleName("appName");
		repopulateNameDiv();
		
		snapshotTop.add(nameDiv);
		add(snapshotTop);

	}

	private void rebuildBPDs() {
		rebuildBPDsUI(snapshotEntry.getBPDList());
	}

	/**
	 * builds the SnapshotUI for the BPDs belonging the App Panel.
	 */
	private void rebuildBPDsUI( List<ClientSnapshotBPD> bpds) {
		FlowPanel newBPDBox = new FlowPanel();
		CommonUtils.addAutomationId(newBPDBox, "repository.client.appPanel.flowPanel_newBPDBox");
		newBPDBox.setStyleName("bpdBox");

		// An empty BPD list still adds a box, hidden, so bpdBox always points at a child to
		// replace later.
		if ( bpds.size() > 0 ) {
			newBPDBox.setVisible(true);
			populateBPDBox(newBPDBox, bpds);
		} else {
			newBPDBox.setVisible(false);
		}

		if ( bpdBox != null ) {
			remove(bpdBox);
		}
		
		bpdBox = newBPDBox;		
		add(bpdBox);
	}

	/**
	 * builds the BPD box based on what is passed
	 */
	private void populateBPDBox(FlowPanel box, List<ClientSnapshotBPD> bpds)
	{
		for(ClientSnapshotBPD bpd : bpds)
		{
			//containing:
			FlowPanel bpdInfoPanel = new FlowPanel();
			CommonUtils.addAutomationId(bpdInfoPanel, "repository.client.appPanel.flowPanel_deployPipes");
			bpdInfoPanel.setStyleName("bpdInfoPanel");
			box.add(bpdInfoPanel);
			
			//Icon:
			FlowPanel bpdIcon = new FlowPanel();
			CommonUtils.addAutomationId(bpdIcon, "repository.client.appPanel.flowPanel_bpdIcon");
			bpdIcon.setTitle("BPD");
			bpdIcon.setStyleName("bpdIcon");
			bpdInfoPanel.add(bpdIcon);

			//BPD name, running instances and, if any, failed instances:
			FlowPanel bpdName = new FlowPanel();
			CommonUtils.addAutomationId(bpdName, "repository.client.appPanel.flowPanel_bpdName");
			bpdName.setStyleName("bpdName");
			HTML infoSpan = new HTML();
			// The BPD name is escaped because the text is rendered as HTML; the failed count is
			// added only when it is not zero.
			String text = AdminConsoleUtils.getMessages().bpdName( escapeHtml( bpd.getBPDName() ) );
			text += AdminConsoleUtils.getMessages().bpdInstances( bpd.getInstancesRunning() );
			if(bpd.getInstancesFailed() !=0)
			{
				text += AdminConsoleUtils.getMessages().bpdFailed( bpd.getInstancesFailed() );
			}
			infoSpan.setHTML(text);
			bpdName.add(infoSpan);
			bpdInfoPanel.add(bpdName);
		}
	}

	/**
	 * Displays the given snapshot in this panel.
	 */
	protected void displayObject(ClientInstalledSnapshot newSnapshot)
	{
		// Updates in place, keeping the status and name divs and replacing only the BPD box.
		this.snapshotEntry = newSnapshot;
		
		repopulateStatusDiv();
		repopulateNameDiv();
		rebuildBPDs();
	}

	@Override
	public void onBrowserEvent(Event event)
	{
	    switch (event.getTypeInt())
	    {
	       case Event.ONMOUSEOVER:
	           onMouseOver();
	           break;

	       case Event.ONMOUSEOUT:
	           onMouseOut();
	           break;

	    }

	    // The base class still gets every event, including the mouse events handled here.
	    super.onBrowserEvent(event);

	}

	private void onMouseOver()
	{
		addStyleName("hover");
	}

	private void onMouseOut()
	{
		removeStyleName("hover");
	}

	private static String escapeHtml(String text)
	{
		if (text == null) {
			return null;
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}
}

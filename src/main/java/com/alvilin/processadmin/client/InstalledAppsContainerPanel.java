/*
 * Holds two views under string keys, the installed-apps list and the snapshot configuration panel,
 * with the list as the default. It listens to its own selection changes: a null selection shows
 * the list again, and a snapshot is only passed to the configuration panel. AppPanel's name link
 * calls selectionChanged with its snapshot, then setCurrent with the configuration key and
 * refresh, so the caller does the view switch.
 */
package com.alvilin.processadmin.client;

import com.alvilin.gwtcommon.client.AbstractContainerPanel;
import com.alvilin.gwtcommon.client.AbstractRepositoryPanel;
import com.alvilin.gwtcommon.client.ISelectionListener;
import com.alvilin.gwtcommon.client.clientObjects.AbstractClientObject;
import com.alvilin.processadmin.client.clientObjects.ClientInstalledSnapshot;

import java.util.HashMap;
import java.util.Map;

public class InstalledAppsContainerPanel extends AbstractContainerPanel implements ISelectionListener {

	public static final String INSTALLED_APPS_PANEL_KEY = "INSTALLED_APPS";
	public static final String SNAPSHOT_CONFIG_PANEL_KEY = "SNAPSHOT_CONFIG_PANEL";	
	
	protected InstalledAppsPanel installedAppsPanel = null;
	/**
	 * Static, so all instances share one configuration panel, and each initPanels call replaces it
	 * with a new one.
	 */
	protected static SnapshotConfigPanel snapshotConfigPanel = null;	
	
	public InstalledAppsContainerPanel() {
		super();
		// Registers itself so that selection changes raised by the base class reach
		// selectionChanged.
		addSelectionListener(this);
	}

	@Override
	protected Map<String, AbstractRepositoryPanel> initPanels() {
		Map<String, AbstractRepositoryPanel> result = new HashMap<String, AbstractRepositoryPanel>();
		
		installedAppsPanel = new InstalledAppsPanel(this);
		result.put(INSTALLED_APPS_PANEL_KEY, installedAppsPanel);
		
		snapshotConfigPanel = new SnapshotConfigPanel(this);
		result.put(SNAPSHOT_CONFIG_PANEL_KEY, snapshotConfigPanel);
		
		return result;
	}

	@Override
	protected String getDefaultPanelKey() {
		return INSTALLED_APPS_PANEL_KEY;
	}

	@Override
	public void selectionChanged(AbstractClientObject theObject) {
		// A null selection switches back to the list; a non-null one only loads the snapshot and
		// leaves the current view unchanged.
		if (theObject == null) {
			setCurrent(INSTALLED_APPS_PANEL_KEY);
		} else {
			// The cast expects a ClientInstalledSnapshot; any other object type throws
			// ClassCastException.
			snapshotConfigPanel.setSnapshot((ClientInstalledSnapshot)theObject);
		}
	}

}

/*
 * Supplies the container with a single panel, an AdminConsoleDisplayPanel stored under the "ADMIN"
 * key. Because getDefaultPanelKey returns that same key, this panel is the one shown first.
 */
package com.alvilin.processadmin.client;

import com.alvilin.gwtcommon.client.AbstractContainerPanel;
import com.alvilin.gwtcommon.client.AbstractRepositoryPanel;

import java.util.HashMap;
import java.util.Map;

public class AdminConsoleContainerPanel extends AbstractContainerPanel {

	// Panel keys for the repository LHS tabs
	public final static String ADMIN_CONSOLE_DISPLAY_PANEL_KEY = "ADMIN";

	/* (non-Javadoc)
	 * @see com.alvilin.gwtcommon.client.AbstractContainerPanel#initPanels()
	 */
	protected Map<String, AbstractRepositoryPanel> initPanels() {
		Map<String, AbstractRepositoryPanel> result = new HashMap<String, AbstractRepositoryPanel>();
		
		result.put(ADMIN_CONSOLE_DISPLAY_PANEL_KEY, new AdminConsoleDisplayPanel());
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.alvilin.gwtcommon.client.AbstractContainerPanel#getDefaultPanelKey()
	 */
	protected String getDefaultPanelKey() {
		return ADMIN_CONSOLE_DISPLAY_PANEL_KEY;
	}

	/**
	 * Does nothing here. The display panel rebuilds itself through its own refreshContents.
	 */
	public void refreshContents() {
		// nop
	}
}

/*
 * Builds a new tool panel whose ID constant equals the given id; any other id, null included,
 * yields null.
 */
package com.alvilin.processadmin.client.tools;

/**
 * A basic factory for tools.
 */
public class ToolPanelFactory
{

	public static ToolPanel createPanel(String id)
	{
		ToolPanel panel = null;
		
		if (GroupManagement.ID.equals(id))
			panel = new GroupManagement();
		else if (ManageEPVsTool.ID.equals(id))
			panel = new ManageEPVsTool();
		
		return panel;
	}
	
}

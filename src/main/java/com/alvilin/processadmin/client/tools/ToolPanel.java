package com.alvilin.processadmin.client.tools;

import com.google.gwt.user.client.ui.FlowPanel;

/**
 * The base class for all GUI panels that are used for specific tools.
 */
public abstract class ToolPanel extends FlowPanel
{
	/**
	 * Identifies the tool; subclasses pass their class-name ID through the constructor.
	 */
	private String id = null;
	
	protected ToolPanel(String id)
	{
		this.id = id;
	}
	
	public String getId()
	{
		return id;
	}
}

/*
 * Collects UI data for process items, links and labels, each kept in its own HashMap keyed by the
 * object's id. Callers add entries and later read the ids back to fetch each entry's UI data.
 */
package com.alvilin.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;

/**
 * Holds the UI data of the process items, links and labels to clone.
 */

public class ProcessObjectsCloneDescriptor implements Serializable
{
	// itemId => UI data
	HashMap items = new HashMap();
	// labelId => UI data
	HashMap labels = new HashMap();
	// linkId => UI data
	HashMap links = new HashMap();

	/**
	 * Returns the map's live key view, so ids added later appear in it and removing an id from it
	 * also removes that entry.
	 */
	public Collection getItemIds()
	{
		return items.keySet();
	}

	/**
	 * Adding an itemId that is already present replaces its earlier UI data instead of keeping
	 * both.
	 */
	public void addItem(BigDecimal itemId, Object newUIData)
	{
		items.put(itemId, newUIData);
	}

	public Object getItemUIData(BigDecimal itemId)
	{
		return items.get(itemId);
	}	
	
	public Collection getLinkIds()
	{
		return links.keySet();
	}

	public void addLink(BigDecimal linkId, Object newUIData)
	{
		links.put(linkId, newUIData);
	}

	public Object getLinkUIData(BigDecimal linkId)
	{
		return links.get(linkId);
	}	
	
	public Collection getLabelIds()
	{
		return labels.keySet();
	}

	public void addLabel(BigDecimal labelId, Object newUIData)
	{
		labels.put(labelId, newUIData);
	}

	public Object getLabelUIData(BigDecimal labelId)
	{
		return labels.get(labelId);
	}

	public String toString() {

		return "ProcessObjectsCloneDescriptor(items = "+items+", links = "+links+", labels = "+labels+")";
	}

 }

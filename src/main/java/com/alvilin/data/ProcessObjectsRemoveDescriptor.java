/*
 * Collects the ids of process items, links and labels to remove, each in its own ArrayList, for
 * callers to read back as whole collections.
 */
package com.alvilin.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Holds the ids of the process items, links and labels to remove.
 */

public class ProcessObjectsRemoveDescriptor implements Serializable
{
	Collection items = new ArrayList();
	Collection links = new ArrayList();
	Collection labels = new ArrayList();
	  
	/**
	 * Returns the list itself rather than a copy, so later additions show through it; adding the
	 * same id twice keeps both entries.
	 */
	public Collection getItems() {
		return items;
	}

	public void addItem(BigDecimal itemId) {
		items.add(itemId);
	}
	
	public Collection getLinks() {
		return links;
	}

	public void addLink(BigDecimal linkId) {
		links.add(linkId);
	}
	
	public Collection getLabels() {
		return labels;
	}

	public void addLabel(BigDecimal labelId) {
		labels.add(labelId);
	}

	public String toString() {

		return "ProcessObjectsRemoveDescriptor(items = "+items+", links = "+links+", labels = "+labels+")";
	}
}

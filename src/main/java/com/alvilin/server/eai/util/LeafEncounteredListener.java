package com.alvilin.server.eai.util;

import java.util.EventListener;

/**
 * Interface that gives a callback address, 
 * onLeafEncountered(LeafEncounteredEvent event)
 * for users to get information about the leaves 
 * encountered.
 */
public interface LeafEncounteredListener extends EventListener {
	//events callback, called when a leaf is encountered
	public void onLeafEncountered(LeafEncounteredEvent event);
}

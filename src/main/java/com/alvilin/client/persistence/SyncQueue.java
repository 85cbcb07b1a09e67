/*
 * Sync queue model object that adds nothing to its generated base class.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.SyncQueueAutoGen;

public class SyncQueue extends SyncQueueAutoGen {

	public SyncQueue() {

	}
	
}

/*
 * Factory that returns a fresh DummyDataLoaderImpl on every newDataLoader call.
 */
package com.alvilin.server.tracking.dataloader;

public class DummyDataLoaderFactory extends DataLoaderFactory {
	public DataLoader newDataLoader() {
		return new DummyDataLoaderImpl();
	}
}

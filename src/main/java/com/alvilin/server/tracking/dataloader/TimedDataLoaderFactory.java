/*
 * Factory that returns a fresh TimedDataLoaderImpl on every newDataLoader call.
 */
package com.alvilin.server.tracking.dataloader;

public class TimedDataLoaderFactory extends DataLoaderFactory {
	public DataLoader newDataLoader() {
		return new TimedDataLoaderImpl();
	}
}

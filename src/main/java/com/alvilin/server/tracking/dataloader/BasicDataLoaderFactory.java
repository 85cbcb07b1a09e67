/*
 * Factory that returns a fresh BasicDataLoaderImpl on every newDataLoader call.
 */
package com.alvilin.server.tracking.dataloader;

public class BasicDataLoaderFactory extends DataLoaderFactory {
	public DataLoader newDataLoader() {
		return new BasicDataLoaderImpl();
	}
}

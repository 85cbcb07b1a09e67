package com.alvilin.server.tracking.dataloader;

import com.alvilin.api.tracking.data.TrackingData;
import com.alvilin.server.tracking.loader.Loader;

/**
 * An extension point for the DataLoaders
 * <p>
 * This object, once created and configured, may be serialized. Thus it should only hold serializable ivars.
 *
 */
public interface DataLoader extends Loader {

	/**
	 * Sets the tracking data to be loaded.
	 */
	void setData(TrackingData data);

}

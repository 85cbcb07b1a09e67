/*
 * Test loader that takes its remaining behaviour and the isValidated flag from DummyLoaderImpl,
 * adding only a data field and a validate step that rejects a loader with no data.
 */
package com.alvilin.server.tracking.dataloader;

import com.alvilin.api.tracking.data.TrackingData;
import com.alvilin.server.tracking.loader.DummyLoaderImpl;
import com.alvilin.server.tracking.loader.ValidationException;

import java.io.Serializable;
import java.math.BigDecimal;

import org.apache.log4j.Logger;

/**
 * This instance must be kept serializable.
 *
 */
public class DummyDataLoaderImpl extends DummyLoaderImpl implements DataLoader, Serializable {
	private static final Logger log = Logger.getLogger(DummyDataLoaderImpl.class);

	private TrackingData data;

	public void setData(TrackingData data) {
		this.data = data;
	}

	public void validate(BigDecimal loadTraceId) throws ValidationException {
		if (log.isDebugEnabled()) log.debug("validate()");
		// A null data field raises ValidationException with NO_DATA_TO_LOAD; any non-null data
		// passes without inspection.
		if (data == null)
		{
			log.warn("No Data. Throw ValidationException to test error queue.");
			throw new ValidationException("NO_DATA_TO_LOAD");
		}
		isValidated = true;
	}
}

/*
 * Default DataLoader: the caller sets tracking data and a user id, then validate() and store()
 * each walk the data with a new TrackingDataTraverser. Validation uses a ValidationVisitor, and
 * storing uses a LoadVisitor built with the user id. Both run inside an instrumentation period
 * closed in finally, so the period ends even when traversal throws. Subclasses change behaviour
 * only by overriding newLoadVisitor and newValidationVisitor.
 */
package com.alvilin.server.tracking.dataloader;

import com.alvilin.api.tracking.data.TrackingData;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.tracking.PerformanceServerInstrumentations;
import com.alvilin.server.tracking.loader.LoaderException;

import java.io.Serializable;
import java.math.BigDecimal;

import org.apache.log4j.Logger;

public class BasicDataLoaderImpl implements DataLoader, Serializable {
	private static final Logger log = Logger.getLogger(BasicDataLoaderImpl.class);

	private TrackingData data;

	private BigDecimal userid;

	private boolean isValidated;

	public void setUserid(BigDecimal userid) {
		this.userid = userid;
	}

	public void setData(TrackingData data) {
		this.data = data;
	}

	public void validate() throws LoaderException, AlraNoException {
		int instId = PerformanceServerInstrumentations.validateData.begin();
		try {
		  if (log.isDebugEnabled()) {
        log.debug("validate()");
      }

      TrackingDataTraverser trackingDataTraverser = new TrackingDataTraverser();
      ValidationVisitor visitor = newValidationVisitor();

      trackingDataTraverser.traverse(data, visitor);

      // Set only after the traversal returns normally; a throwing visitor leaves the flag at its
      // previous value.
      isValidated = true;
		}
		finally {
			PerformanceServerInstrumentations.validateData.end(instId);
		}
	}

	public boolean isValidated() {
      return isValidated;
  }

	public void store() throws LoaderException, AlraNoException {
		int instId = PerformanceServerInstrumentations.storeData.begin();
		try {
		  if (log.isDebugEnabled()) {
        log.debug("store()");
      }

      TrackingDataTraverser trackingDataTraverser = new TrackingDataTraverser();
      LoadVisitor visitor = newLoadVisitor();

      // store() does not consult isValidated, so ordering validate before store is up to the
      // caller.
      trackingDataTraverser.traverse(data, visitor);
		}
		finally {
			PerformanceServerInstrumentations.storeData.end(instId);
		}
	}

	protected BigDecimal getUserid() {
      return userid;
  }

	protected LoadVisitor newLoadVisitor() {
		return new TimedLoadVisitor(getUserid());
	}

	protected ValidationVisitor newValidationVisitor() {
		return new ValidationVisitor();
	}
}

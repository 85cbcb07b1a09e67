/*
 * Differs from BasicDataLoaderImpl only in validation, which uses TimedValidationVisitor; storing
 * uses the same TimedLoadVisitor as the base class.
 */
package com.alvilin.server.tracking.dataloader;

import org.apache.log4j.Logger;

/**
 * An alternate Loader Impl that logs timing info.
 *
 */
public class TimedDataLoaderImpl extends BasicDataLoaderImpl {
	private static final Logger log = Logger.getLogger(TimedDataLoaderImpl.class);

	protected LoadVisitor newLoadVisitor() {
		return new TimedLoadVisitor(getUserid());
	}

	protected ValidationVisitor newValidationVisitor() {
		return new TimedValidationVisitor();
	}

}

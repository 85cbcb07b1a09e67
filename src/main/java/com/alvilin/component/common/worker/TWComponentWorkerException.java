/*
 * Signals worker failures as a TWComponentException subtype, built with no detail, a message, or a
 * nested cause.
 */
package com.alvilin.component.common.worker;

import com.alvilin.component.common.TWComponentException;

public class TWComponentWorkerException extends TWComponentException {

	public TWComponentWorkerException() {
		super();
	}

	public TWComponentWorkerException(String msg) {
		super(msg);
	}

	public TWComponentWorkerException(Throwable nestedException) {
		super(nestedException);
	}

}

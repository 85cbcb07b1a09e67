/*
 * Creates a new SubProcessWorker on each createWorker call, named after the configured component.
 * setConfig must run first, because createWorker reads the name from config.
 */
package com.alvilin.component.subprocess.worker;

import com.alvilin.component.common.TWComponentException;
import com.alvilin.component.common.worker.TWComponentWorker;
import com.alvilin.component.common.worker.TWComponentWorkerFactory;
import com.alvilin.core.config.common.ProcessItemComponentConfig;

public class SubProcessWorkerFactory extends TWComponentWorkerFactory {
	ProcessItemComponentConfig config;

	@Override
	public void setConfig(ProcessItemComponentConfig config) throws TWComponentException {
		this.config = config;
	}

	@Override
	public TWComponentWorker createWorker() throws TWComponentException {
		return new SubProcessWorker(config.getName());
	}
}

/*
 * Keeps one worker factory per component name, creating it on first request from the component's
 * configuration by loading the configured class reflectively and handing it that configuration.
 * Later calls for the same name return the cached factory.
 */
package com.alvilin.component.common.worker;

import com.alvilin.component.common.TWComponentException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.common.ProcessItemComponentConfig;

import java.util.HashMap;

public abstract class TWComponentWorkerFactory {

	/**
	 * Plain HashMap, accessed only while holding the class lock in getInstance, so each name gets
	 * exactly one factory.
	 */
	private static HashMap factories;

	static {
		factories = new HashMap();
	}

	public abstract void setConfig(ProcessItemComponentConfig config)
			throws TWComponentException;

	public abstract TWComponentWorker createWorker()
			throws TWComponentException;

	public static synchronized TWComponentWorkerFactory getInstance(String componentName)
			throws TWComponentException {
		TWComponentWorkerFactory factory = (TWComponentWorkerFactory) factories
				.get(componentName);
		if (factory == null) {
			// Creation happens before put, so if createFactory throws, nothing is cached and the
			// next call for that name tries again.
			factory = createFactory(componentName);
			factories.put(componentName, factory);
		}
		return factory;
	}

	private static TWComponentWorkerFactory createFactory(String componentName)
			throws TWComponentException {
		try {
			ProcessItemComponentConfig componentConfig = TWConfiguration
					.getInstance().getCommon().getProcessItemComponents()
					.getComponentByName(componentName);
			// This check throws inside the try, so it also reaches callers wrapped in a
			// TWComponentException.
			if (componentConfig.getWorkerFactory() == null
					|| componentConfig.getWorkerFactory().getClassName() == null) {
				throw new RuntimeException("The TWComponent " + componentName
						+ " doesn't define WorkerFactory");
			}

			Class factoryClass = Class.forName(componentConfig
					.getWorkerFactory().getClassName());
			// The class needs an accessible no-argument constructor, and setConfig runs before the
			// factory is cached or returned.
			TWComponentWorkerFactory factory = (TWComponentWorkerFactory) factoryClass
					.newInstance();
			factory.setConfig(componentConfig);
			return factory;
		} catch (Exception e) {
			throw new TWComponentException(e);
		}

	}
}

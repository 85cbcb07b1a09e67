/*
 * Caches one worker factory per flow component name. On first use, getInstance has createFactory
 * find the component in configuration, load the configured worker factory class by reflection and
 * pass it the worker settings before it is stored. Workers then come from createWorker on the
 * returned factory.
 */
package com.alvilin.bpd.component.flowcomponent.common.worker;

import com.alvilin.bpd.component.BPDComponentException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.common.BPDFlowComponentConfig;
import com.alvilin.core.config.common.BPDFlowComponentWorkerConfig;

import java.util.HashMap;

public abstract class BPDFlowComponentWorkerFactory {
	/**
	 * Keyed by component name. Nothing is ever removed, so the first successfully created factory
	 * serves all later requests for that name.
	 */
	private static HashMap factories;
	
	static {
		factories = new HashMap();
	}

	public abstract void setConfig(BPDFlowComponentWorkerConfig config) throws BPDComponentException;
	public abstract BPDFlowComponentWorker createWorker() throws BPDComponentException;
	
	/**
	 * The cache is a plain HashMap, accessed only while holding the class lock, so each name gets
	 * exactly one factory.
	 */
	public static synchronized BPDFlowComponentWorkerFactory getInstance(String componentName) throws BPDComponentException {
		BPDFlowComponentWorkerFactory factory = (BPDFlowComponentWorkerFactory)factories.get(componentName); 
		if (factory == null) {
			// If creation throws, put is never reached, so the failure is not cached and the next
			// request retries.
			factory = createFactory(componentName);
			factories.put(componentName, factory);
		}
		return factory;
	}

	private static BPDFlowComponentWorkerFactory createFactory(String componentName) throws BPDComponentException {
		try {
			BPDFlowComponentConfig componentConfig = TWConfiguration.getInstance().getCommon().getBpdComponents()
				.findFlowComponentByName(componentName);

			// This RuntimeException is caught below and rethrown as BPDComponentException, like
			// any lookup, loading, instantiation, cast or setConfig failure.
			if (componentConfig.getWorker() == null || componentConfig.getWorker().getFactoryClass() == null) {
				throw new RuntimeException("The BPD Flow Component " + componentName + " doesn't define WorkerFactory");
			}
				
			Class factoryClass = Class.forName(componentConfig.getWorker().getFactoryClass());
			// The configured class needs an accessible no-argument constructor and must extend
			// this type, or the cast fails.
			BPDFlowComponentWorkerFactory factory = (BPDFlowComponentWorkerFactory)factoryClass.newInstance();
			factory.setConfig(componentConfig.getWorker());
			return factory;
		}
		catch(Exception e) {
			throw new BPDComponentException(e);
		}
	}
}

/*
 * Holds one lazily created DAO factory per flow component name. On a cache miss, getInstance calls
 * createFactory, which reads the component's configuration, instantiates the configured factory
 * class by reflection and gives it the DAO settings before it is cached. Callers then use
 * createDAO on the returned factory.
 */
package com.alvilin.bpd.component.flowcomponent.common.dao;

import com.alvilin.bpd.component.BPDComponentException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.common.BPDFlowComponentConfig;
import com.alvilin.core.config.common.BPDFlowComponentDAOConfig;

import java.util.HashMap;

public abstract class BPDFlowComponentDAOFactory {
	/**
	 * Keyed by component name. Entries are never removed, so a cached factory is reused for every
	 * later lookup.
	 */
	private static HashMap factories;
	
	static {
		factories = new HashMap();
	}

	public abstract void setConfig(BPDFlowComponentDAOConfig config) throws BPDComponentException;
	public abstract BPDFlowComponentDAO createDAO() throws BPDComponentException;
	
	/**
	 * The map is a plain HashMap, accessed only while holding the class lock, so each name gets
	 * exactly one factory.
	 */
	public static synchronized BPDFlowComponentDAOFactory getInstance(String componentName) throws BPDComponentException {
		BPDFlowComponentDAOFactory factory = (BPDFlowComponentDAOFactory)factories.get(componentName); 
		if (factory == null) {
			// If creation throws, put is skipped and nothing is cached, so the next call for that
			// name tries again.
			factory = createFactory(componentName);
			factories.put(componentName, factory);
		}
		return factory;
	}
	
	private static BPDFlowComponentDAOFactory createFactory(String componentName) throws BPDComponentException {
		try {
			BPDFlowComponentConfig componentConfig = TWConfiguration.getInstance().getCommon().getBpdComponents()
				.findFlowComponentByName(componentName);

			// This RuntimeException is caught below and rethrown wrapped in BPDComponentException,
			// as is any failure in lookup, class loading, instantiation, casting or setConfig.
			if (componentConfig.getDao() == null || componentConfig.getDao().getFactoryClass() == null) {
				throw new RuntimeException("The BPD Flow Component " + componentName + " doesn't define DAOFactory");
			}
				
			Class factoryClass = Class.forName(componentConfig.getDao().getFactoryClass());
			// newInstance needs an accessible no-argument constructor, and the class must extend
			// this type or the cast fails.
			BPDFlowComponentDAOFactory factory = (BPDFlowComponentDAOFactory)factoryClass.newInstance();
			factory.setConfig(componentConfig.getDao());
			return factory;
		}
		catch(Exception e) {
			throw new BPDComponentException(e);
		}
	}
}

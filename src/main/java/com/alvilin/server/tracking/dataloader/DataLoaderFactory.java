package com.alvilin.server.tracking.dataloader;

import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.performanceserver.LoaderFactoryConfig;

import org.apache.log4j.Logger;

/**
 * A Factory used to create the DataLoaders
 * <p>
 * Note: implementations of this class must have a public no-arg constructor. The class name
 * is read from the configured loader-factory element.
 *
 */
public abstract class DataLoaderFactory {
	/**
	 * The factory is built once from configuration and cached in a static field.
	 */
	private static final Logger log = Logger.getLogger(DataLoaderFactory.class);

	private static DataLoaderFactory thisInstance;

	/**
	 * The lazy creation has no synchronisation, so two threads calling at the same time may each
	 * build a factory. The last one stored is kept.
	 */
	public static DataLoaderFactory getInstance() {
		if (thisInstance == null)
			thisInstance = createInstance();
		return thisInstance;
	}

	/**
	 * The configured class must have an accessible no-arg constructor and must extend
	 * DataLoaderFactory, or the cast fails with a ClassCastException that none of these catches
	 * handle.
	 */
	private static DataLoaderFactory createInstance() {
		if (log.isDebugEnabled()) log.debug("createInstance()");
		try {
			LoaderFactoryConfig loaderFactoryConfig = TWConfiguration.getInstance().getPerformanceServer().getLoadTrackingData().getLoaderFactory();
			Class loaderFactory = Class.forName(loaderFactoryConfig.getClassName());

			DataLoaderFactory dataLoaderFactory = (DataLoaderFactory) loaderFactory.newInstance();
			dataLoaderFactory.configure(loaderFactoryConfig);
			return dataLoaderFactory;
		} catch (ClassNotFoundException e) {
			log.error("Cannot find DataLoaderFactory. This is probably a configuration error. Check the class-name attribute on the loader-factory element.", e);
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
		} catch (InstantiationException e) {
			log.error(e);
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
		} catch (IllegalAccessException e) {
			log.error(e);
            throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
		}
	}

	/**
	 * Hook for subclasses to read their own settings. It runs once, right after the factory is
	 * built.
	 */
	protected void configure(LoaderFactoryConfig configuration) {
	}

	/**
	 * Returns a new DataLoader instance
	 *
	 * @return a new DataLoader instance
	 */
	public abstract DataLoader newDataLoader();
}
